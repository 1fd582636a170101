/*
 * Each public method starts a coroutine in viewModelScope that asks CouponRepository for one thing
 * and stores the answer in the ResultLiveData of the same name. Kotlin lets a property and a
 * method share a name, so callers observe couponBalance and call couponBalance().
 */
package com.velmebex.express.main

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.common.coupon.CouponBalance
import com.velmebex.common.coupon.CouponRepository
import com.velmebex.common.coupon.MoneyBalance
import com.velmebex.common.coupon.ScreenPage
import com.velmebex.express.network.result.ResultLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The Mine tab's balances and avatar upload, and the home screen's monthly popup page. */
@HiltViewModel
class PersonalViewModel @Inject constructor(private val couponRepository: CouponRepository) : ViewModel() {

    val couponBalance = ResultLiveData<CouponBalance>()

    val moneyBalance = ResultLiveData<MoneyBalance>()

    val getOssKey = ResultLiveData<String?>()

    val imgUpload = ResultLiveData<String>()

    val openScreenPage = ResultLiveData<ScreenPage?>()

    /**
     * Repeated calls run side by side, and the field keeps the answer that arrived last; clearing
     * the view model cancels any pending call.
     */
    fun couponBalance() {
        viewModelScope.launch { couponBalance.value = couponRepository.couponBalance() }
    }

    fun moneyBalance() {
        viewModelScope.launch { moneyBalance.value = couponRepository.moneyBalance() }
    }

    fun getOssKey(key: String, uri: Uri) {
        viewModelScope.launch { getOssKey.value = couponRepository.getOssKey(key, uri) }
    }

    fun imgUpload(objectKey: String) {
        viewModelScope.launch { imgUpload.value = couponRepository.imgUpload(objectKey) }
    }

    fun openScreenPage() {
        viewModelScope.launch { openScreenPage.value = couponRepository.openScreenPage() }
    }
}
