package com.velmebex.express.identify

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.velmebex.configuration.AppConfiguration
import com.velmebex.core.app.AppUrls
import com.velmebex.express.my.R
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.identity.certification.AppIdCertification
import com.velmebex.identity.data.CardTypeItem
import me.yokeyword.fragmentation.SupportActivity as f_2
import org.jetbrains.anko.internals.AnkoInternals

class AppIdCertificationImpl : AppIdCertification {

    /**
     * Returns null when no user is cached or it has no profile; the activity is not used.
     */
    override suspend fun getApproveState(activity: f_2): Int? {
        val profileBean = mUserCacheService.commonUser()?.profile
        return profileBean?.approve_state
    }

    override fun getCardTypeList(): List<CardTypeItem>? {
        return AppConfiguration.instance().getCardTypeList("credentials_category")
    }

    override fun openCod(fragment: Fragment) {
        // The block runs only once the fragment is at least CREATED, and is cancelled with the
        // fragment's lifecycle.
        fragment.lifecycleScope.launchWhenCreated {
            if (canOpenCod()) {
                // Request code 5 marks this page's result when it comes back to the fragment's
                // onActivityResult.
                fragment.startActivityForResult(AnkoInternals.createIntent(fragment.requireActivity(), FlashWebActivity::class.java, arrayOf(
                    FlashWebActivity.PARAMS.WEB_PARAM_URL to "${AppUrls.fetchCallUrl(false, "user_ui")}start-cod",
                    FlashWebActivity.PARAMS.WEB_PARAM_WITHTITLEBACK to false,
                    FlashWebActivity.PARAMS.RIGHT_TEXT_ONCLICK_CUSTOM to true,
                    FlashWebActivity.PARAMS.TITLE_RIGHT_TEXT to fragment.resources.getString(R.string.identify_photo_skip))),
                    5
                )
            } else {
                // Throws ClassCastException if the host activity is not an f_2.
                afterSucceeded(fragment.requireActivity() as f_2)
            }
        }
    }

    override fun onBack(activity: f_2) {
        activity.finish()
    }
}
