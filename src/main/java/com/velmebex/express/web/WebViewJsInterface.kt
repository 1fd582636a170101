/*
 * Lets the page in the fragment's WebView call native actions: each method marked
 * @JavascriptInterface can be called from page script and acts on the WebViewFragment passed to
 * the constructor. Most entries return at once when the fragment's webView is null, so calls that
 * arrive after the view is gone do nothing. Bridge calls arrive on a WebView worker thread, not
 * the main thread, so entries that touch views or navigation post to the activity with
 * runOnUiThread and hand off to the private helpers at the end of the class. Other entries forward
 * a fixed URI to the fragment's schemaInterceptor, start activities, or set an activity result and
 * close the activity.
 */
package com.velmebex.express.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.WindowManager.LayoutParams
import android.webkit.JavascriptInterface
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.web.domain.NotifyNativeData
import com.velmebex.express.web.image.WebImageData
import com.velmebex.express.web.scan.WebScanCodeFragment
import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem
import java.net.URLEncoder
import java.util.ArrayList

/**
 * Holds no state of its own; every call reads and changes the fragment it was built with.
 */
class WebViewJsInterface(private val fragment: WebViewFragment) {
    @JavascriptInterface
    fun fle_openURLInBrowser(url: String) {
        if (fragment.webView == null) return
        // Uri.parse does no checking, so the page's string goes straight into an ACTION_VIEW
        // intent for whichever app the system picks.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        fragment._mActivity.startActivity(intent)
    }

    @JavascriptInterface
    fun fle_closePage() {
        if (fragment.webView == null) return
        // Closes through onBackPressed, so the activity's own back handling runs, unlike
        // fle_finishPage, which calls finish directly.
        fragment._mActivity.runOnUiThread { closeActivityIfActive(fragment) }
    }

    @JavascriptInterface
    fun fle_finishPage() {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread { finishActivityIfActive(fragment) }
    }

    @JavascriptInterface
    fun fle_refreshTitle(title: String) {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread { setTitleText(fragment, title) }
    }

    @JavascriptInterface
    fun fle_showToast(message: String) {
        if (fragment.webView == null) return
        // The fragment's single toast is reused, so a new message replaces the text of one still
        // showing; this entry does not go through runOnUiThread.
        fragment.toast.setText(message)
        fragment.toast.show()
        // Resumes the scanner after the message is shown.
        WebScanCodeFragment.resume()
    }

    @JavascriptInterface
    fun fle_closeThisWindow() {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread { closeWindowIfActive(fragment) }
    }

    @JavascriptInterface
    fun fle_refreshBadge() {
        if (fragment.webView == null) return
        // Sends a broadcast with only this action and no extras; the badge update happens in
        // receivers registered for this action string.
        val intent = Intent("com_velmebex_express_web_message_num")
        fragment._mActivity.sendBroadcast(intent)
    }

    @JavascriptInterface
    fun fle_pushNewWebview(url: String) {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread { openUrlInNewPage(fragment, url) }
    }

    @JavascriptInterface
    fun fle_location() {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread { requestLocation(fragment) }
    }

    @JavascriptInterface
    fun fle_walletImg(shootModel: Int) {
        if (fragment.webView == null) return
        // The fragment checks the camera permission and then uses shootModel.
        fragment.cameraImgPermissionWithPermissionCheck(shootModel)
    }

    @JavascriptInterface
    fun fle_walletBiopsy(token: String, url: String) {
        if (fragment.webView == null) return
        fragment.cameraBiopsyPermissionWithPermissionCheck(token, url)
    }

    @JavascriptInterface
    fun fle_walletNetErrory(code: Int, errorMessage: String) {
        if (fragment.webView == null) return
        fragment.webView?.let { webView ->
            fragment.schemaInterceptor?.let { interceptor ->
                interceptor.interceptUrl(fragment._mActivity, Uri.parse("velmebex://fe/errorByCode?code=" + code + "&errorMessage=" + URLEncoder.encode(errorMessage)), webView, fragment.webMetadata)
            }
        }
    }

