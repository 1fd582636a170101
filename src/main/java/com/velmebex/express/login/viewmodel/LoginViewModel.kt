/*
 * Runs the login screens' network calls through the two repositories and hands each answer to the
 * screen through LiveData. Every public method starts one coroutine in viewModelScope. When the
 * repository answers, the coroutine sets the SingleResult as the value of the matching field;
 * nothing is returned to the caller. Calls are not serialised: two calls of the same method run
 * side by side, and the field ends on whichever answer came last.
 */
package com.velmebex.express.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.login.repositoy.LoginRepository
import com.velmebex.express.main.data.AgreementBody
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.user.api.ka.KAUserData
import com.velmebex.express.verifycode.api.ImageCodeData
import com.velmebex.express.verifycode.api.SmsCodeData
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import verifycode.VerifyCodeRepository
import javax.inject.Inject

/**
 * The login screens' requests; each result is posted to its LiveData. Saving the signed-in user
 * is left to the screen (it may first ask for the agreements).
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val loginRepository: LoginRepository,
    private val verifyCodeRepository: VerifyCodeRepository
) : ViewModel() {

    private val _kaLoginResult = MutableLiveData<SingleResult<KAUserData>>()
    val kaLoginResult: LiveData<SingleResult<KAUserData>> = _kaLoginResult

    /**
     * Shared by login and smsLogin, so a password login and an SMS login overwrite each other's
     * result, and an observer cannot tell from this field which of the two produced it.
     */
    private val _loginResult = MutableLiveData<SingleResult<UserData>>()
    /** The consumer login, by password or by SMS code. */
    val loginResult: LiveData<SingleResult<UserData>> = _loginResult

    private val _agreeAgreement = MutableLiveData<SingleResult<List<String>>>()
    val agreeAgreement: LiveData<SingleResult<List<String>>> = _agreeAgreement

    private val _imageCode = MutableLiveData<SingleResult<ImageCodeData>>()
    val imageCode: LiveData<SingleResult<ImageCodeData>> = _imageCode

    private val _smsCode = MutableLiveData<SingleResult<SmsCodeData>>()
    val smsCode: LiveData<SingleResult<SmsCodeData>> = _smsCode

    private val _setPasswordResult = MutableLiveData<SingleResult<Any>>()
    val setPasswordResult: LiveData<SingleResult<Any>> = _setPasswordResult

    fun kaLogin(account: String, password: String) {
        // Setting value rather than postValue relies on viewModelScope running on the main thread.
        // If the view model is cleared before the answer arrives, the coroutine is cancelled and
        // nothing is set.
        viewModelScope.launch { _kaLoginResult.value = loginRepository.kaLogin(account, password) }
    }

    fun login(mobile: String, password: String) {
        viewModelScope.launch { _loginResult.value = loginRepository.login(mobile, password) }
    }

    fun smsLogin(mobile: String, smsCode: String) {
        viewModelScope.launch { _loginResult.value = loginRepository.smsLogin(mobile, smsCode) }
    }

    fun agreeAgreement(body: AgreementBody) {
        viewModelScope.launch { _agreeAgreement.value = loginRepository.agreeAgreement(body) }
    }

    fun getImageCode(mobile: String) {
        viewModelScope.launch { _imageCode.value = verifyCodeRepository.getImageCode(mobile) }
    }

    fun getSmsCode(imageCode: String, imageCodeType: String, mobile: String) {
        viewModelScope.launch { _smsCode.value = verifyCodeRepository.getSmsCode(imageCode, imageCodeType, mobile) }
    }

    fun setPassword(password: String) {
        viewModelScope.launch { _setPasswordResult.value = loginRepository.setPassword(password) }
    }
}
