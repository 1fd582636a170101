/*
 * Shows the orders of one task in a list with a bottom bar holding their summed amount and count,
 * and handles opening, altering and cancelling each order. onViewPrepared reads the arguments,
 * starts the first load and attaches mAdapter to the RecyclerView. getTaskList fetches the orders
 * in a coroutine, fills mAdapter and the bottom bar. Any fragment result, such as the return from
 * the alter screen, calls getTaskList again with the stored taskId. A cancel first asks for
 * confirmation and then hands the id and position to deleteParcel.
 */
package com.velmebex.enterpriseuser.record

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.app.AppUrls
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.adapter.OrderListAdapter
import com.velmebex.enterpriseuser.record.adapter.ParcelListAdapter
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.BReceiverAlterFillFragment
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import money.MoneyFormatter
import org.jetbrains.anko.alert
import com.velmebex.express.my.R as ViewIds
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@AndroidEntryPoint(BaseFragment::class)
open class OrderTaskDetailFragment : Hilt_OrderTaskDetailFragment() {


    /**
     * Created with the fragment rather than the view, so the same adapter is shared by the load
     * callback, the item click handlers and the cancel count check.
     */
    val mAdapter = OrderListAdapter()
    /**
     * Stays empty until a TaskId argument is read, so a reload without that argument requests with
     * an empty id.
     */
    var taskId = ""
    override fun getLayoutRes(): Int = R.layout.fragment_orderdetial

