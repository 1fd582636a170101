/*
 * Searches a local address database by keyword, shows matches 30 at a time in a pull-to-refresh
 * list, and returns the tapped address to the host activity. Search text goes through
 * queryAddress, which debounces it, then queryAddressInBg, then getRecordData. The refresh
 * layout's pull and load-more callbacks also call getRecordData with mQueryText. getRecordData
 * uses pageNum, lastKeyWord, queryResult, totalCount and haveMore to choose between restarting at
 * page one and appending the next page.
 */
package com.velmebex.express.address_lib

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import kotlinx.android.synthetic.main.fragment_address_search_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class AddressSearchFragment : BaseFragment(), QueryAddressListAdapter.AddressItemClickListener {

    companion object {
        const val ADDRESS_ITEM_REQ = 281
        /**
         * Extra key under which onItemClick puts the chosen AddressTableItem in the result intent.
         */
        const val ADDRESS_ITEM_KEY = "address_item_key"
    }

    /**
     * One-based page index; the database offset is (pageNum - 1) * pageSize, so page 3 starts at
     * row 60.
     */
    var pageNum = 1
    val pageSize = 30
    val hashMap = HashMap<String, Int>()
    /**
     * Set when a QueryRunnable is built, not when it runs, so refresh and load-more use the latest
     * typed text even while its debounce is pending.
     */
    var mQueryText: String? = null


    fun getRecordData(keyWord: String?) {
        lifecycleScope.launchWhenCreated {
            totalCount = withContext(Dispatchers.IO) {
                // A count cached in hashMap for this keyword skips the database; keyword counts
                // compare against the lowercased text.
                if (null != keyWord && hashMap.containsKey(keyWord)) hashMap[keyWord]
                else if (null != keyWord) getFlashAppDatabaseAddress().addressDao().countByKeyWord(keyWord.lowercase(Locale.getDefault()))
                else getFlashAppDatabaseAddress().addressDao().count()
            }

            // A new keyword discards earlier results and restarts at page one.
            if (keyWord != lastKeyWord) {
                queryResult.clear()
                pageNum = 1
                lastKeyWord = keyWord
            } else {
                //如果是更多加载梳理页面过多情况
                if (rl_refresh?.isLoadingMore == true) {
                    // Only a load-more gesture advances the page; any other call with the same
                    // keyword reloads page one.
                    pageNum++
                } else {
                    //不然就清空了重新来过
                    queryResult.clear()
                    pageNum = 1
                }
            }

            val data = withContext(Dispatchers.IO) {
                // Empty or null keywords read unfiltered pages.
                if (TextUtils.isEmpty(keyWord)) getFlashAppDatabaseAddress().addressDao()
                    .queryPageItems((pageNum - 1) * pageSize, pageSize).toList()
                else getFlashAppDatabaseAddress().addressDao()
                    .queryByConditionPage(keyWord!!.lowercase(Locale.getDefault()), (pageNum - 1) * pageSize, pageSize).toList()
            }

            queryResult.addAll(data)

            val currentLoadCount = queryResult.size
            haveMore = true
            // Paging stops only when the loaded count equals the total exactly. With 45 matches,
            // page one gives 30 and more remain, and page two reaches 45. A null total leaves
            // haveMore true.
            if (null != totalCount && currentLoadCount == totalCount) haveMore = false

            withContext(Dispatchers.Main) {
                updateUIView(queryResult, keyWord)
            }

            // Both are ended because this may follow either a pull-to-refresh or a load-more.
            rl_refresh?.endLoadingMore()
            rl_refresh?.endRefreshing()
        }
    }

    inner class QueryRunnable(queryText: String?) : Runnable {
        init {
            mQueryText = queryText
        }

        override fun run() {
            queryAddressInBg(mQueryText)
        }
    }

    /**
     * Kept so the next query can remove this runnable before it fires.
     */
    private var mQueryRunnable: QueryRunnable? = null

    private var totalCount: Int? = null

    private val queryResult = ArrayList<AddressTableItem>()

    /**
     * The keyword of the current results, compared in getRecordData to decide whether to reset.
     */
    private var lastKeyWord: String? = null

    private fun initRefreshLayout() {
        val holder = cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder(context, true)
        holder.setOriginalImage(R.drawable.flash)
        holder.setUltimateColor(R.color.color_fff3)
        rl_refresh.setDelegate(object : cn.bingoogolapple.refreshlayout.BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(layout: cn.bingoogolapple.refreshlayout.BGARefreshLayout?) {
                getRecordData(mQueryText)
            }

            // Returning false with no more data shows a toast and ends the loading state without a
            // query.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: cn.bingoogolapple.refreshlayout.BGARefreshLayout?) =
                if (haveMore) {
                    getRecordData(mQueryText)
                    true
                } else {
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show()
                    rl_refresh.endLoadingMore()
                    false
                }
        })
        rl_refresh.setRefreshViewHolder(holder)
    }

    private var haveMore: Boolean = false

    override fun getLayoutRes(): Int = R.layout.fragment_address_search_layout

    override fun onViewPrepared(view: View?, bundle: Bundle?) {
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        searchView.requestFocus()
        initRefreshLayout()
        // Starts a first unfiltered load through the refresh delegate, because mQueryText is still
        // null.
        rl_refresh.beginRefreshing()
        searchedAddressView.layoutManager = LinearLayoutManager(_mActivity);
        searchedAddressView.addItemDecoration(DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
        searchedAddressView.adapter = QueryAddressListAdapter().apply {
            setOnItemClickListener(this@AddressSearchFragment)
        }
        cancelView.setOnClickListener { _mActivity.finish() }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?) =
                if (null == newText) false
                else {
                    queryAddress(newText)
                    true
                }

            override fun onQueryTextSubmit(query: String?) =
                if (null == query) false
                else {
                    queryAddress(query)
                    true
                }

        })
        // Schedules another null query after 500 ms. It matches lastKeyWord and is not a
        // load-more, so it reloads page one.
        queryAddress()
    }


    // Debounce: drop the pending query and run the new one after 500 ms
    fun queryAddress(keyWord: String? = null) {
        // Typing "a" then "ab" quickly removes the "a" runnable, so only "ab" runs, 500 ms after
        // the last change.
        mQueryRunnable?.run {
            searchView.removeCallbacks(this)
        }
        val queryRunnable = QueryRunnable(keyWord)
        mQueryRunnable = queryRunnable
        searchView.postDelayed(queryRunnable, 500)
    }

    fun queryAddressInBg(queryCondition: String?) {
        lifecycleScope.launchWhenCreated {
            // An empty string becomes null, so the count step uses count() instead of a keyword
            // count.
            if (TextUtils.isEmpty(queryCondition)) getRecordData(null)
            else getRecordData(queryCondition)
        }
    }

    /**
     * The safe cast makes this a no-op once the list view is gone.
     */
    fun updateUIView(addressList: List<AddressTableItem>, keyWord: String?) {
        (searchedAddressView?.adapter as? QueryAddressListAdapter)?.updateAdapter(
            addressList,
            keyWord
        )
    }


    /**
     * Sends the item back as RESULT_OK and closes the host activity.
     */
    override fun onItemClick(addressItem: AddressTableItem) {
        _mActivity.run {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(ADDRESS_ITEM_KEY, addressItem)
            })
            finish()
        }
    }
}
