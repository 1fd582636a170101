/*
 * Delivers a scan result string to the page's cameraScanSuccess JavaScript function.
 */
package com.velmebex.express.web

import org.json.JSONObject

/**
 * 扫码成功处理器
 */
class CameraScanSuccessHandler(private val fragment: WebViewFragment) : Function1<String, Unit> {
    override fun invoke(result: String) {
        // Posting runs the call on the WebView's thread; a null WebView drops the result.
        fragment.webView?.post {
            // 扫码结果作为 JS 字符串字面量转义后传入
            fragment.webView?.evaluateJavascript("javascript:cameraScanSuccess(${JSONObject.quote(result)})") {}
        }
    }
}
