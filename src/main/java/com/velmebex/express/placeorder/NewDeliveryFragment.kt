/*
 * Runs the shared screen for filling in a delivery order: a sender address, a list of parcels,
 * packing materials, remarks and an estimated price. onViewPrepared reads the entry flags from the
 * arguments, loads the sender address, registers the click handlers and observers in initListener,
 * and requests the default remark and, when enabled, the material configuration. Other screens
 * return parcels, materials and remarks through onActivityResult and onFragmentResult, which
 * update parcelArrayList, chosenMaterials, mRemarksText and mTotalMaterialMoney and then recompute
 * the price. A confirmed prompt leads to getSrcGps, whose address GPS result is passed to the
 * subclass's getOrderLocation. Subclasses also decide how the order is submitted and which channel
 * category is sent.
 */
package com.velmebex.express.placeorder

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.velmebex.common.FlashLocationViewModel
import com.velmebex.common.location.AddressGps
import com.velmebex.common.location.AddressGpsBody
import com.velmebex.configuration.api.data.MaterialData
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.address.DefaultAddressSupplier
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.deliver.MaterialCategory
import com.velmebex.express.deliver.MaterialFragment
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.placeorder.view.PriceDetailPopup
import com.velmebex.express.remarks.RemarksFragment
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.utils.SpannableUtils
import com.velmebex.utils.clickWithTrigger
import com.velmebex.utils.safeDismiss
import com.velmebex.widget.contacts.UniversalDeliveryContactsView
import com.velmebex.widget.contacts.UniversalSendContactsView
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import toast.userToast
import money.AmountCalculator
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.toast
import postal.PostalCodeResolver
import result.onError
import result.onFail
import result.onSuccess
import javax.inject.Inject

@AndroidEntryPoint(BaseDeliveryFragment::class)
abstract class NewDeliveryFragment : Hilt_NewDeliveryFragment() {

    /**
     * 是否可以写入【大件】
     */
    protected var bulkyEnterEnabled = false

    /**
     * 是否可以写入【水果】
     */
    protected var fruitEnterEnabled = false

    /**
     * Argument keys and request codes. REQUEST_MATERIAL, REQUEST_REMARKS and
     * REQUEST_RETURN_PARCELS are handled in onActivityResult, and REQUEST_PLACE_ORDER is handled
     * in onFragmentResult.
     */
    companion object {
        const val BULKY_ENTER_ENABLED_KEY = "bulky_enter_enabled"
        const val FRUIT_ENTER_ENABLED_KEY = "fruit_enter_enabled"

        const val REQUEST_MATERIAL = 10001
        const val REQUEST_REMARKS = 10002
        const val REQUEST_RETURN_PARCELS = 10005
        const val REQUEST_PLACE_ORDER = 10003

        const val KEY_PARCELS_NEW = "parcels_new"
        const val KEY_CONFIG_DATA = "config_data"

        const val REQUEST_CODE_1 = 1
        const val REQUEST_CODE_16 = 16
        const val REQUEST_CODE_17 = 17

        const val KEY_FRUIT_MATERIAL = "fruit_material"
        const val KEY_FRUIT_MATERIAL_LIST = "fruit_material_list"
        const val KEY_FRUIT_MATERIAL_ID = "fruit_material_id"
        const val REQUEST_CODE_256 = 256
        const val REQUEST_CODE_1035 = 1035
        const val KEY_SHOW_PROMOTION_DIALOG = "isShowPromotionDialog"

        const val KEY_DELIVERY_DATA = "Delivery_Data"
        const val KEY_ORDER_LAT = "order_lat"
        const val KEY_ORDER_LNG = "order_lng"
        const val REQUEST_CODE_10004 = 10004
    }

    /**
     * Filled from the "order_data" argument in getAddressData. When present, it supplies the
     * sender address instead of the default address.
     */
    protected var orderSendData: OrderListData? = null

    override val layoutRes = R.layout.fragment_delivery_layout

    /**
     * 材料数组
     */
    private val chosenMaterials = ArrayList<MaterialData>()

    /**
     * 备注内容
     */
    protected var mRemarksText = ""

    /**
     * 包裹列表
     */
    protected var parcelArrayList = ArrayList<PlaceOrder>()

