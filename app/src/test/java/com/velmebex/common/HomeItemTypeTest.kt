/*
 * Each test opens a picker through open(), which starts UserShellActivity with the picker's class
 * name and a params bundle, wraps the activity's only fragment in Picker, and waits until the
 * downloaded types fill the list. Picker drives the form: names and choose read and tap rows, fill
 * sets the weight and the sides, and confirm taps the button and returns any toast. A confirm that
 * passes the local checks leads to a limit answer from the server, which the test reads from the
 * fragment's CategoryLimitViewModel through HomeTestSupport's await, success and fail.
 */
package com.velmebex.common

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.HomeTestSupport.await
import com.velmebex.common.HomeTestSupport.fail
import com.velmebex.common.HomeTestSupport.success
import com.velmebex.common.category.CategoryLimitViewModel
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.core.BaseURL
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.widget.numberinput.NumberInputView
import com.velmebex.widget.tabview.UserTabView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The item type and weight pickers of the order form (opened as BasePlaceOrderFragment opens them:
 * UserShellActivity with the picker's class and the order's current choice): each lists the types of
 * the configuration resource it downloads, checks the weight and sizes with its own messages, and
 * has the server check the chosen type's limits; the contraband link opens its page.
 */
@RunWith(RobolectricTestRunner::class)
class HomeItemTypeTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // The server is read here so that it is up before the consumer signs in against it and is
        // saved for the picker to use.
        TestServer.server
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0177000707"))
    }

    private class Picker(val activity: UserShellActivity, val page: TypeAndWeightFragment) {
        /**
         * Each access measures and lays out the list at 1080 by 4000 so that Robolectric binds its
         * rows; without a layout pass, findViewHolderForAdapterPosition returns null for unbound
         * rows.
         */
        val types: RecyclerView get() = activity.findViewById<RecyclerView>(R.id.typeView).apply { measure(1080, 4000); layout(0, 0, 1080, 4000) }
        /**
         * Scoped to the fragment, this always gives that fragment's existing view model, so the
         * test reads the same LiveData the picker posts its answer to.
         */
        val limit get() = ViewModelProvider(page).get(CategoryLimitViewModel::class.java).categoryLimit

        /**
         * Only bound rows have a holder, so a row beyond the laid-out height would make the !!
         * throw.
         */
        fun names() = (0 until types.adapter!!.itemCount).map {
            types.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.typeText).text.toString()
        }

        fun choose(name: String) {
            // An unknown name gives indexOf -1, which has no holder, so the !! fails the test.
            types.findViewHolderForAdapterPosition(names().indexOf(name))!!.itemView.performClick()
        }

        /**
         * An empty string leaves that side blank, which the general picker accepts and the parcel
         * picker refuses.
         */
        fun fill(kg: Double, l: String = "", w: String = "", h: String = "") {
            activity.findViewById<NumberInputView>(R.id.pickerWeight).inputNumber = kg
            activity.findViewById<EditText>(R.id.lengthInput).setText(l)
            activity.findViewById<EditText>(R.id.widthInput).setText(w)
            activity.findViewById<EditText>(R.id.heightInput).setText(h)
        }

        /** Taps confirm; the toast the picker showed, if any. */
        fun confirm(): String? {
            ShadowToast.reset()
            activity.findViewById<View>(R.id.confirmBtn).performClick()
            // Runs the click's posted work so that any toast is shown before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowToast.getTextOfLatestToast()
        }
    }

    private fun open(picker: Class<out TypeAndWeightFragment>): Picker {
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", picker.canonicalName)
            .putExtra("params", Bundle().apply {
                // Fruit is turned off, which is why the general picker's list has no Fruit.
                putBoolean("fruit_material_enable", false)
                putSerializable("type_weight_data", TypeAndWeightFragment.TypeWeightData(null, 0.0, -1, null, null, null, null))
            })
        val activity = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        // single() throws if the shell holds more than one fragment.
        val opened = Picker(activity, activity.supportFragmentManager.fragments.single() as TypeAndWeightFragment)
        // the types come with the configuration resource the picker downloads on its first opening
        HomeTestSupport.waitFor { opened.types.adapter!!.itemCount > 0 }
        return opened
    }

    @Test
    fun theGeneralPickerChecksTheSizesAndTheServerTheTypesLimits() {
        val picker = open(TypeAndWeightFragment::class.java)
        // downloaded types; a consumer without fruit does not see Fruit
        assertEquals(listOf("Documents", "Food", "Daily necessities"), picker.names().take(3))
        assertFalse("Fruit" in picker.names())

        // With no type chosen, the type hint comes before any size check.
        assertEquals(app.getString(R.string.hintTypeChoose), picker.confirm())
        picker.choose("Electronics")
        picker.fill(12.5, "100", "100", "90")
        // Sides adding up to 290 cm are refused, with 280 cm given as the limit in the message.
        assertEquals(app.getString(R.string.sizeExceed) + "[280cm]", picker.confirm())

        picker.fill(12.5, "40", "30", "20")
        // Sides of 40, 30 and 20 pass the local checks, so there is no toast and the server
        // answers: Electronics is category 3.
        assertEquals(null, picker.confirm())
        assertEquals(3L, success(await(picker.limit)).article_category)
        picker.choose("Documents")
        // Passed to await so that the earlier Electronics answer is not taken as the new one.
        val before = picker.limit.value
        picker.fill(1.5)
        picker.confirm()
        assertEquals(0L, success(await(picker.limit, before)).article_category)
        // the choice goes back to the order form that opened the picker, and the picker closes
        assertTrue(picker.activity.isFinishing)
        // The result intent carries the choice under TYPE_WEIGHT_DATA_KEY; the weight is the 1.5
        // kg just filled in.
        val chosen = shadowOf(picker.activity).resultIntent.getSerializableExtra(TypeAndWeightFragment.TYPE_WEIGHT_DATA_KEY)
        assertEquals(1.5, (chosen as TypeAndWeightFragment.TypeWeightData).weight, 0.0)
    }

    @Test
    fun theParcelPickerWantsEverySide() {
        val picker = open(ParcelTypeWeightFragment::class.java)
        assertFalse("Documents" in picker.names())
        // The parcel picker shows 5.0 kg even though the choice passed in holds 0.0.
        assertEquals(5.0, picker.activity.findViewById<NumberInputView>(R.id.pickerWeight).inputNumber, 0.0)

        picker.choose("Toys")
        picker.fill(6.0, "", "30", "20")
        // A blank length is refused with its own message before the server is asked.
        assertEquals(app.getString(R.string.lengthIsNull), picker.confirm())
        picker.fill(6.0, "40", "30", "20")
        assertEquals(null, picker.confirm())
        // Once all three sides are filled, the server answers for Toys with category 8.
        assertEquals(8L, success(await(picker.limit)).article_category)
    }

    @Test
    fun theFruitPickerChecksEachSideAndTheServerTheFruitWeight() {
        val picker = open(DocumentTypeWeightFragment::class.java)
        assertEquals(listOf("Fruit"), picker.names())
        picker.choose("Fruit")

        picker.fill(2.0, "200", "10", "10")
        // A 200 cm side falls outside the 1 to 150 cm range given in the message.
        assertEquals(app.getString(R.string.lenghtExceed) + "[1-150cm]!", picker.confirm())
        picker.fill(16.0, "40", "30", "20")
        // A weight of 16 kg passes the local checks, so the refusal comes from the server's limit
        // answer, and fail() reads it.
        picker.confirm()
        assertEquals("Fruit can weigh at most 15kg", fail(await(picker.limit)).message)

        // the contraband link opens the list of what may not be sent
        picker.activity.findViewById<UserTabView>(R.id.typeParcel).tvMiddle.performClick()
        // The link's page is started on the application, so the application's shadow holds the
        // intent.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(FlashWebActivity::class.java.name, page.component?.className)
        assertEquals(BaseURL.contraband(), page.getStringExtra(FlashWebActivity.WEB_PARAM_URL))
    }
}
