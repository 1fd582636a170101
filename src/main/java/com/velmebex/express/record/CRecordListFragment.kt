/*
 * Shows the customer's order records in a pull-to-refresh list, and lets the user cancel an order
 * or open it. getLayoutView inflates the layout and attaches the refresh header and delegate.
 * onViewPrepared then sets up the list and starts a refresh, and the delegate calls getNetData to
 * fetch the records into the shared adapter. Cancelling passes through a confirm dialog to
 * cancelTask, which edits the matching adapter row in place when the call succeeds. Tapping a row
 * starts UserShellActivity with the name of the fragment it should host and a Bundle of arguments.
 */
package com.velmebex.express.record

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseData
import com.velmebex.core.net.ResponseListData
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.BaseFragment2
import com.velmebex.express.record.adapter.CRecordAdapter
import com.velmebex.express.record.data.CustomerRecordData
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import toast.ToastUtils
import com.velmebex.express.my.R.id as ViewIds
import javax.inject.Inject
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@AndroidEntryPoint(BaseFragment2::class)
class CRecordListFragment : Hilt_CRecordListFragment() {
    companion object {
        const val PNO_KEY = "pno"
        /**
         * Key under which onItemClick passes the order id to CDisplayFragment.
         */
        const val ORDER_ID_KEY = "orderID"
    }

    /**
     * Used only to check that a user is cached before an error toast is shown.
     */
    @Inject
    lateinit var userCacheService: UserCacheService

    private var pendingLoad: Boolean = false

    /**
     * The single adapter is shared by the RecyclerView, getNetData and cancelTask; the row
     * positions handed out by its listener index into adapter.items.
     */
    private val adapter: CRecordAdapter = CRecordAdapter()

    private var page = 1

    /**
     * The pull-down callback always reloads page 1.
     */
    private val refreshListener: BGARefreshLayout.BGARefreshLayoutDelegate = object : BGARefreshLayout.BGARefreshLayoutDelegate {
        override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
            getNetData(1)
        }

