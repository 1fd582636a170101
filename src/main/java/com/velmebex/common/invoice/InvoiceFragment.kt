/*
 * Shows a paged, pull-to-refresh list of parcel orders and lets the user pick orders whose ids and
 * summed amount are then sent to an apply screen. isEnable switches between the invoiceable list,
 * which is limited to the mStart–mEnd range and shows checkboxes, and the already-invoiced list,
 * which sends empty dates and hides selection. Pages from mViewModel.getList reach the observer,
 * which either appends rows when loading more or replaces them and resets the selection.
 * mSelectedId, mInvoice_num and mInvoice_amount are shared by the row checkboxes, the select-all
 * response and the reset paths, so each path changes all three together. When toApply's screen
 * returns RESULT_OK for request 100, the list reloads and the selection clears.
 */
package com.velmebex.common.invoice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.example.zhouwei.library.CustomPopWindow
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.common.invoice.viewmodel.InvoiceTitleViewModel
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.invoice.CustomerInvoiceDetail
import com.velmebex.express.invoice.InvoiceItemData
import com.velmebex.express.invoice.InvoiceResData
import com.velmebex.express.invoice.SelectAll
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.operation.DateUtils
import com.velmebex.utils.setDefCopyAfter
import com.velmebex.widget.copytext.CopyTextView
import dagger.hilt.android.AndroidEntryPoint
import money.MoneyFormatter
import kotlinx.android.synthetic.main.fragment_invoice.*
import result.onSuccess
import org.jetbrains.anko.support.v4.startActivityForResult
import postal.TrackingTextHelper
import toast.ToastUtils

/**
 * Injection runs through the Hilt_InvoiceFragment parent, which Hilt builds on
 * BaseInvoiceFragment.
 */
@AndroidEntryPoint(BaseInvoiceFragment::class)
open class InvoiceFragment: Hilt_InvoiceFragment() {

    protected val mViewModel: InvoiceTitleViewModel by viewModels()
    var isEnable = 0 // 0 可开发票 1 已开发票

    var mAdapter : BaseAdapter<InvoiceItemData>? = null
    var mInvoice_num = 0
    var mInvoice_amount = 0

    /**
     * The default range runs from the first day of the current month to today; the timestamp is
     * passed to DateUtils in seconds, not milliseconds.
     */
    var mStart: String = DateUtils.getYearMonth(System.currentTimeMillis() / 1000) + "-01"
    var mEnd: String = DateUtils.getYearMonthDay(System.currentTimeMillis() / 1000)
    var mSelectedId: MutableSet<String> = mutableSetOf()
    private var dataClick: (() -> Unit)? = null



    var mISLastPage = false
    var currentPage = 1
    /**
     * Drives paging: a refresh reloads page 1 and clears selection, and load-more asks for the
     * next page until the last page is reached.
     */
    private val refreshDelegate = object : BGARefreshLayout.BGARefreshLayoutDelegate{
        override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
            return if(!mISLastPage){
                // Pre-increment, so with currentPage = 1 this requests page 2 and leaves
                // currentPage at 2.
                getNetData(++currentPage)
                true
            }else{
                ToastUtils.userToast(this@InvoiceFragment,R.string.hintNoMoreData)
                // Returning false reports that no load was started, after telling the user there
                // is no more data.
                false
            }
        }

