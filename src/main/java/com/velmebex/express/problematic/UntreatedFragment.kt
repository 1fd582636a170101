/*
 * Shows one paged list of problem parcels, pending or solved as pageType says, with
 * pull-to-refresh and load-more from a BGARefreshLayout. The refresh delegate moves mCurrentPage
 * and calls loadDataFromNet, which fetches a page and either replaces or appends adapter rows,
 * while isLastPage stops further load-more. onViewPrepared wires the adapter and starts the first
 * refresh after a delay. onResume reloads once when needRefresh has raised the companion flags.
 */
package com.velmebex.express.problematic

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.net.HttpClientProvider.getClientInstance
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.problem.shipment.api.data.PieceListBody
import com.velmebex.problem.shipment.api.data.ProblematicItem
import kotlinx.android.synthetic.main.my_parcel_list_layout.*
import kotlinx.android.synthetic.main.my_parcel_list_layout.view.*
import org.jetbrains.anko.internals.AnkoInternals
import com.velmebex.problem.shipment.api.ProblemShipmentApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast

open class UntreatedFragment : BaseFragment() {


    private val refreshDelegate = RefreshDelegate()
    protected var mParcelListAdapter: ProblematicListAdapter = ProblematicListAdapter()
    /**
     * Starts at 0 and is set to 1 by every refresh, so the first load-more asks for page 2.
     */
    protected var mCurrentPage = 0
    protected var isLastPage = false
    protected var isReceiveParcel = false

    var sellerType=0

    var pageType="USER_PENDING"//USER_PENDING待处理、SOLVED已处理

    var phone=""


    override fun getLayoutView(): View {

        val view = LayoutInflater.from(_mActivity).inflate(R.layout.my_parcel_list_layout, null, false)
        val refreshViewHolder = BGAMoocStyleRefreshViewHolder(view.context, true)
        refreshViewHolder.setOriginalImage(R.drawable.flash)
        refreshViewHolder.setUltimateColor(R.color.color_ffea)
        refreshViewHolder.setLoadingMoreText(getString(R.string.load_moredata))

        view.rl_refresh.setRefreshViewHolder(refreshViewHolder)
        view.rl_refresh.setDelegate(refreshDelegate)
        return view
    }
    private inner class RefreshDelegate : BGARefreshLayout.BGARefreshLayoutDelegate {
        override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
            // After a toast, returning false at the last page reports that no load was started.
            return if (!isLastPage) {
                mCurrentPage++
                loadDataFromNet(mCurrentPage)
                true
            } else {
                userToast(R.string.hintNoMoreData)
                false
            }
        }

        override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
            // A refresh always restarts from page 1, which loadDataFromNet treats as a replacement
            // rather than an append.
            mCurrentPage = 1
            loadDataFromNet(mCurrentPage)
        }
    }


    open fun loadDataFromNet(page: Int) {
        // The block waits until the lifecycle is at least CREATED before running.
        lifecycleScope.launchWhenCreated {


            // A nonzero sellerType uses pieceList with the phone in the body, while zero uses
            // getProblematicList with only page and type. A new Retrofit client is built on each
            // call.
            val data = if (sellerType!=0) {
                Retrofit.Builder().client(getClientInstance())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(fetchCallUrl())
                        .build().create(ProblemShipmentApi::class.java)
                        .pieceList(PieceListBody(page,pageType,"${phone}"))
                        .awaitFlashResponse()
            } else {
                Retrofit.Builder().client(getClientInstance())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(fetchCallUrl())
                        .build().create(ProblemShipmentApi::class.java)
                        .getProblematicList(page,pageType)
                        .awaitFlashResponse()
            }

            // Both indicators are ended whatever the result, including a null response.
            rl_refresh?.endRefreshing()
            rl_refresh?.endLoadingMore()
            // A failed page is asked for again by the next load-more.
            if (data?.code != 1 && page > 1 && mCurrentPage == page) mCurrentPage--

            data?.takeIf { it.code == 1 }
                    ?.data
                    ?.let { result ->
                        isLastPage =result.last_page
                        // Page 1 replaces the rows and later pages append; after a refresh and two
                        // load-mores that all succeed, the list holds pages 1 to 3.
                        if (page > 1) mParcelListAdapter.addData(result.list) else mParcelListAdapter.updateData(result.list)
                    }

        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        if(pageType=="USER_PENDING") {
            // Each flag is consumed once: beginRefreshing runs the delegate's refresh, then the
            // flag is cleared so later resumes don't reload.
            if (UntreatedFragment.untreat_fragment_isNeedRefresh) {
                //需要刷新数据
                rl_refresh.beginRefreshing()
                UntreatedFragment.untreat_fragment_isNeedRefresh = false
            }
        }else{
            if (UntreatedFragment.treat_fragment_isNeedRefresh) {
                //需要刷新数据
                rl_refresh.beginRefreshing()
                UntreatedFragment.treat_fragment_isNeedRefresh = false
            }
        }

    }

    companion object {
        var untreat_fragment_isNeedRefresh :Boolean = false
        var treat_fragment_isNeedRefresh :Boolean = false

        //需要刷新未处理与已处理两个界面
       public fun needRefresh(){
           // Both pages are flagged because each fragment clears only its own flag on resume.
           UntreatedFragment.untreat_fragment_isNeedRefresh=true
           UntreatedFragment.treat_fragment_isNeedRefresh=true
       }

    }


    override fun onViewPrepared(view: View?, bundle: Bundle?) {
        parcelRecyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        parcelRecyclerView.adapter = mParcelListAdapter
        // The adapter reads this page type while binding, so it is set before any rows arrive.
        mParcelListAdapter.mPageTypes=pageType
        parcelRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every row except the first gets a top gap, so spacing sits only between rows.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = resources.getDimension(R.dimen.view_margin_padding_10).toInt()
                }
            }
        })

        mParcelListAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<ProblematicItem> {
            override fun onItemClick(data: ProblematicItem, posi: Int) {
                //parcel details
                val b = Bundle().apply {
                    this.putSerializable("parcelData", data)
                    this.putString("pageType", pageType)
                }

                // The detail screen is opened by class name inside UserShellActivity, with the
                // clicked item and this page type passed in the params bundle.
                AnkoInternals.internalStartActivity(requireActivity(), UserShellActivity::class.java, arrayOf("fragment_class_name" to ProblematicParcelDetailFragment::class.java.canonicalName, "params" to b))
            }


        })


        // The first load starts half a second after setup, and the ?. call skips it if rl_refresh
        // is null by then.
        rl_refresh.postDelayed({
            rl_refresh?.beginRefreshing()
        }, 500)
    }


}
