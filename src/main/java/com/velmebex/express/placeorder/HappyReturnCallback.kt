/*
 * Picks the first offered item whose activity_name is "add_service_recommend" and uses it to show
 * or hide the insured and OPD insurance service rows and their shared select_service heading. When
 * a service is not supported, it clears the matching order fields and row state. It then runs at
 * most one promotion, either a recommend dialog or an OPD insure request. Every path ends with
 * getPriceFee(). The callback reads and writes fragment state: happyReturnItems, orderData,
 * showPromotionDialog and lastAddressText.
 */
package com.velmebex.express.placeorder

import android.view.View
import android.widget.TextView
import com.velmebex.widget.services.ServicesTabLayout
import org.jetbrains.anko.alert
import com.velmebex.express.my.R

/**
 * Used as a plain function value; the Int and String arguments are ignored and only the item list
 * is read.
 */
class HappyReturnCallback(private val fragment: BasePlaceOrderFragment) :
    (Int, String, List<HappyReturnItems>) -> Unit {


    override fun invoke(
        p1: Int, p2: String,
        data: List<HappyReturnItems>
    ) {
        // Cleared first, so an item from an earlier call does not remain when this list has no
        // match.
        fragment.happyReturnItems = null
        // Any matches after the first are ignored.
        val list = data.filter {
            it.activity_name == "add_service_recommend"
        }

        if (list.isNotEmpty()) {
            fragment.happyReturnItems = list[0]
        }
        if (fragment.happyReturnItems != null) {
            fragment.happyReturnItems?.let {
                val tvInsure = fragment.view
                    ?.findViewById<ServicesTabLayout>(R.id.serviceInsured)
                if (tvInsure != null) {
                    // A null support_insured counts as unsupported because of "!= true";
                    // settlement_type 2 or type id 11 also hide the row.
                    if (fragment.orderData.settlement_type == 2 || it.show_condition.support_insured != true || fragment.orderData.mTypeData?.id == 11L) {
                        tvInsure.visibility = View.GONE
                    } else {
                        tvInsure.visibility = View.VISIBLE
                    }
                }
                val other = fragment.view
                    ?.findViewById<ServicesTabLayout>(R.id.opdInsurance)
                if (other != null) {
                    if (fragment.orderData.settlement_type == 2 || it.show_condition.support_opd_insure != true) {
                        other.visibility = View.GONE
                    } else {
                        other.visibility = View.VISIBLE
                    }
                }
                // A missing row (null lookup) counts as not visible, so the heading is hidden
                // unless at least one row is actually VISIBLE.
                if (!(fragment.view
                        ?.findViewById<ServicesTabLayout>(R.id.serviceInsured)?.visibility == View.VISIBLE)&&
                    !(fragment.view
                        ?.findViewById<ServicesTabLayout>(R.id.opdInsurance)?.visibility == View.VISIBLE)) {
                    fragment.requireView()
                        .findViewById<TextView>(R.id.select_service).visibility = View.GONE
                } else {
                    fragment.requireView()
                        .findViewById<TextView>(R.id.select_service).visibility = View.VISIBLE
                }


                // The alert needs insured to still be true, so it must be checked before the flag
                // is cleared below; it appears only for type id 11 with insurance already chosen.
                if (it.show_condition.support_insured != true || fragment.orderData.mTypeData?.id == 11L) {
                    if (fragment.orderData.insured ) {
                        if(fragment.orderData.mTypeData?.id == 11L) {
                            fragment.requireActivity().alert(InsureAlertCallback(fragment)
                            ).show()
                        }
                    }

                    fragment.orderData.insured = false
                    fragment.orderData.insure_declare_value = 0
                    fragment.orderData.insure_amount = 0
                    fragment.orderData.support_insured = false
                    fragment.requireView()
                        .findViewById<ServicesTabLayout>(R.id.serviceInsured)
                        .setCheck(false)

                    fragment.requireView()
                        .findViewById<ServicesTabLayout>(R.id.serviceInsured)
                        .setParams(0, 0L)
                    // apply may be null, in which case this step is skipped.
                    fragment.apply?.clearStatus()
                    fragment.requireView()
                        .findViewById<ServicesTabLayout>(R.id.serviceInsured)
                        .setAmount("")

                }
                if (it.show_condition.support_opd_insure != true) {
                    fragment.orderData.support_opd_insure = false
                    fragment.orderData.opd_insure_enabled = false
                    fragment.requireView()
                        .findViewById<ServicesTabLayout>(R.id.opdInsurance)
                        .setCheck(false)
                    fragment.requireView()
                        .findViewById<ServicesTabLayout>(R.id.opdInsurance)
                        .setAmount("")
                }

                // One-shot flag: it is set to false before a prompt is shown, so later calls with
                // the same fragment do not prompt again.
                if (fragment.showPromotionDialog) {
                    // 1 recommends the insurance service, 2 the OPD insurance
                    when (it.show_condition.recommend_type) {
                        1 -> {
                            // Insurance is recommended only while the insured row is unchecked and
                            // the type id is not 11.
                            if (fragment.requireView()
                                    .findViewById<ServicesTabLayout>(R.id.serviceInsured).isChecked().not() && fragment.orderData.mTypeData?.id != 11L
                            ) {
                                fragment.showPromotionDialog = false
                                val dia = RecommendInsuranceDialog(it.prompt_message)
                                dia.mCallback = ReFlashCareCallback(fragment, dia)
                                dia.show(fragment.childFragmentManager, "dialog_fragment")
                            }
                        }

                        2 -> {
                            if (fragment.requireView()
                                    .findViewById<ServicesTabLayout>(R.id.opdInsurance).isChecked() == false
                            ) {
                                fragment.showPromotionDialog = false
                                // The prompt text is kept on the fragment; OpdInsureCallback reads
                                // lastAddressText as its dialog message.
                                fragment.lastAddressText = it.prompt_message
                                // The weight is scaled by 1000 and truncated by toLong(), e.g.
                                // 1.2345 becomes 1234.
                                fragment.orderViewModel.opdInsure(
                                    OpdInsureBody(
                                        (fragment.orderData.mWeightValue * 1000).toLong()
                                    )
                                )
                            }
                        }
                        else -> {
                        }
                    }
                }
                fragment.getPriceFee()
            }

        } else {
            // With no matching item, rows and order fields are left unchanged and only the price
            // is refreshed.
            fragment.getPriceFee()
        }

    }

}
