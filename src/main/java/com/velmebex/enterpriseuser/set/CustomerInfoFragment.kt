/*
 * Shows the cached user's profile id and name in two rows, read once when the view is prepared
 * from the first UserCacheService provider; the back button pops this fragment.
 */
package com.velmebex.enterpriseuser.set

import android.os.Bundle
import android.view.View
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import java.util.ServiceLoader
import kotlinx.android.synthetic.main.fragment_customerinfo.*

class CustomerInfoFragment : BaseFragment() {

    private val userCacheService: UserCacheService by lazy {
        ServiceLoader.load(UserCacheService::class.java).first()
    }

    private fun onBackClick(v: View) {
        pop()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_customerinfo

    override fun onViewPrepared(root: View?, savedInstanceState: Bundle?) {

        titleBar.back.setOnClickListener { onBackClick(it) }
        val data = userCacheService.kaUser()
        // If kaUser() or its profile is null, both rows keep whatever text the layout gives them.
        data?.profile?.let { profile ->
            customerAccount.run { tvMiddle.text = profile.id }
            customerName.run { tvMiddle.text = profile.name }
        }
    }
}
