/*
 * Tests login and registration by building LoginViewModel and RegisterViewModel by hand from
 * NetworkModule's providers and checking their results against the stub server's state. All view
 * models in a test share one OkHttp client, and that client's interceptors are given the same
 * UserCacheImpl the test saves users into. Each step starts a call, awaits the LiveData it fills
 * and then reads the answer or the rows the server wrote. The order of steps matters: a user has
 * to be saved into the cache before the calls that act on that user's account (agreements,
 * password change).
 */
package com.velmebex.express.login

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.login.datasource.LoginDataSource
import com.velmebex.express.login.repositoy.LoginRepository
import com.velmebex.express.login.viewmodel.LoginViewModel
import com.velmebex.express.main.data.AgreementBody
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.register.datasource.RegisterDataSource
import com.velmebex.express.register.viewmodel.RegisterViewModel
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.user.api.ka.KAUserData
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.user.impl.UserCacheImpl
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl
import com.velmebex.express.verifycode.datasource.VerifyCodeDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import register.RegisterRepository
import stubserver.LoginEndpoints
import verifycode.VerifyCodeRepository

/** Login and registration through the view models, wired as SingletonComponent does, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class LoginViewModelTest {

    /**
     * The shared stub server; the tests seed accounts in its state and read image codes, SMS codes
     * and stored agreements back from it.
     */
    private val server = TestServer.server
    private val module = NetworkModule()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Built over the consumer and KA file stores and handed to the client's interceptors, so a
     * user saved here belongs to the client whose requests come after.
     */
    private val cache: UserCacheService by lazy {
        UserCacheImpl(KAUserDataServiceFileImpl(context), UserDataServiceFileImpl(context))
    }
    /**
     * Lazy, so one client per test instance: every Retrofit service below, in both view models,
     * goes through this same client and its interceptors.
     */
    private val client by lazy {
        module.provideOkHttpClient(context, module.provideInterceptors(cache), module.provideNetworkInterceptors())
    }

    /**
     * Each call builds a fresh view model with its own repositories, but every data source gets
     * its Retrofit services from the shared client.
     */
    private fun loginViewModel() = LoginViewModel(
        LoginRepository(
            LoginDataSource(
                module.provideUserRetrofit(client), module.provideKaUserRetrofit(client), module.provideFlashGetWayRetrofit(client)
            )
        ),
        VerifyCodeRepository(VerifyCodeDataSource(module.provideUserRetrofit(client)))
    )

    private fun registerViewModel() = RegisterViewModel(
        RegisterRepository(RegisterDataSource(module.provideUserRetrofit(client), module.providePubRetrofit(client))),
        VerifyCodeRepository(VerifyCodeDataSource(module.provideUserRetrofit(client)))
    )

    /**
     * Failing with the whole result in the message shows what came back instead; `data!!` also
     * throws if a success carries null data.
     */
    private fun <T> success(result: SingleResult<T>): T {
        assertTrue("expected success, got $result", result is SingleResult.Success)
        return (result as SingleResult.Success).data!!
    }

    /**
     * Two accounts are added so the agreement check can show it reached only the signed-in
     * account.
     */
    @Test
    fun kaLoginSucceedsSavesTheSessionAndAgreesAsThatUser() {
        LoginEndpoints.addKaAccount(server.state, "ka-shop-1", "pass-one", "Shop One")
        LoginEndpoints.addKaAccount(server.state, "ka-shop-2", "pass-two", "Shop Two")
        val viewModel = loginViewModel()

        viewModel.kaLogin("ka-shop-2", "pass-two")
        val user: KAUserData = success(await(viewModel.kaLoginResult))
        assertEquals("Shop Two", user.profile?.name)
        assertNotNull(user.session_id)
        // The agreement checked below must land on ka-shop-2, and this saved session is what the
        // test relies on for that.
        cache.saveKaUser(user) // as BLoginFragment.gotoMain does

        val agreements = listOf("CUSTOMER_BASE_INFO", "CUSTOMER_PRIVACY_INFO", "CUSTOMER_SERVICE_INFO")
        viewModel.agreeAgreement(AgreementBody(agreements))
        assertEquals(agreements, success(await(viewModel.agreeAgreement)))
        val stored = server.state.find("accounts", "account", "ka-shop-2")!!.getAsJsonArray("agreement_list")
        assertEquals(3, stored.size())
        // The other account keeps an empty list: 3 stored for ka-shop-2 against 0 for ka-shop-1.
        assertEquals(0, server.state.find("accounts", "account", "ka-shop-1")!!.getAsJsonArray("agreement_list").size())
    }

    @Test
    fun wrongKaPasswordFailsWithState2001() {
        LoginEndpoints.addKaAccount(server.state, "ka-shop-3", "right-pass", "Shop Three")
        val viewModel = loginViewModel()

        // The account exists, so the 2001 refusal comes from the password alone.
        viewModel.kaLogin("ka-shop-3", "wrong-pass")
        val result = await(viewModel.kaLoginResult)
        assertTrue(result is SingleResult.Fail)
        assertEquals(2001, (result as SingleResult.Fail).code)
        assertEquals("Incorrect account or password", result.message)
    }

    @Test
    fun emptyAccountIsRefusedWithItsMessage() {
        val viewModel = loginViewModel()

        // An empty account gets the server's field error code and its own message, not 2001.
        viewModel.kaLogin("", "any-pass")
        val result = await(viewModel.kaLoginResult) as SingleResult.Fail
        assertEquals(LoginEndpoints.BAD_FIELD, result.code)
        assertEquals("Please enter the customer account", result.message)
    }

    /**
     * The whole consumer path: image code, SMS code, register, password login, password change,
     * refusal of the old password, then SMS login.
     */
    @Test
    fun consumerRegistersWithSmsCodeThenLogsInByPasswordAndBySmsCode() {
        val mobile = "0812000111"
        val register = registerViewModel()
        register.getImageCode(mobile)
        val image = success(await(register.imageCode))
        assertTrue(image.image!!.isNotEmpty())
        // `last` takes the newest image code issued for this mobile, since earlier requests may
        // have left older rows in the table.
        val imageCode = server.state.table("image_codes").last { it.get("mobile").asString == mobile }.get("code").asString
        register.getSmsCode(imageCode, image.image_code_type!!, mobile)
        success(await(register.smsCode))
        register.register(LoginEndpoints.lastSmsCode(server.state, mobile), mobile, null, "", "secret-1")
        assertEquals(mobile, success(await(register.registerResult)).profile?.mobile)

        val login = loginViewModel()
        login.login(mobile, "secret-1")
        val user: UserData = success(await(login.loginResult))
        assertEquals(mobile, user.profile?.mobile)
        cache.saveUser(user) // as UserLoginFragment does
        assertTrue(cache.hasLoginUser())

        // The saved session is sent: the password is changed for this user.
        login.setPassword("secret-2")
        assertTrue(await(login.setPasswordResult) is SingleResult.Success)
        // The answer already held is kept so that the next await is about the second login, not
        // this earlier success.
        val first = login.loginResult.value
        login.login(mobile, "secret-1")
        val refused = await(login.loginResult, first)
        // 2001 here shows that the password change at 329 reached this user's account.
        assertEquals(2001, (refused as SingleResult.Fail).code)

        // Kept for the same reason as at 331, before the SMS login sets loginResult again.
        val beforeSms = login.loginResult.value
        login.getImageCode(mobile)
        val again = success(await(login.imageCode))
        val typed = server.state.table("image_codes").last { it.get("mobile").asString == mobile }.get("code").asString
        login.getSmsCode(typed, again.image_code_type!!, mobile)
        success(await(login.smsCode))
        login.smsLogin(mobile, LoginEndpoints.lastSmsCode(server.state, mobile))
        assertEquals(mobile, success(await(login.loginResult, beforeSms)).profile?.mobile)
        // SMS login leaves at least one open session on the server.
        assertFalse(server.state.sessions.isEmpty())
    }
}
