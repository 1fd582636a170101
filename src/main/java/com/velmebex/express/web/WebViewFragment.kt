/*
 * Shows a web page in a fragment, with a configurable title bar, accept and reject footer buttons,
 * and a bridge between page JavaScript and native features. onViewPrepared builds a WebMetadata
 * from the fragment's flags and loads a WebConfig whose class is named in manifest meta-data,
 * falling back to the default. It then applies that config's injectors and URL interceptor, wires
 * the views, both web clients and the JS bridge, and loads the url. Native results such as scans,
 * photos, wallet images, face checks, location and call time go back to the page as "javascript:"
 * URLs posted on the WebView. Links from the page are routed in shouldOverrideUrlLoading, and back
 * presses pass query flags and URL rules before the fragment closes.
 */
package com.velmebex.express.web

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.image.PhotoPathHolder
import com.velmebex.express.web.image.ImageDownloader
import com.velmebex.widget.dialog.AlertDialogHelper
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.Gson
import com.velmebex.express.my.R
import handler.SupportBackHandler
import config.DefaultWebConfig
import config.WebConfig
import locale.LocaleHelper
import cookie.CookieInjector
import databinding.WebViewBinding
import filepath.FilePathUtils
import location.LocationPayload
import intercept.UrlInterceptor
import intercept.WebMetadata
import language.LanguageTagHelper
import injector.DefaultWebInjector
import injector.WebInjector
import encoding.Base64Utils
import java.io.File
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
open class WebViewFragment : BaseFragment(), JsCallHandler, SupportBackHandler {
    /**
     * Request and result codes are matched pairwise in onActivityResult and onFragmentResult. The
     * scheme URIs are never loaded in the WebView; they are parsed into Uri values for
     * schemaInterceptor.interceptUrl.
     */
    companion object {
        const val SCAN_RESULT_KEY = "key_scan_result"

        const val REQ_CODE_WALLET_IMG = 162
        const val REQ_CODE_WALLET_IMG_BACK = 163
        const val IMAGE_PATH_KEY = "image_path"
        const val RES_CODE_IMAGE = 18

        /**
         * Callers append query parameters to these bases, for example cameraBiopsyPermission adds
         * token and url and cameraImgPermission adds type.
         */
        const val PRIVATESCHEMA_TAKE_PICTURE = "velmebex://fe/takePicture"
        const val PRIVATESCHEMA_CAMERA_BIOPSY = "velmebex://fe/cameraBiopsy"
        const val PRIVATESCHEMA_DEVICE_FINGERPRINT = "velmebex://fe/deviceFingerprint"
        const val PRIVATESCHEMA_ERROR_BY_CODE = "velmebex://fe/errorByCode"
        const val PRIVATESCHEMA_CLOSE_ID_CARD = "velmebex://fe/closeIdCard"
        /**
         * screenshotCallback and startCall build on these bases. The screenshot base gets route,
         * path and type parameters, and the call base gets a phone parameter.
         */
        const val CALLBACK_SCREENSHOT = "flashbackyard://fe/screenshot"
        const val CALLBACK_ELECTRONIC_CONTRACT = "flashbackyard://fe/electronicContract"
        const val CALLBACK_APPROVAL_BADGE_UPDATE = "flashbackyard://fe/approvalBadgeUpdate"
        const val CALLBACK_CALL_PHONE = "flashbackyard://fe/callPhonel"

        /**
         * A scan result is read only when REQ_CODE_SCAN arrives together with RES_CODE_SCAN. Any
         * other result code for this request is ignored.
         */
        val REQ_CODE_SCAN = 4081
        val RES_CODE_SCAN = 4082
        /**
         * Only an activity result with RESULT_OK triggers fle_reloadPage for this code.
         */
        internal val REQ_CODE_RELOAD = 4083
        /**
         * An activity result with RESULT_OK sends the "web_scan_result" extra to nativeScanResult.
         * A fragment result with this code reloads the page whatever its result code.
         */
        val REQ_CODE_SCAN_CODE = 4084

    }


    protected lateinit var rightTextView: TextView

    protected lateinit var progressView: ProgressBar

    /**
     * A non-empty value, like a non-empty toFinishReadingMessage, turns on read-to-end gating. In
     * that mode initViews hides the back button and onBackPressedSupport consumes every back
     * press.
     */
    protected var finishedReadingMessage: String? = null

    /**
     * Stays null until initWebConfig runs, and the safe calls in onViewPrepared skip cookie
     * injection while it is null.
     */
    private var cookieInjector: CookieInjector? = null

    /**
     * Comes from the WebConfig. While it is null, custom scheme links fall through to the WebView,
     * and the camera, call, screenshot and close-id-card actions do nothing.
     */
    internal var schemaInterceptor: UrlInterceptor? = null

    /**
     * Obtained lazily by getLocation. onDestroy nulls it after removing locationListener.
     */
    private var locationManager: LocationManager? = null

    /**
     * Assigned only in onViewPrepared and only when webView is non-null, so reading it earlier
     * throws UninitializedPropertyAccessException. Interceptor calls share this one instance and
     * shouldOverrideUrlLoading mutates it.
     */
    internal lateinit var webMetadata: WebMetadata


    protected lateinit var acceptView: TextView
    protected lateinit var rejectView: TextView
    internal lateinit var refreshView: ImageView

    internal lateinit var backView: TextView
    internal lateinit var titleView: TextView
    /**
     * Set in getLayoutView. Every use goes through a safe call or let, so calls made after the
     * view is gone simply do nothing.
     */
    internal var webView: ScrollWebView? = null
    internal lateinit var titleBarView: View


