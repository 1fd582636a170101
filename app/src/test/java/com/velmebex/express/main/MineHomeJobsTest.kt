/*
 * Exercises PersonalViewModel's coupon count, wallet balance and avatar upload against the stub
 * server with no screen involved. The view model is built by hand from NetworkModule's providers;
 * each call posts a SingleResult to a LiveData of the same name, and await idles the main looper
 * until that LiveData holds a new value. Coupons and wallet entries are seeded into the server
 * state through MineEndpoints once the account exists.
 */
package com.velmebex.express.main

import android.net.Uri
import com.velmebex.common.coupon.CouponDataSource
import com.velmebex.common.coupon.CouponRepository
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import money.MoneyFormatter
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.MineEndpoints
import java.io.File

/** The Mine tab: coupon and money balances, avatar upload, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class MineHomeJobsTest {

    private val server = TestServer.server
    private val module = NetworkModule()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Read on each use rather than stored once, so it gives whatever user signInConsumer last
     * saved.
     */
    private val cache get() = UserCacheService.getInstance()

    /** As SingletonComponent: new PersonalViewModel(new CouponRepository(new CouponDataSource(integral, autoUser, flashGateWay))). */
    private fun viewModel(): PersonalViewModel {
        // The interceptors come from the user cache, and each test calls viewModel() only after
        // signInConsumer has saved its user.
        val client = module.provideOkHttpClient(context, module.provideInterceptors(cache), module.provideNetworkInterceptors())
        return PersonalViewModel(CouponRepository(CouponDataSource(module.provideIntegralRetrofit(client),
            module.provideAutoUserRetrofit(client, cache), module.provideFlashGetWayRetrofit(client))))
    }

    @Test
    fun balancesCountUsableCouponsAndSumTheWallet() {
        val accountId = signInConsumer("0813000111").profile!!.id.toString()
        // Of these four coupons only two are counted as usable, as the coupon_num assertion below
        // requires.
        MineEndpoints.addCoupon(server.state, accountId, false, 10)
        MineEndpoints.addCoupon(server.state, accountId, false, 30)
        MineEndpoints.addCoupon(server.state, accountId, true, 10)
        MineEndpoints.addCoupon(server.state, accountId, false, -1)
        // 5000 + 1250 − 700 = 5550, which MoneyFormatter shows as "55.50".
        MineEndpoints.addWalletEntry(server.state, accountId, 5000)
        MineEndpoints.addWalletEntry(server.state, accountId, 1250)
        MineEndpoints.addWalletEntry(server.state, accountId, -700)
        val viewModel = viewModel()

        // The call only starts the request; await then waits for the couponBalance LiveData to be
        // filled.
        viewModel.couponBalance()
        assertEquals(2, success(await(viewModel.couponBalance)).coupon_num)
        viewModel.moneyBalance()
        // as the Mine tab shows it: "RM " + MoneyFormatter.getMoneyText(balance_amount)
        assertEquals("55.50", MoneyFormatter.getMoneyText(success(await(viewModel.moneyBalance)).balance_amount))
    }

    @Test
    fun avatarIsUploadedAndAnUnuploadedKeyIsRefused() {
        val accountId = signInConsumer("0813000222").profile!!.id.toString()
        // A 64-byte file in the cache directory gives Uri.fromFile real content to send.
        val photo = File(context.cacheDir, "avatar.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val viewModel = viewModel()

        // The key from getOssKey feeds imgUpload, whose URL must end in head/<account
        // id>/userHead_1.jpg and must match the head_picture_url the server then keeps for the
        // account.
        viewModel.getOssKey("userHead_1.jpg", Uri.fromFile(photo))
        val key = success(await(viewModel.getOssKey))!!
        viewModel.imgUpload(key)
        val url = success(await(viewModel.imgUpload))
        assertTrue(url, url.endsWith("/head/$accountId/userHead_1.jpg"))
        assertEquals(url, server.state.find("accounts", "id", accountId).get("head_picture_url").asString)

        // imgUpload already holds the earlier success, so await is told to wait for a different
        // object than that one.
        val before = viewModel.imgUpload.value
        // A key under the account's own path that was never uploaded must come back as a Fail with
        // the server's message.
        viewModel.imgUpload("head/$accountId/never-sent.jpg")
        val refused = await(viewModel.imgUpload, before)
        assertTrue("expected a refusal, got $refused", refused is SingleResult.Fail)
        assertEquals("The photo was not uploaded", (refused as SingleResult.Fail).message)
    }

    /**
     * Fails the test on anything but a Success, then unwraps data, which must not be null.
     */
    private fun <T> success(result: SingleResult<T>): T {
        assertTrue("expected success, got $result", result is SingleResult.Success)
        return (result as SingleResult.Success).data!!
    }
}
