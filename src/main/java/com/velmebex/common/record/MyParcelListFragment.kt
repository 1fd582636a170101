/*
 * Shows a paged list of the user's parcels and the actions available on each one. Each page is
 * requested through ParcelViewModel with ParcelInfoListBody(page, pageType(), findType()), and
 * every result comes back through the parcelInfoList observer set up in initObserve. mCurrentPage
 * tracks the page: pull-to-refresh, a finished update, a finished detail screen and a submitted
 * evaluation all reset it to 1, while load-more increments it and pageFailed steps it back.
 * onViewPrepared wires the refresh layout and the adapter listeners, then registers the observer,
 * and only then loads the first page. Subclasses can override pageType, findType, toParcelDetail,
 * preParcel and initObserve to reuse the list for another query.
 */
package com.velmebex.common.record

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.common.HomeLogReporter
import com.velmebex.common.evaluate.CommitSuccess
import com.velmebex.common.evaluate.DeliveryEvaluateFragment
import com.velmebex.common.evaluate.DisplayDeliveryEvaluateFragment
import com.velmebex.core.app.AppUrls
import com.velmebex.core.fragment.BaseFragment as BaseListFragment
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.netx.SingleResult
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.ParcelDetailFragment
import com.velmebex.enterpriseuser.record.RecordService
import com.velmebex.enterpriseuser.record.adapter.MyParcelListAdapter
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.operation.MoreOperationDialog
import com.velmebex.express.parcel.ParcelViewModel
import com.velmebex.express.parcel.data.ParcelInfoListBody
import com.velmebex.express.placeorder.BPackageAgainSendFillFragment
import com.velmebex.express.placeorder.PackageAgainSendFillFragment
import com.velmebex.express.placeorder.PlaceOrder
import com.velmebex.express.record.UpdateParcelFragment
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import dagger.hilt.android.AndroidEntryPoint
import toast.ToastUtils
import javax.inject.Inject
import kotlinx.android.synthetic.main.my_parcel_list_layout.*
import result.onResponse
import result.onSuccess
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 订单列表
 * */
@AndroidEntryPoint(BaseListFragment::class)
open class MyParcelListFragment : Hilt_MyParcelListFragment(), CommitSuccess {
    /**
     * Subclasses may swap the adapter, but it must be set before onViewPrepared attaches it and
     * registers its listeners.
     */
    var mParcelListAdapter: MyParcelListAdapter = MyParcelListAdapter()
        protected set
    /**
     * Both view models are scoped to this fragment, so they are recreated with it and not shared
     * with the activity.
     */
    protected val orderViewModel:ParcelViewModel by viewModels()
    val mViewModel: SuggestionViewModel by viewModels()
    /**
     * Only read by the load-more delegate: while true, load-more shows a hint and makes no
     * request.
     */
    protected var isLastPage = false
    var isFirst = true
    //页码
    protected var mCurrentPage = 0
    /**
     * Holds the pno of the parcel whose phoneDetail request was last issued from the
     * signed-but-not-received action.
     */
    var mPno: String? = null
        protected set

    @Inject
    lateinit var userCacheService: UserCacheService

    override fun getLayoutRes(): Int {
        return R.layout.my_parcel_list_layout
    }

    open fun initObserve() {
        // The fragment is the lifecycle owner here. Each result goes to the onResponse handler,
        // then the onSuccess handler, and then pageFailed rolls back the page counter if the
        // result is not a success.
        orderViewModel.parcelInfoList.observe(this, ResultObserver {
            it.onResponse(InitObserveResponseHandler(this)).onSuccess(
                    InitObserveFailureHandler(this))
            pageFailed(it)
        })
    }

    /** A failed later page is asked for again by the next load-more. */
    protected fun pageFailed(result: SingleResult<*>) {
        // For example, if page 3 fails, mCurrentPage drops to 2, so the next load-more asks for 3
        // again. A failed page 1 leaves the counter at 1.
        if (result !is SingleResult.Success && mCurrentPage > 1) mCurrentPage--
    }