    /**
     * Activity-scoped, so its parcel list is shared with other fragments of the same activity. The
     * other three view models are scoped to this fragment.
     */
    protected val mViewModel by activityViewModels<OrderFillViewModel>()
    protected val configViewModel by viewModels<MaterialViewModel>()
    private val flashLocationViewModel by viewModels<FlashLocationViewModel>()
    protected val placeViewModel by viewModels<PlaceOrderViewModel>()

    /**
     * 返回的包裹中金额的总和（订单费用）
     */
    protected var mTotalCodFee = 0L

    /**
     * 返回的包裹中材料的总和
     */
    protected var mTotalMaterialMoney = 0L

    protected var mGoogleMapsTotal: GoogleMapsTotal? = null

    /**
     * Created in onViewPrepared with type "order" for subclasses to use.
     */
    protected var mGoogleMapsData: GoogleMapsData? = null

    /**
     * 预估价格的详情布局
     */
    var popWindow: PriceDetailPopup? = null

    /**
     * Kept so showLoadingDialog can dismiss the previous dialog before creating a new one.
     */
    protected var mDialog: ProgressDialog? = null

    /**
     * Set by the config observer. It is null until that request succeeds, and the fruit tips link
     * passes its fruit list on as is.
     */
    protected var mMaterialCategory: MaterialCategory? = null

    /**
     * A flag of 1 enables the config request, the fruit tips link and the insurance hint.
     */
    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    @Inject
    lateinit var userCacheService: UserCacheService

    /**
     * 寄件人地址数据
     */
    protected var mDeliverAddressData: AddressData? = null

    /**
     * 获取到寄件地址GPS后的处理
     */
    protected abstract fun getOrderLocation(data: AddressGps?)

    /**
     * 提交订单
     */
    protected abstract fun submitOrder()

    /**
     * Sent as channel_category in the address GPS request built by getSrcGps.
     */
    protected abstract fun getChannelCategory(): Int

