/*
 * Offers up to three optional insurance add-ons in a centered, non-cancelable dialog fragment and
 * reports the user's choice to its owner through mPurchaseCallback. The caller must call
 * setKeyData before the fragment creates its view, because onViewCreated reads the show flags only
 * once to set visibility. Each add-on row opens its agreement page on one action and mirrors its
 * checked state on another. On purchase, the dialog passes back the checked values, or null for a
 * hidden row.
 */
package com.velmebex.express.placeorder.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.core.BaseURL
import com.velmebex.express.my.R
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.clickWithTrigger
import kotlinx.android.synthetic.main.dialog_new_promition.*

class PromotionDialog : DialogFragment() {

    private var showServiceInsured = false
    private var showFreightInsurance = false
    private var showOpdInsurance = false
    // Receives true or false for each visible service and freight row and null for each hidden
    // one; the third argument is always passed as null.
    var mPurchaseCallback: ((inService: Boolean?, inFreight: Boolean?, inOpd: Boolean?) -> Unit)? = null

    private var promotionData: ServicePromotionData? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Recreated by the system (after a rotation) it has lost what its caller set: it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        val view = inflater.inflate(R.layout.dialog_new_promition, null)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is shown, so sizing and gravity are applied here
        // rather than in onCreateView.
        dialog?.takeIf { it.window != null }?.also {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.window?.setLayout(width, height)
            it.window?.setBackgroundDrawableResource(android.R.color.transparent)
            it.window?.attributes?.gravity = Gravity.CENTER
            // Assigning the attributes back is what makes the changed gravity take effect on the
            // window.
            it.window?.attributes = it.window?.attributes
            // Back press and outside taps are both blocked, so only the cancel and purchase
            // buttons can close the dialog.
            isCancelable = false
            it.setCanceledOnTouchOutside(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog_promotion_cancel.clickWithTrigger {
            dismiss()
        }
        dialog_promotion_purchase.clickWithTrigger {
            val inService = if (showServiceInsured) d_serviceInsured.isChecked() else null
            val inFreight = if (showFreightInsurance) d_freightInsurance.isChecked() else null
            mPurchaseCallback?.invoke(inService, inFreight, null)
            // The dialog stays open unless a shown service or freight row is checked. Purchasing
            // with nothing checked leaves the dialog up after the callback has run.
            if (inService == true || inFreight == true || null == true) {
                dismiss()
            }
        }

        d_serviceInsured.setClickAndCheck({
            WebActivityLauncher.startWebActivity(d_serviceInsured.context, BaseURL.insuranceAgreementUrl())
        }, {
            if (it) {
                d_serviceInsured.setCheck(true)
            } else {
                d_serviceInsured.setCheck(false)
            }

        }) {

        }

        d_freightInsurance.setClickAndCheck({
            WebActivityLauncher.startWebActivity(d_freightInsurance.context, BaseURL.freightAgreementUrl())
        }, {
            if (it) {
                d_freightInsurance.setCheck(true)
            } else {
                d_freightInsurance.setCheck(false)
            }

        }) {

        }

        d_opdInsurance.setClickAndCheck({
            WebActivityLauncher.startWebActivity(d_opdInsurance.context, BaseURL.optInsureUrl())
        }, {
            if (it) {
                d_opdInsurance.setCheck(true)
            } else {
                d_opdInsurance.setCheck(false)
            }

        }) {

        }

        // Rows keep the layout's own visibility unless flagged; only the flagged ones are made
        // visible here, together with their service_view companions.
        if (showServiceInsured) {
            d_serviceInsured.setVisibility(View.VISIBLE)
            service_view_1.setVisibility(View.VISIBLE)
        }

        if (showFreightInsurance) {
            d_freightInsurance.setVisibility(View.VISIBLE)
            service_view_2.setVisibility(View.VISIBLE)

        }

        if (showOpdInsurance) {
            d_opdInsurance.setVisibility(View.VISIBLE)
        }
    }

    fun setKeyData(
        data: ServicePromotionData,
        insured: Boolean,
        freight: Boolean,
        opd: Boolean
    ) {
        promotionData = data
        showServiceInsured = insured
        showFreightInsurance = freight
        showOpdInsurance = opd
    }
}
