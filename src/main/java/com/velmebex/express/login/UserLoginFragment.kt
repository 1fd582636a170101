/*
 * Two observed results drive the page. imageCode stores imageCodeType and shows the decoded
 * picture; loginResult closes the progress dialog and then either calls loginSuccess or clears the
 * password. The SMS path needs three steps in order: request an image code, type it, then request
 * the SMS code with that code's type. smsMode and imageCodeType together decide which inputs
 * showMode shows, and loginBtn chooses the password or SMS login from smsMode.
 */
package com.velmebex.express.login

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.creditpay.api.FcpCacheApi
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.creditpay.api.OpenLoginBody
import com.velmebex.express.core.BaseURL
import com.velmebex.express.flp.api.FlpForeignApi
import com.velmebex.express.flp.api.WalletCacheApi
import com.velmebex.express.login.viewmodel.LoginViewModel
import com.velmebex.express.main.api.IMainApi
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.register.RegisterFragment
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.utils.KeyboardUtils
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.notification.TokenRegister
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_user_login.*
import org.jetbrains.anko.indeterminateProgressDialog
import result.onFail
import result.onSuccess
import toast.ToastUtils
import javax.inject.Inject

/**
 * The consumer login: mobile and password, or mobile and an SMS code (asked for with the image
 * code the server draws). On success the user is kept and the main screen opens on its home tab.
 */
@AndroidEntryPoint(BaseFragment::class)
class UserLoginFragment : Hilt_UserLoginFragment() {

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var mainApi: IMainApi

    @Inject
    lateinit var flpForeignApi: FlpForeignApi

    @Inject
    lateinit var walletCacheApi: WalletCacheApi

    @Inject
    lateinit var fcpForeignApi: FcpForeignApi

    @Inject
    lateinit var fcpCacheApi: FcpCacheApi

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    private val loginViewModel by viewModels<LoginViewModel>()

    /**
     * The progress dialog of the login in flight. The loginResult observer dismisses it whether
     * the login succeeded or failed.
     */
    private var dialog: Dialog? = null

    /** True while the SMS-code login is shown, false for the password login. */
    private var smsMode = false

    /** The type of the image code shown, sent back with the typed image code. */
    private var imageCodeType: String? = null

    override fun getLayoutRes(): Int = R.layout.fragment_user_login

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        showMode()

        loginViewModel.loginResult.observe(this, ResultObserver {
            dialog?.dismiss()
            // Any failure clears the password input, even in SMS mode, where that input is hidden.
            it.onSuccess(this::loginSuccess).onFail { _, _ -> passwordInput.setText("") }
        })
        loginViewModel.imageCode.observe(this, ResultObserver {
            it.onSuccess { data ->
                imageCodeType = data.image_code_type
                // A null image decodes to an empty byte array; decodeByteArray then returns null,
                // and the view shows no picture.
                val bytes = Base64.decode(data.image ?: "", Base64.DEFAULT)
                imageCodeView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                imageCodeGroup.isVisible = true
                // Each new picture clears the code typed for the previous one.
                imageCodeInput.setText("")
            }
        })
        loginViewModel.smsCode.observe(this, ResultObserver {
            it.onSuccess { _ -> ToastUtils.userToast(this, R.string.sms_code_sent) }
        })

        loginTypeSwitch.setOnClickListener {
            smsMode = !smsMode
            showMode()
        }
        // A first tap asks for the image code; once it is typed, the SMS code is sent.
        getSmsCodeBtn.setOnClickListener {
            val mobile = mobileInput.text.toString()
            when {
                mobile.isEmpty() -> ToastUtils.userToast(this, R.string.input_mobile)
                imageCodeType == null -> loginViewModel.getImageCode(mobile)
                imageCodeInput.text.isNullOrEmpty() -> ToastUtils.userToast(this, R.string.input_image_code)
                else -> loginViewModel.getSmsCode(imageCodeInput.text.toString(), imageCodeType!!, mobile)
            }
        }
        imageCodeView.setOnClickListener {
            // Tapping the picture fetches a fresh one for the mobile now typed. Nothing happens
            // while the mobile is empty.
            if (mobileInput.text.isNotEmpty()) loginViewModel.getImageCode(mobileInput.text.toString())
        }

        loginBtn.setOnClickListener {
            val mobile = mobileInput.text.toString()
            // The secret is the SMS code or the password, depending on the mode; the other input
            // is ignored.
            val secret = if (smsMode) smsCodeInput.text.toString() else passwordInput.text.toString()
            when {
                mobile.isEmpty() -> ToastUtils.userToast(this, R.string.input_mobile)
                secret.isEmpty() -> ToastUtils.userToast(this, if (smsMode) R.string.input_sms_code else R.string.inputAccountPassword)
                else -> {
                    KeyboardUtils.hideKeyboard(mobileInput)
                    // The dialog is not cancelable, so the screen stays blocked until loginResult
                    // arrives.
                    dialog = requireActivity().indeterminateProgressDialog(resources.getString(R.string.loginLoading), null) {
                        setCancelable(false)
                    }
                    if (smsMode) loginViewModel.smsLogin(mobile, secret) else loginViewModel.login(mobile, secret)
                }
            }
        }
        // Login is possible only while the agreement box is checked.
        agreementCheck.setOnCheckedChangeListener { _, isChecked -> loginBtn.isEnabled = isChecked }
        agreementText.setOnClickListener {
            WebActivityLauncher.startWebActivity(_mActivity, PublicApiConstant.my_geo_service_agreement_url)
        }
        forgotPassword.setOnClickListener { WebActivityLauncher.startWebActivity(_mActivity, BaseURL.forgetPwdUrl()) }
        registerText.setOnClickListener { start(RegisterFragment()) }
    }

    private fun showMode() {
        passwordInput.isVisible = !smsMode
        forgotPassword.isVisible = !smsMode
        smsCodeGroup.isVisible = smsMode
        // The image-code row appears only in SMS mode, and only after an image code has been
        // received.
        imageCodeGroup.isVisible = smsMode && imageCodeType != null
        // The label names the other mode, the one a tap would switch to.
        loginTypeSwitch.setText(if (smsMode) R.string.login_by_password else R.string.login_by_sms_code)
    }

    /**
     * Keeps the user, hands the credit-pay login over as the KA login does (flag 1), drops the
     * wallet login of whoever was signed in before, then opens the main screen on its home tab.
     */
    fun loginSuccess(data: UserData) {
        // The user is saved before the main screen starts and before the token is registered.
        userCacheService.saveUser(data)
        walletCacheApi.clearWalletLogin()
        // The credit-pay step runs only when the flag is 1; any other flag leaves the credit-pay
        // state untouched.
        if (visibilitySwitch.flag == 1) {
            // open_user_id and pin must both be non-empty to log in to credit pay. If either is
            // missing, any stored credit-pay login is cleared instead.
            if (!TextUtils.isEmpty(data.profile?.open_user_id) && !TextUtils.isEmpty(data.profile?.pin)) {
                fcpForeignApi.fcpLogin(OpenLoginBody(data.profile?.open_user_id!!, data.profile?.pin!!))
            } else {
                fcpCacheApi.clearFcpLogin()
            }
        }
        // "0" is the home tab and is passed as a String, not an Int.
        mainApi.start(_mActivity, bundleOf("index" to "0"))
        TokenRegister.sendRegistrationToServer()
        // RESULT_OK tells the activity that opened the login that it succeeded; this is set after
        // the main screen has been started.
        _mActivity.setResult(RESULT_OK)
        _mActivity.finish()
    }
}