    /**
     * onPageStarted resets this to false. It only takes effect when it is set to true after a page
     * starts and before that page finishes; onPageFinished then clears history and records the
     * url.
     */
    var mNeedClearHistory: Boolean = false
    var customWindowTitle: Boolean = false
    /**
     * When true, http(s) links open in FlashWebActivity. A link carrying newpage=false sets it to
     * false for the rest of this fragment's life.
     */
    var overrideInNewPage: Boolean = false
    var zoomable: Boolean = false

    /**
     * Assigned in initWebViewClient. onActivityResult and clearFileCallbacks dereference it, so
     * they must not run before that.
     */
    internal lateinit var fileUploadWebChromeClient: FileUploadWebChromeClient

    /**
     * Shown on acceptView until the page has been scrolled to its end, while the button stays
     * disabled.
     */
    protected var toFinishReadingMessage: String? = null
    protected var finishReadingMessageCall: ((View) -> Unit)? = null
    var cancelMessage: String? = null
    var cancelMessageCall: ((View) -> Unit)? = null

    var mRightText: String? = null

    /**
     * When set, tapping the right text opens this url in a new WebViewFragment.
     */
    var mRightTextCall: String? = null

    var mRightOnclick: View.OnClickListener? = null

    /**
     * A drawable resource id. Paired with mRightOnclick, it replaces the refresh icon and that
     * icon's click behaviour.
     */
    var mRightImage: Int? = null

    /**
     * Invoked with the WebView on every onResume, not only the first.
     */
    internal var onVisibleCallback: ((WebView) -> Unit)? = null

    fun setOnVisibleCallback(callback: ((WebView) -> Unit)?) {
        this.onVisibleCallback = callback
    }

    /**
     * Holds the last known title. onPageFinished restores it when titleView is empty.
     */
    private var pageTitle: String? = ""

    /**
     * Starts as DefaultWebInjector, and initWebConfig replaces it with the configured injector.
     */
    internal var webInjector: WebInjector = DefaultWebInjector

    /**
     * A single Toast is reused, so each new scan result replaces the text of the previous one. It
     * is created on first access, and requireContext throws if the fragment is detached.
     */
    private val toastLazy: Lazy<Toast> = lazy {
        Toast.makeText(this.requireContext(), "", Toast.LENGTH_LONG)
    }

    internal val toast: Toast
        get() = toastLazy.value


    var url = ""
    var titleVisible = true
    var withTitleBack = true
    var titleText: String = ""

    /**
     * Holds the provider chosen by the last getLocation call. It falls back to GPS and switches to
     * the network provider when GPS has no cached fix.
     */
    private var locationProvider = LocationManager.GPS_PROVIDER

    /**
     * Builds a new Criteria on every read, asking for fine accuracy and low power. getBestProvider
     * uses it to rank enabled providers.
     */
    private val createCriteria: Criteria
        get() {
            val localCriteria = Criteria();
            localCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            localCriteria.setPowerRequirement(Criteria.POWER_LOW);
            return localCriteria
        }

    /**
     * Configures the reject button. initViews reads these values only once, so this must be called
     * before the view is prepared. The default action presses back on the host activity.
     */
    fun cancelMessageInterface(
        cancelMessage: String,
        cancelMessageCall: ((View) -> Unit)? = { _mActivity.onBackPressed() }
    ) {
        this.cancelMessage = cancelMessage
        this.cancelMessageCall = cancelMessageCall
    }


    /**
     * initViews checks the right-side settings in order: image plus click listener first, then
     * text with no listener, then text with a listener.
     */
    fun rightTextInterface(message: String?, rightTextCall: String?) {
        this.mRightText = message
        this.mRightTextCall = rightTextCall
    }

    fun rightTextInterface(message: String?, rightClick: View.OnClickListener) {
        this.mRightText = message
        this.mRightOnclick = rightClick
    }

    /**
     * Despite the name, rightText is a drawable resource id that goes into mRightImage.
     */
    fun rightTextInterface(rightText: Int, rightClick: View.OnClickListener) {
        this.mRightImage = rightText
        this.mRightOnclick = rightClick
    }

    /**
     * Turns on read-to-end gating. The accept button starts with toFinishReadingMessage and later
     * switches to finishedReadingMessage. The default click action is setNextButtonEnabled.
     */
    fun finishReadingInterface(
        toFinishReadingMessage: String,
        finishedReadingMessage: String,
        finishReadingMessageCall: ((View) -> Unit)? = { setNextButtonEnabled() }
    ) {
        this.toFinishReadingMessage = toFinishReadingMessage
        this.finishedReadingMessage = finishedReadingMessage
        this.finishReadingMessageCall = finishReadingMessageCall
    }

    private fun isBackVisible(url: String): Boolean {
        val backQuery = "backVisible"
        var backVisible = true
        try {
            // The query of the fragment part wins over the query of the url itself
            val fragment = Uri.parse(url).encodedFragment
            val fragmentValue = fragment?.let { Uri.parse(it).getQueryParameter(backQuery) }
            backVisible = (fragmentValue ?: Uri.parse(url).getQueryParameter(backQuery)) != "false"
        } catch (e: Exception) {
        }
        return backVisible
    }

    /**
     * The meta-data string must name a class with a no-argument constructor that implements
     * WebConfig. An empty or missing string selects DefaultWebConfig. Lookup, instantiation and
     * cast errors are not caught here.
     */
    private fun initWebConfig() {
        val appInfo = _mActivity.getPackageManager().getApplicationInfo(
            _mActivity.getPackageName(),
            PackageManager.GET_META_DATA
        )
        val webConfigClz = appInfo.metaData.getString("com.velmebex.webSettings.CONFIG")
        val config: WebConfig = if (TextUtils.isEmpty(webConfigClz)) {
            DefaultWebConfig
        } else {
            Class.forName(webConfigClz!!).newInstance() as WebConfig
        }

        webInjector = config.webSettingInjector()
        cookieInjector = config.cookieInjector()
        schemaInterceptor = config.schemaIntercepter()
    }

