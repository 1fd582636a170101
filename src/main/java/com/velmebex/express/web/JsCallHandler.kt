package com.velmebex.express.web

/** What the page's bridge calls back on the screen that shows it. */
interface JsCallHandler {

    /** The page asks to call [url] (a phone number); the screen checks its permissions first. */
    fun beforeCall(url: String?)

    /** A call the page started has ended after [second] seconds. */
    fun finishCall(second: Long)

    /** Loads [script] (a javascript: url or a page) in the page's web view. */
    fun loadUrlOrRunJs(script: String)
}
