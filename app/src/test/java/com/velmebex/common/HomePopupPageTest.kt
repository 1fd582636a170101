/*
 * Drives PersonalViewModel.openScreenPage() against the stub server. Rows are put into its
 * screen_pages table, and the view model is built over NetworkModule's Retrofit instances as the
 * app's dependency graph does. The answer is read back from the view model's LiveData of the same
 * name. Signed in, the row for the current month is returned instead of next month's; signed out,
 * the result is a Fail carrying the expired-login message and no toast is raised.
 */
package com.velmebex.common

import com.velmebex.common.coupon.CouponDataSource
import com.velmebex.common.coupon.CouponRepository
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.main.PersonalViewModel
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/**
 * The home hub's monthly popup page (HomeFragment asks PersonalViewModel.openScreenPage() for a signed-in
 * user and opens its pop_url): this month's page is offered; signed out the request is refused without a
 * toast, so the home screen stays as it is.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomePopupPageTest {

    /** As SingletonComponent: new PersonalViewModel(new CouponRepository(new CouponDataSource(integral, autoUser, flashGateWay))). */
    private fun viewModel(): PersonalViewModel {
        val client = HomeTestSupport.client()
        val module = HomeTestSupport.module
        // The coupon data source takes three Retrofit instances that all share the one client
        // built over the app's user cache.
        return PersonalViewModel(CouponRepository(CouponDataSource(module.provideIntegralRetrofit(client),
            module.provideAutoUserRetrofit(client, UserCacheService.getInstance()), module.provideFlashGetWayRetrofit(client))))
    }

    private fun page(month: Int, url: String) = synchronized(TestServer.server.state) {
        TestServer.server.state.table("screen_pages").add(JsonObject().apply {
            addProperty("month", month.toString())
            addProperty("pop_url", url)
        })
    }

    @Test
    fun thisMonthsPageIsOffered() {
        signInConsumer("0166000411")
        val month = LocalDate.now().monthValue
        // Next month wraps past December: for month 12, 12 % 12 + 1 gives 1, and for month 3 it
        // gives 4. This month's row is added second, so an answer that just took the first row
        // would fail the check below.
        page(month % 12 + 1, "https://pages.test/next-month")
        page(month, "https://pages.test/this-month")
        val vm = viewModel()

        // Starts the request; the result arrives later on the openScreenPage LiveData, not as a
        // return value.
        vm.openScreenPage()

        // success asserts that the result is a Success and returns its non-null data, whose
        // pop_url must be this month's.
        assertEquals("https://pages.test/this-month", HomeTestSupport.success(await(vm.openScreenPage))?.pop_url)
    }

    @Test
    fun signedOutTheRefusalStaysSilent() {
        // UserCacheService is a shared singleton, so a user signed in by an earlier test would
        // otherwise still be in it.
        UserCacheService.getInstance().cleanUser()
        val vm = viewModel()

        vm.openScreenPage()

        assertEquals("Your login has expired, please log in again", HomeTestSupport.fail(await(vm.openScreenPage)).message)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