    /**
     * Returns true only when both READ_MEDIA_IMAGES and READ_MEDIA_AUDIO are granted.
     */
    internal fun checkSpePermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            _mActivity,
            Manifest.permission.READ_MEDIA_IMAGES
        ) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(
                    _mActivity,
                    Manifest.permission.READ_MEDIA_AUDIO
                ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Suspends until the page's onBackPress() returns. The callback value is JSON-encoded, so a JS
     * boolean true arrives as "true" and resumes with true. A JS string 'true' arrives quoted and
     * counts as false.
     */
    suspend internal fun invokeBackPressJs(): Boolean {
        return suspendCancellableCoroutine { continuation ->
            webView?.evaluateJavascript("javascript:onBackPress()") { value ->
                continuation.resume("true" == value)
            }
        }
    }

    /**
     * Returns whether the caller may close the fragment. On a url containing
     * "/course-details?id=3", for example, back becomes false: the page is told to leave its
     * screen mode through the bridge and the WebView steps back in its history. For inventory
     * pages the activity is finished with RESULT_OK and false is returned, so the caller does not
     * also pop the fragment. Exceptions are printed, and the value of back at that point is
     * returned.
     */
    internal fun handleBackNavigation(): Boolean {

        var back = true;
        try {
            if (webView?.getUrl()?.contains("customer-service") == true || webView?.getUrl()
                    ?.contains("/cvrecommend-detail") == true || webView?.getUrl()
                    ?.contains("/examination-list") == true
            ) {
                back = false;
                // Leaves the fragment open and hands the back action to the page's
                // returnStoredShow.
                webView?.evaluateJavascript("javascript:returnStoredShow()", null);
            } else if (webView?.getUrl()?.contains("/learning-content") == true || webView?.getUrl()
                    ?.contains("/course-details") == true
            ) {
                back = false
                webView?.evaluateJavascript("javascript:window.FLEJSBridge.fle_hvScreen('false')", null)
                if (webView != null && webView!!.canGoBack()) {
                    webView!!.goBack()
                }
            } else {
                if (webView?.getUrl()?.contains("#/inventoryList") == true || webView?.getUrl()
                        ?.contains("#/manualInventory") == true
                ) {
                    _mActivity.setResult(Activity.RESULT_OK)
                    _mActivity.finish()
                    return false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return back;
    }

    /**
     * Sends null to both pending file-chooser callbacks so the page's file input is released as
     * cancelled. Nulling them afterwards stops a later result from being delivered again.
     */
    private fun clearFileCallbacks() {
        fileUploadWebChromeClient.apply {
            valueCallbacks?.onReceiveValue(null)
            valueCallbacks = null
            valueCallback?.onReceiveValue(null)
            valueCallback = null
        }
    }


    /**
     * Removes every cookie from the process-wide CookieManager, not just this page's.
     * onViewPrepared calls it before cookie injection, so the injected cookies survive.
     */
    private fun clearCookies(context: Context) {
        CookieSyncManager.createInstance(context)
        CookieManager.getInstance().removeAllCookies(null)
    }

    // Escapes a value so that it stays inside a single-quoted JS string literal
    private fun escapeJsString(value: String): String =
        value.replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")

    /**
     * Gson serialises the coordinates into JSON, which is embedded in a single-quoted JS string
     * and passed to getLocal. Posting queues the load on the WebView's thread.
     */
    private fun pushLocation(location: Location) {
        val payload = LocationPayload(location.latitude, location.longitude)
        val script = "javascript:getLocal('" + Gson().toJson(payload) + "')"
        webView?.post {
            webView?.loadUrl(script)
        }
    }

    /**
     * Goes through the generated permission check, so startCall runs only once READ_CALL_LOG and
     * CALL_PHONE are granted.
     */
    override fun beforeCall(url: String?) {
        startCallWithPermissionCheck(url)
    }

    /**
     * Runs after CAMERA is granted. Both values are form-encoded with URLEncoder, so a token "a b"
     * becomes "a+b", and the resulting cameraBiopsy URI is handed to the interceptor.
     */
    @NeedsPermission(value = [Manifest.permission.CAMERA])
    fun cameraBiopsyPermission(token: String, url: String) {
        webView?.let {
            schemaInterceptor?.interceptUrl(_mActivity,
                Uri.parse(
                    PRIVATESCHEMA_CAMERA_BIOPSY +
                            "?" +
                            "token" +
                            "=" +
                            URLEncoder.encode(token) +
                            "&" +
                            "url" +
                            "=" +
                            URLEncoder.encode(url)
                ), it, webMetadata)
        }
    }

    /**
     * Only reports success to the page. The denial handlers further down call the same JS function
     * with 'fail'.
     */
    @NeedsPermission(value = [Manifest.permission.CAMERA])
    fun cameraBiopsyPermissionMoney() {
        webView?.post {
            // 回调H5
            webView?.loadUrl("javascript:on_fle_camera_success('success')")
        }
    }

    /**
     * downloadImage and downloadImageNew run the same download and differ only in the permissions
     * they require first.
     */
    @NeedsPermission(value = [Manifest.permission.WRITE_EXTERNAL_STORAGE])
    fun downloadImage(imageUrl: String) {
        ImageDownloader().downloadUrl(_mActivity, imageUrl)
    }

    @NeedsPermission(value = [Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO])
    fun downloadImageNew(imageUrl: String) {
        ImageDownloader().downloadUrl(_mActivity, imageUrl)
    }

    override fun onTabDoubleClick() {
        super.onTabDoubleClick()
        webView?.reload()
    }

    /**
     * Sends the call duration in seconds as a string, so 95 becomes onTransferCallTime('95').
     */
    override fun finishCall(second: Long) {
        val script = "javascript:onTransferCallTime('" + second + "')"
        webView?.post {
            webView?.loadUrl(script)
        }

    }


    /**
     * Dispatches on the request code. Branches that return early skip both the popup dismissal and
     * the super call at the end.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {

        // Only REQ_CODE_SCAN together with RES_CODE_SCAN is handled. A null intent here clears the
        // pending file-chooser callbacks.
        if (requestCode == REQ_CODE_SCAN && resultCode == RES_CODE_SCAN) {
            if (intent == null) {
                clearFileCallbacks()
                return
            }
            val scanResult = intent.getStringExtra(SCAN_RESULT_KEY)
            // The result is shown in the toast and then escaped with escapeJsString, so quotes or
            // newlines cannot end the JS string literal early.
            scanResult?.let {
                toast.setText(it)
                toast.show()
                //在此把扫码结果传给页面
                val script = "javascript:scanResult('${escapeJsString(it)}')"
                webView?.post {
                    webView?.loadUrl(script)
                }
            }
        } else if (requestCode == 165 || requestCode == 1) {
            //Profile pictures, choose pictures, take photos
            if (intent != null && intent.data != null) {
                // Gallery or chooser result. The multi-file callback receives the content URI as
                // it is, and the single-file callback receives the filesystem path from
                // FilePathUtils parsed as a Uri.
                val result = intent.data!!
                //The photo has been selected (the default JS call is in the first case)
                fileUploadWebChromeClient.valueCallbacks?.onReceiveValue(
                    arrayOf(
                        Uri.parse(
                            intent.dataString
                        )
                    )
                )
                fileUploadWebChromeClient.valueCallbacks = null
                //The photo has been selected (the default JS call is in the second case)

                FilePathUtils.getPath(_mActivity.applicationContext, result)?.let {
                    fileUploadWebChromeClient.valueCallback?.let { cb ->
                        cb.onReceiveValue(Uri.parse(it))
                    }
                }
                // When FilePathUtils returns null, the single-file callback is cleared without
                // being given a value.
                fileUploadWebChromeClient.valueCallback = null
            } else {
                // No data means the pick was cancelled, so both callbacks get null and the chooser
                // popup closes.
                clearFileCallbacks()
                //close shot box
                fileUploadWebChromeClient.mImageChoosePop?.popDismiss()
                return
            }
        } else if (requestCode == 164) {
            // take a picture
            if (resultCode == Activity.RESULT_OK) {
                //when take photo error or cancel, clear callback to make it not to be down
                if (TextUtils.isEmpty(PhotoPathHolder.currentPhotoPath)) {
                    clearFileCallbacks()
                    //close shot box
                    fileUploadWebChromeClient.mImageChoosePop?.popDismiss()
                    return
                }

                val currentPhotoPath = PhotoPathHolder.currentPhotoPath ?: return
                // The same file Uri is delivered to whichever of the two chooser callbacks is
                // pending.
                val data = Uri.fromFile(File(currentPhotoPath))
                //The photo has been selected (the default JS call is in the first case)
                //1. Upload picture JS
                fileUploadWebChromeClient.valueCallbacks?.let {
                    it.onReceiveValue(arrayOf(data))
                }
                fileUploadWebChromeClient.valueCallbacks = null
                //2. Upload pictures JS
                fileUploadWebChromeClient.valueCallback?.onReceiveValue(data)
                fileUploadWebChromeClient.valueCallback = null
            } else {
                clearFileCallbacks()
            }
        } else if (requestCode == REQ_CODE_WALLET_IMG && resultCode == RES_CODE_IMAGE) {
            val imgPath = intent?.getStringExtra(IMAGE_PATH_KEY)
            val base64Str = Base64Utils.fileToBase64(File(imgPath!!))!!
            val script = "javascript:on_fle_walletImg_success('${base64Str}')"
            webView?.post {
                webView?.loadUrl(script)
            }
        } else if (requestCode == REQ_CODE_WALLET_IMG_BACK && resultCode == RES_CODE_IMAGE) {
            val imgPath = intent?.getStringExtra(IMAGE_PATH_KEY)
            val base64Str = Base64Utils.fileToBase64(File(imgPath!!))!!
            val script = "javascript:on_fle_walletImg_success('${base64Str}')"
            webView?.post {
                webView?.loadUrl(script)
            }
        } else if (requestCode == REQ_CODE_RELOAD && resultCode == Activity.RESULT_OK) {
            //刷新网页
            fle_reloadPage()
        } else if (requestCode == REQ_CODE_SCAN_CODE && resultCode == Activity.RESULT_OK) {
            // Escaped before embedding. A missing extra leaves data null, and the template then
            // produces nativeScanResult('null').
            val data = intent?.getStringExtra("web_scan_result")?.let { escapeJsString(it) }
            val s = "javascript:nativeScanResult('${data}')"
            webView?.loadUrl(s)
        } else if (requestCode == 1114129) {
            // RESULT_OK reports 'success' to faceRecognitionResults, and any other result code
            // reports 'fail'.
            if (resultCode == Activity.RESULT_OK) {
                // 活体成功 在此回调
                webView?.post {
                    webView?.loadUrl("javascript:faceRecognitionResults('success')")
                }
            } else {
                webView?.post {
                    webView?.loadUrl("javascript:faceRecognitionResults('fail')")
                }

            }
        }

        // Runs for handled and unmatched codes alike, so any open image chooser popup is closed
        // after every non-early-return result.
        fileUploadWebChromeClient.mImageChoosePop?.popDismiss()
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Assigns every lateinit view and the WebView, so it must run before onViewPrepared. It
     * inflates with the fragment's own layoutInflater and does not attach the result to container.
     */
    override fun getLayoutView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = WebViewBinding.inflate(layoutInflater)
        backView = binding.webTitleBar.ivBack
        webView = binding.webView
        titleView = binding.webTitleBar.tvTitle
        titleBarView = binding.webTitleBar.root
        rejectView = binding.reject
        acceptView = binding.accept
        refreshView = binding.webTitleBar.refresh
        rightTextView = binding.webTitleBar.rightText;
        progressView = binding.progressBar
        return binding.root
    }

    /**
     * Order matters here. The metadata and config must exist before injectSetting, and cookies are
     * wiped before injection so the injected cookies survive. initWebViewClient installs both
     * clients before loadWebContent starts the first load. If webView is null, nothing runs and
     * webMetadata stays uninitialised.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        webView?.let {

            webMetadata = WebMetadata(
                titleVisible,
                withTitleBack,
                titleText,
                overrideInNewPage,
                zoomable
            )

            initWebConfig()
            webInjector.injectSetting(it, webMetadata)
            //Clear all caches
            clearCookies(_mActivity)
            cookieInjector?.injectCookies(it)
            cookieInjector?.injectCookiesWithUrl(it, url)
            initViews(it)
            initWebViewClient(it)
            initJavaScriptInterface(it)

            // Lets page audio and video start without a user tap.
            it.settings.mediaPlaybackRequiresUserGesture = false
            loadWebContent()
        }
    }


    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // Restores the url saved by onSaveInstanceState. A missing key gives an empty string.
            url = it.getString("url") ?: ""
        }
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the WebView's current url, which may differ from the starting url after in-page
        // navigation.
        outState.putString("url", webView?.url)
        super.onSaveInstanceState(outState)
    }


    /**
     * Bridge entry point for JsCallHandler. Posting moves the load onto the WebView's thread,
     * because JavascriptInterface calls arrive on a background thread.
     */
    override fun loadUrlOrRunJs(script: String) {
        webView?.post {
            webView?.loadUrl(script)
        }
    }

    /**
     * Runs only when read gating is configured. After 50 ms it compares the content height with
     * the view height. Content of 1800 px in a 1600 px view leaves accept disabled with
     * toFinishReadingMessage, while content that fits enables it at once.
     */
    open fun resetWebViewHeight() {
        if (null == finishReadingMessageCall && TextUtils.isEmpty(finishedReadingMessage)) {
            return
        }
        webView?.postDelayed({
            // The delayed block can run after the fragment or activity has gone, so it bails out
            // first.
            if (isDetached || null == _mActivity || _mActivity.isFinishing) {
                return@postDelayed
            }
            webView?.let {
                val height = it.computHeight()
                if (height <= (webView?.height ?: 0)) {
                    acceptView.text = finishedReadingMessage
                    acceptView.isEnabled = true
                } else {
                    acceptView.isEnabled = false
                    acceptView.text = toFinishReadingMessage
                }
                acceptView.visibility = View.VISIBLE
            }

        }, 50L)
    }

    /**
     * Called when the scroll listener reports the bottom of the page, and it unlocks the accept
     * button with the finished text. The scroll coordinates are only passed through for subclasses
     * that override this.
     */
    open fun onPageEndCall(l: Int, t: Int, oldl: Int, oldt: Int) {
        acceptView.text = finishedReadingMessage
        acceptView.isEnabled = true

    }

    /**
     * Reloads by simulating a tap on refreshView, so it runs whatever listener refreshView holds.
     * When mRightImage and mRightOnclick are configured, that listener is mRightOnclick rather
     * than a reload.
     */
    open fun fle_reloadPage() {
        if (null == _mActivity || _mActivity.isFinishing) {
            return
        }
        _mActivity.runOnUiThread {
            refreshView.performClick()
        }

    }


    open fun initJavaScriptInterface(wv: ScrollWebView) {
        // Exposed to pages as window.FLEJSBridge, the same object that handleBackNavigation calls
        // fle_hvScreen on.
        wv.addJavascriptInterface(JsBridge(this), "FLEJSBridge")
    }

    open fun initViews(wv: ScrollWebView) {

        titleBarView.visibility = if (titleVisible) View.VISIBLE else View.GONE

        // The back button shows only when withTitleBack is set and no read-gating message is
        // configured. INVISIBLE keeps the title layout unchanged.
        backView.visibility =
            if (withTitleBack && TextUtils.isEmpty(toFinishReadingMessage) && TextUtils.isEmpty(
                    finishedReadingMessage
                )
            ) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

        // A configured titleText wins over the page title and becomes the fallback in pageTitle.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.text = titleText
            pageTitle = titleText
        }

        rejectView.text = cancelMessage
        rejectView.visibility = if (TextUtils.isEmpty(cancelMessage)) View.GONE else View.VISIBLE

        acceptView.text = toFinishReadingMessage
        acceptView.visibility =
            if (TextUtils.isEmpty(toFinishReadingMessage)) View.GONE else View.VISIBLE

        acceptView.setOnClickListener { finishReadingMessageCall?.invoke(it) }
        rejectView.setOnClickListener { cancelMessageCall?.invoke(it) }
        backView.setOnClickListener {
            // launchWhenResumed holds the coroutine while the fragment is below RESUMED, so a tap
            // during a transition is handled once it resumes.
            this.lifecycleScope.launchWhenResumed {
                // Let the page handle the back press first, then its history, then close
                handleBackPress()
            }
        }
        refreshView.setOnClickListener {
            webView?.reload()
        }


        // Only onPageEnd acts. It drives the read-to-end unlock through onPageEndCall.
        webView?.setOnScrollChangeListener(object : ScrollWebView.ScrollListener {
            override fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int) {
                onPageEndCall(l, t, oldl, oldt)
            }

            override fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int) {
            }

            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            }
        })
        // An image with a listener takes over refreshView, which also changes what fle_reloadPage
        // triggers.
        if (mRightImage != null && mRightOnclick != null) {
            refreshView.setImageResource(mRightImage!!)
            rightTextView.visibility = View.GONE
            refreshView.setOnClickListener(mRightOnclick)


        } else if (!TextUtils.isEmpty(mRightText)) {
            // Text without its own listener either opens mRightTextCall in a new WebViewFragment
            // or, when that is empty, sends the close-id-card scheme to the interceptor.
            if (mRightOnclick == null) {
                rightTextView.text = mRightText
                rightTextView.visibility = View.VISIBLE
                refreshView.visibility = View.GONE
                rightTextView.setOnClickListener {
                    if (!TextUtils.isEmpty(mRightTextCall)) {
                        start(WebViewFragment().also {
                            it.url = mRightTextCall!!
                        })
                    } else {
                        webView?.let {
                            schemaInterceptor?.interceptUrl(_mActivity,
                                Uri.parse(PRIVATESCHEMA_CLOSE_ID_CARD),
                                it, webMetadata
                            )

                        }
                    }
                }
            } else {
                rightTextView.text = mRightText
                rightTextView.visibility = View.VISIBLE
                refreshView.visibility = View.GONE
                rightTextView.setOnClickListener(mRightOnclick)
            }
        }
    }

    /**
     * Installs the WebViewClient that does link routing and error handling, plus the chrome client
     * for files, dialogs, titles, progress and geolocation.
     */
    open fun initWebViewClient(wv: ScrollWebView) {
        wv.webViewClient = object : WebViewClient() {

            // Records whether the WebView's url at page start was a data: URL. onPageFinished
            // reads it.
            var preWebIsLocalData = false

            // Starts empty and changes only when mNeedClearHistory is set. A later finish of that
            // same url clears history again.
            private var lastLoadedUrl: String? = ""

            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                mNeedClearHistory = false
                progressView.visibility = View.VISIBLE
                // The current url is read when the page starts and compared in onPageFinished.
                preWebIsLocalData = webView?.url?.startsWith("data:") == true
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                webView ?: return
                // If nothing has set a title by the end of the load, the stored pageTitle is
                // shown.
                if (titleView.text.toString().length == 0) {
                    titleView.text = pageTitle
                }
                progressView.visibility = View.GONE
                // When a data: page replaces another data: page, history is cleared so back does
                // not step through local content.
                if (preWebIsLocalData && url != null && url.startsWith("data:")) {
                    webView.clearHistory()
                }
                // With withTitleBack false but history present, the back button still shows. A
                // backVisible=false query in the finished url then hides it in all cases.
                backView.visibility =
                    if (withTitleBack || webView.canGoBack()) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }

                url?.let { if (!isBackVisible(it)) backView.visibility = View.INVISIBLE }
                if (url == lastLoadedUrl)
                    webView.clearHistory()
                if (mNeedClearHistory) {
                    webView.clearHistory()
                    lastLoadedUrl = url
                }
                // Gating is checked again after every load, because the content height changes per
                // page.
                resetWebViewHeight()
            }

            // This legacy overload and the request-based one are both overridden, because which
            // one fires depends on the API level. HTTP errors also hide the progress bar.
            override fun onReceivedError(
                webView: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                progressView.visibility = View.GONE
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                progressView.visibility = View.GONE
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                progressView.visibility = View.GONE
            }

            // Here webView is the fragment's property, not the callback parameter. When it is
            // non-null, a dialog is shown and both of its buttons cancel the load, so the page
            // never proceeds past a certificate error.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                if (null == webView) {
                    super.onReceivedSslError(view, handler, error)
                } else {
                    val message = getString(R.string.notification_error_ssl_cert_invalid)
                    val confirmCall: (dialog: DialogInterface?, which: Int) -> Unit =
                        { dialog, which ->
                            when (which) {
                                DialogInterface.BUTTON_NEGATIVE -> handler?.cancel()
                                DialogInterface.BUTTON_POSITIVE -> handler?.cancel()
                            }
                        }
                    AlertDialogHelper.alert(_mActivity, message, "", confirmCall).show()
                }
            }

            override fun onFormResubmission(
                view: WebView?,
                dontResend: Message?,
                resend: Message?
            ) {
                // Resends the form data every time, without asking the user.
                resend?.sendToTarget();
            }

            // Routes in this order: empty url, mailto and tel, newpage=false, the scan prefix, the
            // interceptor, http(s), then intent. Anything left is handled by the default, which
            // returns false and lets the WebView load it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Back visibility is updated for the target url before any routing decision.
                if (!isBackVisible(url))
                    backView.visibility = View.INVISIBLE
                if (TextUtils.isEmpty(url)) {
                    return true
                }

                return when {
                    // Hands mail and phone links to an external app through ACTION_VIEW.
                    url.startsWith("mailto:") || url.startsWith("tel:") -> {
                        val intent = android.content.Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        true
                    }
                    else -> {
                        val uri = Uri.parse(url)

                        val newpageParam = "newpage"

                        //Determine whether to open on a new page
                        newpageParam.let { newPage ->
                            val newpageStr = uri.getQueryParameter(newPage)

                            newpageStr?.let {
                                if ("false" == newpageStr) {
                                    overrideInNewPage = false
                                    view.loadUrl(
                                        url,
                                        mapOf(
                                            "Accept-Language" to LanguageTagHelper.localeToBcp47Language(
                                                LocaleHelper.getLocal()
                                            )
                                        )
                                    )
                                    return true
                                }
                            }
                        }

                        // Matches on the full string prefix, so any query after "scan" still
                        // matches.
                        if (uri.toString().startsWith("velmebex://fe/page?scan")) {
                            webInjector.startCameraScan(this@WebViewFragment, _mActivity, null)
                            return true
                        }
                        val interceptor = schemaInterceptor
                        if (interceptor != null && interceptor.shouldInterceptUrl(uri)) {
                            // apply mutates the shared webMetadata, so the interceptor and later
                            // calls see the current overrideInNewPage.
                            interceptor.interceptUrl(_mActivity, uri, view, webMetadata.apply {
                                overrideInNewPage = this@WebViewFragment.overrideInNewPage
                            })
                            return true
                        } else if ("http".equals(uri.scheme, ignoreCase = true) || "https".equals(
                                uri.scheme,
                                ignoreCase = true
                            )
                        ) {
                            // In new-page mode the current WebView stays where it is, and
                            // FlashWebActivity receives the url and the flag.
                            if (overrideInNewPage) {
                                val intent = Intent(_mActivity, FlashWebActivity::class.java)
                                intent.putExtra(
                                    FlashWebActivity.WEB_PARAM_OVERRIDEINNEWPAGE,
                                    overrideInNewPage
                                )
                                intent.putExtra(FlashWebActivity.WEB_PARAM_URL, url)
                                startActivity(intent)
                            } else {
                                view.loadUrl(
                                    url,
                                    mapOf(
                                        "Accept-Language" to LanguageTagHelper.localeToBcp47Language(
                                            LocaleHelper.getLocal()
                                        )
                                    )
                                )
                            }
                            return true
                        } else if ("intent".equals(uri.scheme, ignoreCase = true)) {
                            //open as web url
                            FirebaseDynamicLinks.getInstance().getDynamicLink(uri)
                                .addOnCanceledListener {

                                }
                            FirebaseDynamicLinks.getInstance()
                                .getDynamicLink(Intent.getIntent(uri.toString()))
                                .addOnCompleteListener {
                                    val deepLink: Uri?
                                    val result = if (it.isSuccessful) it.result else null
                                    if (result != null) {
                                        deepLink = result.link
                                        if (deepLink != null) {
                                            view.loadUrl(
                                                deepLink.toString(),
                                                mapOf(
                                                    "Accept-Language" to LanguageTagHelper.localeToBcp47Language(
                                                        LocaleHelper.getLocal()
                                                    )
                                                )
                                            )
                                        }
                                    }
                                }
                                .addOnFailureListener { e ->
                                    view.loadUrl(
                                        uri.toString(),
                                        mapOf(
                                            "Accept-Language" to LanguageTagHelper.localeToBcp47Language(
                                                LocaleHelper.getLocal()
                                            )
                                        )
                                    )
                                    e.printStackTrace()
                                }
                            return true
                        }
                        //call open
                        super.shouldOverrideUrlLoading(view, url)
                    }
                }
            }
        }
        fileUploadWebChromeClient = object : FileUploadWebChromeClient(this@WebViewFragment) {
            // Shows the requesting origin in a dialog. Only the positive button grants access, and
            // retain is false, so the page asks again on its next request.
            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                val confirmCall: (dialog: DialogInterface?, which: Int) -> Unit =
                    { dialog, which ->
                        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false)
                    }
                AlertDialogHelper.alert(_mActivity, origin, "", confirmCall).show()
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            // Ignored while the activity is finishing. At 100 the bar is hidden and reset to 0 for
            // the next load.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (_mActivity.isFinishing) {
                    return
                }
                progressView.progress = newProgress
                if (newProgress == 100) {
                    progressView.visibility = View.GONE
                    progressView.progress = 0
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(wv: WebView?, title: String?) {
                super.onReceivedTitle(wv, title)
                if (null == _mActivity || _mActivity.isFinishing) return
                //When the title is set for the fragment, the title of the web is not used.
                if (TextUtils.isEmpty(titleText)) {
                    pageTitle = title
                    titleView.text = pageTitle
                } else if (customWindowTitle) {
                    titleView.text = titleText
                }
            }

            // Returning true tells the WebView the app answers the confirm. Only the positive
            // button confirms, and a finishing activity cancels at once.
            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?,
            ): Boolean {
                if (_mActivity.isFinishing) {
                    result?.cancel()
                    return true
                } else {
                    val confirmCall: (dialog: DialogInterface?, which: Int) -> Unit =
                        { dialog, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) result?.confirm() else result?.cancel()
                        }
                    AlertDialogHelper.alert(_mActivity, message ?: "", "", confirmCall)
                        .show()
                    return true
                }
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?,
            ): Boolean {
                // The result is cancelled before the dialog appears, so the page's alert() returns
                // without waiting for the user.
                result?.cancel()
                if (_mActivity.isFinishing) return true
                val alertCall: (dialog: DialogInterface?, which: Int) -> Unit =
                    { dialog, which -> result?.confirm() }
                AlertDialogHelper.alert(_mActivity, message ?: "", "", alertCall).show()
                return true
            }
        }
        // The chrome client is attached through the property rather than wv, and both refer to the
        // same WebView set in getLayoutView.
        webView?.webChromeClient = fileUploadWebChromeClient
    }

    /**
     * The Accept-Language header, built from LocaleHelper's locale as a BCP 47 tag, applies only
     * to this request. The routing branches in shouldOverrideUrlLoading add it again on later
     * loads.
     */
    open fun loadWebContent() {
        webView?.loadUrl(
            url, mapOf(
                "Accept-Language" to LanguageTagHelper.localeToBcp47Language(
                    LocaleHelper.getLocal()
                )
            )
        )
    }

    /**
     * Flushing writes cookies to persistent storage. The visible callback runs on each resume
     * after the WebView has resumed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onResume() {
        webView?.onResume()
        super.onResume()
        CookieManager.getInstance().flush()
        webView?.let { onVisibleCallback?.invoke(it) }
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    /**
     * The WebView is destroyed first. Then the location listener is removed, and any exception
     * from removeUpdates is printed and ignored.
     */
    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        webView?.destroy()

        //Turn off location listening and release resources
        try {
            locationManager?.let {
                it.removeUpdates(locationListener)
                locationManager = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Returning true consumes the press. With read gating on, every press is consumed. A
     * backVisible=false url is consumed too. Otherwise handleBackNavigation decides, so
     * "#/inventoryList" finishes the activity itself and returns true here.
     */
    override fun onBackPressedSupport(): Boolean {
        if (TextUtils.isEmpty(toFinishReadingMessage) && TextUtils.isEmpty(finishedReadingMessage)) {
            webView?.url?.let {
                if (!isBackVisible(it)) {
                    return true
                }
            }
            if (handleBackNavigation()) {
                //关闭fragment
                return super@WebViewFragment.onBackPressedSupport()
            }
        }
        return true
    }


    /**
     * The fragment-result counterpart of the scan handling. It escapes and forwards the scan
     * result without a toast, and REQ_CODE_SCAN_CODE reloads whatever the result code.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_SCAN && resultCode == RES_CODE_SCAN) {
            data?.let { bundle ->
                bundle.getString(SCAN_RESULT_KEY)?.let {
                    val script = "javascript:scanResult('${escapeJsString(it)}')"
                    webView?.post {
                        webView?.loadUrl(script)
                    }
                }
            }
        } else if (requestCode == REQ_CODE_SCAN_CODE) {
            //扫码返回刷新
            fle_reloadPage()
        }
    }


    /**
     * A denied camera permission reaches the page through the same on_fle_camera_success function,
     * with 'fail'.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraPermissionDenied() {
        webView?.post {
            // 回调H5
            webView?.loadUrl("javascript:on_fle_camera_success('fail')")
        }
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraPermissionNeverAsk() {
        webView?.post {
            // 回调H5
            webView?.loadUrl("javascript:on_fle_camera_success('fail')")
        }
    }

    /**
     * After CAMERA is granted, the integer type is appended to the takePicture URI, so type 2
     * gives "?type=2".
     */
    @NeedsPermission(value = [Manifest.permission.CAMERA])
    fun cameraImgPermission(type: Int) {
        webView?.let {
            schemaInterceptor?.interceptUrl(_mActivity,
                Uri.parse(
                    PRIVATESCHEMA_TAKE_PICTURE +
                            "?" +
                            "type" +
                            "=" +
                            type
                ), it, webMetadata)
        }
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls the PermissionsDispatcher-generated extension, which runs the matching
        // @NeedsPermission method or the denial handlers.
        onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Only onLocationChanged acts, and it pushes the location only while the WebView exists.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            webView?.let { pushLocation(location) }
        }

        override fun onProviderDisabled(provider: String) {

        }

        override fun onProviderEnabled(provider: String) {

        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {

        }

    }

    /**
     * The cached fix itself is never sent; only the fresh single update reaches the page. If the
     * best provider, for example GPS, has no cached fix, the request goes to the network provider
     * instead. A null looper delivers the callback on the calling thread.
     */
    @SuppressLint("MissingPermission")
    fun getLocation() {


        if (null == locationManager) {
            locationManager =
                ExpressApplication.instance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
        locationManager?.let {
            // getBestProvider considers enabled providers only. A null or empty answer falls back
            // to GPS.
            locationProvider =
                it.getBestProvider(createCriteria, true).let { provider ->
                    if (TextUtils.isEmpty(provider)) {
                        LocationManager.GPS_PROVIDER
                    } else {
                        provider!!
                    }
                }
            val lastLocation = it.getLastKnownLocation(locationProvider)
            if (lastLocation != null) {
                it.requestSingleUpdate(locationProvider, locationListener, null)
            } else {
                locationProvider = LocationManager.NETWORK_PROVIDER
                it.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null)
            }
        }
    }

    /**
     *receiving pictures and notifying JS
     *@param fileName is the name of the screenshot file
     */
    fun screenshotCallback(fileName: String?, type: Int) {
        // Logs and then returns early when the WebView is gone. Type 2 and all other types get
        // different log labels.
        webView?.let {
            LogUtils.i(
                if (type == 2) "$type = 录屏" else "$type = 截屏",
                if (it.url.isNullOrEmpty()) "url is null/empty" else URLEncoder.encode(it.url),
                fileName,
                ScrollWebView::class.java.simpleName
            )
        } ?: return
        schemaInterceptor?.let {
            val route = if (webView!!.url.isNullOrEmpty()) "url is null/empty" else URLEncoder.encode(
                webView!!.url
            )
            val uri =
                Uri.parse("$CALLBACK_SCREENSHOT?route=$route&path=$fileName&type=${type}")
            it.interceptUrl(_mActivity, uri, webView!!, webMetadata)
        }
    }


    /**
     * Sends an implicit broadcast with a fixed action and no extras. It is the default accept
     * action from finishReadingInterface.
     */
    open fun setNextButtonEnabled() {
        _mActivity.sendBroadcast(
            Intent("com_velmebex_express_web_message_btn")
        )
    }

    /**
     * The phone number is inserted without encoding, so a null number becomes "phone=null".
     */
    @NeedsPermission(value = [Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE])
    fun startCall(phoneNumber: String?) {
        webView?.let {
            schemaInterceptor?.interceptUrl(_mActivity,
                Uri.parse(
                    "$CALLBACK_CALL_PHONE?phone=$phoneNumber"
                ), it, webMetadata
            )

        }
    }


}
