/*
 * Keeps the screen at full brightness and shows the user's ID number as spaced text and as a
 * CODE128 barcode, rebuilding both every minute. A Timer started in onViewPrepared posts each
 * refresh to the UI thread. refreshIDCode gets the value from generateIDNumber, which joins a
 * check code to a key from an OTP generator chosen by which service is available. The timer is
 * cancelled in onDestroy, and refreshPay is an overridable hook run once during setup.
 */
package com.velmebex.express.main

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.google.android.apps.authenticator.a_2
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScanBase
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.id_number_barcode_layout.*
import otp.GmsOtpGenerator
import otp.HmsOtpGenerator
import mapservice.MapServiceAvailability
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
open class IDBarcodeFragment : Hilt_IDBarcodeFragment() {

    /**
     * Shared by onViewPrepared and onDestroy; once cancelled, a Timer cannot be scheduled again.
     */
    private val timer = Timer()

    @Inject
    lateinit var fcpForeignApi: FcpForeignApi

    @Inject
    lateinit var userCacheService: UserCacheService

    override fun getLayoutRes(): Int {
        return R.layout.id_number_barcode_layout
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        var lp = _mActivity.window.attributes
        // 1.0f is full brightness, and it applies only to this activity's window.
        lp.screenBrightness = 1.0f
        _mActivity.window.attributes = lp
        titleBar.back.setOnClickListener {
            _mActivity.finish()
        }

        // refresh the ID code once a minute
        timer.schedule(object : TimerTask() {
            override fun run() {
                // run executes on the timer's thread, so posting to a view moves the refresh onto
                // the UI thread; the ?. skips it when titleBar is null.
                titleBar?.post {
                    refreshIDCode()
                }
            }
        }, 0, 60000)

        refreshPay()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    private fun requestLatestCreditPay() {
        if (_mActivity == null) return
        fcpForeignApi.creditLatestPay(_mActivity)
    }

    private fun refreshIDCode() {
        val idNumber = generateIDNumber()
        // a double space follows every 4th of the first 12 characters
        barcodeNumber?.text = idNumber?.let {
            val builder = StringBuilder()
            it.forEachIndexed { index, c ->
                builder.append(if (index in 0 until 12 && (index + 1) % 4 == 0) "$c  " else c.toString())
            }
            builder
        }

        if (idNumber == null) return
        // Runs once the lifecycle is at least CREATED; the bitmap is 800 by 240 pixels with no
        // margin.
        lifecycleScope.launchWhenCreated {
            // the number as a CODE128 barcode, for the counter's scanner
            barcodeImage.setImageBitmap(ScanUtil.buildBitmap(idNumber, HmsScanBase.CODE128_SCAN_TYPE, 800, 240,
                HmsBuildBitmapOption.Creator().setBitmapMargin(0).create()))
        }
    }

    /**
     * Returns null when there is no cached user, profile or otp_token. The key comes from
     * GmsOtpGenerator unless GMS is missing and HMS is present. The result is the check code
     * followed by the key.
     */
    protected open fun generateIDNumber(): String? {
        val userInfo = userCacheService.commonUser()
        return if (null == userInfo || null == userInfo.profile) null else {
            val otpToken = userInfo.profile!!.otp_token
            if (null == otpToken) null else {
                //获取签名秘钥
                val currentSignatureKey =
                    if (MapServiceAvailability.isGmsAvailable() || !MapServiceAvailability.isHmsAvailable()) {
                        GmsOtpGenerator.generateIDNumber(otpToken, _mActivity.applicationContext)
                    } else {
                        HmsOtpGenerator.generateIDNumber(otpToken, _mActivity.applicationContext)
                    }

                //获取校验码
                val checkCode = a_2.generateIDNumber(
                    1,
                    userInfo.profile!!.id,
                    currentSignatureKey
                )
                checkCode + currentSignatureKey
            }
        }
    }

    /**
     * Does nothing by default; it is called right after the timer is scheduled.
     */
    open fun refreshPay(){

    }
}
