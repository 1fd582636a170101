/*
 * Shows one problem shipment, passed in as a serialized ProblematicItem argument, and lets the
 * user discard it or return it to the sender. onViewPrepared reads the arguments, wires the
 * buttons, starts observing the view model's parcel detail and then requests that detail behind a
 * blocking dialog. When the detail arrives, bindData builds the route adapter, starts a second
 * route query and attaches the tabs to the pager. The route query fills the status and number
 * views and passes the routes to the adapter. changeStatus posts the chosen status and, on
 * success, flags the untreated list for refresh and closes the activity.
 */
package com.velmebex.express.problematic

import com.velmebex.core.fragment.BaseFragment
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.common.inquire.InquireApi
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.parcel.ParcelViewModel
import com.velmebex.express.parcel.query.api.RouteInfo
import com.velmebex.express.parcel.query.api.SignInfo
import com.velmebex.express.problematic.adapter.ProblematicRouteInfoAdapter
import com.velmebex.express.record.data.ParcelInfoData
import com.velmebex.problem.shipment.api.data.ChangeProblematicBody
import com.velmebex.problem.shipment.api.data.ProblematicItem
import com.velmebex.utils.setDefCopyAfter
import com.velmebex.widget.dialog.LoadingDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import result.onSuccess
import kotlinx.android.synthetic.main.fragment_parcel_detail_problematic.*
import okhttp3.OkHttpClient
import org.jetbrains.anko.alert
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.velmebex.problem.shipment.api.ProblemShipmentApi
import toast.userToast
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Hilt generates the Hilt_ superclass, which extends the BaseFragment named in the annotation.
 */
@AndroidEntryPoint(BaseFragment::class)
class ProblematicParcelDetailFragment : Hilt_ProblematicParcelDetailFragment() {

    override fun getLayoutRes(): Int = R.layout.fragment_parcel_detail_problematic

    /**
     * Empty when the argument has no pno; onViewPrepared then returns early, so nothing is loaded.
     */
    lateinit var mPno: String
    lateinit var mCustomer_diff_id: String
    /**
     * Last route list and sign info taken from the route query in getNetData.
     */
    var m_parcel_routes: ArrayList<RouteInfo>? = null
    var m_sign_info: SignInfo? = null
    /**
     * Dialog for the detail request; the observer dismisses it for every result, not only for
     * success.
     */
    var loadingDialog: LoadingDialog? = null

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        mProblematicItem = arguments?.getSerializable("parcelData") as? ProblematicItem
        val pageType = arguments?.getString("pageType")
        // The discard and return buttons are shown only on USER_PENDING pages.
        _deal_layout.visibility = if (pageType == "USER_PENDING") {
            View.VISIBLE
        } else {
            View.GONE
        }

        mPno = mProblematicItem?.pno ?: ""
        mCustomer_diff_id = mProblematicItem?.customer_diff_id ?: ""
        // Returning here leaves the back button unwired and starts no request.
        if (TextUtils.isEmpty(mPno)) {
            return
        }

        title.back.setOnClickListener {
            if (preFragment != null) {
                pop()
            } else {
                _mActivity.onBackPressed()
            }
        }
        arguments?.getSerializable("parcelData")?.let { arg ->
            val item = arg as ProblematicItem
            _deal_result.text = item.diff_marker_category_text
            if (pageType == "USER_PENDING") {
                val f = SimpleDateFormat("dd/MM/yyyy HH:mm")
                // user_operated_end_at is in seconds, so it is multiplied into milliseconds:
                // 1700000000 becomes 1700000000000. The text uses the device's default time zone.
                val end_time = f.format(Date((item.user_operated_end_at * 1000).toLong()))
                val tip =
                    getString(R.string.please_process_the_waybill_information_before_12) + end_time
                val span = SpannableString(tip)
                val colorFG = ForegroundColorSpan(Color.parseColor("#FB2020"))
                // Colors only the appended time. The pattern always gives 16 characters, so for a
                // tip of length L the span covers [L-16, L).
                span.setSpan(
                    colorFG,
                    span.length - end_time.length,
                    span.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                _end_time.setText(span)
            } else {
                _end_time.text =
                    getString(R.string.processing_method) + item.negotiation_result_text
            }
        }

        // Each action asks for confirmation first; cancel does nothing, and confirm calls
        // changeStatus with the shipment's pno and customer_diff_id.
        _drop.setOnClickListener {
            requireActivity().alert {
                message = getString(R.string.confirm_discarding)
                negativeButton(getString(R.string.cancel)) { }
                positiveButton(getString(R.string.confirm)) {
                    changeStatus(ProblematicStatus.DISCARD_RETURN_BKK, mPno, mCustomer_diff_id)
                }
            }.show()
        }
        // refund
        _refund.setOnClickListener {
            requireActivity().alert {
                message = getString(R.string.confirm_return)
                negativeButton(getString(R.string.cancel)) { }
                positiveButton(getString(R.string.confirm)) {
                    changeStatus(ProblematicStatus.CUSTOMER_RETURN_SRC, mPno, mCustomer_diff_id)
                }
            }.show()
        }

        // Registered before the request is sent. A successful result with null data only dismisses
        // the dialog and skips binding.
        orderViewModel.parcelDetailV3.observe(this, ResultObserver { result ->
            loadingDialog?.dismiss()
            onSuccess(result) {
                if (it == null) return@onSuccess
                bindData(it)
            }
        })

        // Not cancelable, so the screen stays blocked until the detail result arrives.
        loadingDialog = LoadingDialog(_mActivity).apply {
            setCancelable(false)
            show()
        }
        getParcelInfo(mPno)
    }

