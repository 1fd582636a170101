/*
 * Drives the account-and-password login screen: the login button checks both fields, shows a
 * non-cancelable progress dialog and calls LoginViewModel.kaLogin, whose result comes back through
 * the kaLoginResult observer. A success goes to loginSuccess and then gotoMain, which caches the
 * user, may log in to the credit-pay side, opens the main screen and finishes the activity with
 * RESULT_OK. The shared dialog field is set on each login tap and dismissed by both observers.
 * visibilitySwitch.flag decides which agreement links are drawn and whether the credit-pay login
 * runs.
 */
package com.velmebex.express.login

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.fragment.app.viewModels
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.creditpay.api.FcpCacheApi
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.creditpay.api.OpenLoginBody
import com.velmebex.express.core.BaseURL
import com.velmebex.express.login.viewmodel.LoginViewModel
import com.velmebex.express.main.api.IMainApi
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.main.data.AgreementBody
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.ka.KAUserData
import com.velmebex.express.utils.KeyboardUtils
import com.velmebex.express.utils.SpannableUtils
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.web.WebViewFragment
import com.velmebex.notification.TokenRegister
import dagger.hilt.android.AndroidEntryPoint
import toast.ToastUtils
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_blogin.*
import com.velmebex.express.my.R
import result.onFail
import result.onSuccess
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

@AndroidEntryPoint(BaseFragment::class)
class BLoginFragment: Hilt_BLoginFragment() {

    @Inject
    lateinit var mainApi: IMainApi

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var fcpForeignApi: FcpForeignApi

    @Inject
    lateinit var fcpCacheApi: FcpCacheApi

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    override fun getLayoutRes(): Int = R.layout.fragment_blogin

    private val loginViewModel by viewModels<LoginViewModel>()

    /**
     * Progress dialog built on each login tap; both observers dismiss it, and the agreement path
     * shows it again while that request runs.
     */
    private var dialog: Dialog? = null

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        loginViewModel.kaLoginResult.observe(this, ResultObserver {
            dialog?.dismiss()
            // Only failure state 2001 gets a dialog, titled new_version_found; closing it clears
            // the password so the user must type it again.
            it.onSuccess(this::loginSuccess).onFail { state, message ->
                if (state.toInt() == 2001) {
                    requireActivity().alert(message ?: "", resources.getString(R.string.new_version_found)) {
                        positiveButton(resources.getString(R.string.i_know)) {
                            it.dismiss()
                            passwordInput.setText("")
                        }
                    }.show()
                }
            }
        })

        loginViewModel.agreeAgreement.observe(this, ResultObserver {
            dialog?.dismiss()
            // The non-null assertion relies on loginSuccess having called saveKaUser before it
            // sent the agreement request.
            it.onSuccess { gotoMain(userCacheService.getKaUser()!!) }
        })

        // An empty account is checked before an empty password, so only the first missing field is
        // reported, and the request is never sent.
        loginBtn.setOnClickListener {
            if (accountInput.text.isNullOrEmpty()){
                ToastUtils.userToast(this, R.string.inputBCustomerAccount)
                KeyboardUtils.hideKeyboard(accountInput)
                return@setOnClickListener
            }
            if (passwordInput.text.isNullOrEmpty()){
                ToastUtils.userToast(this, R.string.inputAccountPassword)
                KeyboardUtils.hideKeyboard(accountInput)
                return@setOnClickListener
            }

            dialog = requireActivity().indeterminateProgressDialog(resources.getString(R.string.loginLoading), null) {
                setCancelable(false)
            }

            loginViewModel.kaLogin(accountInput.text.toString(), passwordInput.text.toString())
        }

