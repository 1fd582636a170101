/*
 * Shows a paged list of electronic receipts for a date range inside a pull-to-refresh layout, with
 * the data fetched through ElectrionicReceiptViewModel. A pull, or a call to beginRefreshing,
 * reaches mRefreshDelegate, which sets the page and calls getNetData. The view model's
 * receiptListResult LiveData then delivers that page, and the observer either replaces the list
 * with it (page 1) or appends it. The delegate, the observer and outside callers such as
 * onDataChange all share mStart, mEnd, isEnable, currentPage and mISLastPage. Tapping an item
 * opens its short_url in another app, but only after it passes isURL.
 */
package com.velmebex.common.receipt

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.common.receipt.viewmodel.ElectrionicReceiptViewModel
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.operation.DateUtils
import com.velmebex.express.receipt.data.ReceiptItemData
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_electronic_receipt.*
import result.ResultHandler
import toast.ToastUtils
import java.util.regex.Pattern

/**
 * Hilt generates Hilt_ElectronicReceiptFragment as a subclass of BaseReceiptFragment, which is why
 * this class extends the generated name.
 */
@AndroidEntryPoint(BaseReceiptFragment::class)
class ElectronicReceiptFragment : Hilt_ElectronicReceiptFragment() {

    private val viewModel: ElectrionicReceiptViewModel by viewModels()
    var mAdapter: BaseAdapter<ReceiptItemData>? = null
    /**
     * The current time is converted from milliseconds to seconds before formatting, and mEnd is
     * copied from it, so the first load asks for a single day.
     */
    var mStart: String = DateUtils.getYearMonthDay(System.currentTimeMillis() / 1000)
    var mEnd: String = mStart
    /**
     * Set from whether the last response held no items, so the end is only detected after one
     * empty page has been requested.
     */
    var mISLastPage = false
    /**
     * 的当前的页码数
     */
    var currentPage: Int = 1

    /**
     * 为0时按 mStart、mEnd 日期范围请求，否则不带日期条件
     */
    var isEnable = 0

    /**
     * Runs when the right-hand title bar image is tapped; while null, that tap does nothing.
     */
    private var dataClick: (() -> Unit)? = null

    fun setDataClick(block: () -> Unit) {
        dataClick = block
    }

    override fun getLayoutView(): View {

        val inflate = LayoutInflater.from(_mActivity).inflate(R.layout.fragment_electronic_receipt, null, false)
        val refreshViewHolder: BGAMoocStyleRefreshViewHolder = BGAMoocStyleRefreshViewHolder(inflate.context, true)
                .apply {

                    setOriginalImage(R.drawable.flash)

                    setUltimateColor(R.color.color_ffea)

                    setLoadingMoreText(getString(R.string.load_moredata))

                }


        inflate.findViewById<BGARefreshLayout>(R.id.rl_refresh)
                .setRefreshViewHolder(refreshViewHolder)


        inflate.findViewById<BGARefreshLayout>(R.id.rl_refresh)
                .setDelegate(mRefreshDelegate)

        return inflate
    }

    private val mRefreshDelegate = object : BGARefreshLayout.BGARefreshLayoutDelegate {

        override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {

            // Returning false tells the layout not to enter its loading-more state, since no
            // request is made.
            return if (!mISLastPage) {
                // Pre-increment passes the next page value and leaves currentPage above 1, so
                // the result handler appends the page instead of replacing the list.
                getNetData(++currentPage)
                true
            } else {
                ToastUtils.userToast(this@ElectronicReceiptFragment, R.string.hintNoMoreData)
                false
            }


        }

        override fun onBGARefreshLayoutBeginRefreshing(layout: BGARefreshLayout?) {
            // Resetting to 1 makes the observer replace the adapter's data instead of appending to
            // it.
            currentPage = 1
            getNetData(currentPage)
        }
    }

    /**
     * 检测是不是url
     * @param urlPath 需要检测的字符串
     * @return 是否是url
     */
    fun isURL(urlPath: String?): Boolean {
        var regular = "(http|https):+\\S*"
        urlPath?.let {
            val pattern = Pattern.compile(regular)
            val matcher = pattern.matcher(it)
            return matcher.matches()
        } ?: return false
    }

    /**
     * beginRefreshing leads to the delegate's refresh callback, so the new range is fetched
     * starting from page 1.
     */
    fun onDataChange(start: String, end: String) {
        mStart = start
        mEnd = end
        rl_refresh.beginRefreshing()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {

        titleBar.back.setOnClickListener(this::onBackClick)
        titleBar.imageRight.setOnClickListener(this::onRightClick)
        rl_refresh.beginRefreshing()
        recyclerRecordView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = object : BaseAdapter<ReceiptItemData>(R.layout.item_electronic_receipt) {
            override fun fillData(holder: BaseViewHolder, position: Int, data: ReceiptItemData) {
                holder.findView<TextView>(R.id.pick_up_pdf).text = getString(R.string.electronic_receipt_name)
                holder.findView<TextView>(R.id.pick_up_time).text = getString(R.string.pickupTime) + "：" + data.pickup_at
                holder.findView<TextView>(R.id.pick_up_pdf).setOnClickListener {
                    onItemClick(data, it)
                }
            }

            // A short_url that fails isURL only produces a toast; otherwise the system is asked to
            // view it, and if no app can handle the link the exception is just logged.
            fun onItemClick(itemData: ReceiptItemData, it: View?) {
                if (false == isURL(itemData.short_url)) {
                    val strErr = getString(R.string.receipt_url_error)
                    val toast = Toast.makeText(requireActivity(), strErr, Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                try {
                    var uri = Uri.parse(itemData.short_url); //浏览器
                    var intent = Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

            }
        }

        recyclerRecordView.adapter = mAdapter
        viewModel.receiptListResult.observe(this, ResultObserver {

            // Both indicators are stopped before the result is examined, so they end whether or
            // not the request succeeded.
            rl_refresh?.endRefreshing()
            rl_refresh?.endLoadingMore()

            ResultHandler.onSuccess(it) { data ->
                val items = data.list.orEmpty()
                if (currentPage == 1) {
                    mAdapter?.updateData(items)
                } else {
                    mAdapter?.addData(items)
                }
                mISLastPage = items.isEmpty()
            }

        })

    }

    private fun onBackClick(view: View) {
        _mActivity.onBackPressed()
    }

    private fun onRightClick(view: View) {
        dataClick?.invoke()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * For example, with isEnable = 1 both dates are sent as empty strings, whatever mStart and
     * mEnd hold.
     */
    private fun getNetData(pageIndex: Int) {
        viewModel.getReceiptList(if (isEnable == 0) mStart else "",
                if (isEnable == 0) mEnd else "",
                pageIndex)
    }
}
