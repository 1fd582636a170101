/*
 * Drives the consumer sign-up form through RegisterViewModel: button taps check the inputs and
 * call the view model, and three LiveData observers react to the image-code, SMS-code and
 * registration results. An image code has to arrive before an SMS code can be asked for, because
 * imageCodeType stays null until the first image result and is then sent with the typed code. A
 * successful registration clears the wallet login, saves the returned user and hands over to the
 * main screen, closing this activity.
 */
package com.velmebex.express.register

import android.app.Activity.RESULT_OK
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.flp.api.FlpForeignApi
import com.velmebex.express.flp.api.WalletCacheApi
import com.velmebex.express.login.PublicApiConstant
import com.velmebex.express.main.api.IMainApi
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.register.viewmodel.RegisterViewModel
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.utils.WebActivityLauncher
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_register.*
import relogin.ReLoginApi
import result.onSuccess
import toast.ToastUtils
import javax.inject.Inject

/**
 * Registers a consumer: mobile, the image code, the SMS code it unlocks, an optional password and
 * referee. The new account is signed in at once and the main screen opens on its home tab.
 */
@AndroidEntryPoint(BaseFragment::class)
class RegisterFragment : Hilt_RegisterFragment() {

    /**
     * Receives the newly registered user so that it becomes the signed-in one.
     */
    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var reLogin: ReLoginApi

    @Inject
    lateinit var flpForeignApi: FlpForeignApi

    /**
     * Its wallet login is cleared before the new user is saved.
     */
    @Inject
    lateinit var walletCacheApi: WalletCacheApi

    /**
     * Opens the main screen once registration succeeds.
     */
    @Inject
    lateinit var mainApi: IMainApi

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /**
     * Scoped to this fragment, so each LiveData keeps its last result across view rebuilds.
     */
    private val registerViewModel by viewModels<RegisterViewModel>()

    /** The type of the image code shown, sent back with the typed image code. */
    private var imageCodeType: String? = null

    override fun getLayoutRes(): Int = R.layout.fragment_register

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Each image-code success stores the type, decodes and shows the Base64 image, reveals the
        // image-code row and clears any earlier typed code, so a refreshed image never keeps a
        // stale answer.
        registerViewModel.imageCode.observe(this, ResultObserver {
            it.onSuccess { data ->
                imageCodeType = data.image_code_type
                // A null image decodes to an empty byte array, for which decodeByteArray returns
                // null and the view shows no bitmap.
                val bytes = Base64.decode(data.image ?: "", Base64.DEFAULT)
                imageCodeView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                imageCodeGroup.isVisible = true
                imageCodeInput.setText("")
            }
        })
        // Only a success toast is shown here.
        registerViewModel.smsCode.observe(this, ResultObserver {
            it.onSuccess { _ -> ToastUtils.userToast(this, R.string.sms_code_sent) }
        })
        // The returned UserData goes straight to registerSuccess.
        registerViewModel.registerResult.observe(this, ResultObserver {
            it.onSuccess(this::registerSuccess)
        })

        // Stays hidden until the first image code arrives.
        imageCodeGroup.isVisible = false
        // A first tap asks for the image code; once it is typed, the SMS code is sent.
        getSmsCodeBtn.setOnClickListener {
            val mobile = mobileInput.text.toString()
            when {
                mobile.isEmpty() -> ToastUtils.userToast(this, R.string.input_mobile)
                // While no image code has been received, every tap fetches one instead of sending
                // an SMS, so the first tap and the second tap do different things.
                imageCodeType == null -> registerViewModel.getImageCode(mobile)
                imageCodeInput.text.isNullOrEmpty() -> ToastUtils.userToast(this, R.string.input_image_code)
                else -> registerViewModel.getSmsCode(imageCodeInput.text.toString(), imageCodeType!!, mobile)
            }
        }
        // A tap refreshes the image for the mobile currently typed, and with an empty mobile it
        // does nothing.
        imageCodeView.setOnClickListener {
            if (mobileInput.text.isNotEmpty()) registerViewModel.getImageCode(mobileInput.text.toString())
        }
        registerBtn.setOnClickListener {
            val mobile = mobileInput.text.toString()
            val smsCode = smsCodeInput.text.toString()
            val password = passwordInput.text.toString()
            // The checks run in order and the first that fails toasts and stops. The confirmation
            // is compared only when a password was typed: "abc" against "abd" toasts, while an
            // empty password passes and is sent as null. An empty referee also becomes null, and
            // the staff id is always null.
            when {
                mobile.isEmpty() -> ToastUtils.userToast(this, R.string.input_mobile)
                smsCode.isEmpty() -> ToastUtils.userToast(this, R.string.input_sms_code)
                password.isNotEmpty() && password != confirmPasswordInput.text.toString() ->
                    ToastUtils.userToast(this, R.string.password_not_match)
                else -> registerViewModel.register(
                    smsCode, mobile, refereeInput.text.toString().ifEmpty { null }, null, password.ifEmpty { null }
                )
            }
        }
        // Registration is possible only while the agreement box is checked.
        agreementCheck.setOnCheckedChangeListener { _, isChecked -> registerBtn.isEnabled = isChecked }
        // Opens the service agreement in a web page.
        agreementText.setOnClickListener {
            WebActivityLauncher.startWebActivity(_mActivity, PublicApiConstant.my_geo_service_agreement_url)
        }
    }

    /** Signs the new account in in place of any earlier user and opens the home tab. */
    private fun registerSuccess(data: UserData) {
        // Cleared first, so that an earlier user's wallet session cannot outlive the switch to the
        // new account.
        walletCacheApi.clearWalletLogin()
        userCacheService.saveUser(data)
        // The tab index is passed as the string "0", not as an Int.
        mainApi.start(_mActivity, bundleOf("index" to "0"))
        // RESULT_OK tells the caller that registration succeeded, just before this activity
        // closes.
        _mActivity.setResult(RESULT_OK)
        _mActivity.finish()
    }
}