        _forgot_password.clickWithTrigger {
            _mActivity?.let { WebActivityLauncher.startWebActivity(it, BaseURL.forgetPwdUrl()) }
        }
        // Flags 1 to 4 get a text with both service and privacy links; any other value, including
        // 0, gets a text with only the service link.
        if (visibilitySwitch.flag ==1 || visibilitySwitch.flag == 2 || visibilitySwitch.flag == 3 || visibilitySwitch.flag == 4) {
            val mTemp =
                getString(R.string.readProtocol) + getString(R.string.serviceAgreement) + " & " + getString(R.string.user_privacy_agreement)

            SpannableUtils.addRegisterClickSpannable(_service_agreement_txt,
                mTemp,
                getString(R.string.serviceAgreement),
                {
                    _mActivity.start(WebViewFragment().apply {
                        titleVisible = true
                        url = PublicApiConstant.my_geo_service_agreement_url
                    })
                },
                getString(R.string.user_privacy_agreement),
                {
                    _mActivity.start(WebViewFragment().apply {
                        titleVisible = true
                        url = PublicApiConstant.my_geo_agreement_url
                    })
                })
        } else {
            SpannableUtils.addClickSpannable(_service_agreement_txt,
                getString(R.string.loginAgreement) + getString(R.string.serviceAgreement),
                getString(R.string.serviceAgreement),
                {
                    _mActivity.start(WebViewFragment().apply {
                        titleVisible = true
                        url = PublicApiConstant.my_geo_service_agreement_url
                    })
                })
        }
        // The login button is enabled only while the agreement box is ticked.
        _service_agreement.setOnCheckedChangeListener { buttonView, isChecked ->  loginBtn.isEnabled = isChecked}
        iv_pwd_eye.setOnCheckedChangeListener { buttonView, isChecked ->
            passwordInput.apply {
                // Unchecked shows the password as plain text, checked masks it.
                transformationMethod =
                if (!isChecked) HideReturnsTransformationMethod.getInstance()
                else PasswordTransformationMethod.getInstance()
                // Moves the cursor to the end, since swapping the transformation method can reset
                // where it sits.
                setSelection(length())
            }
        }
    }

    fun loginSuccess(data: KAUserData) {
        // Constant comparison: the agreement check is disabled in this build
        if ("my" == "th") {
            var isContainsAgreement = false
            // With no profile or no agreement list, isContainsAgreement stays false, so the
            // privacy prompt is shown.
            data.profile?.agreement_list?.let { list ->
                isContainsAgreement = list.containsAll(agreementList)
            }

            if (!isContainsAgreement) {
                // The user is cached and the agreement request is sent only from this callback;
                // gotoMain is then reached through the agreeAgreement observer, not directly.
                mainApi.showPrivacy(_mActivity) {
                    userCacheService.saveKaUser(data)
                    dialog?.show()
                    loginViewModel.agreeAgreement(AgreementBody(agreementList))
                }
                return
            }
        }

        gotoMain(data)
    }

    fun gotoMain(data: KAUserData) {
        userCacheService.saveKaUser(data)
        if (visibilitySwitch.flag == 1) {
            // Credit-pay login needs both open_user_id and user_pin to be non-empty; if either is
            // null or empty, any cached credit-pay login is cleared instead.
            if (!TextUtils.isEmpty(data.profile?.open_user_id) && !TextUtils.isEmpty(data.profile?.user_pin)){
                fcpForeignApi.fcpLogin(OpenLoginBody(data.profile?.open_user_id!!, data.profile?.user_pin!!))
            } else {
                fcpCacheApi.clearFcpLogin()
            }
        }
        mainApi.startKaMain(_mActivity)
        //将现有的Token同步到云端
        TokenRegister.sendRegistrationToServer()
        // RESULT_OK tells the activity that started this one that login finished.
        _mActivity.setResult(RESULT_OK)
        _mActivity.finish()
    }

    /**
     * Names of the agreements that loginSuccess looks for in the profile and sends back when the
     * user accepts.
     */
    private var agreementList = listOf("CUSTOMER_BASE_INFO", "CUSTOMER_PRIVACY_INFO", "CUSTOMER_SERVICE_INFO")

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Version prompt that cannot be dismissed by tapping outside it. For a compulsory update only
     * the upgrade button is offered; otherwise "later" goes on with loginSuccess using the same
     * data. The non-null assertions on version_info assume the data carries update info.
     */
    fun notifyVersionUpdate(data: KAUserData) {
        (requireActivity().alert(data.version_info!!.release_note, resources.getString(R.string.new_version_found)) {
            positiveButton(resources.getString(R.string.upgrade_now)) {
                WebActivityLauncher.startWebActivity(_mActivity, data.version_info!!.download_url)
            }
            if (!data.version_info!!.compulsory) {
                negativeButton(resources.getString(R.string.upgrade_later)) {
                    loginSuccess(data)
                }
            }
        }.show() as AlertDialog).setCanceledOnTouchOutside(false)
    }

}
