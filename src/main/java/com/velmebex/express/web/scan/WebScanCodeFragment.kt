package com.velmebex.express.web.scan

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.huawei.hms.hmsscankit.RemoteView
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.web.WebViewFragment

/**
 * The camera scan a web page opens. With no listener the first code read closes the page and goes
 * back as the fragment result (WebViewFragment.SCAN_RESULT_KEY). With a listener every code read
 * goes to it and the scan waits ([mWaitJsCall]) until the page answers ([resume]).
 */
class WebScanCodeFragment : BaseFragment() {

    private var listener: ((String) -> Unit)? = null
    private var remoteView: RemoteView? = null

    companion object {
        /** True while a code read waits for the page's answer. */
        @JvmStatic
        var mWaitJsCall = false

        private var current: WebScanCodeFragment? = null

        fun newInstance(listener: ((String) -> Unit)?): WebScanCodeFragment =
            WebScanCodeFragment().also { it.listener = listener }

        /** The page answered the last code: read the next one. */
        @JvmStatic
        fun resume() {
            if (!mWaitJsCall) return
            mWaitJsCall = false
            current?.remoteView?.let { view ->
                view.post {
                    view.onPause()
                    view.onResume()
                }
            }
        }
    }

    override fun getLayoutView(): View {
        val frame = FrameLayout(requireContext())
        val view = RemoteView.Builder().setContext(requireContext()).build()
        view.setOnResultCallback { results ->
            val code = results.firstOrNull()?.originalValue
            if (code.isNullOrEmpty() || mWaitJsCall) return@setOnResultCallback
            val onCode = listener
            if (onCode == null) {
                setFragmentResult(WebViewFragment.RES_CODE_SCAN, Bundle().apply {
                    putString(WebViewFragment.SCAN_RESULT_KEY, code)
                })
                pop()
            } else {
                mWaitJsCall = true
                onCode(code)
            }
        }
        frame.addView(view)
        remoteView = view
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        current = this
        remoteView?.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onDestroyView() {
        remoteView?.onDestroy()
        remoteView = null
        if (current === this) current = null
        mWaitJsCall = false
        super.onDestroyView()
    }
}
