package com.velmebex.common

import com.velmebex.common.HomeTestSupport.await
import com.velmebex.common.HomeTestSupport.fail
import com.velmebex.common.HomeTestSupport.success
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.callcenter.CallCenterDataSource
import com.velmebex.express.callcenter.CallCenterRepository
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.SchemeFromUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The home hub's call centre entry: the number is fetched and kept, a live chat is opened with it, and a
 * number no call centre answers is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeCallCentreTest {

    @Test
    fun callCentreChatOpensWithTheKeptNumber() {
        val accountId = HomeTestSupport.signIn("chat-user")
        // as SingletonComponent: CallCenterViewModel(CallCenterRepository(CallCenterDataSource(autoUserRetrofit(), flashDeskRetrofit())))
        val client = HomeTestSupport.client()
        val viewModel = CallCenterViewModel(CallCenterRepository(CallCenterDataSource(
            HomeTestSupport.module.provideAutoUserRetrofit(client, UserCacheService.getInstance()),
            HomeTestSupport.module.provideFlashDeskRetrofit(client)
        )))

        viewModel.callCenterPh()
        assertEquals("1800-88-7788", success(await(viewModel.callCenterPh)))
        val kept = SchemeFromUtil(ExpressApplication.instance()).callCenterPh!!
        assertEquals("1800-88-7788", kept)

        // as HomeFragment's call centre entry (flag 1): the redirect for the kept number
        viewModel.getRedirect(kept)
        val sessionId = success(await(viewModel.getRedirect))
        val session = HomeTestSupport.server.state.table("chat_sessions").single { it.get("id").asInt == sessionId }
        assertEquals(accountId, session.get("account_id").asString)

        val before = viewModel.getRedirect.value
        viewModel.getRedirect("000")
        assertEquals("No call centre answers this number", fail(await(viewModel.getRedirect, before)).message)
    }
}
