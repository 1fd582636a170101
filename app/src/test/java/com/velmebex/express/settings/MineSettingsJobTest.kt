/*
 * Builds SwitchViewModel and PersonViewModel over data sources that are given a CTestSession's
 * Retrofit instances. Each load is triggered, and its LiveData is read through await. One test
 * checks the feature flags and the mobile of the signed-in account. The other seeds four agreement
 * codes on the server's account row, then checks that one withdrawal leaves only TERMS and that a
 * second withdrawal fails with the server's message.
 */
package com.velmebex.express.settings

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.main.datasource.SwitchDataSource
import com.velmebex.express.main.viewmodel.SwitchViewModel
import com.velmebex.express.network.await
import com.velmebex.express.person.datasource.PersonDataSource
import com.velmebex.express.person.viewmodel.PersonViewModel
import com.velmebex.express.record.CTestSession
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import person.PersonRepository
import switcher.SwitchRepository

/**
 * The Mine tab's data for a signed-in consumer, wired as SingletonComponent wires it: the feature
 * switches the send hub and the Mine tab follow, the personal information, and the withdrawal of
 * the privacy consents on the privacy page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class MineSettingsJobTest {

    /**
     * When the result is not a Success, the assertion message is the result's own toString, so a
     * Fail shows its message in the report. Null data also fails, through !!.
     */
    private fun <T> success(result: SingleResult<T>): T {
        assertTrue(result.toString(), result is SingleResult.Success)
        return (result as SingleResult.Success).data!!
    }

    @Test
    fun switchesAndPersonalInformationOfTheSignedInUser() {
        val session = CTestSession("0811112222")
        // as SingletonComponent: SwitchViewModel(SwitchRepository(SwitchDataSource(autoRetrofit, flashGateWayRetrofit)))
        val switches = SwitchViewModel(SwitchRepository(SwitchDataSource(session.autoUserRetrofit(), session.flashGateWayRetrofit())))
        // The answer arrives on the hideCfg LiveData, which await reads on the next line.
        switches.hideCfg()
        val cfg = success(await(switches.hideCfg))
        assertEquals(1, cfg.MY_COUPON)
        assertEquals(0, cfg.MY_INVOICES)
        assertEquals(1, cfg.MY_RECEIPT)
        assertFalse(cfg.panda_fruit_enable) // the fruit entry is offered

        // as SingletonComponent: PersonViewModel(PersonRepository(PersonDataSource(autoUserRetrofit)))
        val person = PersonViewModel(PersonRepository(PersonDataSource(session.autoUserRetrofit())))
        person.getPersonInfo()
        val info = success(await(person.getPersonInfoResult()))
        assertEquals("0811112222", info.mobile)
    }

    @Test
    fun privacyConsentsAreWithdrawnOnce() {
        val session = CTestSession("0811113333")
        // find returns the server's own JsonObject for the account, or null for an unknown id,
        // hence the !!. Edits made to it here and by the server are seen by both.
        val account = session.server.state.find("accounts", "id", session.accountId)!!
        // JsonObject.add puts a new array under agreement_list and replaces any array already
        // stored there.
        account.add("agreement_list", JsonArray().apply {
            add("CUSTOMER_SERVICE_INFO"); add("CUSTOMER_BASE_INFO"); add("CUSTOMER_PRIVACY_INFO"); add("TERMS")
        })
        val switches = SwitchViewModel(SwitchRepository(SwitchDataSource(session.autoUserRetrofit(), session.flashGateWayRetrofit())))

        switches.disAgreeAgreement()
        val first = await(switches.disAgreeAgreement)
        assertTrue(first.toString(), first is SingleResult.Success)
        // Only the three CUSTOMER_ codes are withdrawn; TERMS stays on the account.
        assertEquals(listOf("TERMS"), account.getAsJsonArray("agreement_list").map { it.asString })

        switches.disAgreeAgreement()
        // The first result is passed along because the LiveData still holds it when the second
        // withdrawal starts.
        val again = await(switches.disAgreeAgreement, first)
        assertTrue(again.toString(), again is SingleResult.Fail)
        // The refusal comes back as a Fail carrying the server's text, not as an exception.
        assertEquals("No agreement to withdraw", (again as SingleResult.Fail).message)
    }
}
