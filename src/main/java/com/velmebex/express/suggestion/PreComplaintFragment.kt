/*
 * Offers four complaint categories as tappable rows and sends each to a screen hosted by
 * SuggestionShellActivity. The pickup and dispatch rows first show a warning dialog whose negative
 * button opens ComplaintFragment. The parcel row's dialog opens FeedBackListFragment instead, and
 * the other row opens ComplaintFragment straight away. Both the title bar back button and the
 * system back action pop this fragment.
 */
package com.velmebex.express.suggestion

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity
import com.velmebex.express.my.R.id as ViewIds
import javax.inject.Inject

@AndroidEntryPoint(com.velmebex.core.fragment.BaseFragment::class)
class PreComplaintFragment : Hilt_PreComplaintFragment() {
    @Inject
    lateinit var userCacheService: UserCacheService

    override fun getLayoutRes(): Int = R.layout.fragment_pre_complaint_layout

    /**
     * Pops this fragment and returns true, so the back press counts as handled here and goes no
     * further.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }
    override fun onViewPrepared(view: View?, bundle: Bundle?) {

        // 监听返回按钮事件
        getView()!!.findViewById<TitleBar>(ViewIds._title_complaint).back.clickWithTrigger {
            pop()
        }
        // 揽件问题投诉
        getView()!!.findViewById<TextView>(ViewIds._problem_pick).clickWithTrigger {
            // The cancel label sits on the positive button and the action on the negative button.
            // All three dialogs use this same arrangement.
            alert(getString(R.string.alert_complaint_1)) {
                positiveButton(R.string.cancel) { it.dismiss() }
                    negativeButton(R.string.come_on_complaint) {
                        startActivity<SuggestionShellActivity>("fragment_class_name" to ComplaintFragment::class.java.canonicalName)
                    }
            }.show()
        }
        // 派件问题投诉
        getView()!!.findViewById<TextView>(ViewIds._problem_dispatch).clickWithTrigger {
            alert(getString(R.string.alert_complaint_2)) {
                positiveButton(R.string.cancel) { it.dismiss() }
                    negativeButton(R.string.come_on_complaint) {
                        startActivity<SuggestionShellActivity>("fragment_class_name" to ComplaintFragment::class.java.canonicalName)
                    }
            }.show()
        }
        // 包裹问题投诉
        getView()!!.findViewById<TextView>(ViewIds._problem_parcel).clickWithTrigger {
            alert(getString(R.string.alert_complaint_3)) {
                positiveButton(R.string.cancel) { it.dismiss() }
                // Parcel problems go to the feedback list rather than the complaint form.
                negativeButton(R.string.to_feedback) {
                    startActivity<SuggestionShellActivity>("fragment_class_name" to FeedBackListFragment::class.java.canonicalName)
                }
            }.show()
        }
        // 其他问题投诉
        getView()!!.findViewById<TextView>(ViewIds._problem_other).clickWithTrigger {
            // This category has no confirmation dialog; the complaint form opens right away.
            startActivity<SuggestionShellActivity>("fragment_class_name" to ComplaintFragment::class.java.canonicalName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
