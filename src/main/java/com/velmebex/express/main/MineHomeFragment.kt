/*
 * Drives the logged-in user's "mine" page: the header with avatar and mobile, balance rows, a
 * wallet entry, and shortcuts to settings, address books, feedback, invoices, receipts and web
 * pages. onViewPrepared runs once per view and only for a logged-in user. It sets the title, wires
 * the click handlers, registers the LiveData observers and requests the switch config. onResume
 * calls initData on every resume to refresh the header and to fire the coupon and money balance
 * requests. The results of those requests reach the screen only through the observers registered
 * earlier. Changing the avatar chains takePhotoResult, then getOssKey, then imgUpload, then
 * ImgUploadHandler.
 */
package com.velmebex.express.main

import com.velmebex.express.base.ui.photo.CameraPermissionFragment
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.velmebex.common.HomeLogReporter
import com.velmebex.common.activity.me.AddressListActivity
import com.velmebex.common.activity.me.SettingActivity
import com.velmebex.common.coupon.MoneyBalance
import com.velmebex.common.invoice.InvoiceActivity
import com.velmebex.common.receipt.ElectronicReceiptActivity
import com.velmebex.core.app.AppUrls
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.express.address.AddressManageFragment
import com.velmebex.express.core.BaseURL
import com.velmebex.express.main.api.SwitchCfgData
import com.velmebex.express.main.viewmodel.SwitchViewModel
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.person.PersonalFragment
import com.velmebex.express.settings.SettingsFragment
import com.velmebex.express.suggestion.ComplaintSuggestionFragment
import com.velmebex.express.suggestion.SuggestionShellActivity
import com.velmebex.express.address.DefaultAddressSupplier
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.web.FlashWebActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_mine.*
import money.MoneyFormatter
import org.jetbrains.anko.startActivity
import result.ResultHandler

/**
 * Hilt injects this fragment, and its base behaviour comes from CameraPermissionFragment, which
 * supplies mCachePrefix, showBtnInfo, mLayoutContentView, choosePop and the takePhotoResult and
 * openUserInfo callbacks overridden below.
 */
@AndroidEntryPoint(CameraPermissionFragment::class)
class MineHomeFragment @Inject constructor() : Hilt_MineHomeFragment(){

    /**
     * Fragment-scoped view model that issues the coupon, money, storage-key and image-upload
     * requests and exposes each result as LiveData observed in observer().
     */
    private val personalViewModel by viewModels<PersonalViewModel>()

    /**
     * Holds the page switch request; its hideCfg LiveData decides which optional rows appear.
     */
    private val switchViewModel by viewModels<SwitchViewModel>()

    @Inject
    lateinit var fcpForeignApi: FcpForeignApi

    /**
     * Injected by Hilt when the fragment attaches, so it is set before onResume or onViewPrepared
     * read the login state from it.
     */
    @Inject
    lateinit var userCacheService: UserCacheService


    /**
     * The synthetic view references used below, such as _icon, titleBar and ph_wallet, resolve
     * against this layout.
     */
    override fun getLayoutRes(): Int = R.layout.fragment_mine


    /**
     * 控制标题栏的隐藏
     */
    private fun onScrollChange(
        v: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        // Treats a rectangle bottom at or below zero as the avatar having scrolled out of view,
        // and only then shows the compact title bar that carries the mobile number.
        val iconRect = Rect()
        _icon.getLocalVisibleRect(iconRect)
        //显示标题/隐藏标题
        if (iconRect.bottom <= 0) {
            titleBar.visibility = View.VISIBLE
        } else {
            titleBar.visibility = View.GONE
        }

    }

    private fun hideConfig(){
        // The answer arrives in the hideCfg observer, which shows or hides the invoice, coupon and
        // receipt rows.
        switchViewModel.hideCfg()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the header and balances refresh after returning from settings,
        // the avatar picker or a web page.
        initData()
    }

