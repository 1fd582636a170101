/*
 * Shows a paged list of feedback entries of one suggestType, fetched through SuggestionViewModel
 * and drawn in a RecyclerView inside a BGARefreshLayout. Requests go out through getData. onResume
 * and pull-to-refresh reset the page to 1, and load-more asks for the next page. Results come back
 * through the LiveData observer set up in onViewPrepared. It replaces the rows on page 1, appends
 * them on later pages, and swaps in an empty-state adapter when page 1 has no rows. It also turns
 * load-more off or on again through initRefreshLayout. currentPage is shared by onResume, the
 * refresh delegate and getData.
 */
package com.velmebex.express.suggestion

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.suggestion.adapter.EmptyFeedbackAdapter
import com.velmebex.express.suggestion.adapter.FeedBackAdapter
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.support.v4.startActivity
import result.onResponse
import result.onSuccess
import com.velmebex.express.my.R.id as ViewIds

@AndroidEntryPoint(com.velmebex.core.fragment.BaseFragment::class)
open class FeedBackListFragment : Hilt_FeedBackListFragment() {
    private val mViewModel: SuggestionViewModel by viewModels()
    private lateinit var mAdapter: FeedBackAdapter

    /**
     * Page last requested. onResume and pull-to-refresh reset it to 1, and each load-more raises
     * it by one before the request is sent.
     */
    private var currentPage = 1
    private lateinit var mEmptyAdapter: EmptyFeedbackAdapter
    private val emptyList = arrayListOf<EmptyBean>()

    /**
     * Sent with every list request and passed on to the detail screen as question_type. Because it
     * is open, subclasses can replace the default.
     */
    open var suggestType: String = "1"

    override fun getLayoutRes(): Int = R.layout.fragment_feedback_list_layout

    override fun onViewPrepared(view: View?, bundle: Bundle?) {

        initRefreshLayout(true)
        mAdapter = FeedBackAdapter()
        mEmptyAdapter = EmptyFeedbackAdapter()

        // Opens the detail screen through SuggestionShellActivity. It passes the tapped item
        // serialized under detail together with the current suggestType, so the detail view gets
        // the same type the list was loaded with.
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<SuggestionItem> {
            override fun onItemClick(get: SuggestionItem, position: Int) {
                startActivity<SuggestionShellActivity>(
                    "fragment_class_name" to FeedBackDetailFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putSerializable("detail", get)
                        putString("question_type", suggestType)
                    }
                )
            }
        })
        getView()!!.findViewById<RecyclerView>(ViewIds.parcelRecyclerView).adapter = mAdapter
        // The observer is tied to this fragment's lifecycle. On success it chooses between
        // replacing rows, appending them and showing the empty state by the page number the
        // response reports, not by currentPage.
        mViewModel.suggestionListResult.observe(this, ResultObserver {
            it.onSuccess { data ->
                if (data.list.isNullOrEmpty()) {
                    // 如果是第一页，绑定无数据的布局
                    if (data.getCurrentPage() == 1) {
                        // Only an empty first page shows the empty layout. An empty later page,
                        // say page 3, leaves the rows of pages 1 and 2 in place.
                        getView()!!.findViewById<RecyclerView>(ViewIds.parcelRecyclerView).adapter =
                            mEmptyAdapter
                        mEmptyAdapter.notifyDataSetChanged()
                    }
                    // 没有更多数据了：endLoadingMore
                    initRefreshLayout(false)
                    // An empty page means nothing more to fetch. Load-more is switched off first,
                    // while pull-to-refresh still requests page 1.
                    getView()!!.findViewById<BGARefreshLayout>(ViewIds._feedback_refresh)
                        .endLoadingMore()
                }
                else {
                    if (data.getCurrentPage() == 1) {
                        mAdapter.setList(data.list)
                        // Turns load-more back on after an earlier empty page switched it off. For
                        // example, an empty page 2 disables it, and a later pull-to-refresh that
                        // returns rows enables it again.
                        initRefreshLayout(true)
                    }
                    else {
                        mAdapter.addAll(data.list)
                    }
                    mAdapter.notifyDataSetChanged()
                    // Set again because an earlier empty first page may have left mEmptyAdapter on
                    // the RecyclerView.
                    getView()!!.findViewById<RecyclerView>(ViewIds.parcelRecyclerView).adapter =
                        mAdapter
                }
            }
            // Stops both the refresh and the load-more indicators, so neither spinner keeps
            // running once a reply arrives.
            it.onResponse {
                getView()!!.findViewById<BGARefreshLayout>(ViewIds._feedback_refresh)
                    .endRefreshing()
                getView()!!.findViewById<BGARefreshLayout>(ViewIds._feedback_refresh)
                    .endLoadingMore()
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        //初始化列表
        currentPage = 1
        getData(currentPage)
    }

    /**  获取意见反馈列表数据
    @param pageNo 页码
     */
    private fun getData(pageNo: Int) {
        mViewModel.getSuggestionList(SuggestType(pageNo,suggestType))
    }


    private val mRefreshDelegate = object : BGARefreshLayout.BGARefreshLayoutDelegate {
        // Advances the page before requesting, for example from 1 to 2 after the first load.
        // Returning true lets the layout show its loading-more state until onResponse ends it.
        override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
            currentPage += 1
            getData(currentPage)
            return true
        }

        override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
            currentPage = 1
            getData(currentPage)
        }
    }


    /**
     * Builds a new refresh view holder on each call and sets mRefreshDelegate again, so calling it
     * again is how load-more gets switched on or off.
     */
    private fun initRefreshLayout(hasContent: Boolean) {
        val refreshViewHolder = BGAMoocStyleRefreshViewHolder(_mActivity, hasContent)
        refreshViewHolder.setOriginalImage(R.drawable.flash)
        refreshViewHolder.setUltimateColor(R.color.color_ffea)

        // With hasContent false load-more is disabled, while pull-to-refresh still triggers
        // getData.
        getView()!!.findViewById<BGARefreshLayout>(ViewIds._feedback_refresh)
                .setDelegate(mRefreshDelegate
                )
        getView()!!.findViewById<BGARefreshLayout>(ViewIds._feedback_refresh)
                .setRefreshViewHolder(refreshViewHolder)
    }


}
