/*
 * Fills the rows of a RecyclerView list of parcels that other senders send to the current user,
 * building on MyParcelListAdapter and its ParcelViewHolder. onBindViewHolder reads the
 * OrderListData at a position and sets the date header, sender details, parcel number with copy
 * support, status, evaluation and complaint controls, a reminder button and a credit-pay badge.
 * Clicks go out through the inherited mOnItemClickListener and mNotReceiveParcelListener. The
 * reminder button instead logs an analytics event and then calls block. One lazily created
 * UserCacheService is shared by all binds of an adapter instance.
 */
package com.velmebex.enterpriseuser.record.adapter

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.velmebex.common.HomeLogReporter
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.UserCacheService as userCacheServiceInitializer
import com.velmebex.utils.clickWithTrigger
import com.velmebex.utils.setDefCopyAfter

import analytics.EventReporter

import money.MoneyFormatter

/**
 * When mSearchReturn is true, date headers stay hidden and recent_pno is shown in place of pno;
 * block receives the parcel whose reminder control was tapped.
 */
class SendToMeAdapter(
    mSearchReturn: Boolean = false,
    val block: (OrderListData) -> Unit,
) : MyParcelListAdapter(mSearchReturn) {

    /**
     * Built on first access, which is either a deliver-type bind or a reminder click, and then
     * reused.
     */
    private val mUserCacheService: UserCacheService by lazy {
        userCacheServiceInitializer()
    }

    /**
     * Only normal rows are bound here; holders of any other view type are left as they are.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val itemViewType = holder.itemViewType
        if (itemViewType == RecordListAdapter.ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            val parcel = items[i] as OrderListData
            val parcelViewHolder = holder as MyParcelListAdapter.ParcelViewHolder
            // Position 0 has no previous item, so last_parcel_time is null and its header shows
            // unless in search mode.
            val last = if (i > 0) items[i - 1] as OrderListData else null
            val last_parcel_time = if (last != null) MoneyFormatter.getParcelTime(last.created_at.toLong()).toString() else null
            val parcel_time = MoneyFormatter.getParcelTime(parcel.created_at.toLong()).toString()
            parcelViewHolder.tvParcelData?.text = parcel_time
            // the date header is shown only when the day differs from the previous item
            val isNotEqual = !mSearchReturn && parcel_time != last_parcel_time
            parcelViewHolder.tvParcelData?.visibility = if (isNotEqual) View.VISIBLE else View.GONE
            // The sender's src_* fields are written into the views named tvDst*.
            parcelViewHolder.tvDstProvince?.text = parcel.src_province_name
            parcelViewHolder.tvDstName?.text = parcel.src_name
            parcelViewHolder.tvDstPhone?.text = "${parcel.src_phone}"
            val pno = if (mSearchReturn) parcel.recent_pno else parcel.pno
            parcelViewHolder.parcelNoTx?.run {
                this.text =
                    "${context.getString(com.velmebex.express.my.R.string.parcelNoTip)} $pno"
            }
            // The label plus one space is cut off again, so setDefCopyAfter gets only the parcel
            // number.
            parcelViewHolder.parcelNoTx?.text?.let {
                val substring =
                    it.substring("${parcelViewHolder.parcelNoTx!!.context.getString(com.velmebex.express.my.R.string.parcelNoTip)} ".length)
                if (substring != null) {
                    parcelViewHolder.parcelNoTx?.setDefCopyAfter(substring)
                }
            }
            parcelViewHolder.parcelState?.text = parcel.state_text
            parcelViewHolder.priceAgain?.visibility = View.GONE


            // Listeners are set again on every bind, which replaces those left on a recycled
            // holder from an earlier parcel.
            parcelViewHolder.tvToSeeEvaluate?.setOnClickListener {
                mOnItemClickListener?.seeEvaluate(parcel, i)
            }
            // Shown only for state 5 with a nonzero signed_not_received_enabled; the value 2 gets
            // the darker background and text, and any other value gets the grey ones.
            parcelViewHolder.not_receive_parcel?.visibility = if (parcel.state == 5 && parcel.signed_not_received_enabled != 0) View.VISIBLE else View.GONE
            parcelViewHolder.not_receive_parcel?.setBackgroundResource(if (parcel.signed_not_received_enabled == 2) com.velmebex.express.my.R.drawable.shape_evaluation_bebebe else com.velmebex.express.my.R.drawable.shape_evaluation_grey)
            parcelViewHolder.not_receive_parcel?.setTextColor(Color.parseColor(if (parcel.signed_not_received_enabled == 2) "#303233" else "#DCDCDC"))
            // States 5 to 9 show the evaluation line; 5 and 9 label the button
            // complaint_evaluation, while 6, 7 and 8 use title_complaint.
            if (parcel.state == 5 || parcel.state == 9 || parcel.state == 7 || parcel.state == 8|| parcel.state == 6) {
                parcelViewHolder.mEvaluateLine?.visibility = View.VISIBLE
                if (parcel.state == 5 || parcel.state == 9) {
                    parcelViewHolder.tvToEvaluate?.text = holder.itemView.context.getString(com.velmebex.express.my.R.string.complaint_evaluation)
                } else {
                    parcelViewHolder.tvToEvaluate?.text = holder.itemView.context.getString(com.velmebex.express.my.R.string.title_complaint)
                }
                // Without an evaluation the evaluate entry needs a courier name (a null or empty
                // staff_info_name hides it); with one, only the see-evaluation text shows, red for
                // negative and blue otherwise.
                if (!parcel.evaluation) {
                    if (!parcel.staff_info_name.isNullOrEmpty()) {
                        parcelViewHolder.llEvaluate?.visibility = View.VISIBLE
                    } else {
                        parcelViewHolder.llEvaluate?.visibility = View.GONE
                    }
                    parcelViewHolder.tvToSeeEvaluate?.visibility = View.GONE
                } else {
                    parcelViewHolder.tvToSeeEvaluate?.visibility = View.VISIBLE
                    if (parcel.negative_evaluation) {
                        parcelViewHolder.tvToSeeEvaluate?.text = holder.itemView.context.getString(com.velmebex.express.my.R.string.complained)
                        parcelViewHolder.tvToSeeEvaluate?.setTextColor(Color.parseColor("#FF0000"))
                    } else {
                        parcelViewHolder.tvToSeeEvaluate?.text = holder.itemView.context.getString(com.velmebex.express.my.R.string.evaluated)
                        parcelViewHolder.tvToSeeEvaluate?.setTextColor(Color.parseColor("#169bd5"))
                    }
                    parcelViewHolder.llEvaluate?.visibility = View.GONE
                }
            } else {
                // Any other state hides all evaluation controls, so a recycled row keeps none of
                // them.
                parcelViewHolder.llEvaluate?.visibility = View.GONE
                parcelViewHolder.mEvaluateLine?.visibility = View.GONE
                parcelViewHolder.tvToSeeEvaluate?.visibility = View.GONE
            }
            // Logs the click first, then passes 5.0f as the third argument of toEvaluate.
            parcelViewHolder.tvToEvaluate?.clickWithTrigger {
                HomeLogReporter.report("A02006_Evaluate_Couriers_to_Me")
                mOnItemClickListener?.toEvaluate(parcel, i, 5.0f)
            }

            // States 1, 2 and 3 show the reminder control.
            if (parcel.state == 2 || parcel.state == 1 || parcel.state == 3) {
                parcelViewHolder._operation?.visibility = View.VISIBLE
                parcelViewHolder._operation?.setOnClickListener {
                    val user = mUserCacheService.commonUser()
                    val kaUser = mUserCacheService.kaUser()
                    val bundle = Bundle().apply {
                        putString("type", "dst")
                        putString("pno", parcel.pno)
                        // The enterprise profile id is used when present; otherwise the common
                        // user's mobile is put into a string.
                        putString("account", kaUser?.profile?.id ?: "${user?.profile?.mobile}")
                    }
                    EventReporter.report("reminder_parcel", bundle)
                    // The event's pno is always parcel.pno, even in search mode where the row
                    // shows recent_pno.
                    block(parcel)
                }
            } else {
                parcelViewHolder._operation?.visibility = View.GONE
            }
            // For deliver-type parcels the badge needs a cached user with a non-empty pin and
            // open_user_id, plus COD enabled with a positive amount; for example cod_amount 0
            // hides it.
            if (parcel.isDeliverType()) {
                val user = mUserCacheService.commonUser()
                if (user == null) {
                    parcelViewHolder._creditPaySupported?.visibility = View.GONE
                } else {
                    parcelViewHolder._creditPaySupported?.run {
                        visibility =
                            if (user.profile?.pin.isNullOrEmpty()
                                || user.profile?.open_user_id.isNullOrEmpty()
                                || !parcel.cod_enabled
                                || parcel.cod_amount <=0L) View.GONE else View.VISIBLE
                    }
                }
            } else {
                if (parcel.isSignedType()) {
                    parcelViewHolder._creditPaySupported?.run {
                        visibility = if (!parcel.credit_pay) View.GONE else View.VISIBLE
                    }
                } else {
                    parcelViewHolder._creditPaySupported?.run {
                        // INVISIBLE, not GONE, keeps the badge's space in the layout for parcels
                        // that are neither deliver nor signed type.
                        visibility = View.INVISIBLE
                    }
                }
            }
            // The feedback listener also receives the tapped view and the position.
            parcelViewHolder.not_receive_parcel?.clickWithTrigger {
                mNotReceiveParcelListener?.feedBack(parcel, parcelViewHolder.not_receive_parcel, i)
            }
        }

    }
}