    @JavascriptInterface
    fun fle_notifyNative(jsonStr: String) {
        if (fragment.webView == null) return
        val domain = Gson().fromJson(jsonStr, NotifyNativeData::class.java)
        if (domain.type == "approval_badge_update") {
            fragment.webView?.let { webView ->
                fragment.schemaInterceptor?.let { interceptor ->
                    interceptor.interceptUrl(fragment._mActivity, Uri.parse("flashbackyard://fe/approvalBadgeUpdate?count=" + domain.data), webView, fragment.webMetadata)
                }
            }
        }
    }

    @JavascriptInterface
    @SuppressLint("SourceLockedOrientationActivity")
    fun fle_hvScreen(tag: Boolean) {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread {
        // True asks for landscape and hides the title bar, false asks for portrait and restores
        // the bar from titleVisible; each branch changes nothing if the screen already has the
        // requested orientation.
        if (tag) {
            if (fragment._mActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                fragment._mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                fragment.titleBarView.visibility = View.GONE
            }
        } else {
            if (fragment._mActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fragment._mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                fragment.titleBarView.visibility = if (fragment.titleVisible) View.VISIBLE else View.GONE
            }
        }
        }
    }

    @JavascriptInterface
    fun fle_closeWithReloadPage() {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread {
            // The result is set before going back, so the calling screen gets RESULT_OK when this
            // activity closes.
            fragment._mActivity.setResult(Activity.RESULT_OK)
            fragment._mActivity.onBackPressed()
        }
    }

    @JavascriptInterface
    @Suppress("LocalVariableName")
    fun fle_saveImages(vararg imageUrls: String) {
        if (fragment.webView == null) return
        // Each URL is handled separately, so every image goes through its own permission check.
        for (url in imageUrls) {
            val SDK_INT = android.os.Build.VERSION.SDK_INT
            // On API 33 and later, a granted special permission downloads at once; otherwise the
            // permission-checking variant runs. Older levels always use the older checked
            // download.
            if (SDK_INT >= 33) {
                if (fragment.checkSpePermission()) {
                    fragment.downloadImage(url)
                } else {
                    fragment.downloadImageNewWithPermissionCheck(url)
                }
            } else {
                fragment.downloadImageWithPermissionCheck(url)
            }
        }
    }

    @JavascriptInterface
    fun fle_startCameraScan(isLoad: Boolean) {
        if (fragment.webView == null) return
        // Only when isLoad is true does the scan get a StartCameraScanListener; otherwise the
        // listener is null.
        if (!isLoad) {
            fragment.webInjector.startCameraScan(fragment, fragment._mActivity, null)
        } else {
            fragment.webInjector.startCameraScan(fragment, fragment._mActivity, StartCameraScanListener(fragment))
        }
        // Set for both values of isLoad, and set after the scan has started.
        fragment.onVisibleCallback = StartCameraScanVisibleCallback(fragment, this)
    }

    @JavascriptInterface
    fun fle_reloadPage() {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread { clickRefreshView(fragment) }
    }

    @JavascriptInterface
    fun fle_phoneCall(phone: String?) {
        // Unlike most entries, this one skips the webView check and passes a possibly null number
        // to the fragment.
        fragment.beforeCall(phone)
    }

    @JavascriptInterface
    fun fle_cameraAuthorization() {
        fragment.cameraBiopsyPermissionMoneyWithPermissionCheck()
    }

    @JavascriptInterface
    fun fle_clearStackToStart(vararg urls: String) {
        if (fragment.webView == null) return
        // A vararg array from the page may be empty, and then nothing loads.
        fragment._mActivity.runOnUiThread { loadUrlsClearingHistory(urls, fragment) }
    }

    @JavascriptInterface
    fun fle_backToRootPage(rootUrl: String?) {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread { navigateToRootPage(fragment, rootUrl) }
    }

    @JavascriptInterface
    fun fle_setMessageButtonEnabled() {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread { enableNextButton(fragment) }
    }

    @JavascriptInterface
    fun fle_setCodEnabled(cod_enable: Boolean) {
        if (fragment.webView == null) return
        // The result carries the cod_enable flag, and the activity finishes only if it is not
        // already finishing.
        fragment._mActivity.setResult(Activity.RESULT_OK, Intent().apply {
            this.putExtra("cod_enable", cod_enable)
        })
        fragment._mActivity.takeUnless { it.isFinishing }?.finish()
    }

