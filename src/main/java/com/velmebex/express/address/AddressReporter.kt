package com.velmebex.express.address

import analytics.EventReporter
import android.os.Bundle

/** Reports a new address entered by the user, with where its zone came from (1 parsed, 2 picked). */
object AddressReporter {
    @JvmStatic
    fun reportNewAddress(event: String, administrativeDivisionFrom: Int?) {
        EventReporter.report(event, Bundle().apply {
            putInt("administrative_division_from", administrativeDivisionFrom ?: 0)
        })
    }
}
