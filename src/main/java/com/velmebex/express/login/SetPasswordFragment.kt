/*
 * onViewPrepared shows the cached user's mobile, observes setPasswordResult and wires the button.
 * The button checks the two inputs locally and only then calls LoginViewModel.setPassword; on
 * success the page shows a toast and closes the hosting activity. Only success is handled here.
 */
package com.velmebex.express.login

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.login.viewmodel.LoginViewModel
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.user.api.UserCacheService
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_set_password.*
import result.onSuccess
import toast.ToastUtils
import javax.inject.Inject

/**
 * Sets the signed-in user's password (opened from the settings): the new password twice, then
 * the server keeps it for the password login.
 */
@AndroidEntryPoint(BaseFragment::class)
class SetPasswordFragment : Hilt_SetPasswordFragment() {

    @Inject
    lateinit var userCacheService: UserCacheService

    private val loginViewModel by viewModels<LoginViewModel>()

    override fun getLayoutRes(): Int = R.layout.fragment_set_password

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // The text is empty when no user is cached or the user has no profile or mobile.
        mobileText.text = userCacheService.commonUser()?.profile?.mobile

        loginViewModel.setPasswordResult.observe(this, ResultObserver {
            it.onSuccess { _: Any? ->
                ToastUtils.userToast(context, R.string.password_set_success)
                _mActivity.finish()
            }
        })

        setPasswordBtn.setOnClickListener {
            val password = newPasswordInput.text.toString()
            // The checks run in order, so an empty password is reported before a mismatch: an
            // empty first input with "abc" in the second gives input_new_password.
            when {
                password.isEmpty() -> ToastUtils.userToast(context, R.string.input_new_password)
                password != confirmPasswordInput.text.toString() -> ToastUtils.userToast(context, R.string.password_not_match)
                else -> loginViewModel.setPassword(password)
            }
        }
    }
}
