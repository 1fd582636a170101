/*
 * Reloads page data through the JavaScript interface when invoked, but only if the fragment's
 * current URL has one of three inventory hash routes.
 */
package com.velmebex.express.web

import android.webkit.WebView

/**
 * 拍照扫描重新加载处理器
 */
class CameraScanReloadHandler(
    private val fragment: WebViewFragment,
    private val jsInterface: JavaScriptInterface
) : Function1<WebView, Unit> {
    override fun invoke(view: WebView) {
        try {
            // The URL comes from the fragment's WebView, not the view passed in; a null WebView or
            // null URL means no reload.
            val currentUrl = fragment.webView?.url
            
            // 判断当前页面是否为 inventoryList、manualInventory 或 inventoryTask
            // URL格式如：/#/inventoryList, /#/manualInventory, /#/inventoryTask
            if (currentUrl != null &&
                (currentUrl.contains("#/inventoryList") || 
                 currentUrl.contains("#/manualInventory") || 
                 currentUrl.contains("#/inventoryTask"))
            ) {
                // 如果是这些页面，刷新页面数据
                jsInterface.fle_reloadPage()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
