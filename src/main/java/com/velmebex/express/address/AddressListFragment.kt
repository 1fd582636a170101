/*
 * Shows the user's saved addresses as a paged list with pull-to-refresh, load-more and keyword
 * search, and hands a tapped address back to the calling activity. The refresh layout's delegate
 * sets the page counter and calls loadAddressList with the current search text. loadAddressList
 * fetches that page, stops both refresh animations, filters the entries and passes them to the
 * adapter. currentPage and mIsLastPage are shared between the delegate, loadAddressList and
 * pageFailed. onViewPrepared reads the arguments, then initViews posts the first refresh, and an
 * OK result from the add-address screen reloads from page 1.
 */
package com.velmebex.express.address

import android.app.Activity
import android.content.Intent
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
import api.AddressApi
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.fragment.BaseFragment as BaseViewFragment
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.address.adapter.AddressListAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.input.SimpleTextWatcher
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.intentFor
import com.velmebex.express.my.R.id.addressRecycleView
import com.velmebex.express.my.R.id.cancelSearch
import com.velmebex.express.my.R.id.rl_refresh
import com.velmebex.express.my.R.id.searchView
import com.velmebex.express.my.R.id.titleBar
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

/**
 * Subclasses can supply their own adapter through initListAdapter and their own loading through
 * loadAddressList. mAddressType and isWithExtraPhone come from the arguments and are forwarded to
 * the add-address screen.
 */
@AndroidEntryPoint(BaseViewFragment::class)
open class AddressListFragment : Hilt_AddressListFragment() {
    /**
     * Assigned in initViews from initListAdapter, so it is unset until onViewPrepared has run.
     */
    open lateinit var mAddressListAdapter: AddressListAdapter
        protected set
    /**
     * Keeps only entries with a non-empty district code and name, accumulated across pages and
     * cleared when page 1 loads.
     */
    var mAddressDataList: ArrayList<AddressData> = ArrayList()
        protected set

    protected var mAddressType = 0
    protected var isWithExtraPhone = true

    /**
     * Replaced on every successful response; while true, load-more shows a toast instead of
     * sending a request.
     */
    var mIsLastPage: Boolean = false
    /**
     * Page last requested: reset to 1 on refresh and raised on load-more. If pages 1 to 3 loaded
     * and page 4 fails, pageFailed sets it back to 3, so the next pull-up asks for page 4 again.
     */
    private var currentPage = 0

    /**
     * Inflates the layout and attaches the refresh header and delegate. Pull-down always restarts
     * from page 1, and pull-up moves to the next page unless the last page has been reached.
     */
    override fun getLayoutView(): View
        {
            val view = LayoutInflater.from(_mActivity).inflate(R.layout.fragment_addresslist, null, false)
            val refreshViewHolder = BGAMoocStyleRefreshViewHolder(view.context, true).apply {
                setOriginalImage(R.drawable.flash)
                setUltimateColor(R.color.color_ffea)
                setLoadingMoreText(getString(R.string.load_moredata))
            }
            view.findViewById<BGARefreshLayout>(rl_refresh).apply {
                setRefreshViewHolder(refreshViewHolder)
            }.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
                override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                    currentPage = 1
                    loadAddressList(currentPage, searchText())
                }

