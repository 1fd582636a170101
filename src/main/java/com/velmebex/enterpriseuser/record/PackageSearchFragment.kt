/*
 * Runs a parcel search screen. A query from the keyboard or from a tapped history entry is saved
 * to per-customer history, shows a blocking loading dialog and is sent to
 * ParcelViewModel.parcelSearch with the type from findType. The observer registered in initObserve
 * dismisses the dialog and passes the result to initObserveSuccess or initObserveFail. Results are
 * shown through returnSuccessDisplay or successEmptyDisplay. onViewPrepared must resolve
 * customerId and build the adapters before setListener attaches listeners to them.
 */
package com.velmebex.enterpriseuser.record

import com.velmebex.core.fragment.BaseFragment
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.ErrorResult
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.net.HttpClientProvider.getClientInstance
import com.velmebex.enterpriseuser.record.adapter.MyParcelListAdapter
import com.velmebex.enterpriseuser.record.adapter.SearchHistoryAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.operation.MoreOperationDialog
import com.velmebex.express.parcel.ParcelViewModel
import com.velmebex.express.parcel.data.ParcelSearchBody
import com.velmebex.express.record.UpdateParcelFragment
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.widget.dialog.LoadingDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_search_my_package.*
import org.jetbrains.anko.internals.AnkoInternals
import profile.AppProfileUtils
import result.onFail
import result.onSuccess
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Open so subclasses can override findType, initAdapter, getSearchReturnInfo, initObserve,
 * preParcel and toDetailFragment to reuse this screen for another search type.
 */
@AndroidEntryPoint(BaseFragment::class)
open class PackageSearchFragment : Hilt_PackageSearchFragment(){

    companion object {
        /**
         * Suffix of the history storage key; for customerId "42" the key is
         * "_42searchMyParcelHistory", so each customer keeps a separate list.
         */
        const val SEARCH_MY_PARCEL_HISTORY = "searchMyParcelHistory"
    }

    /**
     * Read in onViewPrepared to resolve customerId.
     */
    @Inject
    lateinit var userCacheService: UserCacheService

    // 客户id
    protected var customerId: String = ""
    // package列表适配器
     protected lateinit var mParcelListAdapter: MyParcelListAdapter
    //CODE
    protected  val CODE_NO_PACKAGE  = 100142
    protected   val CODE_NO_MESSAGE = 100143
    // 是否为收件包裹，会传给详情页
    protected var isReceiveParcel = false

    /**
     * launchWhenCreated holds the coroutine until the fragment is at least CREATED, then hands the
     * item and this fragment to checkParcelExceptionAction.
     */
    private fun checkParcelException(data: OrderListData) {
        lifecycleScope.launchWhenCreated {
            checkParcelExceptionAction(data,this@PackageSearchFragment)
        }
    }

    /**
     * Loads the stored history list for the current customerId and casts it to List<String>
     * without checking the element type.
     */
    private fun getSearchHistory() {
        // 客户使用的搜索关键词都会有所区别，需要记录为客户独有的
        val itemList = AppProfileUtils.getAnyObject(
            "_" + customerId + SEARCH_MY_PARCEL_HISTORY,
            List::class.java
        )

        // With no stored entries the method returns before touching historyGroup, so the history
        // area keeps whatever visibility it already had.
        if (itemList.isNullOrEmpty()) {
            return
        }

        historyGroup.visibility = View.VISIBLE
        (historyView.adapter as? SearchHistoryAdapter)?.setSearchList(itemList as List<String>)
    }

