/*
 * Drives the home screen: each tile, text link or panel toggle opens a feature screen, web page,
 * dialog or permission prompt, and most of them first require a login through the hosting
 * MainActivity. onViewPrepared wires all click handlers, subscribes to the call-center, personal,
 * switch and material view models, then starts the requests whose answers come back through those
 * observers. The shared visibilitySwitch carries the server flag that decides which tiles show and
 * which branches run, and the hideCfg observer refreshes it. Two request codes chain the COD
 * sign-up flow through onActivityResult, and HomeTabActions callers replay the tile clicks through
 * performClick.
 */
package com.velmebex.common

import com.velmebex.core.fragment.BaseFragment
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.velmebex.common.activity.home.CheckPriceActivity
import com.velmebex.common.activity.home.CompensationActivity
import com.velmebex.common.adapter.BannerPagerAdapter as HomeAdvPageAdapter
import com.velmebex.common.advertisement.AdvertisementActivity
import com.velmebex.common.advertisement.AdvertisementFragment
import com.velmebex.common.banner.data.BannerItem
import com.velmebex.common.compensation.CompensationFragment
import com.velmebex.common.estimate.StandardPriceFragment
import com.velmebex.common.invoice.InvoiceActivity
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.base.ui.location.requestLocationWithPermissionCheck
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.main.IDBarcodeFragment
import com.velmebex.express.main.PersonalViewModel
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.main.ui.MainActivity
import com.velmebex.express.main.ui.NotifyEnableDialogView
import com.velmebex.express.main.viewmodel.SwitchViewModel
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.parcel.query.api.ParcelQueryApi
import com.velmebex.express.record.CRecordListIndexFragment
import com.velmebex.express.scheme.api.SchemeService
import com.velmebex.express.suggestion.ComplaintFragment
import com.velmebex.express.suggestion.SuggestionFragment
import com.velmebex.express.suggestion.SuggestionShellActivity
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.SchemeFromUtil
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.identity.certification.ApproveState
import com.velmebex.identity.certification.IdCardFragment
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.button.TabButton
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

import dagger.hilt.android.AndroidEntryPoint

import material.MaterialActionApi
import banner.BannerApi
import result.onSuccess
import profile.AppProfileUtils

import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.ArrayList
import java.util.Calendar

import javax.inject.Inject
import kotlin.jvm.internal.Ref

@AndroidEntryPoint(com.velmebex.express.base.ui.location.LocationBaseFragment::class)
open class HomeFragment @Inject constructor() : Hilt_HomeFragment(), HomeTabActions {

    @Inject
    lateinit var mParcelQueryApi: ParcelQueryApi

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    @Inject
    lateinit var schemeService: SchemeService

    @Inject
    lateinit var materialActionApi: MaterialActionApi

    /**
     * These view models are scoped to this fragment; their LiveData is observed with
     * viewLifecycleOwner, so the observers are dropped when the view is destroyed.
     */
    private val callCenterViewModel by viewModels<CallCenterViewModel>()
    private val personalViewModel by viewModels<PersonalViewModel>()
    private val switchViewModel by viewModels<SwitchViewModel>()
    /**
     * Protected so that subclasses can reach the material configuration that is fetched when the
     * flag is 1 or 4.
     */
    protected val configViewModel by viewModels<MaterialViewModel>()

    override fun getLayoutRes(): Int {
        return R.layout.user_home_layout
    }

