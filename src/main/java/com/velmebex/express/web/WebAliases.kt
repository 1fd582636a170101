package com.velmebex.express.web

/** The bridge object the scan callbacks are handed. */
typealias JavaScriptInterface = WebViewJsInterface

/** Hands every code a continuous scan reads to the page (cameraScanSuccess). */
typealias StartCameraScanListener = CameraScanSuccessHandler

/** Reloads the inventory pages when the continuous scan closes. */
typealias StartCameraScanVisibleCallback = CameraScanReloadHandler

/** The app's image viewer, which shows a page's pictures (browseImg) without a delete button. */
typealias WebImageDisplayActivity = com.velmebex.common.ImageDisplayActivity
