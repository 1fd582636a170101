/*
 * Shows a screen where the user confirms a login with a token taken from the fragment arguments.
 * The view lookups are getters that search the view on each access, so they only work while the
 * view exists. onViewPrepared wires the title bar back arrow and the cancel text to close the host
 * activity, and the auth button to loginWithToken. That method posts the token through AuthService
 * and shows a progress dialog while the call runs. It closes the activity only when the reply code
 * is 1.
 */
package com.velmebex.common

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import auth.AuthService
import com.velmebex.common.auth.data.AuthReqBody
import com.velmebex.core.app.AppUrls
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import com.velmebex.utils.safeDismiss
import com.velmebex.widget.titlebar.TitleBar
import org.jetbrains.anko.indeterminateProgressDialog
import com.velmebex.express.my.R as Res
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

class AuthByBarcodeFragment : BaseFragment() {

    /**
     * Looked up again on every access through requireView, which throws before the view is created
     * or after it is destroyed.
     */
    private val titleBar
            get() = requireView().findViewById<TitleBar>(Res.id.titleBar)

    private val cancelLogin
            get() = requireView().findViewById<TextView>(Res.id.cancelLogin)

    private val authUser
            get() = requireView().findViewById<Button>(Res.id.authUser)


    override fun getLayoutRes(): Int {
        return R.layout.auth_user_login_layout
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // The back control keeps its click handling but loses its drawables and their padding.
        titleBar.back.let {
            it.setCompoundDrawables(null, null, null, null)
            it.compoundDrawablePadding = 0
        }
        titleBar.back.setOnClickListener(::onBackClicked)
        cancelLogin.setOnClickListener(::onCancelClicked)
        authUser.setOnClickListener(::onAuthButtonClicked)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun onBackClicked(v: View) {
        _mActivity.finish()
    }

    private fun onCancelClicked(v: View) {
        _mActivity.finish()
    }

    private fun onAuthButtonClicked(v: View) {
        // With no arguments the user sees an invalid-info toast; with arguments but no "token"
        // string, nothing happens.
        if (arguments == null) {
            ToastUtils.userToast(this, resources.getString(R.string.invalid_user_info))
            return
        }

        arguments?.getString("token")?.let { loginWithToken(it) }
    }

    private fun loginWithToken(token: String) {
        // The dialog is shown before the coroutine starts and is dismissed once the awaited
        // response returns, whatever its code.
        val loadingDialog = requireActivity().indeterminateProgressDialog("", null, null)
        // launchWhenCreated suspends the block while the lifecycle is below CREATED.
        lifecycleScope.launchWhenCreated {
            val response = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(AuthService::class.java)
                .authUserToken(
                    AuthReqBody(token)
                )
                .awaitFlashResponse()

            loadingDialog.safeDismiss()

            // Only a code of 1 counts as success; a null response or any other code leaves the
            // screen open with no message.
            if (response?.code == 1) {
                ToastUtils.userToast(this@AuthByBarcodeFragment, _mActivity.getString(R.string.qrcode_auth_success))
                _mActivity.finish()
            }
        }
    }
}
