package com.velmebex.enterpriseuser.main

import com.google.android.apps.authenticator.a_2
import com.velmebex.express.main.IDBarcodeFragment
import dagger.hilt.android.AndroidEntryPoint
import mapservice.MapServiceAvailability
import otp.GmsOtpGenerator
import otp.HmsOtpGenerator

/** The enterprise form of the ID barcode page; named by the app's DI component, which injects it as an IDBarcodeFragment. */
@AndroidEntryPoint(IDBarcodeFragment::class)
class BIDBarcodeFragment : Hilt_BIDBarcodeFragment() {

    /** The KA user's ID code, made as the consumer's: type 2 (an enterprise user), its id's digits and its otp_token's key. */
    override fun generateIDNumber(): String? {
        val profile = userCacheService.kaUser()?.profile ?: return null
        val otpToken = profile.otp_token ?: return null
        val currentSignatureKey =
            if (MapServiceAvailability.isGmsAvailable() || !MapServiceAvailability.isHmsAvailable()) {
                GmsOtpGenerator.generateIDNumber(otpToken, _mActivity.applicationContext)
            } else {
                HmsOtpGenerator.generateIDNumber(otpToken, _mActivity.applicationContext)
            }
        return a_2.generateIDNumber(2, profile.id?.filter { it.isDigit() }?.toLongOrNull(), currentSignatureKey) + currentSignatureKey
    }
}
