/*
 * Shows a paged, searchable list of warehouse addresses in a pull-to-refresh RecyclerView, backed
 * by remote list and delete calls. A refresh gesture resets to page 1 and a load-more gesture
 * moves to the next page until the last response reports last_page. Both gestures read the search
 * box and call loadWarehouseList, which builds a WarehouseApi client, strips zero-width characters
 * from the keyword and passes the results to WarehouseAddressAdapter. Adapter callbacks drive item
 * clicks, edits and dialog-confirmed deletes. Creating or editing a warehouse returns through
 * onFragmentResult, which refreshes the list.
 */
package com.velmebex.enterpriseuser.warehouse

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.warehouse.adapter.WarehouseAddressAdapter
import com.velmebex.enterpriseuser.warehouse.data.WarehouseAddressData
import com.velmebex.express.my.R
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.input.SimpleTextWatcher
import kotlinx.android.synthetic.main.fragment_addresslist.*
import org.jetbrains.anko.support.v4.alert
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

open class WarehouseListFragment : BaseFragment() {
    companion object {
        /**
         * Request code for the create screen; onFragmentResult ignores request codes, so any
         * RESULT_OK result refreshes the list.
         */
        val CODE_FILL_WAREHOUSE = 22
    }


    var mWarehouseAdapter = WarehouseAddressAdapter()
    /**
     * Starts at 0, but the first refresh sets it to 1 and load-more increments it before loading,
     * so requests go 1, 2, 3 and so on.
     */
    protected var mCurrentPage = 0
    /**
     * Changed only by a response with code 1; while true, load-more shows a toast and returns
     * false.
     */
    protected var isLastPage = false

    private val refreshDelegate = object : BGARefreshLayout.BGARefreshLayoutDelegate {
        override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
            // Example: after a refresh of page 1 with last_page false, this raises mCurrentPage to
            // 2 and returns true, so the layout keeps its loading footer until loadWarehouseList
            // calls endLoadingMore.
            if (!isLastPage) {
                val seachkey = searchView.text?.trim()?.toString() ?: ""
                mCurrentPage++
                    loadWarehouseList(seachkey, mCurrentPage)

                return true
            }
            ToastUtils.userToast(this@WarehouseListFragment, R.string.hintNoMoreData)
            return false
        }

