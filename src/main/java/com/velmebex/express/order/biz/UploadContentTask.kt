package com.velmebex.express.order.biz

import kotlinx.coroutines.CoroutineScope

/**
 * The upload of pasted receiver text, run once the owner is created. Like the address parser's
 * upload it sends nothing yet.
 */
internal class UploadContentTask(
    private val address: String,
    private val ifSelected: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    }
}
