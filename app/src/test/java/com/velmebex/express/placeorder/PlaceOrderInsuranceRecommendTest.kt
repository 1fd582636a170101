package com.velmebex.express.placeorder

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.app.VelmeBexApplication
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.operation.RevisionTimeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The insurance the parcel form recommends (HappyReturnCallback opens RecommendInsuranceDialog):
 * the typed declared value is quoted by the server stand-in and "buy" hands on fee and value; buying
 * before a value is quoted gives the form's message, and "I don't need" hands on nothing; recreated by
 * the system, the offers close.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class PlaceOrderInsuranceRecommendTest {

    @Test
    fun recommendedInsuranceIsBoughtForTheQuotedValue() {
        TestServer.server
        HttpClientProvider.getClientInstance().connectionPool.evictAll()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val choices = mutableListOf<Triple<Boolean, Int?, Int?>>()
        val listener = object : RecommendInsuranceDialog.CallPriceListener {
            override fun callPrice(bool: Boolean, insuranceValue: Int?, declaredValue: Int?) {
                choices += Triple(bool, insuranceValue, declaredValue)
            }
        }
        val offer = "Add insurance: declare the parcel's value, and if it is damaged or lost, you are compensated up to it."
        val dialog = RecommendInsuranceDialog(offer)
        dialog.mCallback = listener
        dialog.show(activity.supportFragmentManager, "dialog_fragment")
        shadowOf(Looper.getMainLooper()).idle()
        val shown = dialog.dialog!!
        assertEquals(offer, shown.findViewById<TextView>(R.id.recommend_insurance_msg).text.toString())

        val buy = shown.findViewById<TextView>(R.id._confirm_recommend_insurance)
        buy.performClick()
        assertEquals(activity.getString(R.string.please_input_declared_value), ShadowToast.getTextOfLatestToast())
        assertTrue(choices.isEmpty())

        // RM300 declared: the stand-in quotes 0.5 %, RM1.50.
        shown.findViewById<EditText>(R.id.recommend_insurance_value).setText("300")
        val fee = shown.findViewById<TextView>(R.id.recommend_insurance_fee)
        val end = System.currentTimeMillis() + 10_000
        while (fee.text.isEmpty()) {
            assertTrue("no quote", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals("RM1.50", fee.text.toString())
        buy.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Triple(true, 150, 30000)), choices)

        val declined = RecommendInsuranceDialog(offer)
        declined.mCallback = listener
        declined.show(activity.supportFragmentManager, "dialog_fragment")
        shadowOf(Looper.getMainLooper()).idle()
        declined.dialog!!.findViewById<TextView>(R.id._cancel_recommend_insurance).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Triple(false, null, null), choices.last())
    }

    // Recreated by the system while shown (a rotation), the offers and the delivery day picker, which
    // have lost what their callers handed them, close instead of failing to be rebuilt.
    @Test
    @Config(application = VelmeBexApplication::class)
    fun offersRecreatedByTheSystemClose() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val manager = screen.get().supportFragmentManager
        RecommendInsuranceDialog("Add insurance").show(manager, "insurance")
        RecommendBoxShieldDialog("Add box-shield cover", 500).show(manager, "shield")
        RevisionTimeFragment().setPno("VB0001") {}.show(manager, "day")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, manager.fragments.size)
        val recreated = screen.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), recreated.supportFragmentManager.fragments)
    }
}