    /**
     * The COD entry is recomputed on each resume, so changes to the cached user or to the switch
     * flag made while another screen was on top show up when the user returns.
     */
    override fun onResume() {
        super.onResume()
        codEntryEnable()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {

        requireView().findViewById<TextView>(R.id.shop_tip).text = getString(R.string.flash_toy_shop)

        // Picks the permission set by platform level. On API 33 and later, when both media-read
        // permissions are already held, only CAMERA is requested; otherwise CAMERA and both media
        // permissions are requested. Below 33, CAMERA and WRITE_EXTERNAL_STORAGE are requested.
        // Each variant opens the same scanner.
        requireView().findViewById<TabButton>(R.id.scanView).setOnClickListener {
            HomeLogReporter.report("A01062901_scan")
            if (Build.VERSION.SDK_INT >= 33) {
                if (checkSpePermission()) {
                    startBarcodeScanSpeWithPermissionCheck()
                } else {
                    startBarcodeScanWithPermissionCheck()
                }
            } else {
                startBarcodeScanOldWithPermissionCheck()
            }
        }
        // modify_layout, ll_package_pay_container and cs_action act as mutually exclusive panels:
        // each tile toggles its own panel and hides the other two, so at most one panel is open
        // after any tap.
        requireView().findViewById<TabButton>(R.id.applyPaymentView).setOnClickListener {
            if (!(_mActivity as? MainActivity)!!.checkLogin()) {
                return@setOnClickListener
            }
            requireView().findViewById<ConstraintLayout>(R.id.modify_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_package_pay_container).visibility =
                if (requireView().findViewById<LinearLayout>(R.id.ll_package_pay_container).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cs_action).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.package_apply).clickWithTrigger {
            HomeLogReporter.report("A0111_Apply_for_claim")
            (_mActivity as MainActivity).index2MySentParcelFragment()
        }

        requireView().findViewById<TextView>(R.id.package_apply_progress).clickWithTrigger {
            // The fragment class name is passed as an extra, so the shell activity knows which
            // fragment to host.
            requireActivity().startActivity<CompensationActivity>("fragment_class_name" to CompensationFragment::class.java.canonicalName)
        }

        requireView().findViewById<TextView>(R.id.shipTrackingView).setOnClickListener {
            mParcelQueryApi.start(_mActivity)
        }
        requireView().findViewById<TabButton>(R.id.checkPriceView).setOnClickListener {
            HomeLogReporter.report("A0105_Query_freight")
            requireActivity().startActivity<CheckPriceActivity>("fragment_class_name" to StandardPriceFragment::class.java.canonicalName)
        }

        // Flag 1 asks the call-center view model for a redirect, and the getRedirect observer
        // opens the returned URL. Flags 2 and 4 open the stored FCOMM URL directly, but only when
        // a call-center phone value is stored. Any other flag does nothing, and for those flags
        // the tile is hidden below.
        requireView().findViewById<TabButton>(R.id.callCenterView).setOnClickListener {
            if (!(_mActivity as? MainActivity)!!.checkLogin()) {
                return@setOnClickListener
            }
            HomeLogReporter.report("A0106_Live_chat")
            when (visibilitySwitch.flag) {
                1 -> {
                    if (!TextUtils.isEmpty(SchemeFromUtil(ExpressApplication.instance()).callCenterPh)) callCenterViewModel.getRedirect(
                        SchemeFromUtil(ExpressApplication.instance()).callCenterPh ?: "",
                    )
                }

                2, 4 -> {
                    if (!TextUtils.isEmpty(SchemeFromUtil(ExpressApplication.instance()).callCenterPh)) requireActivity().startActivity<FlashWebActivity>(
                        FlashWebActivity.WEB_PARAM_URL to visibilitySwitch.FCOMM,
                    )
                }
            }
        }
        // The call-center tile visibility is decided once, from the flag held when the view is
        // prepared. The hideCfg observer later updates the flag but does not revisit this tile.
        val flag = visibilitySwitch.flag
        if (flag != 1 && flag != 2 && flag != 4) {
            requireView().findViewById<TabButton>(R.id.callCenterView).visibility = View.GONE
        } else {
            requireView().findViewById<TabButton>(R.id.callCenterView).visibility = View.VISIBLE
        }

        requireView().findViewById<TabButton>(R.id.shop).setOnClickListener {
            // With flag 3 the tap only shows a toast. It returns before logging or the login
            // check, so the shop page is never opened.
            if (visibilitySwitch.flag == 3) {
                val showText = getString(R.string.shop_click_tip)
                val toast = Toast.makeText(
                    requireActivity(),
                    showText,
                    Toast.LENGTH_SHORT,
                )
                toast.show()
                return@setOnClickListener
            }
            HomeLogReporter.report("A0107_Smartshop")
            if ((_mActivity as? MainActivity)?.checkLogin() != true) return@setOnClickListener
            _mActivity?.let {
                WebActivityLauncher.startWebActivity(
                    it,
                    FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(
                        false,
                        "shop"
                    ).toString(),
                    FlashWebActivity.WEB_PARAM_TITLETEXT to getString(R.string.shop)
                )
            }
        }

        requireView().findViewById<TabButton>(R.id.q_and_a).setOnClickListener {
            HomeLogReporter.report("A0108_Q_and_A")
            requireActivity().startActivity<FlashWebActivity>(
                FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(
                    false,
                    "QA"
                ).toString(),
            )
        }

        requireView().findViewById<TabButton>(R.id.branch_location).setOnClickListener {
            requestLocationWithPermissionCheck()
        }
        // The user type is captured once, when the view is prepared. It is "ka" only when a ka
        // user is cached and no common user is, and the invoice click below uses that captured
        // value.
        val isKaUser = userCacheService.kaUser() != null && userCacheService.commonUser() == null
        val userType = if (isKaUser) "ka" else "common"
        requireView().findViewById<TabButton>(R.id.applyInvoice).setOnClickListener {
            HomeLogReporter.report("A0110_Apply_invoice")
            if (!(_mActivity as? MainActivity)!!.checkLogin()) {
                return@setOnClickListener
            }
            if (TextUtils.equals("ka", userType)) {
                // A ka user whose settlement_category is 2 gets an informational alert and no
                // invoice screen. All other users, and ka users with any other category, go
                // straight to InvoiceActivity.
                if (userCacheService.kaUser()?.profile?.settlement_category == 2) {
                    requireActivity().alert(R.string.ka_regular_settlement_title, null) {
                        okButton { }
                    }.show()
                    return@setOnClickListener
                }
            }
            requireActivity().startActivity<InvoiceActivity>()
        }

        codEntryEnable()
        // The first step of the COD sign-up chain. The poster page is started for result 1877 on
        // this fragment, so its result comes back to this fragment's onActivityResult, which then
        // runs the identification check and the start page.
        requireView().findViewById<ConstraintLayout>(R.id.cl_tab_nav).setOnClickListener {
            if (!(_mActivity as? MainActivity)!!.checkLogin()) {
                return@setOnClickListener
            }
            HomeLogReporter.report("A0113_Apply_cod_account")
            startActivityForResult(
                AnkoInternals.createIntent(requireActivity(), FlashWebActivity::class.java, arrayOf(FlashWebActivity.WEB_PARAM_URL to "${AppUrls.fetchCallUrl(false, "user_ui")}poster-cod")),
                1877,
            )
        }
        requireView().findViewById<TabButton>(R.id.modifyPackage).setOnClickListener {
            HomeLogReporter.report("A0109_Modify_parcel")
            requireView().findViewById<ConstraintLayout>(R.id.modify_layout).visibility =
                if (requireView().findViewById<ConstraintLayout>(R.id.modify_layout).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_package_pay_container).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cs_action).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.modify_delivery_time).setOnClickListener {
            if (!(_mActivity as? MainActivity)!!.checkLogin()) {
                return@setOnClickListener
            }
            HomeLogReporter.report("A010901_Change_delivery_time")
            // The dialog is declared first so the close button can dismiss it. When no top
            // activity exists, no dialog is shown.
            val dialog = Ref.ObjectRef<DialogInterface>()
            dialog.element = ExpressApplication.instance().mTopActivity?.alert(DeliveryTimeDialogBuilder(this, dialog))?.show()
        }
        requireView().findViewById<TextView>(R.id.modify_package_info).setOnClickListener {
            // Unlike the sibling handlers, this one also checks that the host activity exists, is
            // not finishing and that the fragment is not detached. When any of these fails, the
            // tap is ignored without a login prompt.
            if (_mActivity != null && !_mActivity.isFinishing && !isDetached) {
                if (!(_mActivity as? MainActivity)!!.checkLogin()) {
                    return@setOnClickListener
                }
                HomeLogReporter.report("A010902_Change_parcel_info")
                // As with the delivery-time dialog, the holder is filled after show() so that the
                // builder's buttons can dismiss the dialog they belong to.
                val dialog = Ref.ObjectRef<DialogInterface>()
                dialog.element = ExpressApplication.instance().mTopActivity?.alert(PackageInfoDialogBuilder(this, dialog))?.show()
            }
        }
        requireView().findViewById<TextView>(R.id.package_reminder).setOnClickListener {
            if (!(_mActivity as? MainActivity)!!.checkLogin()) {
                return@setOnClickListener
            }
            HomeLogReporter.report("A010903_Reminder")
            val dialog = Ref.ObjectRef<DialogInterface>()
            dialog.element = ExpressApplication.instance().mTopActivity?.alert(ReminderDialogBuilder(this, dialog))?.show()
        }

        // Both events are reported before the login check, so they are logged even when the panel
        // does not open.
        requireView().findViewById<TabButton>(R.id.complaintSuggestion).setOnClickListener {
            HomeLogReporter.report("A0112_Complaints_and_suggestions")
            HomeLogReporter.report("A011201_Complaints")
            if (!(_mActivity as? MainActivity)!!.checkLogin()) {
                return@setOnClickListener
            }
            requireView().findViewById<ConstraintLayout>(R.id.modify_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_package_pay_container).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cs_action).visibility =
                if (requireView().findViewById<ConstraintLayout>(R.id.cs_action).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        requireView().findViewById<TabButton>(R.id.complaintReportCOD).setOnClickListener {
            if (!(_mActivity as? MainActivity)!!.checkLogin()) {
                return@setOnClickListener
            }
            // The title travels inside the "params" bundle, which the shell passes on to
            // ComplaintFragment.
            val bundle = Bundle()
            bundle.putString("title", getString(R.string.reported_cod))
            requireActivity().startActivity<SuggestionShellActivity>("fragment_class_name" to ComplaintFragment::class.java.canonicalName, "params" to bundle)
        }

        requireView().findViewById<TextView>(R.id.pickupComplaint).setOnClickListener {
            HomeLogReporter.report("A01120101_Pickingup")
            startRecordListFragment()
        }
        requireView().findViewById<TextView>(R.id.deliveryComplaint).setOnClickListener {
            HomeLogReporter.report("A01120102_Delivery")
            (_mActivity as MainActivity).index2MyReceivedParcelFragment()
        }
        requireView().findViewById<TextView>(R.id.exceptionComplaint).setOnClickListener {
            HomeLogReporter.report("A011202_Suggestions")
            requireActivity().startActivity<SuggestionShellActivity>("fragment_class_name" to SuggestionFragment::class.java.canonicalName,)
        }
        requireView().findViewById<TextView>(R.id._other).clickWithTrigger {
            HomeLogReporter.report("A01120103_Other_complains")
            requireActivity().startActivity<SuggestionShellActivity>("fragment_class_name" to ComplaintFragment::class.java.canonicalName)
        }

        // Uses a hard cast, so a host that is not MainActivity throws here. toIDNumberFragment is
        // open, so subclasses can swap the target screen.
        requireView().findViewById<TabButton>(R.id.idCodeView).setOnClickListener {
            HomeLogReporter.report("A01062902_ID_code")
            if ((_mActivity as MainActivity).checkLogin()) {
                toIDNumberFragment()
            }
        }
        requireView().findViewById<TabButton>(R.id.material_sys).clickWithTrigger {
            if (!(_mActivity as? MainActivity)!!.checkLogin()) {
                return@clickWithTrigger
            }
            materialActionApi.orderMaterial(_mActivity)
        }
        // The banner response casts the pager adapter to HomeAdvPageAdapter, so the banners are
        // asked for only once the adapter below is in place (the answer may resume at once).
        (_mActivity as MainActivity).checkIdentificationDialog()
        // The adapter starts with a single local placeholder drawable. The pager therefore has
        // content before the banner request answers, and loadHomeBanners later replaces the data.
        requireView().findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = HomeAdvPageAdapter(_mActivity, 1.5f).apply {
                updateData(intArrayOf(R.drawable.adv_center_banner))
            }
        }
        loadHomeBanners()
        // The first auto-scroll step runs after 8 seconds, and each later step reposts itself
        // every 6 seconds from inside autoScrollRunnable.
        requireView().findViewById<ViewPager>(R.id.viewPager).postDelayed(autoScrollRunnable, 8000L)

        // When the call-center flag answer is true, the redirect is requested with the stored
        // phone value. A null phone value is sent as an empty string, and the getRedirect observer
        // below opens the result.
        callCenterViewModel.callCenterFlag.observe(
            viewLifecycleOwner,
            ResultObserver {
                it.onSuccess {
                    it?.run {
                        if (this) {
                            callCenterViewModel.getRedirect(SchemeFromUtil(ExpressApplication.instance()).callCenterPh ?: "")
                        }
                    }
                }
            },
        )
        callCenterViewModel.getRedirect.observe(
            viewLifecycleOwner,
            ResultObserver {
                it.onSuccess {
                    it?.run {
                        requireActivity().startActivity<FlashWebActivity>(
                            FlashWebActivity.WEB_PARAM_URL to this.toString(),
                        )
                    }
                }
            },
        )
        callCenterViewModel.callCenterPh.observe(
            viewLifecycleOwner,
            ResultObserver { },
        )

        // Runs once per calendar month. The month is stored as 1 to 12 before the pop-up opens.
        // For example, in March Calendar.MONTH is 2, so "3" is stored, and later launches in March
        // see isThisMonth as true and skip the request.
        personalViewModel.openScreenPage.observe(
            viewLifecycleOwner,
            ResultObserver {
                it.onSuccess {
                    it?.run {
                        // 设置展示月份
                        SchemeFromUtil(ExpressApplication.instance()).screen = Calendar.getInstance().get(Calendar.MONTH).inc().toString()
                        // 展示弹窗页面
                        requireActivity().startActivity<FlashWebActivity>(
                            FlashWebActivity.WEB_PARAM_URL to this.pop_url.toString(),
                        )
                    }
                }
            },
        )
        // Copies the server flag and the FCOMM URL into the shared visibilitySwitch. Only the COD
        // entry is refreshed here; the other tiles keep the visibility they were given from the
        // earlier flag.
        switchViewModel.hideCfg.observe(
            viewLifecycleOwner,
            ResultObserver {
                it.onSuccess {
                    it?.run {
                        // 本地暂存数据
                        visibilitySwitch.flag = this.flag
                        visibilitySwitch.FCOMM = this.fcomm
                        // 更新cod申请模块
                        codEntryEnable()
                    }
                }
            },
        )
        configViewModel.config.observe(
            viewLifecycleOwner,
            ResultObserver { },
        )
        // show_extra_unpayment is compared with true, so a null value clears againCod. The total
        // and not-overdue amounts are stored only when the flag is 3.
        switchViewModel.unpaid.observe(
            viewLifecycleOwner,
            ResultObserver {
                it.onSuccess {
                    it?.run {
                        if (visibilitySwitch.flag == 3) {
                            visibilitySwitch.totalAmount = this.total_amount
                            visibilitySwitch.yesAmount = this.not_overdue_amount
                            visibilitySwitch.againCod = this.show_extra_unpayment == true
                        } else {
                            visibilitySwitch.againCod = this.show_extra_unpayment == true
                        }
                    }
                }
            },
        )

        // Startup requests. The monthly pop-up is requested only for flag 1, a logged-in user and
        // a month that differs from the stored one. The call-center phone is fetched for flags 1,
        // 2 and 4 with a logged-in user.
        val csf = SchemeFromUtil(ExpressApplication.instance())
        val isThisMonth = csf.screen == (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
        if (visibilitySwitch.flag == 1 && !isThisMonth && userCacheService.hasLoginUser()) {
            personalViewModel.openScreenPage()
        }
        if ((visibilitySwitch.flag == 1 || visibilitySwitch.flag == 2 || visibilitySwitch.flag == 4) && userCacheService.hasLoginUser()) {
            callCenterViewModel.callCenterPh()
        }
        // refreshTabVisibility starts the hideCfg fetch and immediately applies visibility from
        // the flag currently held; the fetched flag reaches only the COD entry, through the
        // observer.
        refreshTabVisibility()
        if (userCacheService.hasLoginUser()) switchViewModel.unpaid()
        val clickable = listOf(1, 4)
        if (clickable.contains(visibilitySwitch.flag) && userCacheService.hasLoginUser()) configViewModel.config()
        // The annotated method has an empty body, so this call only makes the READ_PHONE_STATE
        // prompt appear when that permission is missing.
        checkCameraAndStorageWithPermissionCheck()
    }

    /**
     * Fetches banners and fills the pager, then shows the pop-up banners not yet seen by this
     * user. launchWhenCreated suspends the block while the lifecycle is below CREATED.
     */
    private fun loadHomeBanners() {
        lifecycleScope.launchWhenCreated {
            // Logged-in users call the default base URL. Others call the "pub" URL and fall back
            // to the default base URL when that URL is null.
            val it = if (userCacheService.hasLoginUser()) {
                Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl())
                    .build()
                    .create(BannerApi::class.java)
                    .getBanners()
                    .awaitFlashResponse()
            } else {
                val baseUrl = AppUrls.fetchCallUrl(true, "pub")
                Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl ?: AppUrls.fetchCallUrl())
                    .build()
                    .create(BannerApi::class.java)
                    .getBanners()
                    .awaitFlashResponse()
            }

            // The await may resume after the view is gone, so the block stops when there is no
            // pager. Only a response with code 1 and non-null data updates the UI.
            if (view?.findViewById<ViewPager>(R.id.viewPager) == null) return@launchWhenCreated
            val items = it?.takeIf { it.code == 1 }?.data
            if (items != null) {
                (requireView().findViewById<ViewPager>(R.id.viewPager).adapter as HomeAdvPageAdapter).apply {
                    setOnItemClickCallback(bannerItemClickCallback(this@HomeFragment))
                    updateData(items.center_banner)
                }
                //过滤已经展示过的banner图
                if (userCacheService.hasLoginUser()) {
                    // The key is the common user's id, or the ka user's id when the common id is
                    // null. When neither id exists, toString() gives the key "null".
                    val userId = if (userCacheService.commonUser()?.profile?.id != null) userCacheService.commonUser()?.profile?.id else userCacheService.kaUser()?.profile?.id
                    val savedBannerSet = MMKV.defaultMMKV().getStringSet(userId.toString(), setOf())
                    // Each already-shown pop-up is matched by the hashCode of its img_url, stored
                    // as a string. For example, a stored set {h1, h2} and pop-ups [A(h1), B(h3)]
                    // leave only [B].
                    if (savedBannerSet?.isNotEmpty() == true && items.popup_banner?.isNotEmpty() == true) {
                        val popupBannerList = ArrayList<BannerItem>()
                        popupBannerList.addAll(items.popup_banner!!)
                        items.popup_banner?.forEach {
                            if (savedBannerSet.contains(it.img_url.hashCode().toString())) {
                                popupBannerList.remove(it)
                            }
                        }
                        items.popup_banner = popupBannerList
                    }
                }
                // 保存弹框中展示banner数据
                items.popup_banner?.let {
                    // An empty list after filtering skips both the save and the advertisement, so
                    // the stored set keeps its previous contents.
                    if (it.isEmpty()) return@let
                    if (userCacheService.hasLoginUser()) {
                        val userId = if (userCacheService.commonUser()?.profile?.id != null) userCacheService.commonUser()?.profile?.id else userCacheService.kaUser()?.profile?.id
                        // putStringSet replaces the stored set with the hashes of this batch only.
                        // Continuing the example, {h1, h2} becomes {h3}.
                        MMKV.defaultMMKV().putStringSet(userId.toString(), it.map { it.img_url.hashCode().toString() }.toSet())
                    }
                    showAdvertisement(it)
                }
            }
        }
    }

    /**
     * Advances the pager one page with wrap-around. With 3 pages and currentItem 2, (2 + 1) % 3 =
     * 0 returns to the first page. removeCallbacks drops any pending copy, so only one post is
     * queued at a time. When the view is gone, the safe call skips postDelayed and the loop ends.
     * An exception, such as a zero page count, also stops the loop, because the repost is never
     * reached.
     */
    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            try {
                view?.findViewById<ViewPager>(R.id.viewPager)?.also {
                    // 移除旧的延迟任务
                    it.removeCallbacks(this)
                    // 更新ViewPager的位置
                    it.setCurrentItem((it.currentItem + 1) % it.adapter!!.count, true)
                }?.postDelayed(this, 6000L)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns false when no identification is needed, which lets the 1877 branch go on to the
     * start-COD page. Otherwise it shows the tips dialog and returns true. The dialog variable is
     * assigned after show(), and the confirm listener reads it when tapped, so it can dismiss the
     * dialog.
     */
    private fun showIdentificationDialog(): Boolean {
        if (needsIdentification().not()) {
            return false
        }
        var dialog: DialogInterface? = null
        dialog = _mActivity.alert {
            val view = LayoutInflater.from(_mActivity).inflate(R.layout.tips_layout, null)
            // Flag 3 reads real_approve_state, and every other flag reads approve_state. This
            // mirrors needsIdentification, so the dialog text matches the state that triggered it.
            val state: Int? = if (visibilitySwitch.flag != 3) {
                userCacheService.commonUser()?.profile?.approve_state
            } else {
                userCacheService.commonUser()?.profile?.real_approve_state
            }
            // States are stored as integers and compared with ApproveState ordinals, so reordering
            // that enum changes which states match.
            val isReject = state == ApproveState.TO_BE_UPLOAD.ordinal || state == ApproveState.REJECT.ordinal
            if (isReject) {
                view.findViewById<TextView>(R.id.tvConfirm).apply {
                    text = getString(R.string.confirm_text)
                }
                view.findViewById<TextView>(R.id.tvHint).apply {
                    text = getString(R.string.open_cod_need_identify)
                }
            }
            view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                dialog?.dismiss()
                val bundle = Bundle()
                bundle.putBoolean("show_right_text_skip", false)
                bundle.putInt("show_input", 1)
                // Opens the ID-card upload with skip disabled and show_input set to 1, both passed
                // in the "params" bundle.
                _mActivity.startActivity<UserShellActivity>(
                    "fragment_class_name" to IdCardFragment::class.java.canonicalName,
                    "params" to bundle,
                )
            }
            customView = view
        }.show()
        return true
    }

    // notification enable tip
    private fun showNotifyEnableDialog() {
        // The dialog is sized after show() to three quarters of the screen width, for example 810
        // px on a 1080 px wide display, with height wrapping its content.
        val dialogView = NotifyEnableDialogView(_mActivity)
        val dialog = AlertDialog.Builder(_mActivity, R.style.hint_dialog)
            .setView(dialogView).show()
        dialogView.findViewById<ImageView>(R.id.dialogClose).setOnClickListener {
            onNotifyDialogCloseClick(
                dialog = dialog,
                it = it,
            )
        }
        dialogView.findViewById<Button>(R.id.enableNotify).setOnClickListener {
            onEnableNotifyClick(
                dialog = dialog,
                it = it,
            )
        }
        val dm = _mActivity.resources.displayMetrics
        dialog.window?.setLayout(
            dm.widthPixels * 3 / 4,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    /**
     * 关闭通知提示弹窗
     */
    private fun onNotifyDialogCloseClick(dialog: AlertDialog, it: View) {
        dialog.dismiss()
    }

    /**
     * Dismisses the dialog, then opens the system app-details settings page for this package,
     * where notifications can be enabled.
     */
    private fun onEnableNotifyClick(dialog: AlertDialog, it: View) {
        dialog.dismiss()
        val intent = Intent(
            "android.settings.APPLICATION_DETAILS_SETTINGS",
            Uri.fromParts("package", it.context.packageName, null),
        )
        this.startActivity(intent)
    }

    /**
     * 根据switch信息变更tab展示与否展示
     */
    private fun refreshTabVisibility() {
        // 刷新switch参数cfg
        switchViewModel.hideCfg()
        // 物料tab展示配置
        view?.findViewById<TabButton>(R.id.material_sys)?.visibility = if (visibilitySwitch.flag == 2) View.VISIBLE else View.GONE
        // shop展示配置
        if (visibilitySwitch.flag == 3) {
            requireView().findViewById<TabButton>(R.id.shop).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.shop_tip).visibility = View.GONE
        } else {
            requireView().findViewById<TabButton>(R.id.shop).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.shop_tip).visibility = View.VISIBLE
        }
    }

    /**
     * 弹窗广告展示
     */
    private fun showAdvertisement(items: ArrayList<BannerItem>?) {
        val isBackTask = arguments?.getBoolean("isBackTask") ?: false
        if (isBackTask) {
            return
        }
        val csf = SchemeFromUtil(ExpressApplication.instance())
        // A set hideAdv marker is consumed once: the stored pop-up data is cleared and the marker
        // reset, so this call shows nothing and the next call can show again.
        if (csf.hideAdv()) {
            AppProfileUtils.removeOneData(POPUP_BANNER_KEY)
            SchemeFromUtil(ExpressApplication.instance()).saveHideAdv(false)
        } else {
            // 添加即将展示弹窗数据
            if (items.isNullOrEmpty()) {
                // 移除不展示的弹窗数据
                AppProfileUtils.removeOneData(POPUP_BANNER_KEY)
            } else {
                // The advertisement screen gets an empty params bundle, so the banner list reaches
                // it only through the JSON stored under POPUP_BANNER_KEY.
                AppProfileUtils.addCustomAppProfile(POPUP_BANNER_KEY, Gson().toJson(items))
                requireActivity().startActivity<AdvertisementActivity>(
                    "fragment_class_name" to AdvertisementFragment::class.java.canonicalName,
                    "params" to Bundle(),
                )
            }
        }
    }

    /**
     * Empty body: its permission-check companion is called only to show the READ_PHONE_STATE
     * prompt.
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    fun checkCameraAndStorage() {
    }

    /**
     * True only when both READ_MEDIA_IMAGES and READ_MEDIA_AUDIO are granted; the scan tile uses
     * it to ask for CAMERA alone.
     */
    private fun checkSpePermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                _mActivity,
                Manifest.permission.READ_MEDIA_IMAGES,
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                _mActivity,
                Manifest.permission.READ_MEDIA_AUDIO,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            false
        }
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)
    fun startBarcodeScan() {
        _mActivity.startActivityForResult(
            Intent(_mActivity, DefinedActivity::class.java),
            BARCODE_REQUEST_CODE,
        )
    }

    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun startBarcodeScanOld() {
        _mActivity.startActivityForResult(
            Intent(_mActivity, DefinedActivity::class.java),
            BARCODE_REQUEST_CODE,
        )
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun startBarcodeScanSpe() {
        _mActivity.startActivityForResult(
            Intent(_mActivity, DefinedActivity::class.java),
            BARCODE_REQUEST_CODE,
        )
    }

    // 拍照和存储权限相关弹窗
    private fun openCameraRequireDialog() {
        val cameraHintText = getString(R.string.needCameraPermission)
        val hintTitle = resources.getString(R.string.warning)
        requireActivity().alert(cameraHintText, hintTitle) {
            positiveButton(getString(R.string.confirm)) {
                startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", requireActivity().packageName, null)))
            }
        }.show()
    }

    /**
     * 判定是否需要实名认证
     */
    private fun needsIdentification(): Boolean {
        return when (visibilitySwitch.flag) {
            3 -> {
                val state = userCacheService.commonUser()?.profile?.real_approve_state
                state == ApproveState.TO_BE_UPLOAD.ordinal || state == ApproveState.REJECT.ordinal
            }

            else -> {
                if (userCacheService.commonUser()?.profile != null && userCacheService.commonUser()?.profile?.approve_enabled != true) false else {
                    val approveState = userCacheService.commonUser()?.profile?.approve_state
                    approveState == ApproveState.TO_BE_UPLOAD.ordinal || approveState == ApproveState.REJECT.ordinal
                }
            }
        }
    }

    /**
     * Open so that subclasses can change the screen reached from the pickup-complaint link.
     */
    open fun startRecordListFragment() {
        requireActivity().startActivity<UserShellActivity>("fragment_class_name" to CRecordListIndexFragment::class.java.canonicalName)
    }

    protected open fun toIDNumberFragment() {
        requireActivity().startActivity<UserShellActivity>("fragment_class_name" to IDBarcodeFragment::class.java.canonicalName)
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraPermissionDenied() {
        openCameraRequireDialog()
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraPermissionNeverAsk() {
        val hintText = getString(R.string.startCameraPermissionHint)
        val hintTitle = resources.getString(R.string.warning)
        requireActivity().alert(hintText, hintTitle) {
            positiveButton(getString(R.string.confirm)) { }
        }.show()
    }

    @NeedsPermission(Manifest.permission.POST_NOTIFICATIONS)
    fun notification() {
    }

    /**
     * On API 33 and later, the decision is left to the POST_NOTIFICATIONS prompt. Below 33, when
     * notifications are off, the dialog shows at most once per 7-day window by day of year. For
     * example, after showing on day 100, day 105 gives 5 ≤ 7 and returns, while day 108 gives 8 >
     * 7, so the dialog shows and 108 is stored.
     */
    private fun checkNotificationEnable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationWithPermissionCheck()
        } else {
            val notifyState = NotificationManagerCompat.from(ExpressApplication.instance())
                .areNotificationsEnabled()
            if (!notifyState) {
                val currLessDays =
                    AppProfileUtils.getAnyObject("notify_enable", Int::class.java)
                val nowDays: Int = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                if (currLessDays != null && nowDays - currLessDays <= 7) return
                //show dialog
                showNotifyEnableDialog()
                AppProfileUtils.saveAnyObject("notify_enable", nowDays)
            }
        }
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onWriteStoragePermissionNeverAsk() {
        requireActivity().alert {
            messageResource = R.string.reject_tip
            titleResource = R.string.warning
            isCancelable = false
            positiveButton(R.string.confirm) {
                startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", requireActivity().packageName, null)))
            }
        }.show()
    }

    /**
     * 读取图片权限被拒绝且不再询问
     */
    @OnNeverAskAgain(Manifest.permission.READ_MEDIA_IMAGES)
    fun onReadMediaImagesPermissionNeverAsk() {
        requireActivity().alert {
            messageResource = R.string.reject_tip // 弹窗提示
            titleResource = R.string.warning
            isCancelable = false
            positiveButton(R.string.confirm) {
                startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", requireActivity().packageName, null)))
            }
        }.show()
    }

    /**
     * 读取音频权限被拒绝且不再询问
     */
    @OnNeverAskAgain(Manifest.permission.READ_MEDIA_AUDIO)
    fun onReadMediaAudioPermissionNeverAsk() {
        requireActivity().alert {
            messageResource = R.string.reject_tip
            titleResource = R.string.warning
            isCancelable = false
            positiveButton(R.string.confirm) {
                startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", requireActivity().packageName, null)))
            }
        }.show()
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onWriteDenied() {
        requireActivity().alert {
            messageResource = R.string.reject_tip
            titleResource = R.string.warning
            isCancelable = false
            positiveButton(R.string.confirm) {
                startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", requireActivity().packageName, null)))
            }
        }.show()
    }

    @OnPermissionDenied(Manifest.permission.READ_MEDIA_IMAGES)
    fun onReadMediaImagesSDenied() {
        requireActivity().alert {
            messageResource = R.string.reject_tip
            titleResource = R.string.warning
            isCancelable = false
            positiveButton(R.string.confirm) {
                startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", requireActivity().packageName, null)))
            }
        }.show()
    }

    @OnPermissionDenied(Manifest.permission.READ_MEDIA_AUDIO)
    fun onReadMediaAudioDenied() {
        requireActivity().alert {
            messageResource = R.string.reject_tip
            titleResource = R.string.warning
            isCancelable = false
            positiveButton(R.string.confirm) {
                startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", requireActivity().packageName, null)))
            }
        }.show()
    }

    /**
     * cod申请入口的显示控制
     */
    protected open fun codEntryEnable() {
        if (visibilitySwitch.haveCod()) {
            val commonUser = userCacheService.commonUser()
            if (commonUser?.profile != null) {
                if (commonUser.profile?.cod_enabled != false) {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_tab_nav)
                        .visibility = View.GONE
                    return
                }
                if (commonUser.profile?.register_cod_enabled != true) {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_tab_nav)
                        .visibility = View.GONE
                    return
                }
            }
            requireView().findViewById<ConstraintLayout>(R.id.cl_tab_nav)
                .visibility = View.VISIBLE
            Glide.with(_mActivity).load(R.drawable.home_cod_entry)
                .into(requireView().findViewById<ImageView>(R.id.im_tab_nav))
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_tab_nav)
                .visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled. Code 1877 comes from the poster page and code 30
        // from the start-COD page, which forms the chain begun by the cl_tab_nav tap.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                30 -> {
                    data?.let {
                        // A missing extra counts as false, so nothing changes. On true, the common
                        // user is updated and saved in preference to the ka user, and the entry is
                        // hidden at once without waiting for codEntryEnable.
                        val isEnabled = it.getBooleanExtra("cod_enable", false)
                        if (isEnabled) {
                            // 更新用户信息
                            val commonUser = userCacheService.commonUser()
                            val kaUser = userCacheService.kaUser()
                            if (commonUser != null) {
                                userCacheService.commonUser()?.let {
                                    it.profile?.cod_enabled = true
                                    userCacheService.saveUser(it)
                                }
                            } else if (kaUser != null) {
                                userCacheService.kaUser()?.let {
                                    it.profile?.cod_enabled = true
                                    userCacheService.saveKaUser(it)
                                }
                            }
                            view?.findViewById<ConstraintLayout>(R.id.cl_tab_nav)?.visibility = View.GONE
                        }
                    }
                }

                1877 -> {
                    // When the identification dialog is shown, the flow stops there, and the user
                    // reaches the ID upload instead of the start-COD page.
                    if (!showIdentificationDialog()) {
                        startActivityForResult(
                            AnkoInternals.createIntent(requireActivity(), FlashWebActivity::class.java, arrayOf(FlashWebActivity.WEB_PARAM_URL to "${AppUrls.fetchCallUrl(false, "user_ui")}start-cod")),
                            30,
                        )
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<ViewPager>(R.id.viewPager)?.removeCallbacks(autoScrollRunnable)
    }

    /**
     * Each HomeTabActions call replays a tile click, so it goes through the same login checks and
     * logging. When the view is gone, the safe call makes it do nothing.
     */
    override fun barCodePage() {
        view?.findViewById<TabButton>(R.id.idCodeView)?.performClick()
    }

    override fun scanPage() {
        view?.findViewById<TabButton>(R.id.scanView)?.performClick()
    }

    override fun callCenter() {
        view?.findViewById<TabButton>(R.id.callCenterView)?.performClick()
    }

    override fun branches() {
        view?.findViewById<TabButton>(R.id.branch_location)?.performClick()
    }

    override fun registerCod() {
        view?.findViewById<ConstraintLayout>(R.id.cl_tab_nav)?.performClick()
    }

    override fun compensationProcess() {
        view?.findViewById<TextView>(R.id.package_apply_progress)?.performClick()
    }

    /**
     * Opens the branch-finder web page directly, with no login check; the branch_location tile
     * reaches location through requestLocationWithPermissionCheck.
     */
    override fun requestLocation() {
        HomeLogReporter.report("A0114_find_branches")
        requireActivity().startActivity<FlashWebActivity>(
            FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(
                false,
                "findBranch"
            ).toString(),
        )
    }

    companion object {
        /**
         * Request code for the scanner started on the host activity. POPUP_BANNER_KEY names the
         * stored pop-up JSON shared with the advertisement screen.
         */
        const val BARCODE_REQUEST_CODE = 280
        const val POPUP_BANNER_KEY = "popup_banner"
        const val POP_BANNER_TIME_KEY = "popBannerTime"
    }
}