        // Returning false means pulling up never starts a load-more.
        override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
            return false
        }
    }

    /**
     * Builds a Retrofit client on the call URL for this one request, then asks the server to
     * cancel order id; position is the row index captured when the dialog opened.
     */
    private fun cancelTask(id: String, position: Int) {
        lifecycleScope.launchWhenCreated() {
            val data = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl()).build()
                .create(ParcelAlterApi::class.java).cancelOrder(id)
                .awaitFlashResponse<ResponseData<Any>>()
            // Only code 1 counts as success; a null response or any other code leaves the row
            // unchanged.
            if (data?.code == 1) {
                // Marks the row as finished locally, with user_order_state 4, instead of reloading
                // the list.
                adapter.items[position].state =
                    this@CRecordListFragment.getString(R.string.finish)
                adapter.items[position].user_order_state = 4
                // Redraws every row, not just the changed one.
                adapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Shows the notice on the app's current top activity, and does nothing if there is none.
     */
    private fun showNoticeDialog(view: View) {
        ExpressApplication.instance().mTopActivity?.let { activity ->
            var dialog: DialogInterface? = null
            // dialog is declared before the alert so the close listener can capture it; it is
            // assigned when show() returns, before any click can reach the listener.
            dialog = activity.alert {
                val view = View.inflate(
                    ExpressApplication.instance().mTopActivity!!,
                    R.layout.view_notice_dialog_layout,
                    null
                )
                val layout = view.findViewById<TextView>(ViewIds.closeAlert)
                layout.setOnClickListener {
                    dialog?.dismiss()
                }
                customView = view
            }.show()
        }
    }

    /**
     * Fetches the record list through a Retrofit client built on the call URL, and replaces the
     * adapter contents on success.
     */
    private fun getNetData(pageNumber: Int) {
        lifecycleScope.launchWhenCreated {
            try {
                val data = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl()).build()
                    .create(ParcelAlterApi::class.java).getRecordList()
                    .awaitFlashResponse<ResponseListData<CustomerRecordData>>(true, true)
                // As in cancelTask, only code 1 updates the list; on any other code the adapter
                // keeps its old rows.
                if (data?.code == 1) {
                    // The refresh layout is looked up through the nullable fragment view, so the
                    // adapter is not touched if the view was destroyed while the request was
                    // pending.
                    if (this@CRecordListFragment.view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh) != null) {
                        data?.data?.let { adapter.updateData(it) }
                    }
                }
            } catch (error: FlashErrorResponse) {
                // An error is shown only while the view exists and a user is cached; otherwise the
                // failure stays silent.
                if(this@CRecordListFragment.view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh) != null && userCacheService.commonUser()!=null){
                    ToastUtils.userToast(
                        this@CRecordListFragment,
                        error.errorResponse.message
                    )
                }
            } finally {
                // The finally block stops the refresh and load-more indicators whether the request
                // succeeded, failed or returned another code.
                this@CRecordListFragment.view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh)?.endRefreshing()
                this@CRecordListFragment.view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh)?.endLoadingMore()
            }
        }


    }

    override fun getLayoutView(): View {
        // Inflated without a parent; the refresh header must be set on the layout before
        // onViewPrepared calls beginRefreshing.
        return LayoutInflater.from(_mActivity).inflate(R.layout.fragment_record, null, false).apply {
            // The header shows the flash image, the given color and the load-more text.
            val refreshViewHolder = BGAMoocStyleRefreshViewHolder(this.context, true)
            refreshViewHolder.setOriginalImage(R.drawable.flash)
            refreshViewHolder.setUltimateColor(R.color.color_ffea)
            refreshViewHolder.setLoadingMoreText(getString(R.string.load_moredata))
            findViewById<BGARefreshLayout>(ViewIds.rl_refresh).setRefreshViewHolder(refreshViewHolder)
            // Attaching the delegate here is what makes beginRefreshing and every pull-down reach
            // getNetData.
            findViewById<BGARefreshLayout>(ViewIds.rl_refresh).setDelegate(refreshListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(root: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(ViewIds.titleBar).tvRight.visibility = View.GONE
        // Starting the refresh triggers the delegate and so the first getNetData(1); the list is
        // set up below before the asynchronous response can arrive.
        requireView().findViewById<BGARefreshLayout>(ViewIds.rl_refresh).beginRefreshing()

        requireView().findViewById<TextView>(ViewIds.notice_column).isSelected = true
        requireView().findViewById<TextView>(ViewIds.notice_column).setOnClickListener {
            showNoticeDialog(it)
        }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerRecordView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerRecordView).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.recyclerRecordView)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every row, including the first, gets a top gap of view_margin_padding_10
                    // converted to whole pixels.
                    outRect.top = resources.getDimension(R.dimen.view_margin_padding_10).toInt()
                }
            })
        adapter.setOnItemClickListener(object : CRecordAdapter.OnItemActionListener {
            // Asks for confirmation with the one-button hint layout before cancelling the order.
            override fun onCancelTask(item: CustomerRecordData, i: Int) {
                var dialog: DialogInterface? = null
                dialog = requireActivity().alert {
                    val view = LayoutInflater.from(this@CRecordListFragment.context)
                        .inflate(R.layout.hint_onebtn, null).apply {
                            this.findViewById<TextView>(ViewIds.tvHint).text =
                                getString(R.string.cancelTaskHint)
                            this.findViewById<TextView>(ViewIds.tvCancel).text =
                                getString(R.string.cancel)
                            this.findViewById<TextView>(ViewIds.tvConfirm).text =
                                getString(R.string.confirm)

                            this.findViewById<TextView>(ViewIds.tvCancel).setOnClickListener {
                                dialog?.dismiss()
                            }
                            this.findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener {
                                // The dialog is dismissed first, then the cancel request is sent
                                // with the row's id and index.
                                dialog?.dismiss()
                                cancelTask(item.id, i)
                            }
                        }
                    customView = view
                }.show()
            }

            override fun onEditTask(item: CustomerRecordData, i: Int) {
            }

            override fun onItemClick(item: CustomerRecordData, view: View?) {
                // Rows with a pno open the parcel detail, which reads the row as OrderListData
                // under "parcelData". Rows without a pno open CDisplayFragment, which gets only
                // the order id.
                if (item.pno != null) {
                    // UserShellActivity receives the fragment's canonical class name under
                    // "fragment_class_name" and its arguments Bundle under "params".
                    AnkoInternals.internalStartActivity(
                        requireActivity(), UserShellActivity::class.java, arrayOf(
                            "fragment_class_name" to CParcelDetailFragment::class.java.canonicalName,
                            "params" to Bundle().apply {
                                // dst_name and dst_province_name fall back to an empty string when
                                // null; the other fields are copied as they are.
                                putSerializable("parcelData", OrderListData(item.id, item.pno, state_text = item.state, src_name = item.src_name,
                                    src_province_name = item.src_province_name, dst_name = item.dst_name ?: "", dst_province_name = item.dst_province_name ?: ""))
                            }
                        )
                    )
                } else {
                    AnkoInternals.internalStartActivity(
                        requireActivity(), UserShellActivity::class.java, arrayOf(
                            "fragment_class_name" to CDisplayFragment::class.java.canonicalName,
                            "params" to Bundle().apply {
                                putString(ORDER_ID_KEY, item.id)
                            }
                        )
                    )
                }

            }
        })
    }
}
