package com.velmebex.express.network.result

import androidx.lifecycle.Observer
import com.velmebex.core.netx.SingleResult

/**
 * Observes a LiveData of request results and hands each result to [block].
 */
class ResultObserver<T>(private val block: (SingleResult<T>) -> Unit) : Observer<SingleResult<T>> {

    override fun onChanged(t: SingleResult<T>) {
        block(t)
    }
}