    private fun checkParcelException(data: OrderListData) {
        // launchWhenCreated suspends the check until the lifecycle is at least CREATED and cancels
        // it when the lifecycle is destroyed.
        lifecycleScope.launchWhenCreated {
            runParcelExceptionCheck(data,this@MyParcelListFragment)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 11 carries the evaluated row's position. The -1 default means a missing extra
        // leaves the row unchanged.
        if (requestCode == 11 && Activity.RESULT_OK == resultCode) {
            var position: Int? = null
            if (data != null) {
                position = data.getIntExtra("position", -1)
            }
            if (position != null && position > -1) {
                mParcelListAdapter!!.updateEvaluateState(position)
            }
        } else if (requestCode == 12 && Activity.RESULT_OK == resultCode) {
            // Code 12 is the request code preParcel uses to open UpdateParcelFragment, so the list
            // is reloaded from the first page.
            mCurrentPage = 1
            loadDataFromNet(1)
        } else if (requestCode == 273
            && Activity.RESULT_OK == resultCode
        ) {
            // Code 273 is the request code toParcelDetail uses, so returning from the detail
            // screen with RESULT_OK reloads from the first page.
            mCurrentPage = 1
            loadDataFromNet(1)
        }
    }

    /**
     * Callback from DeliveryEvaluateFragment, registered as its callBack in toEvaluate. A null or
     * negative position is ignored. Otherwise page 1 is reloaded after 500 ms, and nothing is
     * posted if the refresh layout is already gone.
     */
    override fun commit(dataPosition: Int?) {
        if (dataPosition != null && dataPosition > -1) {
            rl_refresh?.postDelayed({
                mCurrentPage = 1
                loadDataFromNet(1)
            }, 500)
        }
    }


    /**
     * Stops any refresh or load-more animation before the request goes out. The data itself
     * arrives later through the parcelInfoList observer, not through this method.
     */
    open fun loadDataFromNet(page: Int) {
        rl_refresh?.endRefreshing()
        rl_refresh?.endLoadingMore()
        orderViewModel.parcelInfoList(ParcelInfoListBody(page,pageType(),findType()))
    }

    /**
     * pageType and findType go into every list request. Subclasses override them to query a
     * different list. The defaults are 1 and "MY_SEND".
     */
    open fun pageType() : Int{
        return 1
    }

    protected open  fun findType() : String{
        return "MY_SEND"
    }

    /**
     * Public entry point that runs runProcessingResults inside this fragment's lifecycle scope,
     * like checkParcelException.
     */
    fun processingResults(pno:String){
        lifecycleScope.launchWhenCreated {
            runProcessingResults(pno,this@MyParcelListFragment)
        }
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initRefresh()
        parcelRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        parcelRecyclerView.adapter = mParcelListAdapter
        // Adds a top gap to every row except the one at adapter position 0. Views without a
        // position (-1) also get no gap, so only the space between cards is widened.
        parcelRecyclerView.addItemDecoration(object:RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
               super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                if(position > 0){
                    outRect.top = resources.getDimension(R.dimen.view_margin_padding_10).toInt()
                }
            }
        })
        mParcelListAdapter!!.setOnItemClickListener(object : MyParcelListAdapter.OnItemClickListener {

            // Opens the rating dialog with the recent pno, the chosen stars, the row position and
            // the whole item. The fragment itself is the callback, so commit runs after a
            // submission.
            override fun toEvaluate(item: OrderListData, position: Int, evaluate: Float) {
                // 跳转到评价页面
                val deliveryEvaluateFragment = DeliveryEvaluateFragment()
                val callBack = this@MyParcelListFragment
                val bundle = Bundle()
                bundle.putString(
                    "submitKey",
                    item.recent_pno
                )
                bundle.putFloat(
                    "chooseStarNumber",
                    evaluate
                )
                bundle.putInt("position", position)
                bundle.putSerializable(
                    "OrderListData",
                    item
                )
                deliveryEvaluateFragment.arguments = bundle
                deliveryEvaluateFragment.callBack = callBack
                deliveryEvaluateFragment.show(
                    _mActivity.supportFragmentManager,
                    "dialog_fragment"
                )
            }

            override fun seeEvaluate(item: OrderListData, position: Int) {
                // 跳转到查看评价页面
                val displayFragment =
                    DisplayDeliveryEvaluateFragment()
                displayFragment.mOrderOrPnoKey = item.recent_pno
                displayFragment.orderListData = item
                displayFragment.show(
                    _mActivity.supportFragmentManager,
                    "dialog_fragment"
                )
            }

            // Does nothing unless checkNotNullParameter passes. It builds a PlaceOrder where the
            // item's destination becomes the receiver and its source becomes the sender address,
            // keeping the original pno.
            override fun packageAgain(item: OrderListData, position: Int) {
                if (item.checkNotNullParameter()) {
                    val dstAddressData: AddressTableItem = AddressTableItem(item.dst_country_name,
                            item.dst_country_code,
                            item.dst_province_name,
                            item.dst_province_code,
                            item.dst_city_name,
                            item.dst_city_code,
                            item.dst_district_name,
                            item.dst_district_code,
                            item.dst_postal_code)
                    val srcAddressData: AddressData = AddressData(item.src_name, item.src_phone, item.src_phone, item.src_country_code, item.src_province_code,
                            item.src_city_code, item.src_district_code, item.src_province_name, item.src_city_name, null, item.src_detail_address, item.src_postal_code, false, false)
                    val placeOrderData = PlaceOrder().apply { phone = item.dst_phone
                        name = item.dst_name
                        detail_address = item.dst_detail_address
                        phone2 =  item.dst_phone
                        mDeliverAddressData = srcAddressData
                        mReceiverAddressTableItem = dstAddressData
                        pno = item.pno
                    }

                    // Both branches pass the same bundle. The fill screen differs only by whether
                    // a common user is cached.
                    if(userCacheService.commonUser() != null){
                        val bundle = Bundle()
                        bundle.putSerializable("package_data",placeOrderData)
                        bundle.putSerializable("order_data",item)
                        requireActivity().startActivity<UserShellActivity>(
                            "fragment_class_name" to PackageAgainSendFillFragment::class.java.canonicalName,
                            "params" to bundle
                        )
                    } else {
                        val bundle = Bundle()
                        bundle.putSerializable("package_data",placeOrderData)
                        bundle.putSerializable("order_data",item)
                        requireActivity().startActivity<UserShellActivity>(
                            "fragment_class_name" to BPackageAgainSendFillFragment::class.java.canonicalName,
                            "params" to bundle
                        )
                    }
                }
            }

            override fun onItemClick(item: OrderListData, view: View?) {
                toParcelDetail(item)
            }
        })

