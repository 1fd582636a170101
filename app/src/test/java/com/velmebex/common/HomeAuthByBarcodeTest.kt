package com.velmebex.common

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** A signed-in user authorises the web login of a scanned QR token; without the token the screen says so. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeAuthByBarcodeTest {

    private fun open(params: Bundle?): UserShellActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), UserShellActivity::class.java)
            .putExtra("fragment_class_name", AuthByBarcodeFragment::class.java.canonicalName)
        params?.let { intent.putExtra("params", it) }
        return Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
    }

    /** A web page asks the server for a login token, as the QR code shows it. */
    private fun webToken(): String = OkHttpClient().newCall(
        Request.Builder().url(HomeTestSupport.server.url().trimEnd('/') + "/oms/customer/web/auth/qrcode")
            .post("{}".toRequestBody("application/json".toMediaType())).build()
    ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonObject("data").get("token").asString }

    @Test
    fun scannedTokenSignsTheWebPageIn() {
        val accountId = HomeTestSupport.signIn("qr-user")
        val token = webToken()
        val activity = open(Bundle().apply { putString("token", token) })

        activity.findViewById<Button>(R.id.authUser).performClick()
        HomeTestSupport.waitFor { activity.isFinishing }

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.qrcode_auth_success), ShadowToast.getTextOfLatestToast())
        val row = HomeTestSupport.server.state.find("web_logins", "token", token)!!
        assertEquals("authorised", row.get("status").asString)
        assertEquals(accountId, row.get("account_id").asString)
    }

    @Test
    fun withoutArgumentsTheUserIsTold() {
        val activity = open(null)

        activity.findViewById<Button>(R.id.authUser).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_user_info), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
