package com.velmebex.common

import android.util.Log

/**
 * Records a user-action event (an event id, optionally with one named parameter) in the app log.
 */
object HomeLogReporter {
    private const val TAG = "HomeLogReporter"

    fun report(eventId: String) {
        Log.i(TAG, eventId)
    }

    fun report(eventId: String, paramName: String, paramValue: String?) {
        Log.i(TAG, "$eventId $paramName=$paramValue")
    }
}
