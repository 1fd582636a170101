/*
 * Checks the Mine tab as the main screen shows it: balances from data seeded into the stub server,
 * entry visibility driven by the user's switches and account fields, and the Intent each entry
 * starts. Each test seeds the server, then mine() signs in again through the main screen, taps the
 * tab and returns its page; values arriving from server calls are awaited with waitUntil before
 * they are checked. started consumes one Intent per tap, so every tap is followed by exactly one
 * check.
 */
package com.velmebex.express.main

import android.view.View
import com.velmebex.common.activity.me.AddressListActivity
import com.velmebex.common.receipt.ElectronicReceiptActivity
import com.velmebex.core.app.AppUrls
import com.velmebex.express.address.AddressManageFragment
import com.velmebex.express.main.ConsumerMainScreen.page
import com.velmebex.express.main.ConsumerMainScreen.started
import com.velmebex.express.main.ConsumerMainScreen.tap
import com.velmebex.express.main.ConsumerMainScreen.waitUntil
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.suggestion.ComplaintSuggestionFragment
import com.velmebex.express.suggestion.SuggestionShellActivity
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.widget.tabview.UserTabView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.MineEndpoints

/**
 * The Mine tab as the main screen shows it: the usable coupons and the wallet balance of the signed-in
 * user, the entries the user's switches hide, and the links each entry opens; the wallet entry shows
 * only for a user with a wallet.
 */
@RunWith(RobolectricTestRunner::class)
class MineTabScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The JVM-wide stub server state; the same object is used as the lock when account fields are
     * edited.
     */
    private val state get() = TestServer.server.state

    private fun mine(mobile: String): MineHomeFragment {
        val main = ConsumerMainScreen.open(mobile)
        tap(main.findViewById(R.id.tab_mine))
        // page's type is inferred from the return type, so this looks up the single
        // MineHomeFragment.
        return page(main)
    }

    private fun MineHomeFragment.view(id: Int): View = requireView().findViewById(id)
    /**
     * A row's value is the middle text of its UserTabView.
     */
    private fun MineHomeFragment.rowValue(id: Int) = requireView().findViewById<UserTabView>(id).tvMiddle.text.toString()

    /**
     * FlashWebActivity Intents carry no fragment_class_name, so null is expected.
     */
    private fun webStarted(): android.content.Intent = started(FlashWebActivity::class.java.name, null)

    @Test
    fun balancesSwitchesAndLinks() {
        val accountId = signInConsumer("0813910001").profile!!.id.toString()
        // As in MineHomeJobsTest, only two of these coupons count; the wallet sums 5000 − 700 =
        // 4300, shown as "RM 43.00".
        MineEndpoints.addCoupon(state, accountId, false, 10)
        MineEndpoints.addCoupon(state, accountId, false, 30)
        MineEndpoints.addCoupon(state, accountId, true, 10)
        MineEndpoints.addWalletEntry(state, accountId, 5000)
        MineEndpoints.addWalletEntry(state, accountId, -700)
        val mine = mine("0813910001")
        // Coupons and balance arrive separately, so both rows are waited for; the balance row
        // counts as filled only once it starts with "RM ".
        waitUntil("balances not shown") { mine.rowValue(R.id._balance).startsWith("RM ") && mine.rowValue(R.id.couponBalance).isNotEmpty() }
        assertEquals("2", mine.rowValue(R.id.couponBalance))
        assertEquals("RM 43.00", mine.rowValue(R.id._balance))
        // The consumer's switches: no invoices, coupons and receipts on; no wallet without its ids.
        waitUntil("switches not applied") { mine.view(R.id._group_invoice).visibility == View.GONE }
        assertEquals(View.VISIBLE, mine.view(R.id.couponBalance).visibility)
        assertEquals(View.VISIBLE, mine.view(R.id.group_receipt).visibility)
        // This account has no flp fields, so the wallet entry stays hidden.
        assertEquals(View.GONE, mine.view(R.id.ph_wallet).visibility)

        // Each web entry's URL is this base with a path appended, such as "coupon" or
        // "my-balance".
        val userUi = AppUrls.fetchCallUrl(false, "user_ui").toString()
        tap(mine.view(R.id.couponBalance))
        webStarted().let {
            assertEquals(userUi + "coupon", it.getStringExtra(FlashWebActivity.WEB_PARAM_URL))
            assertEquals(app.getString(R.string.user_rule), it.getStringExtra(FlashWebActivity.TITLE_RIGHT_TEXT))
            assertEquals(userUi + "coupon-rule", it.getStringExtra(FlashWebActivity.TITLE_RIGHT_TEXT_URL))
        }
        tap(mine.view(R.id._balance))
        assertEquals(userUi + "my-balance", webStarted().getStringExtra(FlashWebActivity.WEB_PARAM_URL))
        tap(mine.view(R.id.c_codCalender))
        webStarted().let {
            assertEquals(userUi + "cod_calender", it.getStringExtra(FlashWebActivity.WEB_PARAM_URL))
            assertEquals(app.getString(R.string.codCalender), it.getStringExtra(FlashWebActivity.WEB_PARAM_TITLETEXT))
        }
        tap(mine.view(R.id.complaint))
        started(SuggestionShellActivity::class.java.name, ComplaintSuggestionFragment::class.java.canonicalName)
        tap(mine.view(R.id.electronic_receipt))
        started(ElectronicReceiptActivity::class.java.name, null)
        // Both address entries open the same screen and differ only by address_type in params:
        // settings gives 1, receiver gives 2.
        listOf(R.id.addressSettings to 1, R.id.receiverAddress to 2).forEach { (entry, type) ->
            tap(mine.view(entry))
            assertEquals(type, started(AddressListActivity::class.java.name, AddressManageFragment::class.java.canonicalName)
                .getBundleExtra("params")!!.getInt("address_type"))
        }
    }

    @Test
    fun aUserWithAWalletGetsItsEntry() {
        signInConsumer("0813910002")
        // The fields are set before mine() signs in again, so the account the login returns
        // already has them.
        synchronized(state) {
            state.find("accounts", "mobile", "0813910002").apply {
                addProperty("flp_open_user_id", "FLP-77")
                addProperty("flp_pin", "set")
            }
        }
        val mine = mine("0813910002")
        assertEquals(View.VISIBLE, mine.view(R.id.ph_wallet).visibility)
        tap(mine.view(R.id.ph_wallet))
        // The wallet link is the flp_web base followed by "?isApp=true".
        assertEquals(AppUrls.fetchCallUrl(false, "flp_web").toString() + "?isApp=true",
            webStarted().getStringExtra(FlashWebActivity.WEB_PARAM_URL))
    }
}
