/*
 * Holds one LiveData per request of the register screen. Each public method launches a coroutine
 * in viewModelScope, awaits the matching repository call and sets the SingleResult on its LiveData
 * on the main thread. Calls are not serialized, so two quick taps start two requests and the
 * result that finishes last is the one kept.
 */
package com.velmebex.express.register.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.verifycode.api.ImageCodeData
import com.velmebex.express.verifycode.api.SmsCodeData
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import register.RegisterRepository
import verifycode.VerifyCodeRepository
import javax.inject.Inject

/**
 * The register screen's requests: the image and SMS codes, then the registration.
 */
@HiltViewModel
class RegisterViewModel @Inject constructor(
    private val registerRepository: RegisterRepository,
    private val verifyCodeRepository: VerifyCodeRepository
) : ViewModel() {

    /**
     * Written only inside this class; the screen observes the read-only view.
     */
    private val _registerResult = MutableLiveData<SingleResult<UserData>>()
    val registerResult: LiveData<SingleResult<UserData>> = _registerResult

    private val _imageCode = MutableLiveData<SingleResult<ImageCodeData>>()
    val imageCode: LiveData<SingleResult<ImageCodeData>> = _imageCode

    private val _smsCode = MutableLiveData<SingleResult<SmsCodeData>>()
    val smsCode: LiveData<SingleResult<SmsCodeData>> = _smsCode

    /**
     * refereeStaffId is taken as a String and passed on unchanged, and the register screen always
     * sends null for it.
     */
    fun register(smscode: String, mobile: String, refereeMobile: String?, refereeStaffId: String?, password: String?) {
        viewModelScope.launch {
            _registerResult.value = registerRepository.register(smscode, mobile, refereeMobile, refereeStaffId, password)
        }
    }

    fun getImageCode(mobile: String) {
        viewModelScope.launch { _imageCode.value = verifyCodeRepository.getImageCode(mobile) }
    }

    /**
     * imageCodeType must come from the latest imageCode result, and the screen checks that one
     * exists before calling.
     */
    fun getSmsCode(imageCode: String, imageCodeType: String, mobile: String) {
        viewModelScope.launch { _smsCode.value = verifyCodeRepository.getSmsCode(imageCode, imageCodeType, mobile) }
    }
}
