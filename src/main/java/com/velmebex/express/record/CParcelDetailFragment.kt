/*
 * Shows one parcel's details from an OrderListData passed in the arguments: header views are
 * filled from it at once, then a network request for route info overwrites the same views and
 * feeds the two-tab pager. CRecordPagerAdapter hands ParcelInfoData back through a callback; when
 * the injected switch returns 1, that value is kept in parcelInfo and decides whether the COD
 * refund and receipt buttons show, and their click handlers read it later. The receiveParcel
 * argument switches which party's name and phones are listed and whether they can be dialled.
 * Share and dial actions leave the app through system intents.
 */
package com.velmebex.express.record

import com.velmebex.core.fragment.BaseFragment
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.inquire.InquireApi
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.parcel.ParcelViewModel
import com.velmebex.express.placeorder.view.ActionPopupWindow
import com.velmebex.express.record.adapter.CRecordPagerAdapter
import com.velmebex.express.record.data.ParcelInfoData
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.utils.clickWithTrigger
import com.velmebex.utils.safeDismiss
import com.velmebex.utils.setDefCopyAfter
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.flowlayout.FlowLayout
import com.velmebex.widget.flowlayout.TagAdapter
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_parcel_detial.*
import org.jetbrains.anko.support.v4.alert
import result.onSuccess
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import postal.TrackingTextHelper
import money.MoneyFormatter

@AndroidEntryPoint(BaseFragment::class)
class CParcelDetailFragment : Hilt_CParcelDetailFragment() {

    private val orderViewModel: ParcelViewModel by viewModels()
    private var pagerAdapter: CRecordPagerAdapter? = null
    /**
     * Empty until onViewPrepared builds the tracking text, so a share made before that sends an
     * empty string.
     */
    private var shareContent = ""
    /**
     * Created in getNetData and dismissed only at the end of its coroutine.
     */
    private var loadingDialog: LoadingDialog? = null

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    private var receiveParcel = false
    /**
     * Set only from the pager adapter callback while the switch flag is 1; until then the refund
     * click matches no branch and does nothing.
     */
    private var parcelInfo: ParcelInfoData? = null

    override fun getLayoutRes(): Int = R.layout.fragment_parcel_detial

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {

        // Without a parcel argument the method returns before any listener or adapter is set,
        // leaving the layout unfilled.
        val pno = (arguments?.getSerializable("parcelData") as? OrderListData)?.pno ?: return
        receiveParcel = arguments?.getBoolean("isReceiveParcel", false) ?: false

        title.back.setOnClickListener {
            if (getPreFragment() != null) {
                pop()
            } else {
                _mActivity.finish()
            }
        }

        //这里做展示控制使用
        pagerAdapter = CRecordPagerAdapter(_mActivity, this, pno, receiveParcel) {
            // With any other flag value parcelInfo stays null and both buttons keep their layout
            // visibility.
            if (visibilitySwitch.getFlag() == 1) {
                parcelInfo = it
                // Only refund states 1 and 2 show the button; for example state 3 or a null state
                // hides it.
                bottom_more?.isVisible = listOf(1, 2).contains(it.cod_signe_refund_state)  //隐藏底部申请COD退款
                look_receipt?.isVisible = !TextUtils.isEmpty(it.cod_signed_certificate_url)  // 隐藏查看回执
            }
        }

        vpParcel.adapter = pagerAdapter

        // Only positions 0 and 1 get a label; any further page would get a tab with no text.
        TabLayoutMediator(tabParcel, vpParcel, true) { tab, position ->
            when (position) {
                0 -> tab.text = getString(R.string.routeMessage)        // 路由信息
                1 -> tab.text = getString(R.string.parcelOrderInfo)      // 订单信息
            }
        }.attach()
        toShare.setOnClickListener {
            toShowContent(shareContent)
        }

        //申请COD退款结果回调，显示dialog
        orderViewModel.checkCodSigneRefund.observe(viewLifecycleOwner, ResultObserver {
            it.onSuccess { result ->
                alert {
                    message = result?.message ?: ""
                    positiveButton(getString(R.string.confirm)) {}
                }.show()
            }
        })

        // 底部申请cod退款
        bottom_more.clickWithTrigger {
            // State 1 and state 2 open the same popup with different text; on confirm it leaves
            // like the back button, popping this fragment or finishing the host activity when
            // nothing is below it.
            when (parcelInfo?.cod_signe_refund_state) {
                1 -> {
                    val contentText = getString(R.string.apply_cod_return_money)
                    ActionPopupWindow(contentText, _mActivity, bottom_more) {
                        if (getPreFragment() != null) {
                            pop()
                        } else {
                            _mActivity.finish()
                        }
                    }
                }
                2 -> {
                    val contentText = getString(R.string.cod_return_detail)
                    ActionPopupWindow(contentText, _mActivity, bottom_more) {
                        if (getPreFragment() != null) {
                            pop()
                        } else {
                            _mActivity.finish()
                        }
                    }
                }
            }
        }

        //查看回执
        look_receipt.clickWithTrigger {
            val url = "${parcelInfo?.cod_signed_certificate_url}"
            _mActivity?.let { hostActivity ->
                WebActivityLauncher.startWebActivity(hostActivity, FlashWebActivity.PARAMS.WEB_PARAM_URL to url)
            }
        }

        // Always an OrderListData here, since the first line of this method returned otherwise.
        val data = arguments?.getSerializable("parcelData")
        if (data is OrderListData) {
            // The request starts before the local fields below are set; its results replace
            // srcCity, dstCity, tvStatus and pnoText once it finishes.
            getNetData(pno)
            srcCity.text = data.src_province_name
            dstCity.text = data.dst_province_name
            //包裹 c端显示的接/寄件人姓名在接件与寄件时的字段不一致
            parcelDstName.text = if (receiveParcel) data.src_name else data.dst_name
            tvStatus.text = data.state_text

            pnoText.text = getString(R.string.parcelNo) + " " + pno
            // Copies only the number by cutting off the label and one space; with label "No." and
            // pno "A1" the text "No. A1" yields "A1" from index 4.
            pnoText.setDefCopyAfter(pnoText.text.substring("${getString(R.string.parcelNo)} ".length))
            // Receiving lists only src_phone; sending lists dst_phone and adds dst_home_phone when
            // it is not empty, so one or two tags.
            val phones = ArrayList<String>()
            if (receiveParcel) {
                phones.add(data.src_phone)
            } else {
                phones.add(data.dst_phone)
                if (!data.dst_home_phone.isNullOrEmpty()) {
                    phones.add(data.dst_home_phone!!)
                }
            }

            dstPhoneView.adapter = object : TagAdapter<Any>(phones) {
                override fun getView(parent: FlowLayout, position: Int, t: Any): View {
                    val tv = View.inflate(context, R.layout.text_phone, null) as TextView
                     // The phone icon is hidden only for a received parcel whose
                     // src_phone_show_enable is false, matching the click rule below.
                     if (!receiveParcel)
                         tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_icon, 0, 0, 0)
                     else if (data.src_phone_show_enable){
                         tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_icon, 0, 0, 0)
                     }else {
                         tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                     }
                    tv.text = t as String
                    return tv
                }
            }
            // Position indexes the same phones list the TagAdapter was built from.
            dstPhoneView.setOnTagClickListener { view, position, parent ->
                if (receiveParcel){
                    if (data.src_phone_show_enable) {
                        toCallPage(phones[position])
                    }
                }else {
                    toCallPage(phones[position])
                }
            }
            tvStatus.apply {
                text = data.state_text
            }