    internal var adapter: ProblematicRouteInfoAdapter? = null

    /**
     * 绑定运单信息
     */
    private fun bindData(data: ParcelInfoData) {
        // Created before getNetData, so updateViews has an adapter once the route query completes.
        adapter = ProblematicRouteInfoAdapter(_mActivity, this, mPno, data)
        getNetData(mPno)
        vpParcel.adapter = adapter
        // Passing true makes the mediator re-run the tab callback when the adapter's data changes.
        // Each call also checks rbRoute or rbInfo for the tab it labels.
        TabLayoutMediator(
            tabParcel,
            vpParcel,
            true
        ) { tab: TabLayout.Tab, position: Int ->
            when (position) {
                0 -> {
                    tab.text = getString(R.string.routeMessage)
                    rbRoute.isChecked = true
                }
                1 -> {
                    tab.text = getString(R.string.parcelOrderInfo)
                    rbInfo.isChecked = true
                }
            }
        }.attach()
        _modify_info.setOnClickListener {
            val messageDetailFragment = MessageDetailFragment()
            messageDetailFragment.mParcelInfoData = data
            messageDetailFragment.mProItem = mProblematicItem
            start(messageDetailFragment)
        }
    }

    /**
     * A local dialog that shadows the field, so it is dismissed independently of the detail
     * request.
     */
    private fun getNetData(pno: String) {
        val loadingDialog = LoadingDialog(_mActivity)
        loadingDialog.setCancelable(false); loadingDialog.show()

        // If this returns null, the default call URL is used instead.
        val baseUrl = AppUrls.fetchCallUrl(true, "pub")

        // launchWhenCreated suspends the block while the lifecycle is below CREATED.
        lifecycleScope.launchWhenCreated {
            val httpClientInstance: OkHttpClient = HttpClientProvider.getClientInstance()
            val data = Retrofit.Builder()
                .client(httpClientInstance)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl ?: AppUrls.fetchCallUrl())
                .build()
                .create(InquireApi::class.java)
                .inquireRouteInfo(pno, false, true)
                .awaitFlashResponse()

            // The dialog is dismissed even when the response is null or its code is not 1. In
            // those cases no view is changed.
            loadingDialog.dismiss()
            data?.takeIf { it.code == 1 }?.data?.apply {
                tvStatus.text = state_text
                tvparcelNo.text =
                    getString(R.string.parcelNo) + " " + pno_display
                // Copies only the part after the "parcelNo " label, which is pno_display.
                tvparcelNo.setDefCopyAfter(
                    tvparcelNo.text.substring(
                        (getString(R.string.parcelNo) + " ").length
                    )
                )
                m_parcel_routes = parcel_routes
                m_sign_info = sign_info

                // Status and number are still shown when there are no routes; only the adapter
                // update is skipped.
                if (parcel_routes.isNullOrEmpty()) return@apply
                adapter?.updateViews(parcel_routes, sign_info)
            }
        }
    }

    /**
     * Scoped to this fragment, so each instance has its own parcel detail state.
     */
    private val orderViewModel: ParcelViewModel by viewModels()

    /**
     * 获取运单的基础信息
     */
    private fun getParcelInfo(pno: String) {
        orderViewModel.parcelDetailV3(pno)
    }

    private var mProblematicItem: ProblematicItem? = null

    /**
     * The status is sent by its enum name, for example CUSTOMER_RETURN_SRC as
     * "CUSTOMER_RETURN_SRC". No dialog is shown, and a null response or a code other than 1
     * produces no feedback.
     */
    fun changeStatus(status: ProblematicStatus, pno: String, no: String) {
        lifecycleScope.launchWhenCreated {
            val httpClientInstance: OkHttpClient = HttpClientProvider.getClientInstance()
            val data = Retrofit.Builder()
                .client(httpClientInstance)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(ProblemShipmentApi::class.java)
                .changeProblematicStatus(ChangeProblematicBody(status.name, pno, no))
                .awaitFlashResponse()

            data?.takeIf { it.code == 1 }?.apply {
                userToast(this@ProblematicParcelDetailFragment, getString(R.string.commit_success))
                // Marks the untreated list for reloading, then finishes the whole host activity
                // instead of popping this fragment.
                UntreatedFragment.needRefresh()
                _mActivity.finish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Constant names are sent as request values, so renaming a constant changes what the server
     * receives.
     */
    enum class ProblematicStatus {
        CUSTOMER_CONTINUE_DELIVERY,
        CUSTOMER_RETURN_SRC, // 退回寄件人
        DISCARD_RETURN_BKK, // 弃件
    }

}
