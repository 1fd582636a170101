/*
 * Binds the normal rows of the receive-side parcel list. Each row shows the sender's province,
 * name, phone, a parcel number, the state text and a date header that appears only when the row's
 * date differs from the previous row's. In search-return mode the header is always hidden and
 * recent_pno replaces pno. For states 1, 2 and 3 an operation view appears; tapping it reports a
 * "reminder_parcel" analytics event and constructs an OperationDialog. The evaluation views are
 * hidden for every row.
 */
package com.velmebex.enterpriseuser.record.adapter

import analytics.Analytics
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.my.R
import com.velmebex.express.operation.OperationDialog
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.UserCacheService as createUserCacheService
import com.velmebex.utils.setDefCopyAfter
import money.MoneyFormatter

open class MyParcelListAdapterReceive(mSearchReturn: Boolean = false) : MyParcelListAdapter(mSearchReturn) {

    /**
     * Created on first use, which is the first tap on an operation view, and then reused for the
     * adapter's lifetime.
     */
    private val mUserCacheService: UserCacheService by lazy {
        createUserCacheService()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This override gives rows of any other view type no binding.
        if (holder.itemViewType == RecordListAdapter.ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            val item = items[position] as OrderListData
            var showParcelTime: String? = null
            // The first row has no previous row, so showParcelTime stays null and its header is
            // shown outside search mode. For example, two consecutive rows formatted to the same
            // day leave the second row's header hidden.
            if (position > 0) {
                val prevData = items[position - 1] as OrderListData
                showParcelTime = "${MoneyFormatter.getParcelTime(prevData.created_at.toLong())}"
            }
            val holder = holder as ParcelViewHolder
            val showTimeStr = "${MoneyFormatter.getParcelTime(item.created_at.toLong())}"
            holder.tvParcelData?.run {
                text = showTimeStr
                val shouldShow = if (mSearchReturn) {
                    false
                } else {
                    showTimeStr != showParcelTime
                }
                visibility = if (shouldShow) View.VISIBLE else View.GONE
            }
            holder.tvDstProvince?.text = item.src_province_name
            holder.tvDstName?.text = item.src_name
            holder.tvDstPhone?.text = "${item.src_phone}"
            // Search-return rows display recent_pno, but the operation tap below still passes
            // item.pno.
            val parcelNo = if (mSearchReturn) {
                item.recent_pno
            } else {
                item.pno
            }
            // The text is the label, one space and the number. The copy step below strips exactly
            // that prefix length, so any change to this format must be matched there.
            holder.parcelNoTx?.run {
                text = "${holder.parcelNoTx!!.context.getString(R.string.parcelNo)} $parcelNo"
            }
            // Copy only the number part that follows the label
            holder.parcelNoTx?.text
                ?.substring("${holder.parcelNoTx!!.context.getString(R.string.parcelNo)} ".length)
                ?.let { copyText -> holder.parcelNoTx?.let { setDefCopyAfter(it, copyText) } }
            holder.parcelState?.text = item.state_text

            holder.tvToSeeEvaluate?.setOnClickListener { mOnItemClickListener?.seeEvaluate(item, position) }
            // These evaluation views are reset on every bind, so recycled holders never keep them
            // visible.
            holder.llEvaluate?.visibility = View.GONE
            holder.mEvaluateLine?.visibility = View.GONE
            holder.tvToSeeEvaluate?.visibility = View.GONE

            // Because holders are recycled, the else branch must hide the view again for the other
            // states.
            if (item.state == 2 || item.state == 1 || item.state == 3) {
                holder._operation?.visibility = View.VISIBLE
                holder._operation?.setOnClickListener {

                    var userData = mUserCacheService.commonUser()
                    var kaUser = mUserCacheService.kaUser()

                    val bundle = Bundle()
                    bundle.putString("type", "dst")
                    bundle.putString("pno", item.pno)
                    // The KA user's profile id is used when present. Otherwise the common user's
                    // mobile goes through a string template, which turns a null mobile into the
                    // text "null".
                    var account = kaUser?.profile?.id ?: "${userData?.profile?.mobile}"
                    bundle.putString("account", account)
                    Analytics.instance.report("reminder_parcel", bundle)

                    // The fourth argument is true for states 1 and 2 and false for state 3.
                    OperationDialog(
                        holder.itemView.context,
                        0,
                        item.pno,
                        item.state == 2 || item.state == 1,
                        2
                    )
                }
            } else {
                holder._operation?.visibility = View.GONE
            }
        }
    }


}