    private fun initData() {
        // For a logged-out user nothing here runs, and the views keep their layout defaults.
        if(userCacheService.hasLoginUser()){
            if(userCacheService.commonUser() != null){
                // An empty picture URL falls back to the default drawable. Otherwise Glide
                // centre-crops and then circle-crops the image into the avatar view.
                if (!TextUtils.isEmpty(userCacheService.commonUser()?.profile!!.head_picture_url)) {
                    Glide.with(this).load(userCacheService.commonUser()?.profile!!.head_picture_url)
                        .centerCrop().apply(
                            RequestOptions.bitmapTransform(CircleCrop())
                        ).into(_icon)
                } else {
                    _icon.setImageResource(R.drawable.bg_pheader)
                }
                // The mobile number replaces the name text only when it is non-empty, so an empty
                // value leaves the previous text in place.
                if (!TextUtils.isEmpty(userCacheService.commonUser()?.profile!!.mobile)) {
                    user_name.text =
                        userCacheService.commonUser()?.profile!!.mobile
                }
            }
            // Read again with safe calls, so a null user or profile falls through to hiding the
            // wallet.
            val commonUser = userCacheService.commonUser()
            // The wallet entry and its divider appear only when both flp_open_user_id and flp_pin
            // are non-empty. If either is empty or null, both are hidden.
            if (!TextUtils.isEmpty(commonUser?.profile?.flp_open_user_id) && !TextUtils.isEmpty(
                    commonUser?.profile?.flp_pin)
            ) {
                ph_wallet.visibility = View.VISIBLE
                ph_mine_divider_wallet.visibility =
                    View.VISIBLE
            } else {
                ph_wallet.visibility = View.GONE
                ph_mine_divider_wallet.visibility = View.GONE
            }
            // These only start the requests; the values are written by the observers in
            // observer().
            personalViewModel.couponBalance()
            personalViewModel.moneyBalance()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Returning early means a logged-out user gets no title, listeners, observers or config
        // request for this view.
        if (userCacheService.hasLoginUser() == false) return

        titleBar.tvTitle.text =
            userCacheService.commonUser()?.profile?.mobile
        initListener()
        observer()

        // Called after observer(), so the hideCfg observer is already registered when the config
        // request starts.
        hideConfig()
    }


    private fun initListener() {
        //设置
        settings.clickWithTrigger {
            // SettingActivity receives the canonical class name of the fragment it should host.
            requireActivity().startActivity<SettingActivity>(
                "fragment_class_name" to SettingsFragment::class.java.canonicalName
            )
        }
        //头像
        _icon.clickWithTrigger {
            // These fields configure the base class photo chooser: the cache prefix, whether its
            // buttons show, and the popup layout. choosePop opens the chooser, and a picked photo
            // comes back through takePhotoResult.
            mCachePrefix = "userHead"
            showBtnInfo = true
            mLayoutContentView =
                LayoutInflater.from(activity).inflate(R.layout.photo_pop_choose, null)
            choosePop()
        }


        // View.setOnScrollChangeListener exists only from API 23. On older devices the title bar
        // is never toggled by scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            userMenuLayout.setOnScrollChangeListener(
                View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
                })
        }
        //协寄地址
        addressSettings.clickWithTrigger {
            // Both address entries open the same host and fragment. They differ only in this
            // bundle: address_type 1 here and 2 for the receiver book, each with its own title.
            val pageParams = bundleOf(
                "title" to resources.getString(R.string.mineAddress),
                "address_type" to 1,
                "with_extra_phone" to false
            )
            requireActivity().startActivity<AddressListActivity>(
                "fragment_class_name" to AddressManageFragment::class.java.canonicalName,
                "params" to pageParams
            )
        }
        //收件人地址簿
        receiverAddress.clickWithTrigger {
            val pageParams = bundleOf(
                "title" to resources.getString(R.string.receiverAddressBook),
                "address_type" to 2,
                "with_extra_phone" to false
            )
            requireActivity().startActivity<AddressListActivity>(
                "fragment_class_name" to AddressManageFragment::class.java.canonicalName,
                "params" to pageParams
            )
        }
        //吐槽
        complaint.clickWithTrigger {
            // The analytics event is sent before navigating, so it is counted even if the screen
            // fails to open.
            HomeLogReporter.report("A0501_Complain_and_advice")
            requireActivity().startActivity<SuggestionShellActivity>("fragment_class_name" to ComplaintSuggestionFragment::class.java.canonicalName)
        }

        //COD日历
        c_codCalender.clickWithTrigger {
            HomeLogReporter.report("A05002_COD_Collection_Calendar")
            // The page URL is the "user_ui" base from fetchCallUrl plus a path. The coupon,
            // balance and account pages use the same base with "coupon", "my-balance" and
            // "account-c".
            val codUrl =
                AppUrls.fetchCallUrl(false, "user_ui") + "cod_calender"
            val titleText = getString(R.string.codCalender)
            // _mActivity may be null while the fragment is detached, and then the click does
            // nothing.
            _mActivity?.let {
                WebActivityLauncher.startWebActivity(
                    it,
                    FlashWebActivity.PARAMS.WEB_PARAM_URL to codUrl,
                    FlashWebActivity.PARAMS.WEB_PARAM_TITLETEXT to titleText,
                )
            }
        }

        couponBalance.clickWithTrigger {
            // Opens the coupon page with a right-hand title button whose text is the rule label
            // and whose link is the "coupon-rule" page.
            val couponUrl = AppUrls.fetchCallUrl(false, "user_ui") + "coupon"
            val couponExplain = AppUrls.fetchCallUrl(false, "user_ui") + "coupon-rule"
            val titleText = getString(R.string.user_rule)
            _mActivity?.let {
                WebActivityLauncher.startWebActivity(
                    it,
                    FlashWebActivity.PARAMS.WEB_PARAM_URL to couponUrl,
                    FlashWebActivity.PARAMS.TITLE_RIGHT_TEXT to titleText,
                    FlashWebActivity.PARAMS.TITLE_RIGHT_TEXT_URL to couponExplain
                )
            }
        }
        //余额
        _balance.clickWithTrigger {
            val moneyUrl = AppUrls.fetchCallUrl(false, "user_ui") + "my-balance"
            _mActivity?.let {
                // Launched with only the URL, unlike the COD calendar, which also passes a title.
                WebActivityLauncher.startWebActivity(it,moneyUrl)
            }
        }
        //发票
        invoice.clickWithTrigger {
            HomeLogReporter.report(
                "A05001_Apply_Invoice_Me"
            )
            requireActivity().startActivity<InvoiceActivity>()
        }

        //电子收据
        electronic_receipt.clickWithTrigger {
            HomeLogReporter.report("A0502_SMS_receipt")
            requireActivity().startActivity<ElectronicReceiptActivity>()
        }

        electronic_receipt.clickWithTrigger {
            HomeLogReporter.report("A0502_SMS_receipt")
            requireActivity().startActivity<ElectronicReceiptActivity>()
        }

        // This entry is clickable in practice only when initData has made it visible, that is,
        // when both wallet fields are present.
        ph_wallet.clickWithTrigger {
            HomeLogReporter.report("my_flashwallet")
            // Uses the "flp_web" base and adds the isApp=true query.
            val walletUrl = AppUrls.fetchCallUrl(false, "flp_web") + "?isApp=true"
            _mActivity?.let {
                WebActivityLauncher.startWebActivity(it,walletUrl)
            }
        }
    }


    private fun observer() {
        // Only success results are acted on here. Other outcomes are left to ResultObserver and
        // ResultHandler.
        personalViewModel.couponBalance.observe(this, ResultObserver {
            ResultHandler.onSuccess(it, CouponBalanceHandler(this))
        })
        personalViewModel.moneyBalance.observe(this, ResultObserver {
            // Writes "RM " plus the formatted balance_amount. The safe calls skip the update if
            // the view is missing.
            ResultHandler.onSuccess(it) { code, msg, data: MoneyBalance ->
                _balance?.tvMiddle?.text = "RM " + MoneyFormatter.getMoneyText(data.balance_amount)
            }
        })
        switchViewModel.hideCfg.observe(this, ResultObserver {
            ResultHandler.onSuccess(it) { code, msg, result: SwitchCfgData ->
                _group_invoice.visibility = if (result.MY_INVOICES == 1) View.VISIBLE else View.GONE
                couponBalance.visibility = if (result.MY_COUPON == 1) View.VISIBLE else View.GONE
                group_receipt.visibility = if (result.MY_RECEIPT == 1) View.VISIBLE else View.GONE
            }
        })


        // Second step of the avatar upload: a non-empty key starts imgUpload, while a null or
        // empty key ends the chain silently.
        personalViewModel.getOssKey.observe(this,ResultObserver<String?> { result -> ResultHandler.onSuccess(result) { it: String? ->
            if (!TextUtils.isEmpty(it)) {
                it?.let { it1 ->
                    personalViewModel.imgUpload(it1)
                }
            }
        }})
        personalViewModel.imgUpload.observe(this, ResultObserver {
            // Last step of the avatar upload; ImgUploadHandler receives the upload result.
            ResultHandler.onSuccess(it, ImgUploadHandler(this))
        })

    }

    override fun takePhotoResult(uri: Uri) {
        // The key is "userHead_" plus the current milliseconds plus ".jpg", so two captures get
        // different keys unless they fall in the same millisecond.
        val key = "userHead_" + System.currentTimeMillis() + ".jpg"
        personalViewModel.getOssKey(key, uri)
    }

    override fun openUserInfo() {
        // Has three outcomes. With no cached user, the customer web page opens. When cod_enabled
        // is null or false, PersonalFragment opens. When it is true, the "account-c" web page
        // opens.
        if(DefaultAddressSupplier.userCacheService.commonUser() != null){
            val commonUser = userCacheService.commonUser()!!
            if(commonUser.profile!!.cod_enabled == null || commonUser.profile!!.cod_enabled == false){
                start(PersonalFragment())
            }else{
                val codUrl = AppUrls.fetchCallUrl(false, "user_ui") + "account-c"
                _mActivity?.let {
                    WebActivityLauncher.startWebActivity(it,codUrl)
                }
            }
        }else{
            _mActivity?.let {
                WebActivityLauncher.startWebActivity(it,BaseURL.kaCustomerUrl())
            }
        }
    }




}
