/*
 * Shows one parcel's details: its status, tracking number, route pages, contact phones and
 * evaluation entry, built from an OrderListData passed in the arguments or from a bare tracking
 * number. onViewPrepared reads the arguments, wires every click listener and the two-tab pager,
 * then calls getNetData, which fetches route info in a coroutine and overwrites the header fields
 * and pager content. The pager adapter's callback stores the latest ParcelInfoData in
 * mParcelInfoData, which the cash-on-delivery menu and receipt buttons read later. getNetData must
 * run only after mParcelPagerAdapter is assigned, because its result is pushed through that field
 * with a safe call and would otherwise be dropped.
 */
package com.velmebex.enterpriseuser.record

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.velmebex.common.evaluate.CommitSuccess
import com.velmebex.common.evaluate.DeliveryEvaluateFragment
import com.velmebex.common.inquire.InquireApi
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.adapter.ParcelPagerAdapter
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.parcel.ParcelViewModel
import com.velmebex.express.placeorder.view.ActionPopupWindow
import com.velmebex.express.record.data.ParcelInfoData
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.utils.clickWithTrigger
import com.velmebex.utils.safeDismiss
import com.velmebex.utils.setDefCopyAfter
import com.velmebex.widget.copytext.CopyTextView
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.flowlayout.FlowLayout
import com.velmebex.widget.flowlayout.TagAdapter
import com.velmebex.widget.flowlayout.TagFlowLayout
import com.velmebex.widget.titlebar.TitleBar
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import money.MoneyFormatter
import javax.inject.Inject
import postal.TrackingTextHelper
import result.ResultHandler
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.velmebex.express.my.R.id as ViewIds

/**
 * Implements CommitSuccess so the evaluation dialog opened from this screen can call commit when
 * it finishes.
 */
