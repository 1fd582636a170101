// Stand-in for the Anko library (org.jetbrains.anko.support.v4 async), written from this app's calls.
@file:JvmName("SupportAsync")

package org.jetbrains.anko.support.v4

import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/** Runs f on the main thread with the fragment, unless it is gone or no longer in an activity. */
fun <T : Fragment> AnkoAsyncContext<T>.supportFragmentUiThread(f: (T) -> Unit): Boolean {
    val fragment = weakRef.get() ?: return false
    if (fragment.isDetached || fragment.activity == null) return false
    return uiThread(f)
}