            // Built from dst_name and dst_phone whatever receiveParcel is; created_at is parsed as
            // a Long for the time text.
            shareContent = TrackingTextHelper.shareText(MoneyFormatter.getParcelTime(data.created_at.toLong()), pno, data.dst_name, data.dst_phone)
        }
    }

    private fun getNetData(pno: String?) {
        // The dialog cannot be cancelled. It is dismissed only by the coroutine below, once the
        // request has finished.
        loadingDialog = LoadingDialog(_mActivity).apply {
            setCancelable(false)
            show()
        }
        // Looked up before the coroutine starts; when it returns null the no-argument lookup is
        // used instead.
        val api = AppUrls.fetchCallUrl(true, "pub")
        // The block waits while the lifecycle is below CREATED and does not run until then.
        lifecycleScope.launchWhenCreated {
            val url = api ?: AppUrls.fetchCallUrl()
            val inquireApi = Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(url)
                    .build()
                    .create(InquireApi::class.java)
            // Only a response with code 1 and non-null data counts; anything else leaves data
            // null, so the views keep the argument values and only the dialog is dismissed.
            val data = inquireApi.inquireRouteInfo(pno, false, true).awaitFlashResponse()
                    ?.takeIf { it.code == 1 && it.data != null }?.data
            if (data != null) {
                // the loading dialog is dismissed before leaving when the view is already gone
                (pnoText ?: run { loadingDialog?.safeDismiss(); return@launchWhenCreated }).apply {
                    srcCity.text = data.src_province_name
                    dstCity.text = data.dst_province_name
                    tvStatus.text = data.state_text
                    // The server's pno_display replaces the raw pno shown earlier.
                    pnoText.text = getString(R.string.parcelNo) + " " + data.pno_display
                    pnoText.setDefCopyAfter(pnoText.text.substring("${getString(R.string.parcelNo)} ".length))
                    // The pager keeps its current content when the route list is null or empty.
                    if (!data.parcel_routes.isNullOrEmpty()) {
                        pagerAdapter?.updateViews(data.parcel_routes, data.sign_info)
                    }
                }
            }
            // Reached both when data was applied and when the response was rejected.
            loadingDialog?.safeDismiss()
        }
    }

    private fun toCallPage(phoneNum: String) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum")).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    private fun toShowContent(content: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, content)
        // The chooser lets the user pick the target app each time rather than using a default.
        startActivity(Intent.createChooser(intent, "分享"))
    }
}
