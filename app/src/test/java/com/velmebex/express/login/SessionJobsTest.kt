/*
 * Tests what happens to a signed-in consumer's session, using LoginDataSource and LoginViewModel
 * built from NetworkModule around the app-wide UserCacheService instance. signIn gets a user
 * through image code, SMS code and smsLogin, then saves it in that cache, so later data source
 * calls go out under that user. The tests then check logout, an expired session and push-token
 * registration against the server's sessions and account rows. For the expired session, the test
 * also runs the main looper and checks the app's reaction: cache, toast and started activity.
 */
package com.velmebex.express.login

import android.os.Looper
import com.beldalio.express.launcher.index.AppIndexFragment
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.login.datasource.LoginDataSource
import com.velmebex.express.login.repositoy.LoginRepository
import com.velmebex.express.login.viewmodel.LoginViewModel
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.verifycode.datasource.VerifyCodeDataSource
import com.velmebex.notification.MessageTokenRegister
import com.velmebex.notification.TokenRegister
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config
import stubserver.LoginEndpoints
import verifycode.VerifyCodeRepository

/** Logout, an expired session and the push-token registration of a signed-in consumer, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class SessionJobsTest {

    private val server = TestServer.server
    private val module = NetworkModule()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use gets UserCacheService.getInstance(), the shared instance that the
     * client's interceptors are also given.
     */
    private val cache get() = UserCacheService.getInstance()
    private val client by lazy {
        module.provideOkHttpClient(context, module.provideInterceptors(cache), module.provideNetworkInterceptors())
    }
    /**
     * Lazy and shared: signIn's view model and the tests' direct calls use this one data source
     * over the same client.
     */
    private val dataSource by lazy {
        LoginDataSource(module.provideUserRetrofit(client), module.provideKaUserRetrofit(client), module.provideFlashGetWayRetrofit(client))
    }

    /** A consumer signed in by SMS code (the first SMS login opens the account), kept as UserLoginFragment keeps it. */
    private fun signIn(mobile: String): UserData {
        val viewModel = LoginViewModel(LoginRepository(dataSource), VerifyCodeRepository(VerifyCodeDataSource(module.provideUserRetrofit(client))))
        viewModel.getImageCode(mobile)
        val image = (await(viewModel.imageCode) as SingleResult.Success).data!!
        // The newest image code for this mobile, read from server state as a user would read it
        // off the image.
        val typed = server.state.table("image_codes").last { it.get("mobile").asString == mobile }.get("code").asString
        viewModel.getSmsCode(typed, image.image_code_type!!, mobile)
        await(viewModel.smsCode)
        // The SMS code is read from the server's records; the smsCode result above is only
        // awaited, not checked.
        viewModel.smsLogin(mobile, LoginEndpoints.lastSmsCode(server.state, mobile))
        val user = (await(viewModel.loginResult) as SingleResult.Success).data!!
        // Saving makes this user the cache's signed-in user for every later request.
        cache.saveUser(user)
        return user
    }

    @Test
    fun logoutClosesTheSessionAndLaterRequestsAreRefused() {
        val user = signIn("0812000222")
        assertTrue(server.state.sessions.containsKey(user.session_id))

        // The lambda form of await runs the data source call directly, with no view model in
        // between.
        assertTrue(await { dataSource.loginOut() } is SingleResult.Success)
        assertFalse(server.state.sessions.containsKey(user.session_id))

        // After logout, any call needing a session gets NOT_SIGNED_IN and this message.
        val refused = await { dataSource.setPassword("secret-9") } as SingleResult.Fail
        assertEquals(LoginEndpoints.NOT_SIGNED_IN, refused.code)
        assertEquals("Your login has expired, please log in again", refused.message)
    }

    @Test
    fun anExpiredSessionDropsTheUserAndOpensTheLoginScreen() {
        val user = signIn("0812000444")
        // Locked because the server's threads read and write the same state.
        synchronized(server.state) { server.state.sessions.remove(user.session_id) } // the server let it expire

        val refused = await { dataSource.setPassword("secret-8") } as SingleResult.Fail
        assertEquals(LoginEndpoints.NOT_SIGNED_IN, refused.code)
        // Lets main-thread work run before the cache, the toast and the started activity are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(cache.hasLoginUser())
        assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast())
        val login = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.beldalio.express.launcher.index.LoginActivity", login.component?.className)
        assertEquals(AppIndexFragment::class.java.canonicalName, login.getStringExtra("fragment_class_name"))
    }

    @Test
    fun loginHandsThePushTokenToTheServerOnlyWhenThereIsOne() {
        val mobile = "0812000333"
        signIn(mobile)
        val account = server.state.table("accounts").first { it.has("mobile") && it.get("mobile").asString == mobile }

        MessageTokenRegister.token = ""
        TokenRegister.sendRegistrationToServer()
        // A fixed wait, since with no token there is nothing on the account to poll for.
        Thread.sleep(300)
        assertFalse(account.has("push_token"))

        MessageTokenRegister.token = "device-token-1"
        TokenRegister.sendRegistrationToServer()
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, returning as soon as the token is stored.
        while (!account.has("push_token") && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals("device-token-1", account.get("push_token").asString)
        assertEquals("1", account.get("push_channel").asString)
    }
}
