/*
 * Handles web-page requests sent as URLs with the velmebex scheme. shouldInterceptUrl picks them
 * out, and interceptUrl dispatches on the URL path to a native action, passing along the query
 * parameters decoded by BundleSerializer. Most actions answer the page by posting a javascript:
 * URL to the same WebView, which calls a global function such as on_fle_deviceFingerprint_success.
 * Face liveness runs in two stages: cameraBiopsy stores a MegLiveManager in faceDetector and
 * starts preDetect, PreDetectCallback then starts detection on that same instance, and
 * DetectCallback reports the result. Some error codes lead to redirectToLoginIfNotIndex, which
 * logs out, clears cached user data and restarts the task at the login screen.
 */
package com.velmebex.scheme

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import appinfo.AppVersionUtils
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.persistence.AppPreferences
import com.velmebex.express.biz.speed.DeviceMsg
import com.velmebex.express.flp.api.BiopsyData
import com.velmebex.express.flp.api.WalletCacheApi
import com.velmebex.express.login.service.LoginService
import com.velmebex.express.my.R
import com.velmebex.express.scheme.SchemeServiceImpl
import com.velmebex.express.session.ReLogin
import com.velmebex.express.session.SessionTimeoutHandler
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.BundleSerializer
import com.velmebex.express.utils.DeviceUtils
import com.velmebex.identity.util.toTakePhoto
import com.velmebex.notification.MessageTokenRegister
import com.google.gson.Gson
import com.megvii.meglive_sdk.manager.MegLiveManager
import facedetect.DetectListener
import facedetect.PreDetectListener
import locale.LocaleHelper
import me.yokeyword.fragmentation.SupportActivity
import org.jetbrains.anko.alert
import mapservice.MapServiceAvailability
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import intercept.UrlInterceptor
import intercept.WebMetadata
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import javax.inject.Inject

/**
 * Instances are created by injection. reLogin handles two of the error codes directly, while the
 * other session-ending codes go through redirectToLoginIfNotIndex.
 */