                override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                    if (!mIsLastPage) {
                        currentPage++
                        loadAddressList(currentPage, searchText())
                    } else {
                        ToastUtils.userToast(this@AddressListFragment, R.string.hintNoMoreData)
                    }
                    // Tells the refresh layout whether a load-more request was started;
                    // loadAddressList ends that state when the response arrives.
                    return !mIsLastPage
                }
            })
            return view
        }


    open fun initListAdapter(): AddressListAdapter = AddressListAdapter()

    override fun onViewPrepared(view: View?, bundle: Bundle?) {

        // Without arguments the defaults stay (type 0, extra phone true). With arguments that lack
        // the phone key, getBoolean yields false.
        arguments?.let { args ->
            requireView().findViewById<TitleBar>(titleBar).tvTitle.text = args.getString("title")

            args.getInt(ARG_ADDRESS_TYPE, 0).apply { mAddressType = this }
            args.getBoolean(ARG_WITH_EXTRA_PHONE).apply { isWithExtraPhone = this }
        }

        requireView().findViewById<TitleBar>(titleBar).back.setOnClickListener {
            // Pops this fragment when another sits below it on the stack; otherwise closes the
            // hosting activity.
            if (preFragment != null) pop() else _mActivity.finish()
        }

        requireView().findViewById<TitleBar>(titleBar).tvRight.setOnClickListener {
            startNewAddress()
        }
        initViews()
        initSearchViews()
    }

    private fun initSearchViews() {
        // The keyboard's search action hides the keyboard and reloads from page 1 with the typed
        // text. Returning false leaves the editor's default handling in place.
        requireView().findViewById<ClearImageEditText>(searchView).setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput()
                view?.findViewById<BGARefreshLayout>(rl_refresh)?.beginRefreshing()
            }
            false
        }

        requireView().findViewById<ClearImageEditText>(searchView).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // The cancel button is shown only while the search field holds text.
                requireView().findViewById<TextView>(cancelSearch).visibility = if (TextUtils.isEmpty(editable)) View.GONE else View.VISIBLE
                super.afterTextChanged(editable)
            }
        })

        // Clearing the keyword and refreshing brings back the unfiltered list from page 1.
        requireView().findViewById<TextView>(cancelSearch).setOnClickListener {
            requireView().findViewById<ClearImageEditText>(searchView).setText("")
            hideSoftInput()
            view?.findViewById<BGARefreshLayout>(rl_refresh)?.beginRefreshing()
        }
    }

    private fun initViews() {
        requireView().findViewById<TitleBar>(titleBar).requestFocus()

        val application = ExpressApplication.instance()
        requireView().findViewById<RecyclerView>(addressRecycleView).layoutManager = LinearLayoutManager(application)
        mAddressListAdapter = initListAdapter()
        requireView().findViewById<RecyclerView>(addressRecycleView).adapter = mAddressListAdapter
        requireView().findViewById<RecyclerView>(addressRecycleView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)

                // Every item, the first included, gets a top gap of the 10 margin dimension.
                outRect.top = resources.getDimension(R.dimen.view_margin_padding_10).toInt()
            }
        })

        val refreshLayout = requireView().findViewById<BGARefreshLayout>(rl_refresh)
        // Posted so the initial refresh starts once the layout is attached; this is the first load
        // of the list.
        refreshLayout.post { view?.findViewById<BGARefreshLayout>(rl_refresh)?.beginRefreshing() }

        mAddressListAdapter.setOnItemClickListener(object : AddressListAdapter.AddressItemClickListener {
            override fun onItemClick(addressData: AddressData) {
                // The chosen address goes back under "address_data" with RESULT_OK, and the
                // hosting activity closes.
                val result = Intent()
                result.putExtra("address_data", addressData)
                _mActivity.setResult(Activity.RESULT_OK, result)
                _mActivity.finish()
            }
        })
    }

    /**
     * Builds a new Retrofit client on each call and runs the request in the lifecycle scope once
     * the fragment is at least created. The keyword has zero-width characters removed before it is
     * sent.
     */
    open fun loadAddressList(page: Int, keyword: String = "") {
        lifecycleScope.launchWhenCreated {

            val addressApi = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(fetchCallUrl())
                .build().create(AddressApi::class.java)

            // strip zero-width characters from the keyword
            val response = addressApi.getUserAddressList(page, mAddressType, keyword.replace(Regex("\\u200B"), "")
                .replace(Regex("\\u200C"), "").replace(Regex("\\u200D"), ""))
                .awaitFlashResponse()

            // If the view is gone, the coroutine stops here without touching the list or the
            // adapter. Both animations are ended because the call may come from either refresh or
            // load-more.
            view?.findViewById<BGARefreshLayout>(rl_refresh)?.apply {
                endRefreshing()
                endLoadingMore()
            } ?: return@launchWhenCreated

            // A response code other than 1 or missing data counts as failure, but pageFailed only
            // rolls back later pages.
            if (response?.code != 1 || response?.data == null) pageFailed(page)

            response?.takeIf { response ->
                response.code == 1
            }?.data?.let {
                // Page 1 replaces the list; later pages append to it.
                if (page == 1) {
                    mAddressDataList.clear()
                }

                mIsLastPage = it.last_page
                mAddressDataList.addAll(it.user_addrbooks.filter { address ->
                    !TextUtils.isEmpty(address.district_code) && !TextUtils.isEmpty(address.district_name)
                })
                // The adapter gets the same filtered page, an append flag for pages after 1, and
                // the cleaned keyword. It gets the empty-search text only when a keyword was
                // typed.
                mAddressListAdapter.updateData(it.user_addrbooks.filter { address -> !TextUtils.isEmpty(address.district_code) && !TextUtils.isEmpty(address.district_name) }, page != 1, keyword.replace(Regex("\\u200B"), "")
                    .replace(Regex("\\u200C"), "").replace(Regex("\\u200D"), ""), if (keyword.isNotEmpty()) getString(R.string.emptyAddressSearch) else null)
            }
        }
    }

    /** A failed later page is requested again on the next pull-up. */
    fun pageFailed(page: Int) {
        // Rolls back only when the failed page is still the current one, so a stale failure does
        // not undo a newer request. A failure on page 1 changes nothing.
        if (page > 1 && page == currentPage) currentPage--
    }

    /**
     * Returns the trimmed search text, or an empty string when the field has none.
     */
    protected fun searchText(): String {
        return requireView().findViewById<ClearImageEditText>(searchView).text?.trim()?.toString() ?: ""
    }

    /**
     * Opens the shell activity hosting AddressSupplierFragment, passing the address type and phone
     * flag, and waits for a result under REQUEST_CODE_ADDRESS.
     */
    open fun startNewAddress() {
        startActivityForResult(requireActivity().intentFor<UserShellActivity>("fragment_class_name" to AddressSupplierFragment::class.java.canonicalName, "params" to Bundle().apply {
            putInt(ARG_ADDRESS_TYPE, mAddressType)
            putBoolean(ARG_WITH_EXTRA_PHONE, isWithExtraPhone)
        }), REQUEST_CODE_ADDRESS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result from the add-address request reloads the list from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ADDRESS) {

            view?.findViewById<BGARefreshLayout>(rl_refresh)?.beginRefreshing()
        }
    }

    companion object {
        const val REQUEST_CODE_ADDRESS = 0x111

        const val ARG_ADDRESS_TYPE = "address_type"
        const val ADDRESS_TYPE_ONE: Int = 1
        const val ADDRESS_TYPE_TWO: Int = 2
        const val ARG_WITH_EXTRA_PHONE = "with_extra_phone"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
