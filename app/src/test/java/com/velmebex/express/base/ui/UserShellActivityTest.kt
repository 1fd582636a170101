/*
 * Checks in Robolectric that UserShellActivity shows the page class named by the
 * "fragment_class_name" extra, with the "params" bundle as its arguments, and that a started
 * page's result reaches its starter. ShellRootPage records each result it receives. ShellChildPage
 * is an empty page put on top of it.
 */
package com.velmebex.express.base.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.velmebex.core.fragment.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

class ShellRootPage : BaseFragment() {
    /**
     * Null until a result arrives; then it holds the request code, the result code and the
     * "picked" string.
     */
    var result: Triple<Int, Int, String?>? = null

    override fun getLayoutView(): View = FrameLayout(requireContext())

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        result = Triple(requestCode, resultCode, data?.getString("picked"))
    }
}

class ShellChildPage : BaseFragment() {
    override fun getLayoutView(): View = FrameLayout(requireContext())
}

@RunWith(RobolectricTestRunner::class)
class UserShellActivityTest {

    @Test
    fun showsNamedPageAndHandsBackTheStartedPagesResult() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UserShellActivity::class.java)
            .putExtra("fragment_class_name", ShellRootPage::class.java.canonicalName)
            .putExtra("params", Bundle().apply { putString("pno", "P1") })
        val activity = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()

        val root = activity.topFragment as ShellRootPage
        assertEquals("P1", root.requireArguments().getString("pno"))
        assertTrue(root.isSupportVisible)

        val child = ShellChildPage()
        root.startForResult(child, 7)
        // Idling the main looper lets the queued page change run; without it, topFragment could
        // still be the root.
        ShadowLooper.idleMainLooper()
        assertSame(child, activity.topFragment)
        assertSame(root, child.preFragment)

        // The result is set before pop, so popping hands it back: request 7, RESULT_OK and "A"
        // reach the root.
        child.setFragmentResult(Activity.RESULT_OK, Bundle().apply { putString("picked", "A") })
        child.pop()
        ShadowLooper.idleMainLooper()

        assertEquals(Triple(7, Activity.RESULT_OK, "A"), root.result)
        assertSame(root, activity.topFragment)
    }
}
