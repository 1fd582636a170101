/*
 * Binds a RecyclerView to a list of parcel orders, showing one row per order or, once data has
 * been supplied and the list is empty, a single explanatory row built from an error result.
 * Callers feed rows through updateData or setEmptyData; both mark the adapter as updated and
 * refresh the whole list. getItemCount and getItemViewType then choose between the two row
 * layouts. Each parcel row may show a date header, shows recipient and parcel details, and wires
 * its buttons by parcel state to listeners the host registers through the setters. The empty row
 * carries a tappable phone number that opens the dialer.
 */
package com.velmebex.enterpriseuser.record.adapter

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.ErrorResult
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.UserCacheService.Companion.INITIALIZER as UserCacheServiceInitializer
import com.velmebex.utils.clickWithTrigger
import com.velmebex.utils.setDefCopyAfter
import com.velmebex.widget.copytext.CopyTextView
import com.hedgehog.ratingbar.RatingBar
import analytics.EventReporter as Track
import java.util.Date
import money.MoneyFormatter

/**
 * 我的包裹列表適配器
 */
open class MyParcelListAdapter @JvmOverloads constructor(val mSearchReturn: Boolean = false) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected var mOnItemClickListener: MyParcelListAdapter.OnItemClickListener? = null
    private var mMoreOperationListener: MoreOperationListener? = null
    private var parcelExceptionListener: MyParcelListAdapter.ParcelExceptionListener? = null
    protected var mNotReceiveParcelListener: MyParcelListAdapter.NotReceiveParcelListener? = null
    /**
     * Backing list for the parcel rows; updateData and setEmptyData replace or extend it, and
     * positions in it match adapter positions.
     */
    var items: ArrayList<OrderListData> = ArrayList()
    var misModify: Boolean = false

    /**
     * Last result passed to setEmptyData; its message and code decide the text and icon of the
     * empty row.
     */
    private var responseListData: ErrorResult? = null
    /**
     * Stays false until updateData or setEmptyData runs, so an adapter that has never been fed
     * shows no rows at all, not even the empty row.
     */
    private var updated = false

    /**
     * Compared with responseListData.code when the empty row is bound; any code other than
     * CODE_NO_PACKAGE gets the message-style empty row.
     */
    protected val CODE_NO_PACKAGE = 100142
    protected val CODE_NO_MESSAGE = 100143
    /**
     * Starts at 1, and while it is 1 the empty row is inflated but left unbound; only setEmptyData
     * changes it.
     */
    protected var code = 1

    private val mUserCacheService: UserCacheService by lazy(UserCacheServiceInitializer)

    /**
     * The ordinals are the view-type ints: VIEWTYPE_NORMAL is 0 and VIEWTYPE_EMPTY is 1.
     */
    enum class ItemViewType {
        VIEWTYPE_NORMAL, VIEWTYPE_EMPTY
    }

    // True while no more than seven days have passed since finished_at (in seconds)
    @SuppressLint("SimpleDateFormat")
    private fun ifShow(finished_at: Long?): Boolean {
        if (finished_at == null) {
            return false
        }
        // Adds 604,800,000 ms (seven days) to the seconds value turned into milliseconds. For
        // example, finished_at 1,000,000 gives a deadline of 1,604,800,000 ms, and the check
        // passes while the current time is at or before it.
        val sevenDayTimes = Date(finished_at * 1000 + 7 * 24 * 60 * 60 * 1000)
        return System.currentTimeMillis() <= sevenDayTimes.time
    }

    override fun getItemCount(): Int {
        // With three items this returns 3. With zero items it returns 1 only after an update,
        // leaving room for the empty row.
        return if (updated && items.size <= 0) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 of an empty list is the empty row; every other position maps to a parcel
        // row.
        return if (position == 0 && items.size == 0) {
            ItemViewType.VIEWTYPE_EMPTY.ordinal
        } else {
            ItemViewType.VIEWTYPE_NORMAL.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == RecordListAdapter.ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            val data = items[position]
            val holder = holder as MyParcelListAdapter.ParcelViewHolder
            var s1: String? = null
            // s1 holds the previous row's time label, so a row can tell whether it starts a new
            // group; the first row leaves it null.
            if (position > 0) {
                s1 = MoneyFormatter.getParcelTime(items[position - 1].created_at.toLong())
                    .toString()
            }
            val s2 = MoneyFormatter.getParcelTime(data.created_at.toLong()).toString()

            holder.tvParcelData?.text = s2

            // The header shows only when this row's label differs from the previous one, so
            // consecutive parcels with equal labels share one header. Position 0 always differs,
            // because s1 is null there. Search results never show headers.
            val isFirst = !mSearchReturn && !s2.equals(s1)
            holder.tvParcelData?.visibility =
                if (isFirst) View.VISIBLE else View.GONE
            holder.tvDstProvince?.text = data.dst_province_name
            holder.tvDstName?.text = data.dst_name
            holder.tvDstPhone?.text = data.dst_phone + "  " + (if (data.dst_home_phone.isNullOrEmpty())
                "" else data.dst_home_phone)

            val pNo = data.pno
            holder.parcelNoTx?.text =
                holder.parcelNoTx?.context?.getString(R.string.parcelNoTip) + " " + pNo
            // Cuts the tip text plus its one-space separator back off the displayed string, which
            // recovers exactly pNo, and hands that to setDefCopyAfter. If parcelNoTx is null the
            // chain yields null and the step is skipped.
            val substring =
                holder.parcelNoTx?.text?.substring(holder.parcelNoTx!!.context.getString(R.string.parcelNoTip).length + 1)
            substring?.let { holder.parcelNoTx?.setDefCopyAfter(it.toString()) }

            holder.parcelState?.text = data.state_text
            // The state decides the role of the single _operation button: an operation/reminder
            // action for states 1–3, and a claim action for state 5 and every other state.
            when (data.state) {
                1, 2, 3 -> {
                    holder._operation?.visibility = View.VISIBLE
                    holder._operation?.text = holder._operation!!.context.getString(R.string.operation)
                    holder._operation?.clickWithTrigger {
                        val userData = mUserCacheService.commonUser()
                        val kaUserData = mUserCacheService.kaUser()
                        val bData = Bundle()
                        bData.putString("type", "src")
                        bData.putString("pno", data.pno)
                        // Prefers the KA user's profile id. Otherwise it uses the common user's
                        // mobile, and toString turns a missing mobile into the text "null".
                        bData.putString("account", kaUserData?.profile?.id ?: userData?.profile?.mobile.toString())
                        Track.report("reminder_parcel", bData)
                        mMoreOperationListener?.moreOperation(data, it, position)
                    }
                }
                5 -> {
                    holder._creditPaySupported?.visibility = View.GONE
                    // In state 5 the claim button appears when the parcel finished within the last
                    // seven days or has a complaint, and only if hide_claims_button_enabled is
                    // false.
                    if ((ifShow(data.finished_at) || data.complained) && !data.hide_claims_button_enabled) {
                        holder._operation?.visibility = View.VISIBLE
                        holder._operation?.text = holder._operation!!.context.getString(R.string.obtain_payment)
                        holder._operation?.clickWithTrigger {
                            parcelExceptionListener?.feedBack(data, it, position)
                        }
                    } else {
                        holder._operation?.visibility = View.GONE
                    }
                }
                else -> {
                    // For other states the claim button is shown just for complained parcels
                    // not hidden by the flag.
                    holder._operation?.visibility =
                        if (data.complained && !data.hide_claims_button_enabled) View.VISIBLE else View.GONE
                    holder._operation?.text = holder._operation!!.context.getString(R.string.obtain_payment)
                    holder._operation?.clickWithTrigger {
                        parcelExceptionListener?.feedBack(data, it, position)
                    }
                }
            }
            // The re-order button appears for package_status 0 outside search mode. It is hidden
            // explicitly in every other case, so a recycled row does not keep a stale button.
            if (data.package_status == 0 && !mSearchReturn) {
                holder.priceAgain?.visibility = View.VISIBLE
                holder.priceAgain?.clickWithTrigger { mOnItemClickListener?.packageAgain(data, position) }
            } else {
                holder.priceAgain?.visibility = View.GONE
            }
        } else if (holder.getItemViewType() == ItemViewType.VIEWTYPE_EMPTY.ordinal) {
            // Returns before initUI, so the empty row stays in its inflated layout until
            // setEmptyData has set a code other than 1.
            if (code == 1) {
                return
            }
            val holder = holder as EmptyViewHolder
            initUI(holder)
            holder.empty_reason?.text = responseListData?.message

            val phoneNum = "000 0000 0000"
            val content: String
            // The format string picked here must contain the phone number placeholder, because the
            // span below is placed by searching for phoneNum in the formatted text.
            if (responseListData?.code == CODE_NO_PACKAGE) {
                content = String.format(
                    holder.empty_tip?.context?.getString(R.string.empty_package_tips).toString(),
                    phoneNum
                )
                holder.empty_icon?.setBackgroundResource(R.mipmap.empty_package)
            } else {
                content = String.format(
                    holder.empty_tip?.context?.getString(R.string.empty_route_message_tips).toString(),
                    phoneNum
                )
                holder.empty_icon?.setBackgroundResource(R.mipmap.empty_message)
            }
            val spanText = SpannableString(content)
            // Makes only the phone number clickable, drawing it in the given color without an
            // underline. A tap goes to toCallPage.
            spanText.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    toCallPage(phoneNum)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#1989FA")
                    ds.isUnderlineText = false
                }
            }, content.indexOf(phoneNum), content.indexOf(phoneNum) + phoneNum.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            holder.empty_tip?.text = spanText
            // LinkMovementMethod is what routes touches on the TextView to its ClickableSpan;
            // without it the number would not respond.
            holder.empty_tip?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Switches the empty layout to its current style, showing icon, reason and tip and hiding
     * imageView2 and empty_tip_old.
     */
    private fun initUI(holder: EmptyViewHolder) {
        holder.empty_icon?.visibility = View.VISIBLE
        holder.empty_reason?.visibility = View.VISIBLE
        holder.empty_tip?.visibility = View.VISIBLE
        holder.imageView2?.visibility = View.GONE
        holder.empty_tip_old?.visibility = View.GONE
    }

    private fun toCallPage(phoneNum: String) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            val localIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum"))
            // Android requires NEW_TASK when the starting context is not an Activity.
            localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val activity = ExpressApplication.InstanceHolder.instance()
            activity.startActivity(localIntent)
        } catch (localActivityNotFoundException: ActivityNotFoundException) {
            localActivityNotFoundException.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than VIEWTYPE_NORMAL inflates the empty layout.
        when (viewType == MyParcelListAdapter.ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            true -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_my_parcel_info, parent, false)
                return ParcelViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.empty_record_list_layout, parent, false)
                return EmptyViewHolder(view)
            }
        }
    }

    /**
     * Clears existing items unless append is true, then stores the result and its code and
     * redraws. If append keeps items in the list, the rows remain parcel rows and the empty row is
     * not shown.
     */
    fun setEmptyData(responseListData: ErrorResult, append: Boolean = false) {
        if (!append) {
            items.clear()
        }
        updated = true
        this.responseListData = responseListData
        code = responseListData.code
        notifyDataSetChanged()
    }

    /**
     * Looks up every child view once at creation; fields stay null for ids missing from the
     * layout, which is why binding uses safe calls.
     */
    inner class ParcelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvParcelData: TextView? = null
        var tvToSeeEvaluate: TextView? = null
        var tvToEvaluate: TextView? = null
        var tvDstProvince: TextView? = null
        var tvDstPhone: TextView? = null
        var tvDstName: TextView? = null
        var parcelState: TextView? = null
        var parcelNoTx: CopyTextView? = null
        var chooseStar: RatingBar? = null
        var mEvaluateLine: View? = null
        var llEvaluate: View? = null
        var _operation: TextView? = null
        var priceAgain: TextView? = null
        var _compensation_layout: LinearLayout? = null
        var _view_compensation: TextView? = null
        var _apply_compensation: TextView? = null
        var _creditPaySupported: ImageView? = null
        var not_receive_parcel: TextView? = null

        init {
            tvParcelData = itemView.findViewById(R.id.parcelData)
            tvDstProvince = itemView.findViewById(R.id.dstProvince)
            tvToSeeEvaluate = itemView.findViewById(R.id.toSeeEvaluate)
            tvToEvaluate = itemView.findViewById(R.id.toEvaluate)
            tvDstPhone = itemView.findViewById(R.id.dstPhone)
            tvDstName = itemView.findViewById(R.id.dstName)
            parcelState = itemView.findViewById(R.id.parcelState)
            parcelNoTx = itemView.findViewById(R.id.parcelNumber)
            chooseStar = itemView.findViewById(R.id.chooseStar)
            mEvaluateLine = itemView.findViewById(R.id.evaluateLine)
            llEvaluate = itemView.findViewById(R.id.llToEvaluate)
            _operation = itemView.findViewById(R.id._operation)
            priceAgain = itemView.findViewById(R.id.price_again)
            _compensation_layout = itemView.findViewById(R.id._compensation_layout)
            _view_compensation = itemView.findViewById(R.id._view_compensation)
            _apply_compensation = itemView.findViewById(R.id._apply_compensation)
            _creditPaySupported = itemView.findViewById(R.id.creditPaySupported)
            not_receive_parcel = itemView.findViewById(R.id.not_receive_parcel)

            itemView.setOnClickListener {
                // adapterPosition can be -1 while a change is pending, and the empty row sits at 0
                // with no items. The range check keeps both cases from reaching items.
                if (adapterPosition <= items.size - 1 && adapterPosition >= 0) {
                    val data = items[adapterPosition]
                    mOnItemClickListener?.onItemClick(data, itemView)
                }
            }
        }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var empty_icon: ImageView? = null
        var empty_reason: TextView? = null
        var empty_tip: TextView? = null
        var imageView2: ImageView? = null
        var empty_tip_old: TextView? = null

        init {
            empty_icon = itemView.findViewById(R.id.empty_icon)
            empty_reason = itemView.findViewById(R.id.empty_reason)
            empty_tip = itemView.findViewById(R.id.empty_tip)
            imageView2 = itemView.findViewById(R.id.imageView2)
            empty_tip_old = itemView.findViewById(R.id.empty_tip_old)
        }
    }

    /**
     * Replaces the list, or appends when append is true, then redraws every row. An empty datas
     * with append false leaves the list empty, so the empty row appears.
     */
    fun updateData(datas: List<OrderListData>, append: Boolean = false) {
        if (!append) {
            items.clear()
        }
        updated = true
        items.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Marks the parcel at position as evaluated and redraws; a position at or past the end is
     * ignored.
     */
    fun updateEvaluateState(position: Int) {
        if (items.size > position) {
            items[position].evaluation = true
            notifyDataSetChanged()
        }
    }

    fun setMoreOperationListener(moreOperationListener: MyParcelListAdapter.MoreOperationListener) {
        this.mMoreOperationListener = moreOperationListener
    }

    fun setNotReceiveParcelListener(lister: MyParcelListAdapter.NotReceiveParcelListener) {
        this.mNotReceiveParcelListener = lister
    }

    fun setOnItemClickListener(onItemClickListener: MyParcelListAdapter.OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    fun setParcelExceptionListener(parcelExceptionListener: MyParcelListAdapter.ParcelExceptionListener) {
        this.parcelExceptionListener = parcelExceptionListener
    }

    /**
     * Called by the claim button, which is wired in the state 5 branch and in the branch for all
     * other states.
     */
    interface ParcelExceptionListener {
        fun feedBack(data: OrderListData, view: View?, position: Int)
    }

    interface NotReceiveParcelListener {
        fun feedBack(data: OrderListData, view: View?, position: Int)
    }

    /**
     * onItemClick fires when a parcel row is tapped, and packageAgain fires from the re-order
     * button.
     */
    interface OnItemClickListener {
        fun onItemClick(data: OrderListData, view: View?)
        fun packageAgain(data: OrderListData, position: Int)
        fun seeEvaluate(data: OrderListData, position: Int)
        fun toEvaluate(data: OrderListData, position: Int, startNum: Float = 0f)
    }

    /**
     * Called by the _operation button for parcels in states 1, 2 and 3, after the reminder event
     * has been reported.
     */
    interface MoreOperationListener {
        fun moreOperation(data: OrderListData, view: View?, position: Int)
    }
}
