/*
 * Binds parcel rows that can still receive a compensation claim and forwards row actions to an
 * ApplyCallBack. For normal rows it fills destination and parcel fields, hides the operation area
 * and shows the compensation buttons. The apply button's enabled state comes from
 * claim_button_state_v2, and the view button serves two purposes: it opens the claim detail when
 * one exists, otherwise it shows a store payout tip. The callback may be null, in which case
 * clicks do nothing.
 */
package com.velmebex.common.compensation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.adapter.MyParcelListAdapter
import com.velmebex.enterpriseuser.record.adapter.RecordListAdapter
import com.velmebex.express.my.R
import com.velmebex.utils.setDefCopyAfter

open class CompensationAdapter : MyParcelListAdapter() {
    /**
     * Set directly or through setApplyClick; click handlers read it at click time, so it can be
     * assigned after binding.
     */
    var appCallBack: ApplyCallBack? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == RecordListAdapter.ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            val orderListData = items[position] as OrderListData
            (holder as ParcelViewHolder).run {
                tvParcelData?.visibility = View.GONE
                tvDstProvince?.text = orderListData.dst_province_name
                tvDstName?.text = orderListData.dst_name
                tvDstPhone?.text =
                    orderListData.dst_phone + "  " + if (orderListData.dst_home_phone.isNullOrEmpty()) "" else orderListData.dst_home_phone
                val parcelNo: String =
                    if (mSearchReturn) orderListData.recent_pno else orderListData.pno
                parcelNoTx?.text = parcelNoTx!!.context.getString(R.string.parcelNo) + " " + parcelNo
                parcelNoTx?.text?.let { text ->
                    val parcelnum = text.substring((parcelNoTx!!.context.getString(R.string.parcelNo) + " ").length)
                    parcelnum?.let {
                        parcelNoTx?.let {
                            setDefCopyAfter(
                                it,
                                parcelnum
                            )
                        }
                    }
                }
                parcelState?.text = orderListData.state_text
                _operation?.visibility = View.GONE
                _compensation_layout?.visibility = View.VISIBLE
                // Enabled only for claim_button_state_v2 values 1 and 2; for example 0 or 3 leaves
                // the button shown but disabled.
                _apply_compensation?.isEnabled = orderListData.claim_button_state_v2 == 1 || orderListData.claim_button_state_v2 == 2
                _apply_compensation?.text = orderListData.claim_button_text
                // Visible when either flag is "1", e.g. show_claim_detail "0" with
                // store_claim_button "1" still shows it.
                _view_compensation?.visibility =
                    if (orderListData.store_claim_button == "1" || orderListData.show_claim_detail == "1") View.VISIBLE else View.GONE
                _apply_compensation?.setOnClickListener {
                    appCallBack?.applyClick(orderListData.claim_id, orderListData.recent_pno, orderListData)
                }
                _view_compensation?.setOnClickListener {
                    // Detail takes priority: with both flags "1" the click opens the detail and
                    // never shows the payout tip.
                    if (orderListData.show_claim_detail == "1") {
                        appCallBack?.viewDetail(orderListData.claim_id)
                    } else if (orderListData.store_claim_button == "1") {
                        appCallBack?.payOffTip(orderListData.store_claim_button_text)
                    }
                }
            }
        }
    }

    fun setApplyClick(
        appCallBack: ApplyCallBack?
    ) {
        this.appCallBack = appCallBack
    }

    /**
     * Receives the row actions: applying for a claim with the parcel's data, opening a claim's
     * detail by its id, and showing a payout tip text.
     */
    interface ApplyCallBack {
        fun applyClick(recordId: String?, tip: String?, orderListData: OrderListData)
        fun viewDetail(recordId: String)
        fun payOffTip(tip: String)
    }

}