@AndroidEntryPoint(BaseFragment::class)
class ParcelDetailFragment : Hilt_ParcelDetailFragment(),
    CommitSuccess {
    /**
     * Scoped to this fragment; its checkCodSigneRefund result is observed in onViewPrepared and
     * passed to CheckCodSuccessHandler.
     */
    private val orderViewModel: ParcelViewModel by viewModels()

    /**
     * Rebuilt in the parcelData branch and indexed by tag position in both the tag adapter and the
     * click listener, so the order of adds decides which number each tag dials.
     */
    val phoneList = arrayListOf<String>()
    /**
     * Stays empty unless parcelData was supplied, so the share button then shares an empty text.
     */
    private var shareContent = ""


    /**
     * Null when there are no arguments; the checks compare against true or false explicitly, so
     * null acts as the sender side for names and phones but as the receiver side when choosing the
     * phone icon.
     */
    private var isReceiveParcel: Boolean? = null
    /**
     * Null until onViewPrepared creates it; getNetData reaches it only through a safe call.
     */
    private var mParcelPagerAdapter: ParcelPagerAdapter? = null

    /**
     * Set only by the pager callback, and only when visibilitySwitch.flag is 1; until then both
     * bottom buttons act on null.
     */
    private var mParcelInfoData: ParcelInfoData? = null

    private var orderListDataDetail: OrderListData? = null

    /**
     * Injected by Hilt; its flag decides whether pager data may change the cash-on-delivery and
     * receipt buttons.
     */
    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /**
     * Shows a non-cancelable loading dialog, builds a new Retrofit client for this one call, and
     * requests route info for trackNumber, treating a null isReceiveParcel as false.
     */
    private fun getNetData(trackNumber: String) {
        val loadingDialog = LoadingDialog(_mActivity)
        loadingDialog.setCancelable(false)
        loadingDialog.show()

        // When this returns null, baseUrl falls back to the no-argument fetchCallUrl().
        val url = AppUrls.fetchCallUrl(true, "pub")
        lifecycleScope.launchWhenCreated {
            val response = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(url ?: AppUrls.fetchCallUrl())
                .build()
                .create(InquireApi::class.java)
                .inquireRouteInfo(
                    trackNumber,
                    isReceiveParcel ?: false,
                    true,
                )
                .awaitFlashResponse()
                .let {
                    // By the time the response arrives the view may be gone; the dialog is
                    // dismissed and the coroutine ends here so the requireView calls below cannot
                    // throw.
                    if (view?.findViewById<TextView>(ViewIds.srcCity) == null) {
                        loadingDialog.safeDismiss()
                        return@launchWhenCreated
                    }
                    // Only a response with code 1 and non-null data changes the screen; any other
                    // result keeps the values already shown and just closes the dialog below.
                    if (it != null) {
                        if (it.code == 1) {
                            val content = it.data
                            if (content != null) {
                                requireView().findViewById<TextView>(ViewIds.srcCity).apply {
                                    text = content.src_province_name
                                }
                                requireView().findViewById<TextView>(ViewIds.dstCity).apply {
                                    text = content.dst_province_name
                                }
                                requireView().findViewById<TextView>(ViewIds.tvStatus).apply {
                                    text = content.state_text
                                }
                                // The copy text is the displayed text minus the label and the one
                                // space after it; with a three-character label, substring(4)
                                // leaves exactly pno_display.
                                requireView().findViewById<CopyTextView>(ViewIds.pnoText).let {
                                    it.text =
                                        getString(R.string.parcelNo) + " " + content.pno_display
                                    requireView().findViewById<CopyTextView>(ViewIds.pnoText)
                                        .setDefCopyAfter(
                                            requireView().findViewById<CopyTextView>(ViewIds.pnoText).text
                                                .substring(getString(R.string.parcelNo).length + 1)
                                        )
                                }
                                // A null or empty route list leaves the pager content unchanged.
                                if (content.parcel_routes?.isNotEmpty() == true) {
                                    mParcelPagerAdapter?.updateViews(
                                        content.parcel_routes,
                                        content.sign_info
                                    )
                                }
                            }
                        }
                    }
                }
            // Reached after the response has been handled, whether or not it carried data; the
            // early return above dismisses on its own.
            loadingDialog.safeDismiss()

        }

    }

    override fun getLayoutRes(): Int = R.layout.fragment_parcel_detial

    /**
     * Entry point for the whole screen; returns before wiring anything when neither a parcel nor
     * onlyPno gives a tracking number.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        val parcelData = arguments?.getSerializable("parcelData") as? OrderListData
        val trackingNumber = parcelData?.pno

        val onlyPno = arguments?.getString("onlyPno")
        if (TextUtils.isEmpty(trackingNumber) && TextUtils.isEmpty(onlyPno)) {
            return
        }

        // onlyPno wins over the parcel's pno when both are present.
        val tackNum = if (!TextUtils.isEmpty(onlyPno)) onlyPno else trackingNumber
        isReceiveParcel = arguments?.getBoolean("isReceiveParcel")
        // Pops this fragment when preFragment is non-null, otherwise hands back handling to the
        // activity.
        requireView().findViewById<TitleBar>(ViewIds.title).getBack().setOnClickListener {
            if (preFragment != null) {
                pop()
            } else {
                _mActivity.onBackPressed()
            }
        }
        val toShare = requireView().findViewById<TextView>(ViewIds.toShare)
        toShare.setOnClickListener {
            toShowContent(shareContent)
        }
        orderViewModel.checkCodSigneRefund.observe(
            viewLifecycleOwner,
            ResultObserver {
                ResultHandler.onSuccess(it, CheckCodSuccessHandler(this))
            }
        )
        // State 1 offers a refund application and state 2 offers refund details; any other state,
        // or null data, makes the click do nothing.
        requireView().findViewById<TextView>(ViewIds.bottom_more).clickWithTrigger {
            val state = mParcelInfoData?.cod_signe_refund_state
            if (state != null && state == 1) {
                ActionPopupWindow(
                    getString(R.string.apply_cod_return_money),
                    _mActivity,
                    requireView().findViewById<TextView>(ViewIds.bottom_more),
                    ApplyCodReturnCallback(this)
                )
            } else if (state != null && state == 2) {
                ActionPopupWindow(
                    getString(R.string.cod_return_detail),
                    _mActivity,
                    requireView().findViewById<TextView>(ViewIds.bottom_more),
                    CodReturnDetailCallback(this)
                )
            }
        }
        requireView().findViewById<TextView>(ViewIds.look_receipt).clickWithTrigger {
            // toString turns a null URL into the text "null"; the pager callback hides this button
            // when the URL is empty.
            val url = mParcelInfoData?.cod_signed_certificate_url.toString()
            _mActivity?.let {
                WebActivityLauncher.startWebActivity(it, FlashWebActivity.WEB_PARAM_URL to url)
            }
        }
        // With only two pages, a limit of 2 keeps both pages alive while the user swipes.
        requireView().findViewById<ViewPager2>(ViewIds.vpParcel).offscreenPageLimit = 2
        // The !! cannot fail here: the check at the top returned early unless one of the two
        // tracking numbers is non-empty, and tackNum takes that one.
        mParcelPagerAdapter =
            ParcelPagerAdapter(_mActivity, this, tackNum!!, isReceiveParcel) { data ->
                if (visibilitySwitch.flag == 1) {
                    mParcelInfoData = data
                    requireView().findViewById<TextView>(ViewIds.bottom_more)
                        ?.visibility =
                        if (listOf(1, 2).contains(data.cod_signe_refund_state)) View.VISIBLE else View.GONE
                    requireView().findViewById<TextView>(ViewIds.look_receipt)
                        ?.visibility =
                        if (!TextUtils.isEmpty(data.cod_signed_certificate_url)) View.VISIBLE else View.GONE
                }
            }
        requireView().findViewById<ViewPager2>(ViewIds.vpParcel).adapter = mParcelPagerAdapter

        // Position 0 is the route tab and 1 the order info tab; any other position would keep an
        // empty title.
        TabLayoutMediator(
            requireView().findViewById(ViewIds.tabParcel),
            requireView().findViewById(ViewIds.vpParcel),
            true
        ) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = getString(R.string.routeMessage)
                }
                1 -> {
                    tab.text = getString(R.string.parcelOrderInfo)
                }
            }
        }.attach()
        // Fills the screen from the passed data first; the network result started at getNetData
        // later overwrites the city, status and number fields when it succeeds.
        if (arguments?.getSerializable("parcelData") != null) {
            orderListDataDetail = arguments?.getSerializable("parcelData") as OrderListData?
            val content = orderListDataDetail ?: return
            requireView().findViewById<TextView>(ViewIds.tvStatus).apply {
                text = content.state_text
            }
            requireView().findViewById<CopyTextView>(ViewIds.pnoText).let {
                it.text = getString(R.string.parcelNo) + " " + content.pno
                requireView().findViewById<CopyTextView>(ViewIds.pnoText)
                    .setDefCopyAfter(
                        requireView().findViewById<CopyTextView>(ViewIds.pnoText).text
                            .substring(getString(R.string.parcelNo).length + 1)
                    )
            }

            // Called after the adapter exists, so route results can reach the pager.
            getNetData(content.pno)

            requireView().findViewById<TextView>(ViewIds.parcelDstName).apply {
                // The receiving user sees the sender's name; otherwise the recipient's name is
                // shown.
                val name = if (isReceiveParcel == true) {
                    content.src_name
                } else {
                    content.dst_name
                }
                text = name
            }
            requireView().findViewById<TextView>(ViewIds.srcCity).apply {
                text = content.src_province_name
            }
            requireView().findViewById<TextView>(ViewIds.dstCity).apply {
                text = content.dst_province_name
            }

            // Receiver view holds only the sender phone; otherwise the recipient phone comes
            // first, then the home phone when it is non-empty, giving one or two tags.
            phoneList.clear()
            if (isReceiveParcel == true) {
                phoneList.add(content.src_phone)
            } else {
                phoneList.add(content.dst_phone)
                if (!TextUtils.isEmpty(content.dst_home_phone)) {
                    phoneList.add(content.dst_home_phone!!)
                }
            }

            val timeText =
                MoneyFormatter.getParcelTime(content.created_at.toLong())
            // Always built from the recipient's name and phone, whichever side the user is on.
            shareContent = TrackingTextHelper.shareText(
                timeText,
                content.pno,
                content.dst_name,
                content.dst_phone
            )
            requireView().findViewById<TagFlowLayout>(ViewIds.dstPhoneView).apply {
                // Each tag inflates its own TextView; the phone icon is shown on the sender side,
                // and on the receiver side only when the sender's phone may be shown.
                adapter = object : TagAdapter<Any>(phoneList) {

                    override fun getView(
                        parent: FlowLayout, position: Int, data: Any,
                    ): View {
                        val view = View.inflate(
                            this@ParcelDetailFragment.context,
                            R.layout.text_phone,
                            null
                        ) as TextView

                        // A null isReceiveParcel fails this check and falls into the
                        // src_phone_show_enable branch.
                        if (isReceiveParcel == false) {
                            view.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.phone_icon,
                                0,
                                0,
                                0
                            )
                        } else {
                            val orderData = orderListDataDetail
                            val srcPhoneShowEnable =
                                orderData?.src_phone_show_enable ?: false;
                            if (srcPhoneShowEnable) {
                                view.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.phone_icon,
                                    0,
                                    0,
                                    0
                                )
                            } else {
                                view.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    0,
                                    0
                                )
                            }
                        }
                        view.text = data as String
                        return view
                    }
                }
            }
            // On the receiver side a tap dials only when src_phone_show_enable is set; on the
            // sender side every tag dials.
            requireView().findViewById<TagFlowLayout>(ViewIds.dstPhoneView)
                .setOnTagClickListener { view, position, parent ->
                    if (isReceiveParcel == true) {
                        val orderData = orderListDataDetail
                        if (orderData != null && orderData.src_phone_show_enable) {
                            toCallPage(phoneList[position])
                        }
                    } else {
                        toCallPage(phoneList[position])
                    }
                }
            // Opens the evaluation dialog with recent_pno as the submit key and five stars
            // preselected; its commit callback comes back to this fragment.
            val toEvaluate = requireView().findViewById<TextView>(ViewIds.toEvaluate)
            toEvaluate.clickWithTrigger {
                orderListDataDetail?.let {
                    val dialog = DeliveryEvaluateFragment()
                    val args = Bundle()
                    args.putString("submitKey", it.recent_pno)
                    args.putFloat("chooseStarNumber", 5f)
                    args.putSerializable("OrderListData", orderListDataDetail)
                    dialog.arguments = args
                    dialog.callBack = this
                    dialog.show(_mActivity.supportFragmentManager, "dialog_fragment")//显示对话框
                }
            }
            val orderState = content.state
            // States 5 and 9 label the button as complaint-and-evaluation, while 6, 7 and 8 label
            // it as complaint only; any other state leaves the button text and the courier block
            // as laid out.
            if (orderState == 5 || orderState == 9 || orderState == 7 || orderState == 8 || orderState == 6) {
                if (orderState == 5 || orderState == 9) {
                    requireView().findViewById<TextView>(ViewIds.toEvaluate)
                        ?.text = getString(R.string.complaint_evaluation)
                } else {
                    requireView().findViewById<TextView>(ViewIds.toEvaluate)
                        ?.text = getString(R.string.title_complaint)
                }
                // Before evaluation the courier block shows only when a staff name exists; after
                // evaluation both the block and the button are hidden.
                if (!content.evaluation) {
                    if (content.staff_info_name?.isNotEmpty() == true) {
                        requireView().findViewById<ConstraintLayout>(ViewIds.cl_poster_container)
                            .setVisibility(View.VISIBLE)
                        // Renders as the staff id in parentheses followed directly by the name,
                        // e.g. id 12 gives "(12)" then the name with no space.
                        requireView().findViewById<TextView>(ViewIds.poster_name).text =
                            "(${content.staff_info_id})" + content.staff_info_name
                        Glide.with(requireContext())
                            .load(content.avatar_path)
                            .centerCrop()
                            // placeholder drawable resource id
                            .placeholder(R.drawable.default_avatar_placeholder)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(requireView().findViewById<ImageView>(ViewIds.poster_icon))
                    } else {
                        requireView().findViewById<ConstraintLayout>(
                            ViewIds.cl_poster_container
                        )
                            .setVisibility(View.GONE)
                    }
                } else {
                    requireView().findViewById<ConstraintLayout>(
                        ViewIds.cl_poster_container
                    )
                        .setVisibility(View.GONE)
                    requireView().findViewById<TextView>(ViewIds.toEvaluate)
                        ?.setVisibility(View.GONE)
                }
            }
        } else {
            // Without parcel data only the network result fills the header; phones, share text and
            // evaluation stay unset.
            getNetData(tackNum!!)
        }

    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call; a missing dialer
     * app is caught and logged instead of crashing.
     */
    private fun toCallPage(phone: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone}"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps a plain-text send intent in a chooser titled with shareToMessage.
     */
    private fun toShowContent(content: String?) {
        val share_intent = Intent()
        share_intent.action = Intent.ACTION_SEND
        share_intent.type = "text/plain"
        share_intent.putExtra(Intent.EXTRA_TEXT, content)
        startActivity(
            Intent.createChooser(
                share_intent,
                getString(R.string.shareToMessage)
            )
        )
    }

    /**
     * Called by the evaluation dialog; ignores position, reports RESULT_OK and closes the host
     * activity.
     */
    override fun commit(position: Int?) {
        _mActivity.setResult(Activity.RESULT_OK)
        _mActivity.finish()
    }


}
