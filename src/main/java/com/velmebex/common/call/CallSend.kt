package com.velmebex.common.call

import android.app.ProgressDialog
import androidx.fragment.app.Fragment
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.utils.safeDismiss
import profile.AppProfileUtils
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast

/**
 * Sends a pickup request (the call-courier screen and the service-point list both end here); on
 * success the entered details are kept for the next visit and the screen closes.
 */
suspend fun sendCall(
    body: CallBody,
    dialog: ProgressDialog,
    fragment: Fragment,
    userCacheService: UserCacheService,
    saveInfo: SaveInfo?
) {
    // A failed request is toasted by awaitFlashResponse; a refusal (code other than 1) below.
    val response = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(CallService::class.java)
        .callCourier(body)
        .awaitFlashResponse()
    dialog.safeDismiss()
    if (response?.code != 1) {
        if (response != null && fragment.isAdded) {
            userToast(fragment, response.message)
        }
        return
    }
    // Kept under the same key CallCourierFragment reads: the mobile of a common user, the profile id
    // of a KA user.
    val key = userCacheService.commonUser()?.profile?.mobile ?: userCacheService.kaUser()?.profile?.id
    if (key != null && saveInfo != null) {
        AppProfileUtils.saveAnyObject(key, saveInfo)
    }
    if (fragment.isAdded) {
        userToast(fragment, R.string.callCourierSuccess)
        fragment.requireActivity().finish()
    }
}