    protected open fun getTaskList(taskId: String) {
        val loadingDialog = LoadingDialog(_mActivity)
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.show()
        // lifecycleScope belongs to the fragment, not its view, so the response can arrive after
        // the view is gone; the check at the takeIf handles that case.
        lifecycleScope.launchWhenCreated {
            // The dialog is closed before the result is checked, so it also closes when the
            // request fails, throws, is cancelled or returns no data.
            val orderListResult =
                try {
                    // A new Retrofit instance is built on every load, using the shared OkHttp
                    // client and the base URL from AppUrls.
                    Retrofit.Builder()
                        .client(HttpClientProvider.getClientInstance())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(AppUrls.fetchCallUrl())
                        .build()
                        .create(RecordService::class.java)
                        .getOrderList(taskId)
                        .awaitFlashResponse()
                } finally {
                    loadingDialog.dismiss()
                }
            orderListResult
                ?.takeIf {
                    // The list is updated only when code is 1, data is present and the view still
                    // holds the RecyclerView; otherwise the previous list and bottom bar are left
                    // as they were.
                    it.code == 1 &&
                        this@OrderTaskDetailFragment
                            .view
                            ?.findViewById<RecyclerView>(ViewIds.id.recyclerRecordView) != null
                }
                ?.data
                ?.let { data ->
                    mAdapter.updateData(data)
                    if (data.isNotEmpty()) {
                        view!!.findViewById<LinearLayout>(ViewIds.id.ll_bottom_container).visibility =
                            View.VISIBLE
                        // Each order adds its estimate_total_amount when it is above zero,
                        // otherwise its store_total_amount, for example estimate 1500 and estimate
                        // 0 with store 800 give 1500 + 800 = 2300.
                        val santoale =
                            data.fold(0L) { acc, orderListData ->
                                if (orderListData.estimate_total_amount > 0) {
                                    acc + orderListData.estimate_total_amount
                                } else {
                                    acc + orderListData.store_total_amount
                                }
                            }
                        view!!.findViewById<TextView>(ViewIds.id.tv_price_tap).text = "RM"
                        // MoneyFormatter turns the summed Long into the shown amount text.
                        view!!.findViewById<TextView>(ViewIds.id.tv_price_all).text =
                            MoneyFormatter.getMoneyText(santoale).toString()
                        // The total_pieces format string receives the order count as a string, so
                        // three orders pass "3".
                        view!!.findViewById<TextView>(ViewIds.id.tv_sub_count).text =
                            String.format(getString(R.string.total_pieces), data.size.toString())
                    } else {
                        // An empty list hides the whole bottom bar instead of showing a zero
                        // total.
                        view!!.findViewById<LinearLayout>(ViewIds.id.ll_bottom_container).visibility =
                            View.GONE
                    }
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every result reloads the list, whatever the request or result code, including request 1111
     * from openAlterFragment.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        getTaskList(taskId)
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Only a present TaskId stores the id and starts a load; isModify defaults to false when
        // absent.
        arguments?.getString("TaskId")?.let { taskId ->
            this.taskId = taskId
            getTaskList(taskId)
            mAdapter.misModify = arguments?.getBoolean("isModify") ?: false
        }
        // The title bar text is replaced only when a title argument is given.
        arguments?.getString("title", null)?.let {
            this.view!!.findViewById<TitleBar>(ViewIds.id.title).tvTitle.text = it
        }
        // Back pops this fragment when one lies below it on the stack, otherwise it finishes the
        // host activity.
        this.view!!.findViewById<TitleBar>(ViewIds.id.title).back.setOnClickListener {
            if (preFragment != null) {
                pop()
            } else {
                _mActivity.finish()
            }
        }
        this.view!!.findViewById<RecyclerView>(ViewIds.id.recyclerRecordView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.view!!.findViewById<RecyclerView>(ViewIds.id.recyclerRecordView).adapter = mAdapter
        mAdapter.setOnItemClickListener(
            object : ParcelListAdapter.OnItemClickListener {
                override fun onItemClick(
                    item: OrderListData,
                    view: View?,
                ) {
                    toDetailFragment(item)
                }

                override fun onParcelAlter(
                    item: OrderListData,
                    position: Int,
                ) {
                    openAlterFragment(item)
                }

                override fun onParcelCancel(
                    item: OrderListData,
                    position: Int,
                ) {
                    // Declared before the alert is built so the button listeners can read it; it
                    // is assigned after show() returns, before any click can happen.
                    var dialog: DialogInterface? = null
                    // With fewer than two orders, for example one, cancelling is refused with a
                    // hint whose only button just closes the dialog.
                    if (mAdapter.items.size < 2) {
                        dialog =
                            requireActivity()
                                .alert {
                                    customView =
                                        LayoutInflater.from(context).inflate(R.layout.hint_onebtn, null).also { view ->
                                            view.findViewById<TextView>(ViewIds.id.tvHint).text = getString(R.string.hintTaskLess1)
                                            val btnConfirm = view.findViewById<TextView>(ViewIds.id.tvConfirm)
                                            btnConfirm.text = getString(com.velmebex.express.my.R.string.confirm)
                                            // Hiding the cancel button and the divider leaves a
                                            // single confirm button in the shared hint layout.
                                            view.findViewById<TextView>(ViewIds.id.tvCancel).visibility = View.GONE
                                            view.findViewById<View>(ViewIds.id.line).visibility = View.GONE
                                            btnConfirm.setOnClickListener {
                                                dialog?.dismiss()
                                            }
                                        }
                                }.show()
                        return
                    }
                    // With two or more orders a confirmation dialog is shown, and the order is
                    // deleted only if it is confirmed.
                    dialog =
                        requireActivity()
                            .alert {
                                customView =
                                    LayoutInflater.from(context).inflate(R.layout.hint_onebtn, null).also { view ->
                                        view.findViewById<TextView>(ViewIds.id.tvHint).text = getString(R.string.deleteConfirm)
                                        val btnCancel = view.findViewById<TextView>(ViewIds.id.tvCancel)
                                        btnCancel.text = getString(com.velmebex.express.my.R.string.cancel)
                                        val btnConfirm = view.findViewById<TextView>(ViewIds.id.tvConfirm)
                                        btnConfirm.text = getString(com.velmebex.express.my.R.string.confirm)
                                        btnCancel.setOnClickListener {
                                            dialog?.dismiss()
                                        }
                                        btnConfirm.setOnClickListener {
                                            // The dialog is closed before the delete is launched,
                                            // which receives the order id and its adapter
                                            // position.
                                            dialog?.dismiss()
                                            deleteParcel(item.id, position)
                                        }
                                    }
                            }.show()
                }
            },
        )
    }

    /**
     * Opens the parcel detail for state 2, otherwise the order info.
     */
    protected open fun toDetailFragment(item: OrderListData) {
        (if (item.state == 2) ParcelDetailFragment() else OrderInfoFragment()).apply {
            // The whole order goes to the next screen as a Serializable under "parcelData", the
            // same key openAlterFragment uses.
            arguments =
                Bundle().apply {
                    putSerializable("parcelData", item)
                }
        }.also {
            start(it)
        }
    }

    protected open fun openAlterFragment(item: OrderListData) {
        BReceiverAlterFillFragment().apply {
            arguments =
                Bundle().apply {
                    putSerializable("parcelData", item)
                }
        }.also {
            // Request code 1111 brings the result back through onFragmentResult, which reloads the
            // list.
            startForResult(it, 1111)
        }
    }

    fun deleteParcel(parcelId: String, itemPosition: Int) {
        // The delete runs in the fragment's lifecycleScope and gets this fragment and the item
        // position along with the id.
        lifecycleScope.launchWhenCreated {
            deleteParcelRequest(parcelId, this@OrderTaskDetailFragment, itemPosition)
        }
    }
}