        override fun onBGARefreshLayoutBeginRefreshing(layout: BGARefreshLayout?) {
            // Restarting at 1 makes the later page > 1 check false, so the adapter replaces its
            // items instead of appending.
            mCurrentPage = 1
            val seachkey = searchView.text?.trim()?.toString() ?: ""
                loadWarehouseList(seachkey, mCurrentPage)

        }
    }

    /**
     * Inflated without a parent; the MOOC-style holder supplies the pull-down header and the
     * load-more text.
     */
    override fun getLayoutView(): View {
        val view = LayoutInflater.from(_mActivity).inflate(R.layout.fragment_addresslist, null,false)
        //下拉刷新
        val holder =
            BGAMoocStyleRefreshViewHolder(view.context, true)
        holder.setOriginalImage(R.drawable.flash)
        holder.setUltimateColor(R.color.color_ffea)
        holder.setLoadingMoreText(getString(R.string.load_moredata))
        view.findViewById<BGARefreshLayout>(R.id.rl_refresh).setRefreshViewHolder(holder)
        return view
    }


    private fun deleteWarehouseAddress(id: String, position: Int) {
        // launchWhenCreated suspends the block while the lifecycle is below CREATED.
        lifecycleScope.launchWhenCreated {
            val loadingIndicator = LoadingDialog(_mActivity)
            loadingIndicator.show()
            // The finally block dismisses the loading dialog even if the call throws; the
            // exception is not caught here.
            val warehouses = try {
                Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl())
                    .build().create(WarehouseApi::class.java).deleteWarehouseAddress(id)
                    .awaitFlashResponse()
            } finally {
                loadingIndicator.dismiss()
            }
            // Only code 1 counts as success; the row is then removed locally by position without a
            // reload, so position must still match the adapter index.
            if (warehouses != null && warehouses.code == 1) {

                // The synthetic view lookup gives null once the fragment's view is gone, so the
                // adapter is not touched after that.
                val ptr = rl_refresh
                if (ptr == null) {
                    return@launchWhenCreated
                }
                mWarehouseAdapter.notifyDataRemoved(position)
            }

        }

    }

    private fun loadWarehouseList(
        keyword: String = "",
        page: Int
    ) {
        lifecycleScope.launchWhenCreated {
            // A new Retrofit instance is built on every call, with the same client and base URL as
            // the delete request.
            val warehouses = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()

            val api = warehouses.create(WarehouseApi::class.java)
            val response = api.getWarehouseList(
                keyword.replace(Regex("\\u200B"), "").replace(Regex("\\u200C"), "").replace(Regex("\\u200D"), ""),
                page
            ).awaitFlashResponse()

            val ptr = rl_refresh
            if (ptr == null) {
                return@launchWhenCreated
            }
            // Both indicators are stopped whichever gesture started the load, and this happens
            // before the response code is checked, so failures also end the spinner.
            ptr.endRefreshing()
            ptr.endLoadingMore()
            // A null response or any code other than 1 leaves the list and isLastPage unchanged.
            if (response?.code!=1){
                return@launchWhenCreated
            }
            response?.data?.apply {
                // page > 1 tells the adapter to append. An empty-search message is passed only
                // when a keyword was typed; otherwise null is passed.
                mWarehouseAdapter.updateData(
                    ka_warehouse_dtos,
                    page > 1,
                    keyword.replace(Regex("\\u200B"), "").replace(Regex("\\u200C"), "").replace(Regex("\\u200D"), ""),
                    if (keyword.isNotEmpty()) getString(R.string.emptyAddressSearch) else null
                )
                // Page state comes from the server flag, not from the item count.
                isLastPage=this.last_page
            }
        }


    }

    /**
     * item 点击
     * @param addressData
     */
    open fun itemClick(addressData:WarehouseAddressData) {
        // itemClick is open so subclasses can change it; by default it opens the detail screen
        // with the address as a Serializable under "address_data".
        val fragment = WarehouseDetailFragment()
        val bundle = Bundle()
        bundle.putSerializable("address_data", addressData)
        fragment.arguments = bundle
        start(fragment)
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // An optional "title" argument overrides the title bar text.
        arguments?.getString("title")?.let {
            titleBar.tvTitle.text = it
        }
        searchView.hint = getString(R.string.searchWarehouseHint) // the layout is the address list's
        arguments?.apply {
            // Uses getBoolean, so a missing "isChoose" argument means false.
            mWarehouseAdapter.mIsChoose = this.getBoolean("isChoose")
        }
        titleBar.back.setOnClickListener {
            // Pops when this fragment has a predecessor on the stack; otherwise it finishes the
            // host activity.
            if (preFragment != null) {
                pop()
            } else {
                _mActivity.finish()
            }

        }
        titleBar.tvRight.setOnClickListener {
            val fragment = WarehouseFragment()
            val bundle = Bundle()
            bundle.putString("title", getString(R.string.createWarehouse))
            fragment.arguments = bundle
            startForResult(fragment,CODE_FILL_WAREHOUSE)
        }
        initViews()
    }
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Any successful child result, from create or from edit (request code 30), reloads page 1.
        if (resultCode==Activity.RESULT_OK){
            rl_refresh.beginRefreshing()
        }
    }
    private fun initViews() {

        rl_refresh.beginRefreshing()

        addressRecycleView.layoutManager =
            LinearLayoutManager(
                ExpressApplication.instance()
            )

        addressRecycleView.adapter = mWarehouseAdapter
        rl_refresh.setDelegate(refreshDelegate)
        addressRecycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adds a 10dp-resource gap above every item, including the first.
                outRect.top = resources.getDimension(R.dimen.view_margin_padding_10).toInt()
            }
        })

        // Returns false in every case, so the IME's default handling still runs; a search starts a
        // refresh, which reads the current text.
        searchView.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput()
                rl_refresh.beginRefreshing()

            }
            false
        }
        searchView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // The clear button is shown only while the box has text.
                cancelSearch.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
                super.afterTextChanged(s)
            }
        })
        // Clearing the text and refreshing reloads the unfiltered list from page 1.
        cancelSearch.setOnClickListener {
            searchView.setText("")
            hideSoftInput()
            rl_refresh.beginRefreshing()
        }
        rl_refresh.post { rl_refresh.beginRefreshing() }
        mWarehouseAdapter.setOnItemClickListener(object: WarehouseAddressAdapter.WarehouseActionListener{
            override fun onDeleteWarehouse(addressData: WarehouseAddressData, position: Int) {
                // The click lambdas capture this variable; it is assigned when show() returns, so
                // it is set before the user can tap a button.
                var dialog: DialogInterface? = null
                // With 0 or 1 items, only a one-button notice is shown and no delete request is
                // sent; for example, a single warehouse cannot be removed from here.
                if (mWarehouseAdapter.items.size < 2) {
                                dialog = alert() {
                                    val inflate = LayoutInflater.from(this@WarehouseListFragment.context)
                                        .inflate(R.layout.hint_onebtn, null)
                                    val tvHint: TextView = inflate.findViewById(R.id.tvHint)
                                    tvHint.text = getString(R.string.hintPickupAddressLess1)
                                    val confirm: TextView = inflate.findViewById(R.id.tvConfirm)
                                    confirm.text = getString(R.string.confirm)
                                    val cancel: TextView = inflate.findViewById(R.id.tvCancel)
                                    cancel.visibility = View.GONE
                                    val line: View = inflate.findViewById(R.id.line)
                                    line.visibility = View.GONE
                                    confirm.setOnClickListener {
                                        dialog?.dismiss()
                                    }
                                    customView = inflate
                                }.show()
                } else {
                                // With two or more items, a cancel/confirm dialog is shown;
                                // confirm dismisses it and then deletes by id and adapter
                                // position.
                                dialog = alert() {
                                    val inflate = LayoutInflater.from(this@WarehouseListFragment.context)
                                        .inflate(R.layout.hint_onebtn, null)
                                    val tvHint: TextView = inflate.findViewById(R.id.tvHint)
                                    tvHint.text = getString(R.string.deletePickupAddress)
                                    val cancel: TextView = inflate.findViewById(R.id.tvCancel)
                                    cancel.text = getString(R.string.cancel)
                                    val confirm: TextView = inflate.findViewById(R.id.tvConfirm)
                                    confirm.text = getString(R.string.confirm)

                                    cancel.setOnClickListener {
                                        dialog?.dismiss()
                                    }
                                    confirm.setOnClickListener {
                                        dialog?.dismiss()
                                        deleteWarehouseAddress(addressData.id, position)
                                    }
                                    customView = inflate
                                }.show()

                }
            }

            override fun onEditWarehouse(addressData: WarehouseAddressData) {
                val fragment = UpdateWarehouseFragment()
                val bundle = Bundle()
                bundle.putSerializable("address_data", addressData)
                bundle.putString("title", getString(R.string.update_warehouse_address))
                fragment.arguments = bundle
                // Request code 30 marks the edit screen; its RESULT_OK refreshes the list through
                // onFragmentResult.
                startForResult(fragment,30)
            }

            override fun onItemClick(addressData: WarehouseAddressData) {
                // Routes through the open itemClick so subclasses can replace the click behaviour.
                itemClick(addressData)
            }

        })
    }


}