    @JavascriptInterface
    fun fle_setScreenOnLight(enable: Boolean) {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread { applyScreenOnLight(fragment, enable) }
    }

    @JavascriptInterface
    fun fle_cameraType(type: Int) {
        if (fragment.webView == null) return
        // Only type 1 limits file upload to the camera; any other value, such as 0 or 2, clears
        // the limit.
        fragment.fileUploadWebChromeClient.onlyCameraAllowed = type == 1
    }

    @JavascriptInterface
    fun fle_browseImg(img: String?) {
        if (fragment.webView == null) return
        // A null or empty string returns before Gson parses anything.
        if (img == null || img.isEmpty()) {
            return
        }
        val domain = Gson().fromJson(img, WebImageData::class.java)
        val imgs = domain.imageArr
        // A payload without images opens nothing.
        if (imgs == null || imgs.isEmpty()) {
            return
        }
        val intent = Intent(ExpressApplication.instance(), WebImageDisplayActivity::class.java)
        // Each URL becomes an ImageItem in the same order, so the index still points to the same
        // image: with three URLs and index 1, the viewer opens on the second.
        val urls = ArrayList<ImageItem>(imgs.size)
        for (imgUrl in imgs) {
            val imageItem = ImageItem()
            imageItem.path = imgUrl
            urls.add(imageItem)
        }
        intent.putExtra("extra_image_items", urls)
        intent.putExtra("selected_image_position", domain.index)
        intent.putExtra("extra_from_items", true)
        intent.putExtra("isDisplay", true)
        // Started from the fragment, so any result returns to the fragment.
        fragment.startActivity(intent)
    }

    @JavascriptInterface
    fun fle_showPasswordPageTo(urls: String) {
        if (fragment.webView == null) return
        // Always sends the same fixed electronicContract URI, and only when both the view and the
        // interceptor exist.
        fragment.webView?.let { webView ->
            fragment.schemaInterceptor?.let { interceptor ->
                interceptor.interceptUrl(fragment._mActivity, Uri.parse("flashbackyard://fe/electronicContract"), webView, fragment.webMetadata)
            }
        }
    }

    @JavascriptInterface
    fun fle_openCOD() {
        if (fragment.webView == null) return
        // Same close path as fle_setCodEnabled, but with an empty result intent.
        fragment._mActivity.setResult(Activity.RESULT_OK, Intent())
        fragment._mActivity.takeUnless { it.isFinishing }?.finish()
    }

    @JavascriptInterface
    fun fle_closeScanPageAndOpen(newUrl: String) {
        if (fragment.webView == null) return
        // Pops the top fragment and clears the scanner's waiting flag on the calling thread,
        // before the new page opens on the UI thread.
        fragment._mActivity.supportFragmentManager.popBackStack()
        WebScanCodeFragment.mWaitJsCall = false
        fragment._mActivity?.apply {
            if (!this.isFinishing) {
                this.runOnUiThread { closeScanAndOpenWeb(fragment, newUrl) }
            }
        }
    }

    @JavascriptInterface
    fun fle_closePageAndRefreshBack() {
        if (fragment.webView == null) return
        fragment._mActivity.runOnUiThread {
            fragment._mActivity.setResult(Activity.RESULT_OK)
            fragment._mActivity.onBackPressed()
        }
    }

    @JavascriptInterface
    fun fle_deviceFingerprint() {
        // Has no explicit guard; the null-safe let chain stops the call when webView or
        // schemaInterceptor is null.
        fragment.webView?.let { webView ->
            fragment.schemaInterceptor?.let { interceptor ->
                interceptor.interceptUrl(fragment._mActivity, Uri.parse("velmebex://fe/deviceFingerprint"), webView, fragment.webMetadata)
            }
        }
    }