    /**
     * Dismissing first means only one loading dialog is referenced at a time. The new dialog
     * cannot be cancelled by touch or back, so the caller must dismiss mDialog.
     */
    fun showLoadingDialog() {
        mDialog?.safeDismiss()
        mDialog = requireActivity().indeterminateProgressDialog("").apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    /**
     * 点击监听
     */
    open fun initListener() {
        // Registers view listeners and LiveData observers with this fragment as lifecycle owner.
        // onViewPrepared calls it once after the view exists.
        with(requireView()) {
            //称重提示弹窗
            findViewById<TextView>(R.id.tv_subject_explain).clickWithTrigger {
                // The weighing hint is only visible when a parcel is insured and the switch flag
                // is 1.
                userToast(R.string.subject_explain_detail)
            }

            //返回
            with(findViewById<TitleBar>(R.id.title_delivery)) {
                back.clickWithTrigger {
                    // "Nothing entered" means no parcels, no materials, empty remarks and no
                    // sender address. A default sender address loaded in getAddressData counts as
                    // entered, so in that case the discard dialog appears.
                    if (parcelArrayList.isEmpty() && chosenMaterials.isEmpty() && mRemarksText.isEmpty() && mDeliverAddressData == null) {
                        _mActivity.onBackPressed()
                    } else showClearDataDialog()
                }
            }

            //材料费
            findViewById<UserTabView>(R.id.materialView).clickWithTrigger {
                // Opens MaterialFragment inside UserShellActivity with the current selection and
                // total. The result comes back under REQUEST_MATERIAL.
                startActivityForResult<UserShellActivity>(
                    REQUEST_MATERIAL,
                    "fragment_class_name" to MaterialFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putSerializable(MaterialFragment.CHOOSEDMATERIALLIST, chosenMaterials)
                        // The Long total is narrowed to Int for the extra; onActivityResult reads
                        // it back as Int and widens it to Long.
                        putInt(MaterialFragment.TOTOALMATERIALMONEY, mTotalMaterialMoney.toInt())
                    }
                )
            }
            //备注
            findViewById<UserTabView>(R.id.remarksView).clickWithTrigger {
                startActivityForResult<UserShellActivity>(
                    REQUEST_REMARKS,
                    "fragment_class_name" to RemarksFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        // The same key is read back from the result intent under REQUEST_REMARKS.
                        putString("remarks_text_key", mRemarksText)
                    }
                )
            }

            //预估价明细弹窗
            findViewById<AppCompatCheckBox>(R.id.est_price).setOnCheckedChangeListener { buttonView, isChecked ->
                onEstPriceCheckedChanged(buttonView, isChecked)
            }

            //获取Gps的通知
            flashLocationViewModel.addressGps.observe(this@NewDeliveryFragment, ResultObserver {
                // A successful result with null data is reported as an error toast instead of
                // being passed to getOrderLocation.
                it.onSuccess {
                    if (it != null) {
                        getOrderLocation(it)
                    } else {
                        toast(getString(R.string.hintSomeMessageWrong))
                    }
                }
                it.onFail { _, msg ->
                    toast(msg)
                }
                it.onError {
                    // onFail shows the message from the server, while onError falls back to the
                    // generic showError.
                    showError()
                }
            })

            //提示信息的通知
            configViewModel.prompt.observe(this@NewDeliveryFragment, ResultObserver {
                // Any successful prompt result asks for confirmation. Only the positive button
                // continues, to getSrcGps, and cancelling does nothing.
                it.onSuccess {
                    requireActivity().alert {
                        positiveButton(R.string.confirm_order) {
                            getSrcGps()
                        }
                        negativeButton(R.string.cancel) { }
                    }.show()
                }
            })

            //默认备注的通知
            configViewModel.defaultDoc.observe(this@NewDeliveryFragment, ResultObserver {
                it.onSuccess {
                    // Only the first inventory_name of the first returned document is shown. It
                    // goes into the remarks tab label but not into mRemarksText, so the back check
                    // and the remarks screen still see empty remarks.
                    if (it != null && it.isNotEmpty()) {
                        val remarkList = it.first().inventory_list
                        if (remarkList.isNotEmpty()) findViewById<UserTabView>(R.id.remarksView).tvMiddle.text =
                            remarkList.first().inventory_name
                    }
                }
            })

            //配置的通知
            configViewModel.config.observe(this@NewDeliveryFragment, ResultObserver {
                it.onSuccess {
                    mMaterialCategory = it
                }
            })

            //提交订单
            findViewById<TextView>(R.id.submit_order).clickWithTrigger {
                // Submission needs at least one parcel; otherwise a hint is shown and submitOrder
                // is not called.
                if (parcelArrayList.isEmpty()) {
                    userToast(R.string.hintNoReceiverAddress)
                } else submitOrder()
            }
        }
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        arguments?.apply {
            // Both flags default to false when the argument is missing.
            bulkyEnterEnabled = getBoolean(BULKY_ENTER_ENABLED_KEY, false)
            fruitEnterEnabled = getBoolean(FRUIT_ENTER_ENABLED_KEY, false)
            // Set Title
            if (bulkyEnterEnabled) {
                requireView().findViewById<TitleBar>(R.id.title_delivery).tvTitle.text =
                    getString(R.string.big_deal_five_th)
            }
            // Checked after the bulky flag, so if both flags are set the fruit title wins.
            if (fruitEnterEnabled) {
                requireView().findViewById<TitleBar>(R.id.title_delivery).tvTitle.text =
                    getString(R.string.fruit_parcels)
            }
            if (fruitEnterEnabled) {
                // Posting to the view's queue delays the dialog until the current UI work has
                // finished.
                requireView().findViewById<UserTabView>(R.id.materialView).post {
                    showFruitInfoDialog()
                }
            }
        }
        mGoogleMapsData = GoogleMapsData(type = "order")
        // Shows the starting price from mTotalCodFee, which is 0 until parcels arrive and
        // setPriceView recomputes it.
        requireView().findViewById<AppCompatCheckBox>(R.id.est_price).text =
            "RM" + AmountCalculator.getMoneyText(mTotalCodFee)
        // The delivery contact view is hidden unless a subclass overrides showDeliveryInfo.
        requireView().findViewById<UniversalDeliveryContactsView>(R.id.deliveryInfo).isVisible =
            showDeliveryInfo()
        // Must run after requireView() is available, because both branches write into the sender
        // contacts view.
        getAddressData()
        initListener()
        // The result arrives through the defaultDoc observer registered in initListener just
        // before.
        configViewModel.defaultDoc(PromptBody(prompt_types = listOf("DST_ORDER")))
        // The config request and the fruit tips link exist only when the switch flag is 1.
        if (visibilitySwitch.flag == 1) {
            configViewModel.config()
            // The full tip text ends with the link text, and newAddClickSpannable makes only that
            // part clickable.
            val mFruitMaterialId = getString(R.string.fruit_order_fee_tips) +
                    getString(R.string.see_flash_fruit_order_fee)
            val text = getString(R.string.see_flash_fruit_order_fee)
            SpannableUtils.newAddClickSpannable(requireView().findViewById(R.id.fruit_tips),
                mFruitMaterialId,
                text
            ) {
                // Opens the fruit material list in view-only mode ("see" = true) with the
                // configured categories. The list is null if the config has not loaded yet.
                start(FruitMaterialFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("see", true)
                        putSerializable(KEY_FRUIT_MATERIAL_LIST,
                            mMaterialCategory?.fruit_material_category_list)
                    }
                })
            }
        }
    }

    open fun getAddressData() {
        val orderData = arguments
        // An order passed in arguments takes priority over any existing or default sender address.
        if (orderData != null && orderData.getSerializable("order_data") != null) {
            orderSendData = orderData.getSerializable("order_data") as OrderListData
        }
        orderSendData?.let {
            // AddressData is built positionally from the order's src_* fields, with both trailing
            // flags false.
            mDeliverAddressData = AddressData(
                it.src_name,
                it.src_phone,
                it.src_phone,
                it.src_country_code,
                it.src_province_code,
                it.src_city_code,
                it.src_district_code,
                it.src_province_name,
                it.src_city_name,
                it.src_district_name,
                it.src_detail_address,
                it.src_postal_code,
                false,
                false
            )
            val contactsView =
                requireView().findViewById<UniversalSendContactsView>(R.id.send_contacts_view)
            // The last line shows district, city and province, followed directly by the resolved
            // postal code.
            contactsView.updateViews(
                "${it.src_name}",
                "${it.src_phone}",
                "${it.src_detail_address}",
                "${it.src_district_name} ${it.src_city_name} ${it.src_province_name}${PostalCodeResolver.resolvePostalCode(it.src_postal_code)}"
            )
        } ?: with(mDeliverAddressData) {
            if (this == null) {
                // When no default address exists, the sender stays null and the contacts view is
                // left unchanged.
                DefaultAddressSupplier.getDefaultDeliverAddress()?.apply {
                    mDeliverAddressData = this
                    requireView().findViewById<UniversalSendContactsView>(R.id.send_contacts_view)
                        .updateViews(
                            "${name}",
                            "${phone}",
                            "${detail_address}",
                            "${district_name} ${city_name} ${province_name}${PostalCodeResolver.resolvePostalCode(postal_code)}"
                        )
                }
            }
        }
    }

    /**
     * Returning true consumes the back press and shows the discard dialog instead. Only an empty
     * form falls through to the normal back handling.
     */
    override fun onBackPressedSupport(): Boolean {
        if (parcelArrayList.isEmpty() && chosenMaterials.isEmpty() && mRemarksText.isEmpty() && mDeliverAddressData == null) {
            return super.onBackPressedSupport()
        } else showClearDataDialog()
        return true
    }

    /**
     * 返回弹窗
     */
    private fun showClearDataDialog() {
        // Declared before assignment so the click lambdas can capture it. They run only after
        // show() has returned and dialog has been set.
        var dialog: DialogInterface? = null
        dialog = requireActivity().alert {
            customView =
                LayoutInflater.from(context).inflate(R.layout.hint_onebtn, null).apply {
                    findViewById<TextView>(R.id.tvHint).text = getString(R.string.backHintMessage)
                    findViewById<TextView>(R.id.tvCancel).text = getString(R.string.cancel)
                    findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.confirm)
                    findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                        dialog?.dismiss()
                    }
                    findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                        dialog?.dismiss()
                        // Confirming discards the form by finishing the whole activity, not just
                        // popping this fragment.
                        _mActivity.finish()
                    }
                }
        }.show()
    }

    private fun setPriceView() {
        // Recomputed from scratch on each call, so repeated calls do not double count.
        mTotalCodFee = 0
        if (parcelArrayList.isNotEmpty()) {
            parcelArrayList.forEach { placeOrder ->
                val amounts = placeOrder.order_amounts
                if (amounts != null && amounts.size > 0) {
                    // Takes only the first TOTAL_AMOUNT entry of each parcel; a parcel without one
                    // adds nothing.
                    amounts.firstOrNull { "TOTAL_AMOUNT" == it.item }?.let { mTotalCodFee += it.amount }
                }
            }
            // For example, parcels with TOTAL_AMOUNT 1500 and 2500 plus 300 of materials pass 4300
            // to getMoneyText. With no parcels the label is not updated.
            requireView().findViewById<AppCompatCheckBox>(R.id.est_price).text =
                "RM" + AmountCalculator.getMoneyText(mTotalCodFee + mTotalMaterialMoney)
        }
    }

    /**
     * 获取寄件地址的GPS
     */
    protected fun getSrcGps() {
        // Does nothing without a sender address. Otherwise the result reaches getOrderLocation
        // through the addressGps observer registered in initListener.
        if (mDeliverAddressData != null) {
            mDeliverAddressData?.apply {
                flashLocationViewModel.getAddressGps(
                    AddressGpsBody(
                        channel_category = getChannelCategory(),
                        src_province_code = province_code,
                        src_city_code = city_code,
                        src_district_code = district_code,
                        src_postal_code = postal_code,
                        src_map_address = detail_address
                    )
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the previous materials, remarks and parcels are kept.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_MATERIAL -> {
                    // The ABANDON flag is null only when data is null. In that case neither branch
                    // below runs, and just the label and price are refreshed.
                    val declared = data?.getBooleanExtra(MaterialFragment.ABANDON, false)
                    if (declared != null && !declared) {
                        // Keeps the returned total and replaces the selection only when a list
                        // comes back. A missing list leaves the old selection with the new total.
                        mTotalMaterialMoney = data!!.getIntExtra(MaterialFragment.TOTOALMATERIALMONEY,
                            0).toLong()
                        val returnMaterialList =
                            data.extras?.get(MaterialFragment.CHOOSEDMATERIALLIST)
                        if (returnMaterialList != null) {
                            chosenMaterials.clear()
                            chosenMaterials.addAll((returnMaterialList as ArrayList<MaterialData>))
                        }
                    }
                    // Abandoning clears both the selection and its cost.
                    if (declared != null && declared) {
                        chosenMaterials.clear()
                        mTotalMaterialMoney = 0
                    }
                    // The label lists the materials only when they cost something; a total of 0
                    // shows the hint, even if materials are selected.
                    requireView().findViewById<UserTabView>(R.id.materialView).tvMiddle.text =
                        if (mTotalMaterialMoney > 0) {
                            materialString
                        } else {
                            getString(R.string.materialHint)
                        }
                    setPriceView()
                }
                REQUEST_REMARKS -> {
                    // A missing extra or missing data clears the remarks to "".
                    mRemarksText = data?.getStringExtra("remarks_text_key") ?: ""
                    requireView().findViewById<UserTabView>(R.id.remarksView).tvMiddle.text =
                        mRemarksText
                }
                REQUEST_RETURN_PARCELS -> {
                    // The returned list replaces parcelArrayList and is published to the shared
                    // view model, so other fragments see the same parcels.
                    data?.getSerializableExtra("key_return_parcel_data")?.let {
                        parcelArrayList = it as ArrayList<PlaceOrder>
                        mViewModel.placeOrdersLiveData.value = parcelArrayList
                        //包件数
                        if (parcelArrayList.isNotEmpty()) {
                            // The receiver card always shows the first parcel; further parcels
                            // only change the count and the background.
                            with(parcelArrayList[0]) {
                                requireView().findViewById<View>(R.id.receiverDisplay).isVisible =
                                    true
                                requireView().findViewById<TextView>(R.id.contactInfo).text =
                                    "$name  $phone"
                                requireView().findViewById<TextView>(R.id.detailsAddress).text =
                                    "$detail_address"
                                requireView().findViewById<TextView>(R.id.cityAddress).text =
                                    "${mReceiverAddressTableItem?.district_name} " + "${mReceiverAddressTableItem?.city_name} " + "${mReceiverAddressTableItem?.province_name} " + "${mReceiverAddressTableItem?.postal_code}"
                                // One parcel uses the base background, two use variant 02, and
                                // three or more use variant 03.
                                val backgroundResId = if (parcelArrayList.size > 2) {
                                    R.drawable.bg_receiver_randomcolor03
                                } else {
                                    if (parcelArrayList.size == 2) {
                                        R.drawable.bg_receiver_randomcolor02
                                    } else {
                                        R.drawable.bg_receiver_randomcolor
                                    }
                                }
                                requireView().findViewById<View>(R.id.receiverDisplay)
                                    .setBackgroundResource(backgroundResId)
                                requireView().findViewById<TextView>(R.id.tvparcelNumber).text =
                                    parcelArrayList.size.toString()
                                // True if any parcel is insured or has opd_insure_enabled, and the
                                // hint is shown only when the switch flag is also 1.
                                var insuredBack = false
                                parcelArrayList.forEach { insureItem ->
                                    if (insureItem.insured || insureItem.opd_insure_enabled) insuredBack =
                                        true
                                }
                                requireView().findViewById<TextView>(R.id.tv_subject_explain).isVisible =
                                    insuredBack && (visibilitySwitch.flag == 1)

                                // The fruit tips follow the first parcel only, based on whether
                                // its fruit_material_category is set.
                                if (fruit_material_category != null) {
                                    requireView().findViewById<TextView>(R.id.fruit_tips).isVisible =
                                        true
                                } else {
                                    requireView().findViewById<TextView>(R.id.fruit_tips).isVisible =
                                        false
                                }
                            }
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_subject_explain).isVisible =
                                false
                            requireView().findViewById<View>(R.id.receiverDisplay).isVisible =
                                false
                        }
                        // Disabling the price checkbox for an empty list keeps the breakdown popup
                        // from being opened.
                        requireView().findViewById<AppCompatCheckBox>(R.id.est_price).apply {
                            isEnabled = parcelArrayList.isNotEmpty()
                        }
                        setPriceView()
                    }
                }
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PLACE_ORDER) {
            // The returned parcel is added to the activity-scoped view model, and parcelArrayList
            // becomes every parcel the view model holds.
            val placeOrder = if (data?.getSerializable("place_order") != null) {
                // Adds the returned parcel to the shared list; a result without a parcel just
                // re-reads the current list. A null list from the view model becomes an empty
                // list.
                mViewModel.addOrdersData(data.getSerializable("place_order") as PlaceOrder)
                mViewModel.getOrdersData() ?: ArrayList()
            } else {
                mViewModel.getOrdersData() ?: ArrayList()
            }
            parcelArrayList = placeOrder
            //包件数
            if (parcelArrayList.isNotEmpty()) {
                with(parcelArrayList[0]) {
                    requireView().findViewById<View>(R.id.receiverDisplay).isVisible = true
                    requireView().findViewById<TextView>(R.id.contactInfo).text =
                        "$name  $phone"
                    requireView().findViewById<TextView>(R.id.detailsAddress).text =
                        "$detail_address"
                    requireView().findViewById<TextView>(R.id.cityAddress).text =
                        "${mReceiverAddressTableItem?.district_name} " + "${mReceiverAddressTableItem?.city_name} " + "${mReceiverAddressTableItem?.province_name} " + "${mReceiverAddressTableItem?.postal_code}"
                    val backgroundResId = if (parcelArrayList.size > 2) {
                        R.drawable.bg_receiver_randomcolor03
                    } else {
                        if (parcelArrayList.size == 2) {
                            R.drawable.bg_receiver_randomcolor02
                        } else {
                            R.drawable.bg_receiver_randomcolor
                        }
                    }
                    requireView().findViewById<View>(R.id.receiverDisplay)
                        .setBackgroundResource(backgroundResId)
                    requireView().findViewById<TextView>(R.id.tvparcelNumber).text =
                        parcelArrayList.size.toString()
                    var insuredBack = false
                    parcelArrayList.forEach { insureItem ->
                        if (insureItem.insured || insureItem.opd_insure_enabled) insuredBack =
                            true
                    }
                    requireView().findViewById<TextView>(R.id.tv_subject_explain).isVisible =
                        insuredBack && (visibilitySwitch.flag == 1)
                    // Same rule as the return-parcels path: the fruit tips follow the first
                    // parcel.
                    if (fruit_material_category != null) {
                        requireView().findViewById<TextView>(R.id.fruit_tips).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.fruit_tips).visibility =
                            View.GONE
                    }
                }
            }
            // Here the checkbox is enabled whatever the list size. The early return in
            // onEstPriceCheckedChanged still ignores taps on an empty list.
            requireView().findViewById<AppCompatCheckBox>(R.id.est_price).apply {
                isEnabled = true
            }
            setPriceView()
        }
    }

    private fun onEstPriceCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // With no parcels, checking the box builds no popup, and unchecking does not dismiss one.
        if (parcelArrayList.isEmpty()) return
        if (isChecked) {
            val amountList: ArrayList<OrderAmount> = ArrayList()
            var promoAmount = 0L
            // Gathers every parcel's amount lines in parcel order and sums their positive promo
            // amounts into one discount.
            parcelArrayList.forEachIndexed { _, placeOrder ->
                val amount: List<OrderAmount>? = placeOrder.order_amounts
                if (!amount.isNullOrEmpty()) {
                    amountList.addAll(amount)
                }
                if ((placeOrder.promo_amount ?: 0L) > 0L) {
                    promoAmount += placeOrder.promo_amount?.toInt() ?: 0
                }
            }
            //把优惠加在末尾的减去项
            if (promoAmount > 0) {
                // The discount goes before the last line, not after it. With 3 lines, lastIndex is
                // 2, so the discount becomes index 2 and the old last line moves to 3. An empty
                // list inserts at 0.
                amountList.add(amountList.lastIndex.coerceAtLeast(0),
                    OrderAmount(
                        promoAmount,
                        AmountCalculator.getMoneyText(promoAmount),
                        true,
                        "COUPON_AMOUNT",
                        getString(R.string.discount)
                    ))
            }
            if (mTotalMaterialMoney > 0) {
                // The material cost is placed first, above all parcel lines. It is added only when
                // positive.
                amountList.add(0,
                    OrderAmount(
                        mTotalMaterialMoney,
                        AmountCalculator.getMoneyText(mTotalMaterialMoney),
                        true,
                        "TASK_MATERIAL_AMOUNT",
                        getString(R.string.materialFee)
                    ))
            }
            // The popup's callback unchecks the box. Changing the checked state fires this
            // listener again with false, which runs the dismiss branch.
            popWindow = PriceDetailPopup(
                mTotalMaterialMoney,
                amountList,
                _mActivity,
                requireView().findViewById<ConstraintLayout>(R.id.price_view)) {
                requireView().findViewById<AppCompatCheckBox>(R.id.est_price).isChecked = false
            }
        } else {
            popWindow?.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // The popup is dismissed whenever the fragment pauses.
        popWindow?.dismiss()
    }

    /**
     * Subclasses override this to show the delivery contact view set up in onViewPrepared.
     */
    open fun showDeliveryInfo() = false

    /**
     * Lists each parcel's fruit material as "name(x1)", separated by ";", with the last separator
     * dropped. For example, A and B give the flash_fruit_box text, then ":", then "A(x1);B(x1)".
     * Parcels without a name are skipped, and if none have one the result is "".
     */
    protected fun getFruitMaterialString(): String {
        val buffer = StringBuffer()
        parcelArrayList.forEachIndexed { _, placeOrder ->
            if (!TextUtils.isEmpty(placeOrder.fruit_material_name)) {
                buffer.append(placeOrder.fruit_material_name + "(x1)" + ";")
            }
        }
        return if (!TextUtils.isEmpty(buffer)) getString(R.string.flash_fruit_box) + ":" + buffer.substring(
            0,
            buffer.length - 1) else ""
    }

    private fun showFruitInfoDialog() {
        var dialog: DialogInterface? = null
        dialog = requireActivity().alert {
            customView = LayoutInflater.from(_mActivity).inflate(R.layout.dialog_fruit_info_layout,
                null).apply {
                // The safe call means the button is only wired if the inflated layout contains
                // confirm_fruit.
                findViewById<TextView>(R.id.confirm_fruit)?.setOnClickListener {
                    dialog?.dismiss()
                }
            }
        }.show()
    }

    /**
     * Joins the chosen materials as "text(xN)" with a full-width "；" and drops the trailing
     * separator. For example, tape ×2 and box ×1 give "tape(x2)；box(x1)". An empty selection gives
     * "".
     */
    protected val materialString: String
        get() {
            val buffer = StringBuffer()
            chosenMaterials.forEachIndexed { _, materialData ->
                buffer.append(materialData.materialText + "(x${materialData.materialNumber})" + "；")
            }
            return if (!TextUtils.isEmpty(buffer)) buffer.substring(0, buffer.length - 1) else ""
        }
}
