package com.velmebex.express.settings

import android.content.Context
import com.beldalio.express.launcher.index.AppIndexFragment
import com.velmebex.common.coupon.CouponDataSource
import com.velmebex.common.coupon.CouponRepository
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.creditpay.impl.FcpCacheApiImpl
import com.velmebex.creditpay.impl.FcpForeignApiImpl
import com.velmebex.express.flp.api.impl.FlpForeignApiImpl
import com.velmebex.express.flp.WalletCacheApiImpl
import com.velmebex.express.main.PersonalViewModel
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.session.ReLogin
import com.velmebex.express.user.api.UserCacheService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Logout from the settings page (the confirm button of its dialog runs logoutCurrentUser), with the
 * fragment's fields set as SingletonComponent's applySettingsFragment sets them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class SettingsLogoutJobTest {

    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()
    private val cache get() = UserCacheService.getInstance()

    @Test
    fun logoutEndsTheSessionClearsTheLoginsAndOpensTheLoginScreen() {
        val user = signInConsumer("0814000111")
        app.getSharedPreferences(WalletCacheApiImpl.FILE_NAME, Context.MODE_PRIVATE).edit().putString("open_user_id", "w-1").commit()
        app.getSharedPreferences(FcpCacheApiImpl.FILE_NAME, Context.MODE_PRIVATE).edit().putString("token", "c-1").commit()
        val fragment = SettingsFragment().apply {
            walletCacheApi = WalletCacheApiImpl()
            reLogin = ReLogin().apply {
                flpForeignApi = FlpForeignApiImpl(); fcpForeignApi = FcpForeignApiImpl(); fcpCacheApi = FcpCacheApiImpl()
            }
            userCacheService = cache
        }

        await { fragment.logoutCurrentUser(fragment.reLogin, null) }

        assertFalse(server.state.sessions.containsKey(user.session_id))
        assertFalse(cache.hasLoginUser())
        assertTrue(app.getSharedPreferences(WalletCacheApiImpl.FILE_NAME, Context.MODE_PRIVATE).all.isEmpty())
        assertTrue(app.getSharedPreferences(FcpCacheApiImpl.FILE_NAME, Context.MODE_PRIVATE).all.isEmpty())
        val login = shadowOf(app).nextStartedActivity
        assertEquals("com.beldalio.express.launcher.index.LoginActivity", login.component!!.className)
        assertEquals(AppIndexFragment::class.java.canonicalName, login.getStringExtra("fragment_class_name"))

        // The Mine tab's balances are no longer served to this device.
        val module = NetworkModule()
        val client = module.provideOkHttpClient(app, module.provideInterceptors(cache), module.provideNetworkInterceptors())
        val mine = PersonalViewModel(CouponRepository(CouponDataSource(module.provideIntegralRetrofit(client),
            module.provideAutoUserRetrofit(client, cache), module.provideFlashGetWayRetrofit(client))))
        mine.couponBalance()
        val refused = await(mine.couponBalance)
        assertTrue("expected a refusal, got $refused", refused is SingleResult.Fail)
        assertEquals("Your login has expired, please log in again", (refused as SingleResult.Fail).message)
    }
}
