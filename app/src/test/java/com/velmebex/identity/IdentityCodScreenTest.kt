package com.velmebex.identity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.velmebex.express.my.R
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.identity.certification.IdCardFragment
import com.velmebex.identity.certification.IdCertificationBizImplHelper
import com.velmebex.identity.util.TakePhotoActivity
import com.velmebex.identity.work.UploadParamWork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The identity screen as the home page opens it, under the app's own DI component, driving the
 * AppIdCertification it uses (IdCertificationBizImplHelper) against the server stand-in: the reason of
 * a rejection (findReject), enabling COD (openCod: getPersonInfo / canOpenCod), which opens the
 * start-cod page unless the identity was rejected, and the document photo taken, uploaded and
 * submitted from the screen (requestUploadImage, requestApprove), again after a rejection.
 */
@RunWith(RobolectricTestRunner::class)
class IdentityCodScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun approval(accountId: String) = TestServer.server.state.table("approvals").last { it.get("account_id").asString == accountId }

    private fun openIdCardScreen() = Robolectric.buildActivity(UserShellActivity::class.java, Intent(app, UserShellActivity::class.java)
        .putExtra("fragment_class_name", IdCardFragment::class.java.canonicalName)
        .putExtra("params", Bundle().apply { putBoolean("show_right_text_skip", false); putInt("show_input", 1) })).setup().get()

    // 21 / C24. From the identity screen: a rejected identity gives the reviewer's reason and photos
    // (findReject), and enabling COD is refused (no start-cod page; the screen closes as after a
    // submission); one that is not rejected is refused with the server's message, shown as given, and
    // once sent again (waiting for review) the start-cod page opens and the app's stored profile has COD
    // registration.
    @Test
    fun rejectionReasonAndCodUnlessRejected() {
        TestServer.server
        val users = UserDataServiceFileImpl(app) // the app's own storage of the signed-in user
        val user = signInConsumer("0123300101")
        users.saveUser(user)
        val accountId = user.profile!!.id!!.toString()
        val photos = listOf("front", "back").map { name ->
            val file = File(app.cacheDir, "$name.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
            await { UploadParamWork.uploadFile("${name}_9.jpg", file.path, null) }!!
        }
        assertTrue(await { UploadParamWork.approve(photos[0], photos[1], 1, "900101-14-5555", null, null, 2) })
        synchronized(TestServer.server.state) {
            approval(accountId).addProperty("approve_state", 3)
            approval(accountId).addProperty("remark", "The photo is blurred")
        }
        val service = IdCertificationBizImplHelper.getMessageService()

        val screen = openIdCardScreen()
        val reject = await { service.getApproveReject(screen) }!!
        assertEquals("The photo is blurred", reject.remark)
        assertEquals(photos, reject.image_info_list.map { it.object_key })

        service.openCod(screen.supportFragmentManager.fragments.single { it is IdCardFragment })
        idleUntil("the screen did not get there") { screen.isFinishing }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(false, users.getUser()!!.profile!!.register_cod_enabled)

        synchronized(TestServer.server.state) { approval(accountId).addProperty("approve_state", 1) }
        val again = openIdCardScreen()
        assertNull(await { service.getApproveReject(again) })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Your identity was not rejected", ShadowToast.getTextOfLatestToast())
        service.openCod(again.supportFragmentManager.fragments.single { it is IdCardFragment })
        idleUntil("the screen did not get there") { shadowOf(again).peekNextStartedActivityForResult() != null }
        val started = shadowOf(again).nextStartedActivityForResult
        assertEquals(FlashWebActivity::class.java.name, started.intent.component?.className)
        assertTrue(started.intent.getStringExtra(FlashWebActivity.WEB_PARAM_URL)!!.endsWith("start-cod"))
        assertEquals(true, users.getUser()!!.profile!!.register_cod_enabled)
    }

    /** Takes the photo of the view [id] as the screen does: its camera screen answers with the file the camera filled. */
    private fun takePhoto(screen: UserShellActivity, id: Int) {
        screen.findViewById<View>(id).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val camera = shadowOf(screen).nextStartedActivityForResult
        val take = Robolectric.buildActivity(TakePhotoActivity::class.java, camera.intent).setup().get()
        val capture = shadowOf(take).nextStartedActivityForResult
        val file = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        File(take.getExternalFilesDir(Environment.DIRECTORY_PICTURES), file).writeBytes(ByteArray(64) { it.toByte() })
        shadowOf(take).receiveResult(capture.intent, Activity.RESULT_OK, null)
        shadowOf(screen).receiveResult(camera.intent, shadowOf(take).resultCode, shadowOf(take).resultIntent)
    }

    /** Picks the photo of the view [id] from the album, which answers with a content address of [bytes]. */
    private fun pickFromAlbum(screen: UserShellActivity, id: Int, bytes: Int) {
        screen.findViewById<View>(id).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val album = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "album.jpg").apply { writeBytes(ByteArray(bytes)) }
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)))
    }

    // 21. On the identity screen as the home page opens it, a passport: the number without a photo is
    // refused (the screen stays); the photo taken through the camera screen is uploaded and the identity
    // submitted (the code's toast, the screen closes). Once the reviewer rejects it, the screen shows the
    // refused photo; it is sent again with a photo from the album and the corrected number.
    @Test
    fun photoTakenUploadedSubmittedAndSentAgainAfterARejection() {
        TestServer.server
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)
        val users = UserDataServiceFileImpl(app)
        val user = signInConsumer("0123300103")
        users.saveUser(user)
        val accountId = user.profile!!.id!!.toString()
        fun submit(screen: UserShellActivity, number: String) {
            screen.findViewById<EditText>(R.id._certificates_num).setText(number)
            assertTrue(screen.findViewById<View>(R.id.nextBtn).isEnabled)
            ShadowToast.reset()
            screen.findViewById<View>(R.id.nextBtn).performClick()
            idleUntil("no answer") { screen.isFinishing || ShadowDialog.getLatestDialog()?.isShowing == false }
        }

        val screen = openIdCardScreen()
        screen.findViewById<View>(R.id.passport).performClick()
        submit(screen, "A1234567")
        assertEquals("Please take a photo of the document", ShadowToast.getTextOfLatestToast()) // the server's refusal, shown as given
        assertTrue(!screen.isFinishing && TestServer.server.state.table("approvals").none { it.get("account_id").asString == accountId })

        takePhoto(screen, R.id.front_visa)
        submit(screen, "A1234567")
        idleUntil("the screen did not close") { screen.isFinishing }
        assertEquals(app.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast())
        val key = approval(accountId).getAsJsonArray("object_keys").single().asString
        assertEquals(64, TestServer.server.state.find("identity_photos", "object_key", key).get("size").asInt)
        assertEquals("A1234567", approval(accountId).get("credentials_num").asString)

        synchronized(TestServer.server.state) { approval(accountId).addProperty("approve_state", 3) }
        val rejected = users.getUser()!!.apply { profile!!.approve_state = 3 } // as the profile tells it after the review
        users.saveUser(rejected)
        UserCacheService.getInstance().saveUser(rejected)
        val again = openIdCardScreen()
        idleUntil("the rejection is not shown") { again.findViewById<View>(R.id.error_tip).visibility == View.VISIBLE }
        again.findViewById<View>(R.id.front_visa).performClick() // the refused photo is removed first
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        pickFromAlbum(again, R.id.front_visa, 32)
        submit(again, "A7654321")
        idleUntil("the screen did not close") { again.isFinishing }
        val albumKey = approval(accountId).getAsJsonArray("object_keys").single().asString
        assertEquals(32, TestServer.server.state.find("identity_photos", "object_key", albumKey).get("size").asInt)
        assertEquals("A7654321", approval(accountId).get("credentials_num").asString)
        assertEquals(1, approval(accountId).get("approve_state").asInt)
    }
}