    // Drops the whole back history, then loads the given url or reloads the current page.
    private fun navigateToRootPage(fragment: WebViewFragment, rootUrl: String?) {
        // Steps back one entry at a time until no back entry is left.
        while (fragment.webView?.canGoBack() == true) fragment.webView?.goBack()
        // TextUtils.isEmpty is true for both null and "", so rootUrl!! is reached only with a
        // non-empty URL, and in every other case the current page reloads.
        if (!TextUtils.isEmpty(rootUrl)) {
            fragment.webView?.loadUrl(rootUrl!!)
            fragment.mNeedClearHistory = true
        } else {
            fragment.webView?.reload()
        }
    }

    private fun loadUrlsClearingHistory(urls: Array<out String>, fragment: WebViewFragment) {
        // Loads the URLs in order on the same WebView, setting mNeedClearHistory right after the
        // first load; for ["a", "b"] it loads a, sets the flag, then loads b.
        for (i in urls.indices) {
            fragment.webView?.loadUrl(urls[i])
            if (i == 0) {
                fragment.mNeedClearHistory = true
            }
        }
    }

    private fun closeActivityIfActive(fragment: WebViewFragment) {
        // Does nothing when the activity is already finishing, so repeated calls do not press back
        // twice.
        fragment._mActivity.takeUnless { it.isFinishing }?.onBackPressed()
    }

    private fun finishActivityIfActive(fragment: WebViewFragment) {
        fragment._mActivity?.takeUnless { it.isFinishing }?.finish()
    }

    private fun setTitleText(fragment: WebViewFragment, title: String) {
        fragment.titleView.text = title
    }

    private fun closeWindowIfActive(fragment: WebViewFragment) {
        fragment._mActivity?.takeUnless { it.isFinishing }?.onBackPressed()
    }

    private fun openUrlInNewPage(fragment: WebViewFragment, url: String) {
        val intent = Intent(fragment._mActivity, FlashWebActivity::class.java)
        // The new page inherits this fragment's overrideInNewPage setting and reports back under
        // REQ_CODE_RELOAD.
        intent.putExtra(FlashWebActivity.WEB_PARAM_OVERRIDEINNEWPAGE, fragment.overrideInNewPage)
        intent.putExtra(FlashWebActivity.WEB_PARAM_URL, url)
        fragment.startActivityForResult(intent, WebViewFragment.REQ_CODE_RELOAD)
    }

    private fun requestLocation(fragment: WebViewFragment) {
        fragment.getLocation()
    }

    private fun clickRefreshView(fragment: WebViewFragment) {
        // Goes through the refresh view's click handler, so a page reload behaves as if the user
        // tapped refresh.
        fragment.refreshView.performClick()
    }

    private fun enableNextButton(fragment: WebViewFragment) {
        fragment.setNextButtonEnabled()
    }

    // Keeps the screen on at full brightness, or gives brightness back to the system.
    private fun applyScreenOnLight(fragment: WebViewFragment, enable: Boolean) {
        // The webView flag keeps the display awake only while that view is shown; brightness is
        // set on the activity's window.
        fragment.webView?.keepScreenOn = enable
        val layoutParams = fragment._mActivity.window.attributes
        layoutParams.screenBrightness = if (enable) LayoutParams.BRIGHTNESS_OVERRIDE_FULL else LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        // The changed attributes take effect only when they are assigned back to the window.
        fragment._mActivity.window.attributes = layoutParams
    }

    private fun closeScanAndOpenWeb(fragment: WebViewFragment, url: String) {
        val intent = Intent(fragment._mActivity, FlashWebActivity::class.java)
        intent.putExtra(FlashWebActivity.WEB_PARAM_OVERRIDEINNEWPAGE, fragment.overrideInNewPage)
        intent.putExtra(FlashWebActivity.WEB_PARAM_URL, url)
        fragment.startActivityForResult(intent, WebViewFragment.REQ_CODE_RELOAD)
        // A null webView or URL counts as false, so the current activity finishes only when its
        // page URL contains #/manualInventory, after the new page has started.
        val containsMannulInventory =
                fragment.webView?.url?.contains("#/manualInventory") ?: false
        if (containsMannulInventory) {
            fragment._mActivity.setResult(Activity.RESULT_OK)
            fragment._mActivity.finish()
        }
    }
}
