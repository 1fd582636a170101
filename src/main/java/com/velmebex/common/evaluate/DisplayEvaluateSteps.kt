package com.velmebex.common.evaluate

import androidx.lifecycle.lifecycleScope
import com.velmebex.common.evaluate.data.EvaluateInfoData
import com.velmebex.core.net.extensions.awaitFlashResponse

/** Loads the evaluation submitted for the dialog's key and hands it to show (read-only). */
internal fun BaseEvaluateFragment.loadEvaluateInfo(show: (EvaluateInfoData) -> Unit) {
    lifecycleScope.launchWhenCreated {
        val response = evaluateService().evaluateInfo(mOrderOrPnoKey).awaitFlashResponse()
        val data = response?.data
        if (response?.code == 1 && data != null) show(data)
    }
}