    /**
     * Must run before setListener, which uses the lateinit mParcelListAdapter and the history
     * adapter created here.
     */
    private fun initRecyclerView() {
        mParcelListAdapter = initAdapter()
        searchParcelList.adapter = mParcelListAdapter
        searchParcelList.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
        searchParcelList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            //设置Item间间距
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Sets a top gap on every item, including the first, so the list also starts one
                // margin below its top.
                outRect.top =
                    resources.getDimension(com.velmebex.express.my.R.dimen.view_margin_padding_10).toInt()
            }
        })
        // clearPositionData runs before getSearchReturnInfo, whose saveSearchHistory reads this
        // adapter's historyList, so the list it leaves is saved behind the tapped query.
        historyView.adapter = SearchHistoryAdapter { tag, history ->
            historyGroup.visibility = View.GONE
            (historyView.adapter as? SearchHistoryAdapter)?.clearPositionData(tag)
            hideSoftInput()
            // Dropping focus means a later tap on the input gains focus again, which fires the
            // focus listener and shows history again.
            searchInfoInput.clearFocus()
            searchInfoInput.setText(history)
            getSearchReturnInfo(history)
        }
        historyView.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Uses the same launchWhenCreated pattern as checkParcelException, passing the string and this
     * fragment to processingResultsAction.
     */
    internal fun processingResults(storDetails: String) {
        lifecycleScope.launchWhenCreated {
            processingResultsAction(storDetails, this@PackageSearchFragment)
        }
    }

    private fun setListener() {
        titleBar.back.setOnClickListener {
            hideSoftInput()
            _mActivity.onBackPressed()
        }

        // Only gaining focus acts: the result list is hidden so the history view has the space.
        // Losing focus does nothing.
        searchInfoInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                searchParcelList.visibility = View.GONE
                getSearchHistory()
            }
        }

        cancelSearch.setOnClickListener {
            hideSoftInput()
            _mActivity.onBackPressed()
        }

        // Only the IME search action is consumed. The input "  abc " is searched as "abc", while a
        // blank input hides the keyboard and returns true without searching.
        searchInfoInput.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput()
                searchInfoInput.clearFocus()
                if (!searchInfoInput.text.isNullOrEmpty()) {
                    if (searchInfoInput.text.toString().trim().isNotEmpty()) {
                        getSearchReturnInfo(searchInfoInput.text.toString().trim())
                    }
                }
                return@OnEditorActionListener true
            }
            false
        })

        mParcelListAdapter.setParcelExceptionListener(object : MyParcelListAdapter.ParcelExceptionListener {
            override fun feedBack(item: OrderListData, view: View?, position: Int) {
                checkParcelException(item)
            }
        })

        mParcelListAdapter.setMoreOperationListener(object : MyParcelListAdapter.MoreOperationListener{

            override fun moreOperation(item: OrderListData, view: View?, position: Int) {
                preParcel(item)
            }
        })
        // The result observer is registered only here, so no search result is handled before
        // setListener has run.
        initObserve()
    }

    /**
     * Replaced by a new dialog on each search and dismissed by the observer in initObserve.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * Default search type placed in ParcelSearchBody; subclasses return another value to search a
     * different parcel category.
     */
    protected open fun findType(): String {
        return "MY_SEND"
    }

    override fun getLayoutRes(): Int {
        return com.velmebex.express.my.R.layout.fragment_search_my_package
    }

    protected val orderViewModel by viewModels<ParcelViewModel>()

    val mViewModel by viewModels<SuggestionViewModel>()

    /**
     * Steps run in order: save history, show a non-cancelable dialog, then start the request. The
     * dialog stays up until the parcelSearch observer fires.
     */
    open fun getSearchReturnInfo(searchContent: String) {
        saveSearchHistory(searchContent)
        loadingDialog = LoadingDialog(_mActivity)
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        val type = findType()
        orderViewModel.parcelSearch(
            ParcelSearchBody(
                searchContent, type
            )
        )
    }

    /**
     * Passes true to MyParcelListAdapter. Only item clicks lead anywhere, to the detail screen;
     * the re-package and evaluation callbacks have empty bodies.
     */
    open fun initAdapter(): MyParcelListAdapter {
        return MyParcelListAdapter(true).apply {
            setOnItemClickListener(object :
                MyParcelListAdapter.OnItemClickListener {
                override fun onItemClick(item: OrderListData, view: View?) {
                    toDetailFragment(item)
                }

                override fun packageAgain(item: OrderListData, position: Int) {
                }

                override fun seeEvaluate(item: OrderListData, position: Int) {
                }

                override fun toEvaluate(item: OrderListData, position: Int, mark: Float) {
                }
            })
        }
    }

    open fun initObserve() {
        // The dialog is dismissed first so it closes on both outcomes. The handlers are built by
        // initObserveSuccess(this) and initObserveFail(this).
        orderViewModel.parcelSearch.observe(this, ResultObserver {
            loadingDialog?.dismiss()
            it.onSuccess(initObserveSuccess(this) )
                .onFail ( initObserveFail(this))
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Request code 273 is used by both toDetailFragment and preParcel. A RESULT_OK return from
        // either reruns the current trimmed query, which also saves it to history again.
        if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
            if (!searchInfoInput.text.isNullOrEmpty()) {
                if (searchInfoInput.text.toString().trim().isNotEmpty()) {
                    getSearchReturnInfo(searchInfoInput.text.toString().trim())
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * customerId comes from the kaUser profile id when it is non-empty. Otherwise it comes from
     * the commonUser id when that is non-null, and otherwise it stays "", so history is then
     * stored under "_searchMyParcelHistory".
     */
    override fun onViewPrepared(view: View?, saveInstanceState: Bundle?) {
        val kaUserData = userCacheService.kaUser()
        if (kaUserData?.profile?.id?.isNotEmpty() == true) {
            customerId = userCacheService.kaUser()?.profile?.id!!
        } else {
            userCacheService.commonUser()?.profile?.id?.let {
                customerId = userCacheService.commonUser()?.profile?.id.toString()
            }
        }
        // 先初始化UI及适配器
        initRecyclerView()
        setListener()
        // Focus is requested after setListener, so the focus listener fires and loads the history
        // list as the screen opens.
        searchInfoInput.requestFocus()
        showSoftInput(searchInfoInput)
    }

    /**
     * Builds a Retrofit client on each call against fetchCallUrl and asks whether the parcel's pno
     * may be changed. A null response or any code other than 1 does nothing.
     */
    protected open fun preParcel(item: OrderListData) {
        lifecycleScope.launchWhenCreated {
            val preChangeData = Retrofit.Builder()
                .client(getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(fetchCallUrl())
                .build()
                .create(RecordService::class.java)
                .getPreParcelChange(item.pno).awaitFlashResponse()
            if (preChangeData != null) {
                if (preChangeData.code == 1) {
                    // update_enabled from the response tells the dialog whether updating is
                    // offered. Its callback opens UpdateParcelFragment in UserShellActivity with
                    // request code 273, so a successful return reruns the search.
                    MoreOperationDialog(context, 0,item, false ,preChangeData.data!!.update_enabled, 1){
                        val model = Bundle()
                        model.putSerializable("parcelData", it)
                        startActivityForResult(
                            AnkoInternals.createIntent(
                                requireActivity(),
                                UserShellActivity::class.java,
                                arrayOf<Pair<String, Any?>>(
                                    "fragment_class_name" to UpdateParcelFragment::class.java.canonicalName,
                                    "params" to model
                                )
                            ),
                            273
                        )
                    }
                }
            }
        }
    }

    /**
     * A null list is ignored and leaves the screen as it is. Otherwise the adapter is reattached,
     * filled and the list made visible.
     */
    fun returnSuccessDisplay(returnParcelList: List<OrderListData>?) {
        if (returnParcelList == null) {
            return
        }
        // searchParcelList is reached with a safe call because this can run from an observer when
        // the view may not be present.
        searchParcelList?.run {
            adapter = mParcelListAdapter
        }
        mParcelListAdapter.updateData(returnParcelList)
        searchParcelList?.run {
            visibility = View.VISIBLE
        }
    }

    /**
     * Hides history, then builds the new list with the query first and the old entries after it.
     * History [b, a, c] plus a search for "a" gives [a, b, a, c]. distinct keeps [a, b, c], and
     * take(10) caps the stored list at ten entries.
     */
    protected fun saveSearchHistory(searchContent: String) {
        historyGroup.visibility = View.GONE

        val itemList = mutableListOf<String>()
        val adapter = (historyView.adapter as? SearchHistoryAdapter)
        val historyList: MutableList<String>? = adapter?.historyList
        if (!historyList.isNullOrEmpty()) {
            itemList.addAll(
                (historyView.adapter as SearchHistoryAdapter).historyList
            )
        }
        itemList.add(0, searchContent)
        AppProfileUtils.saveAnyObject(
            "_" + customerId + SEARCH_MY_PARCEL_HISTORY,
            itemList.distinct().take(10)
        )
    }

    /**
     * Reattaches the adapter and passes the error result to setEmptyData to show an empty state
     * instead of parcel rows.
     */
    fun successEmptyDisplay(responseListData: ErrorResult){
        searchParcelList.adapter = mParcelListAdapter
        mParcelListAdapter.setEmptyData(responseListData!!)
        searchParcelList.visibility = View.VISIBLE
    }

    /**
     * Starts ParcelDetailFragment inside UserShellActivity, naming the fragment in
     * fragment_class_name and passing the parcel and the isReceiveParcel flag in the params
     * bundle.
     */
    open fun toDetailFragment(item: OrderListData) {
        val model = Bundle()
        model.putSerializable("parcelData", item)
        model.putBoolean("isReceiveParcel", isReceiveParcel)
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                UserShellActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "fragment_class_name" to ParcelDetailFragment::class.java.canonicalName,
                    "params" to model
                )
            ),
            273
        )
    }
}
