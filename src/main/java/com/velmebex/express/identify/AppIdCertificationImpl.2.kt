package com.velmebex.express.identify

import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.identity.certification.AppIdCertification
import me.yokeyword.fragmentation.SupportActivity

class AppIdCertificationImpl : AppIdCertification {

    private val mUserCacheService: UserCacheService by lazy {
        ARouter.getInstance().navigation(UserCacheService::class.java)
    }

    override fun afterSucceeded(activity: SupportActivity) {
        // Runs once the activity is at least CREATED and is cancelled if it is destroyed.
        activity.lifecycleScope.launchWhenCreated {
            canOpenCod()
            // Mark the cached user as approved once certification has succeeded
            mUserCacheService.commonUser()?.let { user ->
                user.profile?.approve_state = 1
                mUserCacheService.saveUser(user)
            }
            // Finishing last ensures the approved state is saved before the screen closes.
            activity.finish()
        }
    }

    override fun approveResult(result: Boolean) {
        // With no cached user the result is dropped; a null profile still saves the unchanged
        // user.
        mUserCacheService.commonUser()?.let { user ->
            user.profile?.has_num_and_images = result
            mUserCacheService.saveUser(user)
        }
    }

    override fun codResult(result: Boolean) {
        mUserCacheService.commonUser()?.let { user ->
            user.profile?.cod_enabled = result
            mUserCacheService.saveUser(user)
        }
    }
}