class VelmeBexUserSchemaInterceptor @Inject constructor(
    private val reLogin: ReLogin
) : UrlInterceptor {


    /**
     * Both caches are created on first use, and in this class that happens only inside
     * redirectToLoginIfNotIndex, after the logout call.
     */
    private val userCacheService by lazy {
        UserCacheService()
    }
    private val walletCacheApi by lazy {
        WalletCacheApi()
    }

    /**
     * Holds the detector between cameraBiopsy and PreDetectCallback.onPreFinish, and each
     * cameraBiopsy request replaces it. It stays null until the first such request, and in that
     * case onPreFinish skips detection even on code 1000.
     */
    private var faceDetector: MegLiveManager? = null


    override fun shouldInterceptUrl(uri: Uri) =
        "velmebex".equals(uri.scheme, ignoreCase = true)

    override fun interceptUrl(
        context: Context,
        requestUrl: Uri,
        webView: WebView,
        webMetaData: WebMetadata
    ) {
        // An exception from any branch ends here and is only logged, so the page gets no callback
        // for that request.
        try {

            // Built from the raw, still percent-encoded query. data may be null, and each branch
            // that reads it checks for that.
            val data = BundleSerializer.serialBundle(requestUrl.encodedQuery)
            when (requestUrl.path?.substring(1)) {
                "closeIdCard" -> {
                    // Only a SupportActivity context shows the dialog; any other context does
                    // nothing.
                    val content = context as? SupportActivity
                    content?.let {
                        content.alert(R.string.skip_message_three, R.string.web_tips) {
                            // The negative button pops the top fragment off the activity, while
                            // the positive button only dismisses the dialog.
                            negativeButton(
                                R.string.web_ssl_confirm
                            ) { content.pop() }
                            positiveButton(
                                R.string.web_ssl_cancel
                            ) { }
                        }.show()
                    }
                }
                "takePicture" -> {
                    // Type 0 selects request code 163, and every other value, including 1, selects
                    // 162. With no type parameter nothing happens.
                    val type = data?.getString("type", null)
                    type?.let {
                        val fragment = (context as? SupportActivity)?.topFragment as? Fragment
                        fragment?.toTakePhoto(if (it == "0") 163 else 162)
                    }
                }
                "errorByCode" -> {
                    data?.getString("code", null)?.apply {
                        val errorMessage = data.getString("errorMessage", null)
                        // Both code and errorMessage must be present and non-empty. return@apply
                        // leaves only this lambda, so an incomplete request does nothing, and
                        // codes not listed below are ignored.
                        if (TextUtils.isEmpty(this) || TextUtils.isEmpty(errorMessage)) {
                            return@apply
                        }
                        when (this) {
                            "200042" -> {
                                // 200042 and 500101 take the same path: a dialog with the page's
                                // message whose confirm button runs redirectToLoginIfNotIndex. It
                                // needs a SupportActivity whose top fragment is a Fragment.
                                val content = context as? SupportActivity
                                (content?.topFragment as? Fragment)?.run {
                                    requireActivity().alert(errorMessage!!, null) {
                                        negativeButton(
                                            R.string.confirm
                                        ) { redirectToLoginIfNotIndex() }
                                    }.show()
                                }
                            }
                            "200043" -> reLogin.reLogin(true)
                            "500101" -> {
                                val content = context as? SupportActivity
                                (content?.topFragment as? Fragment)?.run {
                                    requireActivity().alert(errorMessage!!, null) {
                                        negativeButton(
                                            R.string.confirm
                                        ) { redirectToLoginIfNotIndex() }
                                    }.show()
                                }
                            }
                            "500102" -> reLogin.reLogin(false, true)
                        }
                    }
                }
                "deviceFingerprint" -> {
                    try {
                        val deviceMsg = DeviceMsg()
                        // The three identifier fields all receive the same stored client id.
                        deviceMsg.deviceNum = AppPreferences.getInstance().clientId
                        deviceMsg.imei = AppPreferences.getInstance().clientId
                        deviceMsg.androidId =AppPreferences.getInstance().clientId
                        deviceMsg.phoneModel = Build.MODEL
                        deviceMsg.brand = Build.BRAND
                        deviceMsg.osVersion = Build.VERSION.RELEASE
                        deviceMsg.brightness = DeviceUtils.getSystemBrightness(context).toString()
                        deviceMsg.chargeState = DeviceUtils.electricityStatus(context).toString()
                        deviceMsg.battery = DeviceUtils.electricity(context).toString()
                        // Flags are sent as strings, 1 for on and 0 for off. For type, 2 marks an
                        // emulator and 1 a device.
                        deviceMsg.locationGps = if (DeviceUtils.isGpsEnable(context)) "1" else "0"
                        deviceMsg.telePhony = if (DeviceUtils.phoneIsInUse(context)) "1" else "0"
                        deviceMsg.blueTooth = if (DeviceUtils.bluetoothEnable()) "1" else "0"
                        deviceMsg.wifi = if (DeviceUtils.getWlanStatus(context)) "1" else "0"
                        deviceMsg.appVersion = AppVersionUtils.getVersion()
                        deviceMsg.appMarket = "google_play"
                        deviceMsg.type = if (DeviceUtils.isEmulator(ExpressApplication.instance())) "2" else "1"
                        deviceMsg.root = if (DeviceUtils.isRoot()) "1" else "0"
                        val script = "javascript:on_fle_deviceFingerprint_success('${Gson().toJson(deviceMsg)}')"
                        // WebView methods must be called on its UI thread, and post queues the
                        // call there.
                        webView.post {
                            webView.loadUrl(
                                script
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        // Fall back to the fields that need no device probing
                        try {
                            // If any probe throws, a reduced message without the brightness,
                            // battery, radio, emulator and root fields is still sent through the
                            // same success callback.
                            val fallbackDeviceMsg = DeviceMsg()
                            fallbackDeviceMsg.deviceNum = AppPreferences.getInstance().clientId
                            fallbackDeviceMsg.imei = AppPreferences.getInstance().clientId
                            fallbackDeviceMsg.androidId=AppPreferences.getInstance().clientId
                            fallbackDeviceMsg.phoneModel = Build.MODEL
                            fallbackDeviceMsg.brand = Build.BRAND
                            fallbackDeviceMsg.osVersion = Build.VERSION.RELEASE
                            fallbackDeviceMsg.appVersion = AppVersionUtils.getVersion()
                            fallbackDeviceMsg.appMarket = "google_play"
                            val script =
                                "javascript:on_fle_deviceFingerprint_success('${Gson().toJson(
                                    fallbackDeviceMsg
                                )}')"
                            webView.post {
                                webView.loadUrl(
                                    script
                                )
                            }
                            e.printStackTrace()
                        } catch (e: java.lang.Exception) {
                            // Only when the fallback itself fails does the page get no answer.
                            Log.e("okhttp", e.toString())
                            e.printStackTrace()
                        }
                    }
                }
                "cameraBiopsy" -> {
                    data?.run {
                        val token = getString("token", null)
                        val url = getString("url", null)
                        // Both token and url must be non-empty; otherwise the request is dropped
                        // without a callback.
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(url)) {
                            return@run
                        }
                        // Kept in the field so that PreDetectCallback can start detection on the
                        // same instance after preDetect finishes.
                        faceDetector = MegLiveManager.getInstance()
                        // The model file is copied out of the assets on every request, overwriting
                        // any earlier copy. A failed copy passes a null path to preDetect.
                        val assetPath =
                            copyAssetToExternal(context, "faceidmodel.bin", "model")
                        faceDetector?.preDetect(
                            ExpressApplication.instance(),
                            token,
                            LocaleHelper.getLocal().language,
                            url, assetPath, PreDetectCallback(webView)
                        )
                    }
                }
                else -> {
                    // Unknown paths, and URIs with no path, are handed to SchemeServiceImpl
                    // together with the full URL.
                    val service = SchemeServiceImpl(context)
                    service.process(requestUrl)
                }
            }

        } catch (e: java.lang.Exception) {
            Log.e("okhttp", e.toString())
            e.printStackTrace()
        }
    }


    /**
     * Inner so that it can read faceDetector and toJsStringLiteral of the enclosing interceptor.
     */
    inner class PreDetectCallback(private val webView: WebView) : PreDetectListener {

        override fun onPreStart() {
        }

        override fun onPreFinish(token: String?, code: Int, message: String?) {
            // Code 1000 moves on to detection. Any other code reports the message to
            // on_fle_walletBiopsy_error and ends the flow.
            if (code == 1000) {
                faceDetector?.let {
                    faceDetector?.setVerticalDetectionType(0)
                    faceDetector?.startDetect(DetectCallback(webView))
                }
            } else {
                val script =
                    "javascript:on_fle_walletBiopsy_error(${toJsStringLiteral(message)})"
                webView.post { webView.loadUrl(script) }
            }
        }

    }

    inner class DetectCallback(private val webView: WebView) : DetectListener {
        override fun onDetectFinish(
            biz_token: String?,
            code: Int,
            message: String?,
            errorCode: String?
        ) {
            if (code == 1000) {
                // On code 1000, biz_token and errorCode are taken as non-null and sent together as
                // BiopsyData JSON.
                val biopsyData = BiopsyData(biz_token!!, errorCode!!)
                val script =
                    "javascript:on_fle_walletBiopsy_success('${Gson().toJson(biopsyData)}')"
                webView.post { webView.loadUrl(script) }
            } else {
                val script =
                    "javascript:on_fle_walletBiopsy_error(${toJsStringLiteral(message)})"
                webView.post { webView.loadUrl(script) }
            }
        }

    }

    private fun toJsStringLiteral(value: String?): String =
        Gson().toJson(value.toString()).replace("%", "\\u0025")

    /**
     * 拷贝asset里的内容至外部存储的megvii/destDir目录
     * @param context
     * @param fileName
     * @param destDir
     * @return 失败时为null,成功时返回文件的绝对路径
     */
    private fun copyAssetToExternal(context: Context, fileName: String, destDir: String): String? {
        //外部存储路径
        val external = context.getExternalFilesDir("megvii")
        // Files go under megvii/destDir in the app's external files area. A directory that cannot
        // be created gives null.
        val useDir = File(external, destDir)
        if (!useDir.exists()) {
            val result = useDir.mkdirs()
            if (!result) {
                return null
            }
        }
        // An existing file with the same name is truncated and rewritten.
        val file = File(useDir, fileName)
        var inputStream: InputStream? = null
        var fileOutputStream: FileOutputStream? = null
        try {
            // Copies in 1024-byte chunks until read returns -1. Each write uses the count actually
            // read, because the last chunk is usually shorter.
            val eachTimeByte =
                ByteArray(1024)//1024为每次读写1024字节
            fileOutputStream = FileOutputStream(
                file
            )
            inputStream = context.assets.open(fileName)
            var eachTimeCount: Int
            while (inputStream.read(
                    eachTimeByte
                ).also { eachTimeCount = it } != -1
            ) {
                fileOutputStream.write(
                    eachTimeByte,
                    0,
                    eachTimeCount
                )
            }
            // The path is returned only after the whole asset is written, and the finally block
            // still closes both streams.
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fileOutputStream?.close()
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Reached only when opening or copying threw.
        return null
    }


    /**
     * Does nothing unless the current top activity is a SupportActivity whose top fragment is not
     * the index fragment, so a user already on the index screen is not sent to login again.
     */
    internal fun redirectToLoginIfNotIndex() {

        val topActivity = ExpressApplication.instance().mTopActivity
        (topActivity as? SupportActivity)?.let { activity ->
            activity.topFragment?.let { topFragment ->
                val appFragmentKlass =
                    Class.forName("com.beldalio.express.launcher.index.AppIndexFragment")
                if (!appFragmentKlass.isInstance(topFragment)) {
                    // The block runs once the activity is at least CREATED, and it suspends while
                    // the activity is below that state.
                    activity.lifecycleScope.launchWhenCreated {
                        // Sends an empty string as the token, with 1 when Google Play services are
                        // available and 2 otherwise.
                        MessageTokenRegister.sendRegistrationToServer("", if (MapServiceAvailability.isGmsAvailable()) 1 else 2)
                        // A one-off Retrofit client calls loginOut and suspends until it answers.
                        // The local clears below run only after it returns, and if it throws, the
                        // coroutine ends before reaching them.
                        Retrofit.Builder()
                            .client(HttpClientProvider.getClientInstance())
                            .addConverterFactory(GsonConverterFactory.create())
                            .baseUrl(fetchCallUrl())
                            .build()
                            .create(LoginService::class.java)
                            .loginOut().awaitFlashResponse()
                        SessionTimeoutHandler.clearData()
                        walletCacheApi.clearWalletLogin()
                        userCacheService.cleanUser()
                        // makeRestartActivityTask clears the current task and starts LoginActivity
                        // as its new root. The extra carries the index fragment's class name under
                        // fragment_class_name.
                        val loginIntent =
                            Intent.makeRestartActivityTask(
                                ComponentName(
                                    activity,
                                    "com.beldalio.express.launcher.index.LoginActivity"
                                )
                            )
                        loginIntent.putExtra(
                            "fragment_class_name",
                            "com.beldalio.express.launcher.index.AppIndexFragment"
                        )
                        activity.startActivity(loginIntent)
                    }

                }
            }
        }
    }

}
