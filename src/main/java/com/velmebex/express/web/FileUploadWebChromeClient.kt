/*
 * Lets pages in a WebView pick files for upload, hosted by either an Activity or a
 * WebViewFragment. Every Android call uses activity first and falls back to the fragment's
 * activity, so exactly one constructor argument must be set. When the page asks for a file,
 * onShowFileChooser checks camera and media or storage permissions, then shows ImageChoosePop for
 * image types or a system content chooser for anything else. The page's pending callbacks wait in
 * valueCallback and valueCallbacks until a result or a dismissal answers them, and WebView
 * permission requests are granted in full.
 */
package com.velmebex.express.web

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.velmebex.express.web.dialog.ImageChoosePop

/**
 * WebChromeClient 处理文件上传
 */
open class FileUploadWebChromeClient : WebChromeClient {
    companion object {
        private const val TAG = "FileUploadWebChromeClient"
        const val CHOOSER_REQUEST_CODE: Int = 1//文件
        const val IMAGE_CAPTURE_REQUEST_CODE: Int = 2//拍摄
        const val PERMISSION_REQUEST_CODE: Int = 3//权限请求

        /**
         * Grants every resource the page asked for, such as camera or microphone, with no
         * per-resource check; a null request does nothing.
         */
        private fun grantPermissionRequest(request: PermissionRequest?) {
            request?.grant(request.resources)
        }
    }


    private var activity: Activity? = null

    private var fragment: WebViewFragment? = null

    /**
     * Single-Uri callback from the legacy openFileChooser overloads; valueCallbacks holds the
     * array callback from onShowFileChooser.
     */
    var valueCallback: ValueCallback<Uri>? = null
    var valueCallbacks: ValueCallback<Array<Uri>>? = null

    var mImageChoosePop: ImageChoosePop? = null

    /**
     * Passed to ImageChoosePop each time it is shown, so set it before the page opens a chooser.
     */
    var onlyCameraAllowed: Boolean = false

    constructor(activity: Activity) {
        this.activity = activity
    }

    constructor(fragment: WebViewFragment) {
        this.fragment = fragment
    }

    /**
     * Collects only the permissions still missing. CAMERA is always checked, and the storage check
     * depends on API level. If anything is missing, all of it is requested in one call under
     * PERMISSION_REQUEST_CODE and false is returned.
     */
    private fun hasPermissions(): Boolean {
        val permissions = ArrayList<String>()
        permissions.clear()
        if (ContextCompat.checkSelfPermission(
                activity ?: fragment!!.requireActivity(),
                Manifest.permission.CAMERA
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.CAMERA)
        }
        // API 33 and above use READ_MEDIA_IMAGES and READ_MEDIA_AUDIO. Older versions use
        // WRITE_EXTERNAL_STORAGE instead.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!hasImagePermission())
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            if (!hasAudioPermission())
                permissions.add(Manifest.permission.READ_MEDIA_AUDIO)
        } else {
            if (ContextCompat.checkSelfPermission(
                    activity ?: fragment!!.requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        // For example, with CAMERA granted on API 34 and only READ_MEDIA_IMAGES denied, one
        // permission is requested and the method returns false.
        if (permissions.size > 0) {
            ActivityCompat.requestPermissions(
                activity ?: fragment!!.requireActivity(), permissions.toTypedArray(), PERMISSION_REQUEST_CODE
            )
            return false
        }
        return true
    }

    /**
     * 检测是否可以读取图片
     */
    private fun hasImagePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            activity ?: fragment!!.requireActivity(),
            Manifest.permission.READ_MEDIA_IMAGES
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检测是否可以读取音频
     */
    private fun hasAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            activity ?: fragment!!.requireActivity(),
            Manifest.permission.READ_MEDIA_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Stores the callback before the chooser is shown, so the later answer has a target.
     */
    private fun openChooser(
        callback: ValueCallback<Uri>,
        acceptTypes: String?,
        requestCode: Int
    ) {
        valueCallback = callback
        startActivityForResult(requestCode, acceptTypes)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onPermissionRequest(request: PermissionRequest?) {
        // The grant is posted to the fragment's activity UI thread through safe calls, so nothing
        // runs when fragment is null.
        fragment?.requireActivity()?.runOnUiThread {
            grantPermissionRequest(request)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onShowFileChooser(
        webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Returning false when permissions are missing tells WebView that no chooser was shown,
        // and the page's callback is not kept.
        if (hasPermissions()) {
            var isImage: Boolean =
                fileChooserParams.acceptTypes.any { it.contains("png") || it.contains("jpg") || it.contains("jpeg") || it.contains("image") }
            valueCallbacks = filePathCallback
            if (isImage) {
                // Only the first accept type reaches ImageChoosePop, or null when the page gave
                // none.
                startActivityForResult(
                    CHOOSER_REQUEST_CODE,
                    if (fileChooserParams.acceptTypes != null && fileChooserParams.acceptTypes.isNotEmpty()) fileChooserParams.acceptTypes[0] else null
                )
            } else {
                // Any file type is allowed here. The result returns to the host's onActivityResult
                // under CHOOSER_REQUEST_CODE, which must answer valueCallbacks.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "*/*"
                if (activity != null) {
                    activity!!.startActivityForResult(
                        Intent.createChooser(intent, "choose file"),
                        CHOOSER_REQUEST_CODE
                    )
                } else {
                    fragment?.startActivityForResult(
                        Intent.createChooser(intent, "choose file"),
                        CHOOSER_REQUEST_CODE
                    )
                }
            }
            return true
        } else return false
    }

    /**
     * These overloads serve the older WebView file chooser entry points and all route through
     * openChooser with IMAGE_CAPTURE_REQUEST_CODE.
     */
    fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        openChooser(uploadMsg, null, IMAGE_CAPTURE_REQUEST_CODE)
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        openChooser(uploadMsg, acceptType, IMAGE_CAPTURE_REQUEST_CODE)
    }

    override fun openFileChooser(
        uploadMsg: ValueCallback<Uri>,
        acceptType: String,
        capture: String
    ) {
        openChooser(uploadMsg, acceptType, IMAGE_CAPTURE_REQUEST_CODE)
    }

    /**
     * Open so a subclass can supply its own picker. This default acts only with a fragment that is
     * still attached to an activity.
     */
    open fun startActivityForResult(requestCode: Int, acceptTypes: String?) {
        fragment?.let {
            if (fragment?.activity != null) {
                mImageChoosePop = ImageChoosePop(it, acceptTypes)
                // This lambda answers whichever callback is pending with null and clears both, so
                // the page is not left waiting.
                mImageChoosePop?.popSelectorView({
                    valueCallback?.onReceiveValue(null)
                    valueCallback = null
                    valueCallbacks?.onReceiveValue(null)
                    valueCallbacks = null
                }, onlyCameraAllowed)
            }

        }
    }

}
