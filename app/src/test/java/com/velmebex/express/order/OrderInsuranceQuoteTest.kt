package com.velmebex.express.order

import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.freight.InsuranceDialog
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J9: pick an insured value in InsuranceDialog and get its price quote from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderInsuranceQuoteTest {

    @Test
    fun quotesEachDeclaredValueAndNeedsTheItemName() {
        TestServer.server
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = InsuranceDialog()
        var picked: Triple<Int?, Int?, String?>? = null
        dialog.mCallback = object : InsuranceDialog.PriceCallback {
            override fun callPrice(insuranceValue: Int?, declaredValue: Int?, itemName: String?) {
                picked = Triple(insuranceValue, declaredValue, itemName)
            }
        }
        dialog.show(activity.supportFragmentManager, "insurance")
        shadowOf(Looper.getMainLooper()).idle()
        val root = dialog.rootView!!
        val value = root.findViewById<EditText>(R.id._edit)
        val fee = root.findViewById<TextView>(R.id._fee)

        // A value above the most that can be declared becomes that most.
        value.setText((dialog.maxInsure + 1).toString())
        assertEquals(dialog.maxInsure.toString(), value.text.toString())
        // Its own quote lands before the next value is typed, so that one request at most is in flight.
        OrderTestSupport.idleUntil { dialog.mInsuranceValue == 250000 }
        // Two declared values (RM): each is quoted at 0.5% of the value.
        for ((declared, quoted) in listOf("1000" to 500, "20000" to 10000)) {
            value.setText(declared)
            OrderTestSupport.idleUntil { dialog.mInsuranceValue == quoted }
            assertEquals(declared.toInt() * 100, dialog.mDeclaredValue)
            assertTrue(fee.text.toString(), fee.text.toString().endsWith("RM" + String.format("%.2f", quoted / 100.0)))
        }

        root.findViewById<CheckBox>(R.id._checkbox).isChecked = true
        val confirm = root.findViewById<TextView>(R.id._confirm)
        // Without the insured item's name the dialog stays open.
        confirm.performClick()
        assertEquals(activity.getString(R.string.please_input_item_name_d), ShadowToast.getTextOfLatestToast())
        assertNull(picked)

        root.findViewById<EditText>(R.id.item_name_value).setText("Phone")
        confirm.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Triple(10000, 2000000, "Phone"), picked)
    }
}
