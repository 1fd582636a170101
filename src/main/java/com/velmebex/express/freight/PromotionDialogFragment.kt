/*
 * Shows a bottom-anchored, non-cancelable dialog that offers up to three optional add-ons
 * (insurance, freight, speed) and reports which ones the user ticked. The caller must call
 * setKeyData before the view is created, because onViewCreated reads those fields once to fill the
 * texts and show the rows. The texts come from content items of the "currency" strategy in
 * ServicePromotionData. The purchase button passes one value per add-on to mPurchaseCallback and
 * closes the dialog only if at least one box is ticked.
 */
package com.velmebex.express.freight

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.my.R
import kotlinx.android.synthetic.main.dialog_promition.*

class PromotionDialogFragment : DialogFragment() {
    // Each argument is the checkbox state of a shown row, or null when that row was not offered;
    // this class always passes null for the fourth argument.
    var mPurchaseCallback: ((hasInsurance: Boolean?, hasFreight: Boolean?, hasSpeed: Boolean?, hasGuide: Boolean?) -> Unit)? =
        null

    // These start false, so without a setKeyData call no row is made visible and every reported
    // value is null.
    private var hasInsurance = false
    private var hasFreight = false
    private var hasSpeed = false
    private var promotionData: ServicePromotionData? = null
    private var firstFormatArg: String? = null
    private var secondFormatArg: String? = null
    private var promotionFlag: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Recreated by the system (after a rotation) it has lost what its caller set: it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        return inflater.inflate(R.layout.dialog_promition, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null && dialog.window != null) {
            // Full width and content height with a transparent window background and bottom
            // gravity make the layout's own shape sit at the screen bottom.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val params = dialog.window?.attributes
            params?.gravity = Gravity.BOTTOM
            dialog.window?.attributes = params
            // With back and outside touches disabled, only the cancel and purchase buttons close
            // the dialog.
            this.isCancelable = false
            dialog.setCanceledOnTouchOutside(false)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog_promotion_cancel.setOnClickListener {
            dismiss()
        }
        dialog_promotion_purchase.setOnClickListener {
            // A hidden row yields null rather than false, so the receiver can tell "not offered"
            // apart from "declined".
            val insuranceFlag = if (hasInsurance) {
                dialog_promotion_insurance_check.isChecked
            } else {
                null
            }
            val freightFlag = if (hasFreight) {
                dialog_promotion_freight_check.isChecked
            } else {
                null
            }
            val speedFlag = if (hasSpeed) {
                dialog_promotion_speed_check.isChecked
            } else {
                null
            }
            // The callback fires on every tap, even when nothing is ticked.
            mPurchaseCallback?.invoke(insuranceFlag, freightFlag, speedFlag, null)

            // Example: insurance offered but unchecked and the others hidden reports (false, null,
            // null, null) and leaves the dialog open.
            if (insuranceFlag == true || freightFlag == true || speedFlag == true) {
                dismiss()
            }

        }
        // Only the strategy named "currency" is read, and content names map to text views; an
        // unmatched name is ignored.
        promotionData?.let { data ->
            data.strategy_list?.forEach { strategy ->
                if (strategy.strategy_name == "currency") {
                    strategy.factor_list?.forEach { factor ->
                        factor.content_list?.forEach {
                            when (it.content_name) {
                                "freight_insure" -> {
                                    dialog_promotion_freight.text = it.message ?: ""
                                }
                                "opd_insure" -> {
                                    // The opd and speed messages are format templates filled with
                                    // the two args, with null args as empty strings; a null
                                    // message leaves the layout's text in place, whereas freight
                                    // and declare set an empty text.
                                    it.message?.let { message ->
                                        dialog_promotion_opd.text = String.format(message, firstFormatArg ?: "", secondFormatArg ?: "")
                                    }
                                }
                                "declare_insure" -> {
                                    dialog_promotion_insurance.text = it.message ?: ""
                                }
                                "speed" -> {
                                    it.message?.let { message ->
                                        dialog_promotion_speed.text = String.format(message, firstFormatArg ?: "", secondFormatArg ?: "")
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        // Rows are only ever made visible here, so a row that is not offered keeps whatever
        // visibility the layout gives it.
        if (hasInsurance) {
            dialog_promotion_insurance.visibility = View.VISIBLE
            dialog_promotion_insurance_tb.visibility = View.VISIBLE
            dialog_promotion_insurance_check.visibility = View.VISIBLE
            dialog_promotion_insurance_check.setOnCheckedChangeListener { _, _ ->

            }
        }
        if (hasFreight) {
            dialog_promotion_freight.visibility = View.VISIBLE
            dialog_promotion_freight_tb.visibility = View.VISIBLE
            dialog_promotion_freight_check.visibility = View.VISIBLE
        }
        if (hasSpeed) {
            dialog_promotion_speed.visibility = View.VISIBLE
            dialog_promotion_speed_tb.visibility = View.VISIBLE
            dialog_promotion_speed_check.visibility = View.VISIBLE
        }
    }

    // Stores the content and flags that onViewCreated reads; calling it after the view exists
    // changes the reported values but not the shown texts or rows.
    fun setKeyData(data: ServicePromotionData, hasInsurance: Boolean, hasFreight: Boolean, hasSpeed: Boolean, firstFormatArg: String?, secondFormatArg: String?, promotionFlag: Boolean) {
        this.promotionData = data
        this.hasInsurance = hasInsurance
        this.hasFreight = hasFreight
        this.hasSpeed = hasSpeed
        this.firstFormatArg = firstFormatArg
        this.secondFormatArg = secondFormatArg
        this.promotionFlag = promotionFlag

    }
}
