/*
 * Drives SwitchViewModel.unpaid() against the stub server's COD bills. Bills are posted through
 * the admin endpoint for the signed-in account, and the view model is wired as the dependency
 * graph wires it. HomeTestSupport.await idles the main looper until the unpaid LiveData holds a
 * result. success and fail assert the result's kind and hand back its data or the Fail itself.
 */
package com.velmebex.common

import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.main.datasource.SwitchDataSource
import com.velmebex.express.main.viewmodel.SwitchViewModel
import com.velmebex.express.network.postToServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import switcher.SwitchRepository

/**
 * The home screen's unpaid-bill check: a signed-in user's unpaid COD bills come back as their total, the
 * part not due yet and whether one is overdue (paid bills do not count); signed out, the check is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeUnpaidBillTest {

    /** As SingletonComponent: SwitchViewModel(SwitchRepository(SwitchDataSource(autoRetrofit, flashGateWayRetrofit))). */
    private fun viewModel(): SwitchViewModel {
        val client = HomeTestSupport.client()
        val module = HomeTestSupport.module
        return SwitchViewModel(SwitchRepository(SwitchDataSource(
            module.provideAutoUserRetrofit(client, UserCacheService.getInstance()), module.provideFlashGetWayRetrofit(client)
        )))
    }

    /**
     * Each call posts one bill. paid defaults to false, and the amount goes in unquoted as a JSON
     * number.
     */
    private fun bill(accountId: String, amount: Long, due: String, paid: Boolean = false) {
        postToServer("oms/customer/admin/cod_bill", """{"account_id":"$accountId","amount":$amount,"due_date":"$due","paid":$paid}""")
    }

    @Test
    fun unpaidBillsAreSummedAndTheOverdueOneFlagged() {
        val accountId = signInConsumer("0166000111").profile!!.id.toString()
        // Worked case: the unpaid bills are 1500, due in the far future, and 2500, already past
        // due. That gives a total of 4000 and a not-yet-due part of 1500, and the overdue 2500
        // sets the flag. The paid 9900 is left out of all three.
        bill(accountId, 1500, "2099-01-01")
        bill(accountId, 2500, "2020-03-01")
        bill(accountId, 9900, "2020-01-01", paid = true)
        val vm = viewModel()

        vm.unpaid()
        val unpaid = HomeTestSupport.success(HomeTestSupport.await(vm.unpaid))

        assertEquals(4000L, unpaid.total_amount)
        assertEquals(1500L, unpaid.not_overdue_amount)
        assertEquals(true, unpaid.show_extra_unpayment)
    }

    @Test
    fun signedOutTheCheckIsRefused() {
        // Clears the shared user cache so no account from another test stays signed in.
        UserCacheService.getInstance().cleanUser()
        val vm = viewModel()

        vm.unpaid()
        val refused = HomeTestSupport.fail(HomeTestSupport.await(vm.unpaid))

        assertEquals("Your login has expired, please log in again", refused.message)
    }
}
