/*
 * Shows a user's pickup records in a RecyclerView, with one card per RecordItemData, or a single
 * placeholder row when there are no records. onBindViewHolder fills each card from its record and
 * from the cached user type (common or KA). It builds a nested phone list of at most two rows and
 * decides which evaluate and see-evaluate controls to show. User actions are passed to the
 * OnItemClickListener set through setOnItemClickListener, except the courier's own number, which
 * opens a courier dialog that can start the dialer. Callers change the data only through
 * updateData, addDatas and updateEvaluateState, and each of these redraws the whole list.
 */
package com.velmebex.enterpriseuser.record.adapter

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.enterpriseuser.record.RecordItemData
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.tabview.DisplayTabView

import org.jetbrains.anko.alert

import money.MoneyFormatter

import com.velmebex.express.my.R as ViewIds

class RecordListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the values of RecordItemData.state that the adapter compares against. Some checks
     * in onBindViewHolder use the literal 2, which has the same value as STATE_PICKED_UP.
     */
    companion object {
        //已确认
        private const val STATE_CONFIRMED = 0
        //待确认
        private const val STATE_WAITING = 1
        //已揽件
        private const val STATE_PICKED_UP = 2
        //已取消
        private const val STATE_CANCELLED = 4
    }

    /**
     * Created on first use, which is the first bind of a normal row. It decides whether the
     * address and price labels use the common-user or the KA wording.
     */
    private  val mUserCacheService by lazy {
        UserCacheService()
    }
    /**
     * Stays null until setOnItemClickListener is called. Until then every callback made through it
     * does nothing.
     */
    private var mOnItemClickListener : OnItemClickListener ? = null
    /**
     * Assigning or changing this list directly does not notify the RecyclerView. updateData and
     * addDatas do.
     */
    var items = ArrayList<RecordItemData>()

    /**
     * The ordinals (NORMAL = 0, EMPTY = 1) are the view type integers that getItemViewType returns
     * and that onCreateViewHolder reads back.
     */
    enum class ItemViewType {
        VIEWTYPE_NORMAL,
        VIEWTYPE_EMPTY
    }

    fun addDatas(list: List<RecordItemData>) {
        // Inserting at items.size appends the new records after the current ones, so paged results
        // keep their order.
        items.addAll(items.size, list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row, so the empty layout can be shown in it.
        return if (items.size > 0) items.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        // The empty type is returned only while there are no records, so the single placeholder
        // row is position 0.
        return if (position == 0 && items.size == 0) {
            ItemViewType.VIEWTYPE_EMPTY.ordinal
        } else {
            ItemViewType.VIEWTYPE_NORMAL.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty row has nothing to bind, so only record cards are filled.
        if(holder.itemViewType == ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            holder as ParcelViewHolder
            val data = items[position]
            holder.submitTimeTx?.text =
                MoneyFormatter.getStandardDate(data.created_at)
            // Common users see the deliverAddress label and everyone else sees pickupAddress,
            // chosen again on every bind.
            holder.pickupAddressTx?.tvName?.text = holder.itemView.resources.getString(
                if (mUserCacheService.commonUser() != null) {
                    R.string.deliverAddress
                } else {
                    R.string.pickupAddress
                })
            // The address can take up to five lines: the detail address first, then district, city
            // and province on a second line.
            holder.pickupAddressTx?.tvMiddle?.let { it.maxLines = 5 }
                .apply {
                    holder.pickupAddressTx?.tvMiddle?.text = "${data.src_detail_address}\n${data.src_district_name} ${data.src_city_name} ${data.src_province_name}"
                }

            // The count badge shows only for a positive parcel count. Zero clears the text and
            // hides the badge.
            if(data.parcel_number > 0) {
                holder.parcelNumberTx?.tvMiddle?.text = data.parcel_number.toString()
                holder.parcelIconNumber?.visibility = View.VISIBLE
            } else {
                holder.parcelNumberTx?.tvMiddle?.text = ""
                holder.parcelIconNumber?.visibility = View.GONE
            }

            // Picks the card image from the parcel count: 0 or 1 uses the single-package image, 2
            // uses the two-package image, and any other value, including negatives, uses the
            // many-packages image.
            holder.flCardContainer?.setImageResource(
                when(data.parcel_number){
                    0, 1 -> R.mipmap.card_package_one
                    2-> R.mipmap.card_package_two
                    else-> R.mipmap.card_package_more
                }
            )

            holder.parcelIconNumber?.text = data.parcel_number.toString()
            // The total label is set only while a top activity exists. For a KA user without a
            // profile the label is also left unchanged, so a recycled card keeps its earlier text.
            val activity = ExpressApplication.InstanceHolder.instance().mTopActivity
            if (activity != null) {
                val commonUser = mUserCacheService.commonUser()
                if (commonUser != null) {
                    holder.totalPriceTx?.tvName?.text = activity.getString(R.string.all_total_amount)
                } else {
                    val ka = mUserCacheService.kaUser()
                    ka?.profile?.let {
                        if (it.cod_enabled) {
                            // When COD is enabled, a KA user's label gets a VAT suffix.
                            // settlement_category 1 means the amount includes VAT, and any other
                            // value means it excludes VAT.
                            holder.totalPriceTx?.tvName?.text = activity.getString(R.string.all_total_amount) + activity.getString(if (it.settlement_category == 1) {
                                R.string.including_vat
                            } else {
                                R.string.excluding_vat
                            })
                        } else {
                            holder.totalPriceTx?.tvName?.text = activity.getString(R.string.all_total_amount)
                        }
                    }

                }
            }
            // A picked-up record shows its final total_amount, while every other state shows
            // estimate_total_amount.
            holder.totalPriceTx?.tvMiddle?.text = MoneyFormatter.getMoneyText(
                if (data.state == STATE_PICKED_UP) {
                    data.total_amount
                } else {
                    data.estimate_total_amount
                })
            holder.tvStatusTx?.text = data.state_text

            // The click listeners capture this bind's data and position. Each rebind replaces
            // them, so recycled views never report an older record.
            holder.tvModify?.setOnClickListener {
                mOnItemClickListener?.onModify(data, position)
            }

            holder.tvCancelTask?.visibility = if (data.cancelable) View.VISIBLE else View.GONE
            // Modify is offered only while the record is waiting or confirmed and the server
            // allows updates (update_enabled).
            holder.tvModify?.visibility = if ((data.state == STATE_WAITING || data.state == STATE_CONFIRMED) && data.update_enabled) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Without a recipient name, the name and detail are cleared and the phone line shows
            // the no_reply_person text instead.
            if(holder.bindingAdapter != null){
                //收件人姓名
                if(data.dst_name.isNullOrEmpty()){
                    holder.tvUserName?.text = ""
                    holder.tvUserPhone?.text = holder.itemView.context.getString(R.string.no_reply_person)
                    holder.tvUserDetail?.text = ""
                }else{
                    holder.tvUserName?.text = data.dst_name
                    // A null phone or address shows as an empty string rather than the text
                    // "null".
                    holder.tvUserPhone?.text = data.dst_phone?.let { "$it" } ?: ""
                    holder.tvUserDetail?.text = data.dst_detail_address?.let { "$it" } ?: ""
                }

            }
            // Collects the (label, number) rows for the nested phone list in this order: courier
            // phones, then store phones. The courier's own mobile may be put in front later.
            var list : ArrayList<Pair<String,String>> = arrayListOf()
            //快件员
            if(!data.staff_phones.isNullOrEmpty()){
                // The label reads courierId:<staff_info_id>, two spaces, then the phone label and
                // ": ". With several courier phones the rows get 1, 2, … appended to this label.
                val  courierName = ExpressApplication.InstanceHolder.instance().applicationContext.getString(R.string.courierId)+":"+data.staff_info_id+"  "+ExpressApplication.InstanceHolder.instance().applicationContext.getString(R.string.phone)+ ": "
                if(data.staff_phones.size > 1){
                    for( i in data.staff_phones.indices){
                        list.add(Pair("$courierName${i+1}",data.staff_phones[i]))
                    }
                }else{
                    list.add(Pair(courierName,data.staff_phones[0]))
                }
            }

            //网点
            val storeName = holder.itemView.context.getString(R.string.storePhone)
            // Store phones are added only when the item has them. Several store phones are
            // numbered from 1, for example "Store 1:" and "Store
            // 2:". A single phone gets no number.
            if(!data.store_diff_phones.isNullOrEmpty()){
                if(data.store_diff_phones.size > 1){
                    for( i in data.store_diff_phones.indices){
                        list.add(Pair("$storeName ${i+1}:",data.store_diff_phones[i]))
                    }
                }else{
                    list.add(Pair("$storeName:",data.store_diff_phones[0]))
                }
            }
                //快递员电话
                data.staff_info_mobile?.let {
                    if(it.isEmpty()) return@let
                    // The courier's own mobile always ends up at index 0. Example: with
                    // staff_phones [a, b] and mobile m, the list becomes [poster_phone: m, …1 a,
                    // …2 b]. When the list is empty, the label is built from "name:id:" instead.
                    if(list.size >= 1){
                        list.add(0,Pair("${holder.itemView.context.getString(R.string.poster_phone)}:",it))
                    }else{
                        list.add(Pair("${data.staff_info_name}:${data.staff_info_id}:",it))
                    }
                }
                // The nested list is hidden when the record has no phone numbers at all.
                holder._phone?.visibility = if(list.isNotEmpty()) View.VISIBLE else View.GONE
                holder._phone?.let {
                    // The nested view gets a new layout manager and a new adapter on every bind,
                    // so nothing carries over from the record this holder showed before.
                    it.layoutManager = LinearLayoutManager(ExpressApplication.InstanceHolder.instance().applicationContext)
                    it.adapter = (object : BaseAdapter<Pair<String, String>>(R.layout.view_phone_layout){
                        override fun getItemCount(): Int {
                            // At most two phone rows are shown. In the example above only m and
                            // the courier's first phone appear.
                            return if(list.size <= 2) list.size else 2
                        }

                        override fun fillData(holder: BaseViewHolder, position: Int, pair: Pair<String, String>) {
                            holder.findView<TextView>(R.id._tips).text = pair.first
                            holder.findView<TextView>(R.id._phone).text = pair.second
                            // Row 0 is the courier's own mobile whenever staff_info_mobile is
                            // non-empty, because of how the list is built above. That is why the
                            // click handler tests position 0 together with that field.
                            holder.findView<View>(R.id._phone).clickWithTrigger {
                                // the courier's own number opens the courier card, others are dialled
                                if (position == 0 && !data.staff_info_mobile.isNullOrEmpty()) {
                                    showPosterDialog(data, holder, it, pair.second)
                                } else {
                                    mOnItemClickListener?.callPhone(pair.second)
                                }
                            }
                        }
                    })
                    (it.adapter as? BaseAdapter<Pair<String, String>>)?.updateData(list)
                }

            //优惠券
            holder.couponView?.visibility = if(data.coupon_total_amount == 0 || data.state == 2) View.GONE else View.VISIBLE
            // The coupon row shows the discount as a negative amount. It is hidden when the coupon
            // total is zero or the record is picked up (state 2).
            holder.couponView?.tvMiddle?.text = "-" + MoneyFormatter.getMoneyText(data.coupon_total_amount)
            holder.tvCancelTask?.setOnClickListener {
                mOnItemClickListener?.onCancelTask(data,position)
            }

            //快递员头像
            holder.courierInfo?.setOnClickListener {
            }
            holder.courierInfo?.let {
                // Loads the courier avatar as a circle crop and shows a placeholder until it
                // arrives.
                Glide.with(holder.itemView.context).load(data.avatar_path)
                    .placeholder(R.drawable.task_courier_placeholder)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(it)
            }
            holder.toEvaluate?.setOnClickListener {
                mOnItemClickListener?.toEvaluate(data,position)
            }
            holder.toSeeEvaluate?.setOnClickListener {
                mOnItemClickListener?.seeEvaluate(data,position)
            }
            // Both evaluate controls are hidden first so that a recycled card never keeps a button
            // from the record it showed before.
            holder.llToEvaluate?.visibility = View.GONE
            holder.toSeeEvaluate?.visibility = View.GONE
            // A picked-up record shows see-evaluate, labelled complained or evaluated, once it has
            // been evaluated. Otherwise it shows the evaluate button, but only if a courier name
            // is known.
            if(data.state == 2) {
                if (data.evaluation == true) {
                    holder.llToEvaluate?.visibility = View.GONE
                    holder.toSeeEvaluate?.visibility = View.VISIBLE
                    if(data.negative_evaluation == true){
                        holder.toSeeEvaluate?.text = holder.itemView.context.getString(R.string.complained)
                        holder.toSeeEvaluate?.setTextColor(Color.parseColor("#FF0000"))
                    }else{
                        holder.toSeeEvaluate?.text = holder.itemView.context.getString(R.string.evaluated)
                        holder.toSeeEvaluate?.setTextColor(Color.parseColor("#169bd5"))
                    }

                }else{
                    holder.llToEvaluate?.visibility = if(data.staff_info_name.isNullOrEmpty()){
                        View.GONE
                    }else{
                        View.VISIBLE
                    }
                    holder.toSeeEvaluate?.visibility = View.GONE
                }
            }else{
                // For other states, a server-set can_evaluation offers the evaluate button.
                // Otherwise an existing evaluation shows see-evaluate, and with neither flag both
                // controls stay hidden.
                if (data.can_evaluation == true) {
                    holder.llToEvaluate?.visibility = if(data.staff_info_name.isNullOrEmpty()){
                        View.GONE
                    }else{
                        View.VISIBLE
                    }
                    holder.toSeeEvaluate?.visibility = View.GONE
                } else {
                    holder.llToEvaluate?.visibility = View.GONE
                    if (data.evaluation == true) {
                        holder.toSeeEvaluate?.visibility = View.VISIBLE
                        if(data.negative_evaluation == true){
                            holder.toSeeEvaluate?.text = holder.itemView.context.getString(R.string.complained)
                            holder.toSeeEvaluate?.setTextColor(Color.parseColor("#FF0000"))
                        }else{
                            holder.toSeeEvaluate?.text = holder.itemView.context.getString(R.string.evaluated)
                            holder.toSeeEvaluate?.setTextColor(Color.parseColor("#169bd5"))
                        }
                    }else{
                        holder.toSeeEvaluate?.visibility = View.GONE
                    }
                }

            }


        }
    }

    /**
     * show poster
     * */

    private fun showPosterDialog(data: RecordItemData, holder: RecyclerView.ViewHolder, view: View, phone: String) {
        // The button listeners below read this variable when they are clicked, not when they are
        // created. By then it holds the dialog that show() returned, so they can dismiss it.
        var dialog:DialogInterface? = null;
        // No dialog is shown when there is no top activity.
        ExpressApplication.InstanceHolder.instance().mTopActivity?.let {
            dialog =   it.alert {
                val dialogContentView = View.inflate(ExpressApplication.InstanceHolder.instance().mTopActivity!!, R.layout.hint_courier_package_info
                    , null)

                dialogContentView.findViewById<TextView>(ViewIds.id.tv_cancel).setOnClickListener {
                    dialog?.dismiss()
                }

                  dialogContentView.findViewById<TextView>(ViewIds.id.tv_call).setOnClickListener {
                      toCallPage(phone)
                      dialog?.dismiss()
                }
                  // The dialog avatar is centre-cropped, then circle-cropped, and uses its own
                  // placeholder.
                  Glide.with(holder.itemView.context).load(data.avatar_path).centerCrop()
                    .placeholder(R.drawable.default_avatar_placeholder).apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(dialogContentView.findViewById<ImageView>(ViewIds.id.courierInfo))

                //快递员手机号
                  data.staff_info_id?.let {
                    // The phone, the "name(id)" line and the hint lines are filled only when the
                    // record has a courier id.
                    dialogContentView.findViewById<TextView>(ViewIds.id.phoneHint).text = data.staff_info_mobile.toString()
                    dialogContentView.findViewById<TextView>(ViewIds.id.courierId).text = "${data.staff_info_name}($it)"
                    //快递员揽件预测时间
                    dialogContentView.findViewById<TextView>(ViewIds.id.notifyTimeAtHint).let {view ->
                        view.text = holder.itemView.resources.getString(R.string.expected_time) + "${data.timeout_at_text}"
                        //揽件预测时间为null，不显示
                        view.visibility = if(data.timeout_at_text.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }

                    // The ticket message line is hidden when there is no message.
                    dialogContentView.findViewById<TextView>(ViewIds.id.notifyTicketMessageHint).let {view ->
                        view.text = data.ticket_message
                        view.visibility = if(data.ticket_message.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                }


                // Without a courier id, the phone and hint lines are hidden and the id line shows
                // the noCourierInfo text instead.
                if (data.staff_info_id == null) {
                    dialogContentView.findViewById<TextView>(ViewIds.id.phoneHint).visibility = View.GONE
                    dialogContentView.findViewById<TextView>(ViewIds.id.notifyTimeAtHint).visibility = View.GONE
                    dialogContentView.findViewById<TextView>(ViewIds.id.notifyTicketMessageHint).visibility = View.GONE
                    dialogContentView.findViewById<TextView>(ViewIds.id.courierId).let {
                        it.text = dialogContentView.resources.getString(R.string.noCourierInfo)
                    }
                }


                // The inflated layout becomes the whole body of the dialog.
                customView = dialogContentView

            }.show()
        }

    }

    /**
     * 打电话
     * */
    private fun toCallPage(phone : String) {
        try {
            // ACTION_DIAL only opens the dialer with the number already filled in, so the user
            // still has to press call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ExpressApplication.InstanceHolder.instance().startActivity(intent)
        } catch (e : ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun updateData(datas: List<RecordItemData>) {
        // Replaces every record rather than appending. Passing an empty list brings back the
        // placeholder row.
        items.clear()
        items.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Marks the record at the given position as evaluated, but only when that position is inside
     * the list. A cancelled record also loses can_evaluation, so the next bind shows see-evaluate
     * instead of the evaluate button.
     */
    fun updateEvaluateState(position : Int) {
        if(items.size > position){
            items[position].evaluation = true
            if(items[position].state == STATE_CANCELLED){
                items[position].can_evaluation = false
            }
            notifyDataSetChanged()
        }

    }

    inner class ParcelViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Set once per holder. It reads adapterPosition at click time, so it always points at
            // the record the holder currently shows.
            itemView.setOnClickListener {
                // NO_POSITION means the holder is no longer tied to a row, for example during
                // removal or a pending layout, so the click is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val data = items[adapterPosition]
                mOnItemClickListener?.onItemClick(data, itemView)
            }
        }

        /**
         * Each view is looked up once, when the holder is created. All of them are nullable, and
         * every use goes through ?. so a missing view is skipped.
         */
        var submitTimeTx: TextView? = itemView.findViewById(R.id.submitTime)
        var tvUserName:TextView? = itemView.findViewById(R.id.tv_user_name)
        var tvUserPhone:TextView? = itemView.findViewById(R.id.tv_user_phone)
        var tvUserDetail:TextView? = itemView.findViewById(R.id.tv_user_detail)
        var pickupAddressTx: DisplayTabView? = itemView.findViewById(R.id.pickupAddress)
        var parcelNumberTx: DisplayTabView? = itemView.findViewById(R.id.parcelNumber)
        var flCardContainer: ImageView? = itemView.findViewById(R.id.fl_card_container)
        var parcelIconNumber : TextView ?  = itemView.findViewById(R.id.tvParcelNumber)
        var totalPriceTx: DisplayTabView? = itemView.findViewById(R.id.totalPrice)
        var tvStatusTx : TextView ?  = itemView.findViewById(R.id.tvStatus)
        var tvModify : View ?  = itemView.findViewById(R.id.tvModify)
        var tvCancelTask : View ?  = itemView.findViewById(R.id.tvCancelTask)
        var tvModifyLine : View ?  = itemView.findViewById(R.id.modifyline)
        var couponView : DisplayTabView ?  = itemView.findViewById(R.id.couponView)
        var courierInfo : ImageView ?  = itemView.findViewById(R.id.courierInfo)
        var toSeeEvaluate : TextView ?  = itemView.findViewById(R.id.toSeeEvaluate)
        var toEvaluateText : TextView ?  = itemView.findViewById(R.id.toEvaluate)
        var toEvaluate : TextView ?  = itemView.findViewById(R.id.toEvaluate)
        var llToEvaluate : View ?  = itemView.findViewById(R.id.llToEvaluate)
        /**
         * This is the nested RecyclerView that shows the phone rows.
         */
        var _phone : RecyclerView ?  = itemView.findViewById(R.id._phone)

    }

    /**
     * Shows the empty-list layout and needs no binding.
     */
    inner class EmptyViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)

     /**
      * The host implements these callbacks. Every call comes from a click on a bound card or on
      * the phone list.
      */
     interface OnItemClickListener{
         fun onItemClick(data: RecordItemData,view : View?)
         fun onModify(data: RecordItemData, position: Int)
         fun onCancelTask(data: RecordItemData, position: Int)
         /**
          * The card's evaluate button calls this without a mark, so the listener receives the
          * default of 5.0f.
          */
         fun toEvaluate(data: RecordItemData, position: Int,mark : Float = 5.0f)
         fun seeEvaluate(data: RecordItemData,position: Int)
         fun callPhone(phone : String)
     }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than NORMAL inflates the empty layout.
        return if (viewType == ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_record, parent, false)
            ParcelViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.empty_record_list_layout, parent, false)
            EmptyViewHolder(view)
        }
    }

    /**
     * Replaces any earlier listener. Only one listener is kept at a time.
     */
    fun setOnItemClickListener(onItemClickListener : OnItemClickListener)  {
        mOnItemClickListener = onItemClickListener
    }

}
