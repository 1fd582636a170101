package com.velmebex.common

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velmebex.common.activity.home.CheckPriceActivity
import com.velmebex.express.address_lib.AddressSelectActivity
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.common.UserDataServiceFileImpl
import money.MoneyFormatter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The freight estimate (StandardPriceFragment in CheckPriceActivity, as the home tab's price check
 * opens it): the screen checks the addresses, weight and sizes itself with its own messages, then
 * prices a light parcel (standard only) and a large one (bulky only, by its volumetric weight).
 */
@RunWith(RobolectricTestRunner::class)
class HomeFreightEstimateTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private val sender = AddressTableItem("Malaysia", "MY", "Selangor", "MY10", "Klang", "MY1004", "Port Klang", "MY100401", "42000")
    private val receiver = AddressTableItem("Malaysia", "MY", "Pulau Pinang", "MY07", "George Town", "MY0701", "Georgetown", "MY070101", "10200")

    @Before
    fun startServer() {
        TestServer.server
    }

    private fun openEstimate(): CheckPriceActivity {
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0177000606"))
        val main = Robolectric.buildActivity(UserMainActivity::class.java, Intent(app, UserMainActivity::class.java).putExtra("index", "0"))
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        while (shadowOf(app).nextStartedActivity != null) Unit
        main.homeFragment.requireView().findViewById<View>(R.id.checkPriceView).performClick()
        return Robolectric.buildActivity(CheckPriceActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** Taps the address row and answers for the address picker it opened. */
    private fun pick(screen: CheckPriceActivity, row: Int, item: AddressTableItem) {
        screen.findViewById<View>(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(app).nextStartedActivity
        assertEquals(AddressSelectActivity::class.java.name, picker.component?.className)
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("address_item_key", item))
    }

    private fun fill(screen: CheckPriceActivity, weight: String, l: String = "", w: String = "", h: String = "") {
        screen.findViewById<EditText>(R.id.inputWeight).setText(weight)
        screen.findViewById<EditText>(R.id.lengthInput).setText(l)
        screen.findViewById<EditText>(R.id.widthInput).setText(w)
        screen.findViewById<EditText>(R.id.heightInput).setText(h)
    }

    /** The sender pays (the payer buttons send the inquiry); the toast the screen showed, if any. */
    private fun inquire(screen: CheckPriceActivity): String? {
        Thread.sleep(650) // the button takes one tap in 600 ms
        ShadowToast.reset()
        screen.findViewById<View>(R.id.payment_consignment).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun text(screen: CheckPriceActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun parcelsArePricedAfterTheScreensOwnChecks() {
        val screen = openEstimate()
        val res = screen.resources

        assertEquals(res.getString(R.string.hintChooseSenderAddress), inquire(screen))
        pick(screen, R.id.sendAddress, sender)
        assertEquals(res.getString(R.string.hintChooseReceiverAddress), inquire(screen))
        pick(screen, R.id.receiverAddress, receiver)

        fill(screen, "")
        assertEquals(res.getString(R.string.hintInputWeight) + MoneyFormatter.getWeightText(50000) + ")", inquire(screen))
        fill(screen, "2.5", "30", "", "10")
        assertEquals(res.getString(R.string.hint_width_null), inquire(screen))
        fill(screen, "2.5", "160", "10", "10")
        assertEquals(res.getString(R.string.lengthOutLimit) + "[150cm]!", inquire(screen))
        fill(screen, "2.5", "100", "100", "90")
        assertEquals(res.getString(R.string.hintTotalSizeOutLimit) + "[280cm]!", inquire(screen))

        // 2.5 kg between regions: standard only (a third decimal is not taken)
        fill(screen, "2.5")
        screen.findViewById<EditText>(R.id.inputWeight).setText("2.555")
        assertEquals("2.5", text(screen, R.id.inputWeight))
        inquire(screen)
        HomeTestSupport.waitFor { text(screen, R.id.tv_standard_rate) == MoneyFormatter.getMoneyText(900 + 200 * 2) }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.group_bulky).visibility)

        // 8 kg in a 120 x 60 x 50 cm box weighs 72 kg by volume: bulky only
        fill(screen, "8", "120", "60", "50")
        inquire(screen)
        HomeTestSupport.waitFor { text(screen, R.id.tv_bulky_rate) == MoneyFormatter.getMoneyText(900 + 200 * 71) }
        assertEquals("-", text(screen, R.id.tv_standard_rate))
    }
}
