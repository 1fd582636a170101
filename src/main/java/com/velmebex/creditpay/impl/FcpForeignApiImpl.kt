package com.velmebex.creditpay.impl

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import android.os.Bundle
import com.velmebex.core.app.ExpressApplication
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.creditpay.api.OpenLoginBody
import com.velmebex.express.my.R
import toast.ToastUtils
import javax.inject.Inject

/**
 * Stand-in for the credit-pay (FCP) service, a payment service this machine can't have. A login keeps the
 * user's open id in the preferences file of [FcpCacheApiImpl]; its pages say that credit pay is unavailable.
 */
class FcpForeignApiImpl @Inject constructor() : FcpForeignApi {

    override fun fcpLogin(body: OpenLoginBody) {
        ExpressApplication.instance().getSharedPreferences(FcpCacheApiImpl.FILE_NAME, Context.MODE_PRIVATE).edit()
            .putString("open_user_id", body.open_user_id).apply()
    }

    override fun start(context: Context) = unavailable(context)

    override fun toSelectInstalment(context: Context, param: Bundle) = unavailable(context)

    override fun toFcpScanResult(context: Context, code: Int) = unavailable(context)

    override fun creditLatestPay(context: Context) {}

    override fun toCallPhoneDialog(context: Context, phone: String) {
        AlertDialog.Builder(context)
            .setMessage(phone)
            .setPositiveButton(R.string.confirm) { _, _ ->
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun unavailable(context: Context) = ToastUtils.userToast(context, R.string.credit_pay_unavailable)
}
