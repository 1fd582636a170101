/*
 * Each test builds the preview activity through Robolectric with an intent carrying three image
 * items, the index of the one to show first and, only when asked, the display-only flag. It then
 * reads the "n/total" counter and the pager to check what the activity did. The delete test idles
 * the main looper after confirming, so the pager and counter update before they are read.
 */
package com.velmebex.common

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.lzy.imagepicker.bean.ImageItem
import com.velmebex.express.my.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The image preview (ImageDisplayActivity): opened as the evaluation, suggestion and route screens
 * open it (their images, the tapped one first, display only) it pages through them without a delete
 * button; opened without display-only, delete asks first and then drops the shown image.
 */
@RunWith(RobolectricTestRunner::class)
class HomeImageDisplayTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * position is the zero-based index of the image shown first; a null displayOnly leaves the
     * "isDisplay" extra out entirely, which is not the same as passing false.
     */
    private fun preview(position: Int, displayOnly: Boolean?): ImageDisplayActivity {
        // Wrapped in an ArrayList so the list matches putExtra's Serializable overload.
        val images = ArrayList(listOf("front.jpg", "back.jpg", "label.jpg").map { name -> ImageItem().also { it.path = "/sdcard/Pictures/$name" } })
        val intent = Intent(app, ImageDisplayActivity::class.java)
            .putExtra("extra_image_items", images)
            .putExtra("selected_image_position", position)
            .putExtra("extra_from_items", true)
        displayOnly?.let { intent.putExtra("isDisplay", it) }
        return Robolectric.buildActivity(ImageDisplayActivity::class.java, intent).setup().get()
    }

    /**
     * The counter is one-based over the total, so index 1 of three images reads "2/3".
     */
    private fun title(activity: ImageDisplayActivity) = activity.findViewById<TextView>(R.id.ip_tv_des).text.toString()

    @Test
    fun theTappedImageShowsFirstAndTheOthersPageThrough() {
        // back.jpg, at index 1, opens first; because the activity is display-only, the delete
        // button is hidden.
        val activity = preview(1, true)
        assertEquals("2/3", title(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_del).visibility)

        // Moving the pager directly updates the counter to index 2 plus one: "3/3".
        activity.findViewById<ViewPager>(R.id.ip_viewpager).currentItem = 2
        assertEquals("3/3", title(activity))
        activity.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deleteAsksFirstThenDropsTheShownImage() {
        // With no display flag, the delete button is offered.
        val activity = preview(0, null)
        activity.findViewById<View>(R.id.btn_del).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.hintDelete), ask.findViewById<TextView>(android.R.id.message)!!.text.toString())

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the deletion's update run before the counter is read; front.jpg is gone, so
        // back.jpg is now the first of two.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1/2", title(activity))
        assertEquals(2, activity.findViewById<ViewPager>(R.id.ip_viewpager).adapter!!.count)
    }
}
