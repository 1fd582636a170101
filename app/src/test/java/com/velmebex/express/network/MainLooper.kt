package com.velmebex.express.network

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Idles the main looper until done() holds, failing after ten seconds. */
private fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("no answer", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Runs the main looper and its delayed posts (the clock moves on) until [done] holds, failing with [what] after ten seconds. */
fun idleUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue(what, System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

/** Runs the block on the main thread, as the screens run it (lifecycleScope), until it ends. */
@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
fun <T> await(block: suspend () -> T): T {
    val job = GlobalScope.async(Dispatchers.Main) { block() }
    idleUntil { job.isCompleted }
    return job.getCompleted()
}

/** Waits until the view model has posted a value other than before. */
fun <T> await(live: LiveData<T>, before: T? = null): T {
    idleUntil { live.value != null && live.value !== before }
    return live.value!!
}

/** Clears the view model's last result, then waits for the one the call just made posts. */
fun <T> awaitNext(live: MutableLiveData<T>): T {
    live.value = null
    return await(live)
}
