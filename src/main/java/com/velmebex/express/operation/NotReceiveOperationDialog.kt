/*
 * Shows a dialog that lists contact phone numbers for a parcel and lets the user confirm or
 * cancel. The constructor flattens the staff phones, then the store phones, from PhoneDetail into
 * pairs of role label and number. It feeds these pairs to a RecyclerView adapter, wires the
 * buttons and shows the dialog. Tapping a number opens the dialer; confirm passes the stored pno
 * to block before dismissing, while cancel only dismisses.
 */
package com.velmebex.express.operation

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.enterpriseuser.record.PhoneDetail
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger

class NotReceiveOperationDialog (
    context: Context?,
    pno: String?,
    mData: PhoneDetail,
    val block:(String) -> Unit,
    style:Int = R.style.bootom_dialog
): Dialog(context!!,style) {

    private val cancelView: TextView
    private val confirmView: TextView
    private val recyclerView: RecyclerView

    var mContext: Context? = null

    var mPno: String? = null
    var mPhoneDetail: PhoneDetail

    init {
        mContext = context
        mPno = pno
        mPhoneDetail = mData
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_not_receive_parcel_question,null)
        cancelView = view.findViewById(R.id.nrp_cancel)
        confirmView = view.findViewById(R.id.nrp_confirm)
        recyclerView = view.findViewById(R.id.nrp_recycler)


        // 员工电话
        val mListData = mutableListOf<Pair<String,String>>()
        // Staff numbers come first, each labelled poster_phone; a null or empty list adds nothing.
        mPhoneDetail.staffPhones?.let {
            if (it.isNotEmpty()){
                for (item in it) {
                    mListData.add(Pair(mContext?.getString(R.string.poster_phone) ?: "",item))
                }
            }
        }
        val storePhoneTextId = if(listOf("TH", "LA").contains("MY")) R.string.storePhone else R.string.site_manager_phone
        // Store numbers are appended after staff numbers with the label picked above. For example,
        // two staff phones and one store phone yield three rows, staff first.
        mPhoneDetail.storeDiffPhones?.let {
            if (it.isNotEmpty()){
                for (item in it) {
                    mListData.add(Pair(mContext?.getString(storePhoneTextId) ?: "",item))
                }
            }
        }

        val adapter = object : BaseAdapter<Pair<String,String>>(R.layout.item_nrp_phone_list){
            override fun fillData(holder: BaseViewHolder, position: Int, data: Pair<String, String>) {
                holder.itemView.findViewById<TextView>(R.id.nrp_call_role).text = data.first
                holder.itemView.findViewById<TextView>(R.id.nrp_call_phone).text = data.second
                // Each row dials its own number, taken from the pair bound to that position.
                holder.itemView.findViewById<TextView>(R.id.nrp_call_phone).setOnClickListener {
                    callPhone(data.second)
                }
            }
        }
        recyclerView.adapter = adapter
        adapter.updateData(mListData)

        initListener()
        show()
        setContentView(view)

    }


    // 监听事件
    private fun initListener(){
        cancelView.clickWithTrigger {
            dismiss()
        }
        confirmView.clickWithTrigger {
            // pno must be non-null here. The callback runs before the dialog is dismissed, the
            // reverse of the order NewCdcDialog uses on confirm.
            block.invoke(mPno!!)
            dismiss()
        }
    }

    // 点击拨打电话
    private fun callPhone(phone: String){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        val intent = Intent(Intent.ACTION_DIAL,Uri.parse("tel:$phone"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ExpressApplication.instance().startActivity(intent)
    }


    override fun show() {
        val attributes = window?.attributes?.also {
            it.gravity = Gravity.CENTER
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Uses the same window setup as NewCdcDialog, but adds 60 pixels of horizontal padding on
        // the decor view, leaving a side margin around the full-width dialog.
        window?.decorView?.setPadding(60,0,60,0)
        window?.attributes = attributes
        super.show()
    }
}