        override fun onBGARefreshLayoutBeginRefreshing(layout: BGARefreshLayout?) {
            // A fresh page 1 replaces every row, so selections from the old list are dropped
            // first.
            _all_check.isChecked = false
            mSelectedId.clear()
            currentPage = 1
            getNetData(currentPage)
        }
    }

    override fun getLayoutView(): View {
        // Inflated without a parent; the refresh header and the paging delegate are attached
        // before the view is returned.
        val view = LayoutInflater.from(_mActivity).inflate(R.layout.fragment_invoice, null, false).apply {

            val refreshViewHolder = BGAMoocStyleRefreshViewHolder(context, true)
            refreshViewHolder.setOriginalImage(R.drawable.flash)
            refreshViewHolder.setUltimateColor(R.color.color_ffea)
            refreshViewHolder.setLoadingMoreText( getString(R.string.load_moredata))
            findViewById<BGARefreshLayout>(R.id.rl_refresh).apply {
                setRefreshViewHolder(refreshViewHolder)
                setDelegate(refreshDelegate)
            }

        }
        return view
    }

    open fun initTitle() {

    }

    open fun getNetData(page: Int) {
        // The already-invoiced list (isEnable = 1) sends empty dates, so the date range filters
        // only the invoiceable list.
        mViewModel.getList( if(isEnable == 0) mStart else "", if(isEnable == 0) mEnd else "", page, isEnable)
    }

    open fun initObserver() {
        mViewModel.apply {
            getList.observe(this@InvoiceFragment, ResultObserver { result: SingleResult<InvoiceResData> ->
                val loadingMore = rl_refresh?.isLoadingMore == true
                rl_refresh?.endRefreshing()
                rl_refresh?.endLoadingMore()
                result.onSuccess { code, msg, data ->
                    if(loadingMore){
                        data.data.forEach {
                            // Appended rows are marked from the current selection, so ids chosen
                            // earlier, for example by select-all, show as checked when their page
                            // arrives.
                            it.selected = mSelectedId.contains(it.id)
                        }
                        mAdapter?.addData(data.data)
                    }else{
                        // Replacing the list resets the tip text, the select-all box, the id set
                        // and both totals together, so the count and amount cannot outlive the ids
                        // they describe.
                        _check_tips.setText(String.format(getString(R.string.you_have_chosen_n_orders__n_baht_in_total_), "0", TrackingTextHelper.moneyText(MoneyFormatter.getMoneyText(0))))
                        _all_check.isChecked = false
                        mSelectedId.clear()
                        mInvoice_num = 0
                        mInvoice_amount = 0
                        checkEnable()
                        data.data.forEach {
                            it.selected = mSelectedId.contains(it.id)
                        }
                        mAdapter?.updateData(data.data)
                    }
                    // Recorded for the load-more delegate and for updateCheckTips.
                    mISLastPage = data.last_page

                }
            })
            selectAll.observe(this@InvoiceFragment, ResultObserver { result: SingleResult<SelectAll> ->
                result.onSuccess {  code, msg, data ->
                    _check_tips.setText(String.format(getString(R.string.you_have_chosen_n_orders__n_baht_in_total_), data.invoice_num, TrackingTextHelper.moneyText(MoneyFormatter.getMoneyText(data.invoice_amount))))
                    // The server's id set replaces the local one, which covers rows not yet
                    // loaded; if ids is null, only the tip text changes.
                    data.ids?.let {
                        mSelectedId = it
                        mInvoice_amount = data.invoice_amount
                        mInvoice_num = data.invoice_num
                        checkEnable()
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            })
        }
    }

    open fun checkEnable() {
        // The next button is usable only while at least one order is selected.
        _next.isEnabled = mSelectedId.isNotEmpty()

    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initTitle()
        initObserver()

        _date_filter.setOnClickListener {
            dataClick?.invoke()
        }
        titleBar.back.setOnClickListener {
            _mActivity.onBackPressed()
        }
        _next.setOnClickListener {
            toApply()
        }

        // Starting the refresh runs the delegate's begin-refreshing callback, which loads page 1.
        rl_refresh.beginRefreshing()
        recyclerRecordView.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mAdapter = object : BaseAdapter<InvoiceItemData>(R.layout.item_invoice){
                override fun fillData(holder: BaseViewHolder, position: Int, data: InvoiceItemData) {
                    val itemCheck = holder.findView<CheckBox>(R.id.item_check)
                    // INVISIBLE rather than GONE keeps the row layout the same in both modes.
                    itemCheck.visibility = if(isEnable==0) View.VISIBLE else View.INVISIBLE
                    itemCheck.isChecked = mSelectedId.contains(data.id)
                    itemCheck.setOnClickListener {
                        // The click has already toggled the box, so isChecked is the new state;
                        // for example, with 2 orders worth 3000 selected, checking a row of 1500
                        // gives 3 orders and 4500.
                        if(itemCheck.isChecked){
                            mSelectedId.add(data.id)
                            mInvoice_num += 1
                            mInvoice_amount = mInvoice_amount + data.total_amount
                        }else{
                            mInvoice_num -= 1
                            mInvoice_amount = mInvoice_amount - data.total_amount
                            mSelectedId.remove(data.id)
                        }
                        checkEnable()
                        updateCheckTips()
                        notifyDataSetChanged()
                    }
                    holder.findView<TextView>(R.id._time).text = getString(R.string.pickupTime)+":"+MoneyFormatter.getParcelTime(data.business_time.toLong())
                    holder.findView<TextView>(R.id._amount).text = TrackingTextHelper.moneyText(MoneyFormatter.getMoneyText(data.total_amount))
                    // Each bind sets a fresh layout manager and a new child adapter on the nested
                    // list of parcels.
                    holder.findView<RecyclerView>(R.id._recycler).layoutManager = LinearLayoutManager(_mActivity)
                    val childAdapter = object : BaseAdapter<CustomerInvoiceDetail>(R.layout.item_invoice_child){
                        override fun fillData(holder: BaseViewHolder, position: Int, data: CustomerInvoiceDetail) {
                            holder.findView<CopyTextView>(R.id._pno).run {
                                setText(getString(R.string.parcelNo)+ " " + data.pno)
                                // copy only the parcel number, without the label prefix
                                val s = this.getText().toString().substring((getString(R.string.parcelNo) + " ").length)
                                setDefCopyAfter(this, s)
                            }
                            holder.findView<TextView>(R.id._receiver).text = getString(R.string.collect_)+data.dn
                            holder.findView<TextView>(R.id._receiver_address).text = getString(R.string.recipients_address)+":"+data.dpt
                        }
                    }
                    // With no details, the new child adapter stays empty, so parcels from a
                    // previously bound row are not shown.
                    if(!data.customer_invoice_details.isNullOrEmpty()){
                        childAdapter.updateData(data.customer_invoice_details)
                    }
                    holder.findView<RecyclerView>(R.id._recycler).adapter = childAdapter
                }
            }
            it.adapter = mAdapter
        }
        _invoice_box.setOnClickListener {
            showFilterPopup()
        }
        _all_check.setOnClickListener {
            // Checking asks the server for every matching id; unchecking clears the local
            // selection and totals without a request.
            if((it as AppCompatCheckBox).isChecked){
                selectAllData()
            }else{
                mSelectedId.clear()
                mInvoice_num = 0
                mInvoice_amount = 0
                _check_tips.setText(String.format(getString(R.string.you_have_chosen_n_orders__n_baht_in_total_), "0", TrackingTextHelper.moneyText(MoneyFormatter.getMoneyText(0))))
                checkEnable()
                mAdapter?.notifyDataSetChanged()
            }
        }
        _check_tips.setText(String.format(getString(R.string.you_have_chosen_n_orders__n_baht_in_total_), "0", TrackingTextHelper.moneyText(MoneyFormatter.getMoneyText(0))))
    }



    open fun selectAllData() {
        mViewModel.selectAll(mStart,mEnd)
    }


    private fun updateCheckTips(){
        _check_tips.setText(String.format(getString(R.string.you_have_chosen_n_orders__n_baht_in_total_), mInvoice_num, TrackingTextHelper.moneyText(MoneyFormatter.getMoneyText(mInvoice_amount))))
        // The box shows checked only when every loaded row is selected, the last page is loaded
        // and the selection is not empty; with 20 rows loaded and 20 selected but more pages left,
        // it stays unchecked.
        _all_check.isChecked = mAdapter?.mDatas?.size == mSelectedId.size && mISLastPage && mSelectedId.isNotEmpty()
    }


    private fun showFilterPopup() {
        val contentView = View.inflate(_mActivity, R.layout.pop_invoice, null)
        // Declared before the click handlers so they can dismiss the window that is created after
        // them.
        var mPopWindow: CustomPopWindow? = null
        contentView.apply {
            findViewById<TextView>(R.id._voice_enable).setOnClickListener { v ->
                isEnable = 0
                _invoice_box.setText(R.string.order_available_to_make_out_invoice)
                _bottom_layout.visibility = View.VISIBLE
                _date_filter.visibility = View.VISIBLE
                // Switching mode reloads page 1, and the refresh callback clears the selection.
                rl_refresh.beginRefreshing()
                mPopWindow?.dissmiss()
            }
            findViewById<TextView>(R.id.__voice_disable).setOnClickListener { v ->
                isEnable = 1
                _invoice_box.setText(R.string.e_invoice_already_invoiced)
                _bottom_layout.visibility = View.GONE
                // INVISIBLE keeps the date filter's space while hiding it in the already-invoiced
                // mode.
                _date_filter.visibility = View.INVISIBLE
                rl_refresh.beginRefreshing()

                mPopWindow?.dissmiss()
            }
        }
        //创建并显示popWindow
        mPopWindow = CustomPopWindow.PopupWindowBuilder(_mActivity)
            .setView(contentView)
            .setOnDissmissListener {
                // The dimming background is shown only while the popup is open and hidden again on
                // any dismiss.
                _background.visibility = View.GONE
            }
            .size(rl_refresh.width,ViewGroup.LayoutParams.WRAP_CONTENT)
            .create()
            .showAsDropDown(_invoice_box)
        _background.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the request code used by toApply; count and amount are reset when the refreshed
        // first page arrives.
        if(requestCode ==100&&resultCode == Activity.RESULT_OK){
            rl_refresh.beginRefreshing()
            _check_tips.setText(String.format(getString(R.string.you_have_chosen_n_orders__n_baht_in_total_), "0", TrackingTextHelper.moneyText(MoneyFormatter.getMoneyText(0))))
            _all_check.isChecked = false
            mSelectedId.clear()
            checkEnable()
        }
    }
    companion object{
        const val INVOICE_IDS_KEY = "invoice_ids"
        const val INVOICE_AMOUNT_KEY = "invoice_amount"
    }

    open fun toApply() {
        // Opens UserShellActivity with the class name of the fragment to host and a bundle holding
        // a copy of the selected ids and the total amount.
        startActivityForResult<UserShellActivity>(100,"fragment_class_name" to InvoiceApplyFragment::class.java.canonicalName,
        "params" to Bundle().apply {
            putStringArrayList(INVOICE_IDS_KEY, ArrayList(mSelectedId))
            putInt(INVOICE_AMOUNT_KEY,mInvoice_amount)
        })
    }

    /**
     * The host supplies the action for the date filter click and reports the chosen range back
     * through onDataChange.
     */
    fun setDataClick(block: () -> Unit) {
        dataClick = block
    }

    fun onDataChange(start: String, end: String) {
        this.mStart = start
        this.mEnd = end
        // The label shows the range as start-end, and the reload that follows uses the new dates.
        _date_filter.text = "$start-$end"
        rl_refresh.beginRefreshing()
    }
}