        mParcelListAdapter!!.setMoreOperationListener(object : MyParcelListAdapter.MoreOperationListener {
            override fun moreOperation(item: OrderListData, view: View?, position: Int) {
                preParcel(item)
            }


        })

        mParcelListAdapter.setParcelExceptionListener(object : MyParcelListAdapter.ParcelExceptionListener {
            override fun feedBack(item: OrderListData, view: View?, position: Int) {
                HomeLogReporter.report("A02002_Abnormal_Parcel")
                checkParcelException(item)
            }
        })

        mParcelListAdapter.setNotReceiveParcelListener(object: MyParcelListAdapter.NotReceiveParcelListener{
            override fun feedBack(item: OrderListData, view: View?, position:Int) {
                // 1 shows a "platform processing" toast, 2 asks for the parcel's phone details,
                // and any other value does nothing.
                when(item.signed_not_received_enabled){
                    1 -> {
                        ToastUtils.userToast(this@MyParcelListFragment, getString(R.string.platform_processing))
                    }
                    2 -> {
                        mPno = item.pno
                        orderViewModel.phoneDetail(item.pno)
                    }
                }
            }

        })
        // The observer is registered after the listeners and before initBiz issues the first page
        // request.
        initObserve()
        initBiz()
    }

    protected open  fun toParcelDetail(item:OrderListData){
        val bundle = Bundle()
        bundle.putSerializable("parcelData", item)
        bundle.putBoolean("isReceiveParcel", isReceiveParcel)
        // Started for a result so that onActivityResult can reload the list when the detail screen
        // returns RESULT_OK with code 273.
        startActivityForResult(requireActivity().intentFor<UserShellActivity>(
            "fragment_class_name" to ParcelDetailFragment::class.java.canonicalName,
            "params" to bundle
        ), 273)
    }

    protected open  fun preParcel(item: OrderListData){
        lifecycleScope.launchWhenCreated {
            // Builds a new Retrofit client on every tap, pointed at AppUrls.fetchCallUrl(), to ask
            // whether this parcel can still be changed.
            val res = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(RecordService::class.java)
                .getPreParcelChange(item.pno)
            val data = res.awaitFlashResponse()
            // The operations dialog appears only when the response code is 1. Otherwise, or when
            // the response is null, the tap has no visible effect. update_enabled from the
            // response controls the dialog's update option.
            if(data?.code == 1){
                MoreOperationDialog(this@MyParcelListFragment._mActivity,
                    0,
                    item,
                    false,
                    data.data!!.update_enabled,
                    1 ){ orderListData ->
                    val bundle = Bundle()
                    bundle.putSerializable("parcelData", orderListData)
                    // Request code 12 makes onActivityResult reload page 1 after a successful
                    // update.
                    startActivityForResult(requireActivity().intentFor<UserShellActivity>(
                        "fragment_class_name" to UpdateParcelFragment::class.java.canonicalName,
                        "params" to bundle
                    ), 12)
                }
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initRefresh() {
        val refreshViewHolder =
            BGAMoocStyleRefreshViewHolder(requireContext(), true)
        refreshViewHolder.setOriginalImage(R.drawable.flash)
        refreshViewHolder.setUltimateColor(R.color.color_ffea)
        refreshViewHolder.setLoadingMoreText(getString(R.string.load_moredata))
        rl_refresh!!.setRefreshViewHolder(refreshViewHolder)
        // Pull-down sets the page to 1 and loads it. Load-more advances the page only while
        // isLastPage is false.
        rl_refresh!!.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                mCurrentPage = 1
                loadDataFromNet(1)
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                // Returning true lets the layout show its loading-more state. Returning false
                // tells it nothing more will load.
                return if (!isLastPage) {
                    mCurrentPage++
                    loadDataFromNet(mCurrentPage)
                    true
                } else {
                    ToastUtils.userToast(this@MyParcelListFragment,R.string.hintNoMoreData)
                    false
                }
            }
        })
    }

    /**
     * First load: sets the counter to 1 so later load-more calls continue from page 2.
     */
    private fun initBiz() {
        mCurrentPage = 1
        loadDataFromNet(mCurrentPage)
    }

    /**
     * Passed to the detail screen as "isReceiveParcel". It is false here, and subclasses may
     * change it.
     */
    protected var isReceiveParcel = false

}
