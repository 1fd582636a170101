package analytics

import android.os.Bundle
import android.util.Log

/**
 * User events (a name and its parameters). No analytics service is linked into this build, so
 * they go to the log under the tag "EventReporter".
 */
object EventReporter {

    @JvmStatic
    fun report(event: String, params: Bundle?) {
        val text = params?.keySet()?.joinToString(", ") { "$it=${params.get(it)}" } ?: ""
        Log.i("EventReporter", "$event {$text}")
    }
}

/** The reporter by the name some adapters use: Analytics.instance.report(...). */
class Analytics private constructor() {

    fun report(event: String, params: Bundle?) = EventReporter.report(event, params)

    companion object {
        @JvmStatic
        val instance: Analytics by lazy { Analytics() }
    }
}
