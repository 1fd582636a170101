package com.velmebex.core.activity

import android.os.Bundle
import android.widget.FrameLayout
import com.velmebex.express.my.R
import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.SupportFragment

/**
 * Base of the app's activities. When setRootFragment() gives a page, the activity is one container
 * showing that page as the root of its fragment stack. By default that page is the fragment class
 * named by the extra [EXTRA_FRAGMENT_CLASS_NAME], with the Bundle extra [EXTRA_PARAMS] as its
 * arguments; without that extra the subclass lays itself out.
 */
open class BaseActivity : SupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The fragment manager brings the pages back into the container by itself.
            if (savedInstanceState.getBoolean(STATE_HAS_CONTAINER)) showContainer()
            return
        }
        val root = setRootFragment() ?: return
        showContainer()
        loadRootFragment(R.id.shell_fragment_container, root)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_HAS_CONTAINER, findViewById<FrameLayout?>(R.id.shell_fragment_container) != null)
    }

    private fun showContainer() =
        setContentView(FrameLayout(this).apply { id = R.id.shell_fragment_container })

    open fun setRootFragment(): SupportFragment? {
        val className = intent.getStringExtra(EXTRA_FRAGMENT_CLASS_NAME) ?: return null
        return (Class.forName(className).getDeclaredConstructor().newInstance() as SupportFragment).apply {
            arguments = intent.getBundleExtra(EXTRA_PARAMS)
        }
    }

    companion object {
        const val EXTRA_FRAGMENT_CLASS_NAME = "fragment_class_name"
        const val EXTRA_PARAMS = "params"
        private const val STATE_HAS_CONTAINER = "base_activity_has_container"
    }
}
