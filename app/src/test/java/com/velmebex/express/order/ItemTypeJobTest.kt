package com.velmebex.express.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velmebex.express.itemtype.ItemTypeActivity
import com.velmebex.express.itemtype.ItemTypeListFragment
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.CodItemType
import com.velmebex.express.placeorder.CodItems
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * J21, the COD items of a parcel (ItemTypeListFragment, ItemTypeDetailFragment, CodItemsAdapter) in
 * ItemTypeActivity, opened as the order form's "about COD" entry opens it before any item is named:
 * the detail page comes first, needs each field, and its items fill the list, which goes back as JSON.
 */
@RunWith(RobolectricTestRunner::class)
class ItemTypeJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** A tap as a person makes it: the pages ignore taps closer than 600 ms on the same view. */
    private fun tap(view: View) {
        Thread.sleep(650)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fill(activity: Activity, name: String, size: String, color: String, quantity: String) {
        activity.findViewById<EditText>(R.id.item_name).setText(name)
        activity.findViewById<EditText>(R.id.item_specifications).setText(size)
        activity.findViewById<EditText>(R.id.item_color).setText(color)
        activity.findViewById<EditText>(R.id.item_num).setText(quantity)
    }

    private fun rows(activity: Activity): RecyclerView = activity.findViewById<RecyclerView>(R.id.iit_recycler).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun itemsAreNamedEditedAndHandedBackToTheOrderForm() {
        // as BasePlaceOrderFragment's about_cod builds it while the parcel has no items yet
        val intent = Intent(app, ItemTypeActivity::class.java)
            .putExtra("fragment_class_name", ItemTypeListFragment::class.java.canonicalName)
            .putExtra("params", Bundle())
        val activity = Robolectric.buildActivity(ItemTypeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // the detail page opened at once; a missing name is refused with the page's own message
        fill(activity, "", "20x10 cm", "Red", "2")
        tap(activity.findViewById(R.id.it_confirm))
        assertEquals(app.getString(R.string.please_input_item_name), ShadowToast.getTextOfLatestToast())
        fill(activity, "T-shirt", "20x10 cm", "Red", "0")
        tap(activity.findViewById(R.id.it_confirm))
        assertEquals(app.getString(R.string.please_input_item_num), ShadowToast.getTextOfLatestToast())
        fill(activity, "T-shirt", "20x10 cm", "Red", "2")
        tap(activity.findViewById(R.id.it_confirm))
        assertEquals(1, rows(activity).adapter!!.itemCount)

        // a second item through the add row
        tap(activity.findViewById(R.id.iit_view))
        fill(activity, "Cap", "One size", "Blue", "1")
        tap(activity.findViewById(R.id.it_confirm))
        val list = rows(activity)
        assertEquals(2, list.adapter!!.itemCount)

        // the first row edited: its fields come back filled, the change replaces it
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.iit_edit))
        assertEquals("T-shirt", activity.findViewById<EditText>(R.id.item_name).text.toString())
        activity.findViewById<EditText>(R.id.item_num).setText("3")
        tap(activity.findViewById(R.id.it_confirm))
        assertEquals("3", rows(activity).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<android.widget.TextView>(R.id.iit_num_value).text.toString())

        tap(activity.findViewById(R.id.iit_confirm))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val back = Gson().fromJson(shadowOf(activity).resultIntent.getStringExtra(ItemTypeListFragment.EXTRA_ITEM_TYPE_DATA), CodItems::class.java)
        assertEquals(listOf(CodItemType("T-shirt", "20x10 cm", "Red", 3), CodItemType("Cap", "One size", "Blue", 1)), back.list)
    }
}
