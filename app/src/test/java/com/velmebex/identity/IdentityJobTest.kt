package com.velmebex.identity

import android.os.Looper
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.identity.certification.IdCertificationBizImplHelper
import com.velmebex.identity.data.ImageInfo
import com.velmebex.identity.data.UpdateApproveBody
import com.velmebex.identity.work.UploadParamWork
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import di.WarehouseApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Identity verification as the identity screen runs it (UploadParamWork over the app's
 * AppIdCertification), against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = IdentityJobTest.App::class)
class IdentityJobTest {

    /** The application with the one entry point the identity code asks the app's component for: the user cache. */
    class App : ExpressApplication(), GeneratedComponentManager<Any> {
        private val component = object : WarehouseApi, GeneratedComponent {
            override fun userCacheService(): UserCacheService = UserCacheService.getInstance()
        }

        override fun generatedComponent(): Any = component
    }

    private val cache get() = UserCacheService.getInstance()

    @Before
    fun start() {
        TestServer.server
        cache.cleanUser()
    }

    // 21. Both photos of the ID card uploaded and the identity submitted; after the reviewer refuses
    // it, the corrected number goes back to review.
    @Test
    fun submitAndCorrectIdentity() {
        signInConsumer("0123300001")
        val frontKey = await { UploadParamWork.uploadFile("front_1.jpg", photo("front").path, null) }!!
        val backKey = await { UploadParamWork.uploadFile("back_1.jpg", photo("back").path, null) }!!

        assertTrue(await { UploadParamWork.approve(frontKey, backKey, 1, "900101-14-5555", null, null, 2) })
        assertEquals(1, cache.commonUser()!!.profile!!.approve_state)
        val submitted = await { IdCertificationBizImplHelper.getMessageService().searchApprove() }!!
        assertEquals(listOf(frontKey, backKey), submitted.images!!.map { it.object_key })
        assertEquals(1, submitted.approve_state)

        // The reviewer refuses the submission.
        TestServer.server.state.table("approvals").last().addProperty("approve_state", 3)

        val corrected = UpdateApproveBody(1, "900101-14-6666", listOf(ImageInfo("front_1.jpg", frontKey)), 2)
        assertTrue(await { UploadParamWork.updateApprove(corrected) })
        val again = await { IdCertificationBizImplHelper.getMessageService().searchApprove() }!!
        assertEquals("900101-14-6666", again.credentials_num)
        assertEquals(listOf(frontKey), again.images!!.map { it.object_key })
        assertEquals(1, again.approve_state)
    }

    // A submission without the document number is refused with the server's message.
    @Test
    fun submissionWithoutNumberIsRefused() {
        signInConsumer("0123300002")
        val frontKey = await { UploadParamWork.uploadFile("front_2.jpg", photo("front2").path, null) }!!

        assertFalse(await { UploadParamWork.approve(frontKey, "", 1, " ", null, null, 2) })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please enter the document number", ShadowToast.getTextOfLatestToast())
    }

    private fun photo(name: String): File =
        File(ExpressApplication.instance().cacheDir, "$name.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
}
