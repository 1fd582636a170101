package com.velmebex.express.order

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import com.velmebex.configuration.AppConfiguration
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.insurance.InsuranceService
import com.velmebex.express.insurance.data.BeneficiaryBody
import com.velmebex.express.my.R
import kotlinx.coroutines.CoroutineScope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

/** The text of the fragment's view with this id, trimmed. */
private fun AddInsuranceFragment.fieldText(id: Int): String =
    view?.findViewById<TextView>(id)?.text?.toString()?.trim() ?: ""

/** Confirming the single-name form submits the beneficiary's name. */
fun confirmMyAction(fragment: AddInsuranceFragment): (DialogInterface) -> Unit = {
    fragment.addInsurance(BeneficiaryBody(BeneficiaryBody.TYPE_PERSON, fragment.fieldText(R.id.et_my_name)))
}

/**
 * Confirming the person form submits the name, the id number and the relationship picked (looked up
 * by its text in the same configuration list the picker shows).
 */
fun confirmVaiAction(fragment: AddInsuranceFragment): (DialogInterface) -> Unit = {
    val identity = fragment.fieldText(R.id.et_vai_identity)
    val category = AppConfiguration.instance().getConfigItemListFromJson("beneficiary_appellation_category")
        ?.firstOrNull { it.text == identity }
    fragment.addInsurance(
        BeneficiaryBody(
            BeneficiaryBody.TYPE_PERSON, fragment.fieldText(R.id.et_vai_name), category?.id,
            fragment.fieldText(R.id.et_vai_number)
        )
    )
}

/** Confirming the company form submits the company's name and registration number. */
fun confirmVatAction(fragment: AddInsuranceFragment): (DialogInterface) -> Unit = {
    fragment.addInsurance(
        BeneficiaryBody(
            BeneficiaryBody.TYPE_COMPANY, fragment.fieldText(R.id.et_vat_name), null,
            fragment.fieldText(R.id.et_vat_number)
        )
    )
}

/** Cancelling a confirm dialog only closes it; the form keeps what was typed. */
val cancelMyAction: (DialogInterface) -> Unit = { it.dismiss() }
val cancelVaiAction: (DialogInterface) -> Unit = { it.dismiss() }
val cancelVatAction: (DialogInterface) -> Unit = { it.dismiss() }

/**
 * Sends the beneficiary. Once the server keeps it, the cached user's profile is marked as having one
 * (beneficiary_enabled false, which lets the insurance switch turn on) and the screen closes with
 * RESULT_OK; a refusal shows the server's message and leaves the form open.
 */
fun addInsuranceBlock(body: BeneficiaryBody, fragment: AddInsuranceFragment): suspend CoroutineScope.() -> Unit = {
    val response = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(InsuranceService::class.java)
        .addBeneficiary(body)
        .awaitFlashResponse()
    if (response != null) {
        if (response.code == 1) {
            val cache = fragment.userCacheService
            val user = cache.commonUser()
            if (user != null) {
                user.profile?.beneficiary_enabled = false
                cache.saveUser(user)
            } else {
                cache.kaUser()?.let {
                    it.profile?.beneficiary_enabled = false
                    cache.saveKaUser(it)
                }
            }
            fragment.activity?.setResult(Activity.RESULT_OK)
            fragment.activity?.finish()
        } else {
            ToastUtils.userToast(fragment, response.message)
        }
    }
}
