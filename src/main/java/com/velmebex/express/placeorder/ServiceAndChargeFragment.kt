/*
 * Lets the user pick a shipping product, payer, delivery method, insurance, OPD insurance, coupon
 * and fruit box material, and re-prices the order after most changes. When the view is ready it
 * makes a private Gson copy of the activity's current order, then restores the earlier choices
 * from it. Each choice is written into that copy, and getPriceFee then sends a RateBatchBody
 * through orderViewModel. The rateBatch observer refills the product list and re-applies the
 * matching rate through applyRateBatch, which copies the priced fields back and resets coupon,
 * service rows, fruit box and the confirm button. Confirm writes the copy back to the shared view
 * model and pops with RESULT_OK, sometimes after showing a recommendation dialog.
 */
package com.velmebex.express.placeorder

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import profile.AppProfileUtils
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.biz.speed.ServicePromotionItemData
import com.velmebex.express.core.BaseURL
import com.velmebex.express.deliver.DeliveryMethod
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.FruitBoxMaterialData
import com.velmebex.express.deliver.MaterialCategory
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.freight.InsuranceDialog
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.order.AddInsuranceFragment
import com.velmebex.express.placeorder.adapter.ProductAdapter
import com.velmebex.express.placeorder.view.InfoPopupWindow
import com.velmebex.express.placeorder.view.PromotionDialog
import com.velmebex.express.placeorder.view.RecommendedDialog
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.express.utils.startWebActivity
import com.velmebex.utils.clickWithTrigger
import com.velmebex.utils.safeDismiss
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_service_and_charge_layout.*
import money.MoneyFormatter
import result.onFail
import result.onResponse
import result.onSuccess
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.startActivity
import serviceapi.CouponServiceApi
import serviceapi.DeliveryServiceApi
import serviceapi.ServiceAndChargeApi
import toast.ToastUtils

/**
 * The class is open and getPriceFee is open, so a subclass can change how a price request is
 * built.
 */
@AndroidEntryPoint(BaseViewFragment::class)
open class ServiceAndChargeFragment : Hilt_ServiceAndChargeFragment() {
    /**
     * Used once, in onViewPrepared, to set up the product, payment, delivery and service rows.
     */
    @Inject
    lateinit var serviceAndChargeApi: ServiceAndChargeApi

    @Inject
    lateinit var couponServiceApi: CouponServiceApi

    @Inject
    lateinit var deliveryServiceApi: DeliveryServiceApi

    @Inject
    lateinit var userCacheService: UserCacheService

    //下单页面ViewModel
    protected val mViewModel: OrderFillViewModel by activityViewModels()
    /**
     * Scoped to this fragment; its find, relation and rateBatch results arrive through the
     * observers set up in initObserver.
     */
    private val orderViewModel: PlaceOrderViewModel by viewModels()
    /**
     * Handed to deliveryServiceApi.deliveryMethod when the delivery-method row is set up.
     */
    val configViewModel: MaterialViewModel by viewModels()

    private lateinit var mAdapter: ProductAdapter

    /**
     * The most recent relation list; the settlement dialog is built from the fresh response,
     * filtered to the order's express category.
     */
    private var relations: List<Relation>? = null

    /**
     * Rate groups from the last price response, shown by mAdapter; the confirm flow reads the
     * first and second rate of the first group when comparing prices.
     */
    private var ratesItems = arrayListOf<RatesItem>()
    /**
     * The chosen rate. It starts from the order's saved rate, and after each response it is
     * replaced by the new rate with the same express_category; the payment row refuses to open
     * while it is null.
     */
    private var rateBatch: RateBatch? = null

    /**
     * The payer choice sent in every price request; the confirm button stays disabled while this
     * is null.
     */
    private var settlementType: SettlementType? = null
    /**
     * Its code is what the price request sends as delivery_method_category.
     */
    var mDeliveryMethod: DeliveryMethod? = null

    /**
     * Created in initListener, so a dialog passed to setApply before onViewPrepared runs is
     * replaced by a new one.
     */
    private var insuranceDialog: InsuranceDialog? = null

    /**
     * Its code is sent as receipt_service_code, so clearing it removes the material from the next
     * price.
     */
    private var fruitBoxMaterial: FruitBoxMaterialData? = null

    /**
     * The flag value decides which insurance, fruit box and delivery-method branches run in this
     * fragment.
     */
    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /**
     * At most one progress dialog is kept; showLoadingDialog replaces it and the rateBatch
     * response dismisses it.
     */
    protected var mDialog: ProgressDialog? = null

    fun hideAllService() {
        serviceInsured.hideView()
        opdInsurance.hideView()
        serviceGroup.visibility = View.GONE
        arrival_not_support_service.visibility = View.GONE
    }

    fun showAllService(orderData: PlaceOrder) {
        serviceGroup.visibility = View.VISIBLE
        arrival_not_support_service.visibility = View.GONE
    }

    /**
     * Does nothing unless the flag is 1 or 4; settlement_type 2 hides the services, and any other
     * value, null included, shows them.
     */
    fun resolveService(orderData: PlaceOrder) {
        if (!listOf(1, 4).contains(visibilitySwitch.flag)) {
            return
        }
        when (orderData.settlement_type) {
            1 -> showAllService(orderData)
            2 -> hideAllService()
            else -> showAllService(orderData)
        }
    }

    /**
     * The stored dialog is the one shown by every insurance path in initListener and
     * showPromotionDialog.
     */
    fun setApply(insuranceDialog: InsuranceDialog?) {
        this.insuranceDialog = insuranceDialog
    }

    fun getApply(): InsuranceDialog? {
        return insuranceDialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_service_and_charge_layout
    }

    /**
     * A private copy of the shared order; edits stay here until confirm hands it to
     * mViewModel.setCurrentOrder.
     */
    private var placeOrder: PlaceOrder? = null
    /**
     * From the arguments; under flag 4 a non-empty value is checked against the insurance ceiling
     * before the insurance dialog opens.
     */
    private var cogsAmount: String? = null
    /**
     * While true, the next confirm click shows a reminder instead of finishing and resets this to
     * false, so a second click goes ahead.
     */
    private var pendingConfirm = false

    private var servicePromotionData: ServicePromotionData? = null
    private var showPromotionDialogFlag = false   //显示收费项组件活动弹窗flag

    /**
     * First item of the find result; while non-null, confirm checks whether to show the
     * recommendation dialog.
     */
    private var happyReturnItems: HappyReturnItems? = null

    /**
     * Code 1035 matches the material picker opened from fruit_box_select; a result flagged "back"
     * changes nothing, and anything that is not a material clears the choice, setting price to 0
     * and name and code to null.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == 1035 && data != null && !data.getBoolean("back")) {
            val result = data.getSerializable("fruit_material")
            if (result != null && result is FruitBoxMaterialData) {
                fruit_box_select.text = result.name
                fruitBoxMaterial = result
                placeOrder?.fruit_material_category = result.code
                placeOrder?.fruit_material_price = fruitBoxMaterial?.price
                placeOrder?.fruit_material_name = fruitBoxMaterial?.name
            } else {
                fruit_box_select.text = ""
                fruitBoxMaterial = null
                placeOrder?.fruit_material_category = null
                placeOrder?.fruit_material_price = 0
                placeOrder?.fruit_material_name = null
            }
            // Re-prices so that receipt_service_code follows the new material.
            getPriceFee()
        }

    }

    protected var update = false
    protected var mMaterialCategory: MaterialCategory? = null
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Serializing and parsing again gives an independent object, so edits here don't reach the
        // shared order before confirm.
        val orderJson = Gson().toJson(mViewModel.currentOrder)
        placeOrder = Gson().fromJson(orderJson, PlaceOrder::class.java)
        val data = arguments
        data?.apply {
            servicePromotionData = getSerializable("ServicePromotionData") as? ServicePromotionData
            showPromotionDialogFlag = getBoolean("isShowPromotionDialog", false)
            // The material configuration is read only for flag 1; otherwise mMaterialCategory
            // stays null, which keeps the fruit box hidden and stops a saved material from being
            // restored.
            if (visibilitySwitch.flag == 1) {
                mMaterialCategory = getSerializable("config_data") as? MaterialCategory
            }
            update = getBoolean("update", false)
            cogsAmount = getString("cogs_amount", null)
        }
        // The first callback opens the agreement page; the second marks the chosen rate, applies
        // it and asks for a new price.
        mAdapter = ProductAdapter(placeOrder?.cod_enabled, {
            _mActivity?.startWebActivity(BaseURL.speedAgreementUrl())
        }) { it: RateBatch, category: Int, position: Int ->
            mAdapter.setCurrentId(category, position)
            applyRateBatch(it)
            getPriceFee()
        }
        recycler_product.adapter = mAdapter

        // Sets up the product, payment, delivery and service rows before any listener is attached.
        serviceAndChargeApi.operationServiceView(groupProduct, paymentType, deliveryMethod, serviceGroup)

        // Every flag except 3 gets the special-service label on the payment row.
        if (visibilitySwitch.flag != 3) {
            paymentType.tvUrl.visibility = View.VISIBLE
            paymentType.tvUrl.text = getString(R.string.special_service)
            paymentType.tvUrl.setBackgroundResource(R.drawable.shape_ffea_10)
            paymentType.tvUrl.setTextColor(ContextCompat.getColor(paymentType.context, R.color.color_303133))
        }
        placeOrder?.let { order ->
            rateBatch = order.rateBatch
            restoreOrderState(order)

            // The delivery-method lookup takes only the province, city and district codes of both
            // addresses.
            val body = DeliveryMethodBody(
                receiver_province_code = order.mReceiverAddressTableItem?.province_code,
                receiver_city_code = order.mReceiverAddressTableItem?.city_code,
                receiver_district_code = order.mReceiverAddressTableItem?.district_code,
                sender_province_code = order.mDeliverAddressData?.province_code,
                sender_city_code = order.mDeliverAddressData?.city_code,
                sender_district_code = order.mDeliverAddressData?.district_code
            )
            // When the user picks a method, it is stored on the fragment and on the order, and the
            // order is priced again.
            deliveryServiceApi.deliveryMethod(
                order.delivery_method_category,
                configViewModel,
                this@ServiceAndChargeFragment,
                body,
                deliveryMethod
            ) {
                mDeliveryMethod = it
                placeOrder?.delivery_method_category = it.code
                placeOrder?.delivery_method_category_text = it.message_text
                getPriceFee()
            }
            // Asks for the first price as soon as the order is restored.
            getPriceFee()
        }
        initObserver()
        initListener()
        // Fetches the recommendation data only when both the arguments and the flag allow it; the
        // result fills happyReturnItems.
        if (showPromotionDialogFlag && visibilitySwitch.flag == 1) {
            orderViewModel.find(HappyReturnBody())
        }
    }

    /**
     * Rebuilds the fragment's own choices from the saved order. Payer and delivery method are
     * restored only when both code and text exist. A fruit-enabled order with no payer gets
     * SettlementType(1, "") so the confirm button can be enabled. A saved material is looked up by
     * code in mMaterialCategory; if none matches, fruitBoxMaterial becomes null and the label
     * keeps its text.
     */
    private fun restoreOrderState(order: PlaceOrder) {
        if (order.settlement_type != null && order.settlement_type_text != null) {
            settlementType = SettlementType(order.settlement_type!!, order.settlement_type_text!!)
            paymentType.tvMiddle.text = order.settlement_type_text!!
        }
        if (order.fruit_product_enable && order.settlement_type == null) {
            settlementType = SettlementType(1, "")
        }
        if (order.delivery_method_category != null && order.delivery_method_category_text != null) {
            mDeliveryMethod =
                DeliveryMethod(order.delivery_method_category!!, order.delivery_method_category_text!!)
            deliveryMethod.tvMiddle.text = order.delivery_method_category_text!!
        }
        if (!TextUtils.isEmpty(order.promo_code)) {
            coupon.setCouponCode(order.promo_code!!)
        }
        //消耗品信息
        if (order.fruit_material_category != null) {
            val fruit = mMaterialCategory?.fruit_material_category_list?.filter {
                it.code == order.fruit_material_category
            }?.firstOrNull()

            fruitBoxMaterial = fruit
            fruit?.let {
                fruit_box_select.text = it.name
            }
        }
    }

    /**
     * Makes a rate the current one: it copies the rate into the order, shows the OPD amount, sets
     * the coupon row, shows or hides the services and updates the confirm button. The fruit box
     * stays visible only when update is false, the rate allows fruit material, settlement_type is
     * 1, the flag is 1, the configuration allows it and express_category is 5; in every other case
     * the material is cleared and the box hidden.
     */
    private fun applyRateBatch(it: RateBatch) {
        rateBatch = it
        copyBatchToOrder(it)

        val amounts = it.order_amounts.filter { item: OrderAmount ->
            item.item == "OPD_INSURE_AMOUNT"
        }
        // Reads the first OPD_INSURE_AMOUNT entry; a "0" text is shown as blank and an empty text
        // leaves the row unchanged.
        val amount = amounts[0].amount_text
        if (!TextUtils.isEmpty(amount)) {
            opdInsurance.setAmount(if (amount == "0") "" else amount)
        }

        // The coupon row needs the product category before its visibility is worked out.
        coupon.expressCategory = it.express_category
        updateCouponVisibility()

        // Runs after copyBatchToOrder, so it uses the rate's settlement_type.
        resolveService(orderData = placeOrder!!)

        refreshEnable(placeOrder)
        if(!update&&it.fruit_material_enable){
            if(placeOrder?.settlement_type==1&&visibilitySwitch.flag==1&&mMaterialCategory?.fruit_material_enable == true){
                if(placeOrder?.express_category==5){
                    fruit_box.visibility = View.VISIBLE
                    return
                }
            }
        }
        placeOrder?.fruit_material_category = null
        placeOrder?.fruit_material_price = 0
        placeOrder?.fruit_material_name = null
        fruit_box.visibility = View.GONE
    }

    /**
     * Copies the priced fields of a rate into the order, including the rate itself and its
     * amounts. insured follows the declared value: 0 gives false and 500 gives true. The payment
     * label changes only when the rate carries settlement text, and the fragment's settlementType
     * field is left as it is.
     */
    private fun copyBatchToOrder(result: RateBatch) {
        if (!TextUtils.isEmpty(result.settlement_type_text)) {
            paymentType.tvMiddle.text = result.settlement_type_text
        }
        placeOrder?.express_category = result.express_category
        placeOrder?.express_category_text = result.express_category_text
        placeOrder?.cod_amount = result.cod_amount
        placeOrder?.freight_insure_enabled = result.freight_insure_enabled
        placeOrder?.delivery_method_category = result.delivery_method_category
        placeOrder?.delivery_method_category_text = result.delivery_method_category_text
        placeOrder?.insure_declare_value = result.insure_declare_value
        placeOrder?.insured = result.insure_declare_value > 0
        placeOrder?.opd_insure_enabled = result.opd_insure_enabled
        placeOrder?.promo_amount = result.promo_amount
        placeOrder?.restrictedEnable = result.restricted_enabled
        placeOrder?.settlement_type = result.settlement_type
        placeOrder?.settlement_type_text = result.settlement_type_text
        placeOrder?.support_freight_insure = result.support_freight_insure
        placeOrder?.support_insured = result.support_insured
        placeOrder?.support_opd_insure = result.support_opd_insure
        placeOrder?.tips = result.tips
        placeOrder?.promo_amount = result.promo_amount
        placeOrder?.up_country_note = result.up_country_note
        placeOrder?.upcountry = result.upcountry

        placeOrder?.order_amounts = result.order_amounts
        placeOrder?.rateBatch = result
        placeOrder?.support_promo_code = result.support_promo_code
        placeOrder?.region_surcharge_category = result.region_surcharge_category
    }

    /**
     * Each support flag reaches the dialog only when the caller allows it and the order supports
     * it. Setting the count to 1 stops the confirm flow from showing its recommendation again.
     * Choosing insurance under flag 1 goes through the eligibility check before the insurance
     * dialog opens, and the promotion dialog is dismissed either way.
     */
    private fun showPromotionDialog(
        isSupportedInsure: Boolean,
        isShowInsuranceGuide: Boolean,
        isSupportOpdInsure: Boolean
    ) {
        placeOrder?.mIsShowPromotionDialogCount = 1
        val dialog = PromotionDialog()
        servicePromotionData?.let {
            dialog.setKeyData(
                it,
                if (isSupportedInsure) placeOrder?.support_insured == true else false,
                isShowInsuranceGuide,
                if (isSupportOpdInsure) placeOrder?.support_opd_insure == true else false
            )
        }

        dialog.mPurchaseCallback = { isNeedInsurance: Boolean?, _: Boolean?, _: Boolean? ->
            if (isNeedInsurance == true && visibilitySwitch.flag == 1) {
                checkInsuranceEligibility { isEligible ->
                    if (isEligible) {
                        getApply()?.show(childFragmentManager, "dialog_fragment")
                    }
                }
            }
            dialog.dismiss()
        }
        dialog.show(
            childFragmentManager,
            "PromotionServiceDialog"
        )
    }

    /**
     * The common user's setting is used first and the KA user's only when the first is not true.
     * The coupon row shows only for such a user, a product that supports promo codes and
     * settlement_type 1; once it is hidden, the code and amount are cleared so the next price has
     * no promotion.
     */
    private fun updateCouponVisibility() {
        var isSeller = userCacheService.commonUser()?.profile?.use_promo_enable == true
        // 普通用户未开启时，再判断KA用户的use_promo_enable
        if(!isSeller){
            isSeller = userCacheService.kaUser()?.profile?.use_promo_enable == true
        }

        val visible = if (isSeller && placeOrder?.support_promo_code == true) {
            placeOrder?.settlement_type == 1
        } else {
            false
        }
        coupon.visibility = if (visible) View.VISIBLE else View.GONE
        if(coupon.visibility==View.GONE){
            coupon.setCheck(false)
            coupon.setCouponCode("")
            placeOrder?.promo_code=null
            placeOrder?.promo_amount=0

        }
    }

    /**
     * Waits until the lifecycle is at least started, then stores the declared value and re-prices.
     */
    private fun calculateInsure(insurePrice: Long) {
        lifecycleScope.launchWhenStarted {
            placeOrder?.insure_declare_value = insurePrice
            getPriceFee()
        }
    }

    private fun initListener() {

        // Called with the values entered in the insurance dialog. A null or zero insurance value
        // unchecks the row and blanks its amount. The declared value is always stored, but insured
        // is only set to true here, never back to false.
        insuranceDialog = InsuranceDialog()
        insuranceDialog?.mCallback = object : InsuranceDialog.PriceCallback {
            override fun callPrice(insuranceValue: Int?, declaredValue: Int?, itemName: String?) {
                serviceInsured.setParams(insuranceValue, declaredValue?.toLong())
                serviceInsured.setCheck(insuranceValue != null && insuranceValue != 0)
                if (insuranceValue != null && insuranceValue != 0) {
                    serviceInsured.setAmount(
                        MoneyFormatter.getMoneyText(insuranceValue).toString(),
                        MoneyFormatter.getMoneyText(declaredValue ?: 0).toString()
                    )
                } else {
                    serviceInsured.setAmount("")
                }

                // Under flag 4 a non-empty item name replaces the description. An empty name
                // clears it, unless the order goes by air transport, where the old description is
                // kept.
                if (visibilitySwitch.flag == 4) {
                    if (!TextUtils.isEmpty(itemName)) {
                        placeOrder?.otherArticleDesc = itemName
                    } else {
                        if (placeOrder?.airTransport == true) {
                            //航空运输其他可以填写其他物品名称
                            if (!TextUtils.isEmpty(itemName)) {
                                placeOrder?.otherArticleDesc = itemName
                            }
                        } else {
                            placeOrder?.otherArticleDesc = itemName
                        }
                    }
                }

                placeOrder?.insure_declare_value = declaredValue?.toLong()
                if ((insuranceValue ?: 0) > 0) {
                    placeOrder?.insured = true
                }

                getPriceFee()
            }
        }

        title_sc.back.clickWithTrigger {
            pop()
        }

        // A product must be chosen first; the relation response then opens the payer dialog in
        // initObserver.
        paymentType.clickWithTrigger {
            if (rateBatch == null) {
                ToastUtils.userToast(this, getString(R.string.please_select_delivery_product))
                return@clickWithTrigger
            }
            orderViewModel.relation()
        }

        // The three callbacks handle the agreement link, the check toggle and the info popup, in
        // that order.
        serviceInsured.setClickAndCheck({
            _mActivity?.startWebActivity(BaseURL.insuranceAgreementUrl())
        }, {
            if (it) {
                if (visibilitySwitch.flag == 1) {
                    checkInsuranceEligibility { isEligible ->
                        if (isEligible) {
                            getApply()?.show(childFragmentManager, "dialog_fragment")
                        } else {
                            serviceInsured.setCheck(false)
                        }
                    }
                } else if (visibilitySwitch.flag == 4) {
                    // The ceiling defaults to 50000000 and is replaced by the "max_insure" profile
                    // value when that is non-empty. If multiplyCod of cogsAmount is above it, the
                    // row is unchecked and an alert shows; otherwise the eligible user gets the
                    // dialog pre-filled with that value as the declared value.
                    if (!cogsAmount.isNullOrEmpty()) {
                        val multiplyCod = multiplyCod(cogsAmount!!)
                        var MaxInsure = 50000000L
                        val maxInsures = AppProfileUtils.getCustomAppProfile("max_insure")
                        if (!TextUtils.isEmpty(maxInsures)) {
                            MaxInsure = maxInsures.toLong()
                        }
                        if (multiplyCod > MaxInsure) {
                            serviceInsured.setCheck(false)
                            alert {
                                title = getString(R.string.dialog_tip)
                                message = getString(
                                    R.string.cod_and_insurance_amount_tip,
                                    MoneyUtils.getNumNormal(MaxInsure)
                                )
                                positiveButton(getString(R.string.comm_ok)) { }
                            }.show()
                        } else {
                            checkInsuranceEligibility { isEligible ->
                                if (isEligible) {
                                    getApply()?.show(childFragmentManager, "dialog_fragment")
                                    getApply()?.setParams(null, multiplyCod.toInt(), placeOrder?.otherArticleDesc)
                                } else {
                                    serviceInsured.setCheck(false)
                                }
                            }
                        }
                    } else {
                        checkInsuranceEligibility { isEligible ->
                            if (isEligible) {
                                getApply()?.show(childFragmentManager, "dialog_fragment")
                            } else {
                                serviceInsured.setCheck(false)
                            }
                        }
                    }
                }
            } else {
                // Unchecking clears the insurance on the row and on the order, keeps the
                // description for air transport, and re-prices.
                serviceInsured.setCheck(false)
                serviceInsured.setParams(0, 0L)
                placeOrder?.insure_declare_value = 0L
                placeOrder?.insured = false
                if (placeOrder?.airTransport != true) {
                    placeOrder?.otherArticleDesc = null//设置其他物品的描述
                }
                getPriceFee()
            }
        }, {
            // Same ceiling rule as the check path, shown with the currency text "RM".
            var MaxInsure = 50000000L
            val maxInsures = AppProfileUtils.getCustomAppProfile("max_insure")
            if (!TextUtils.isEmpty(maxInsures)) {
                MaxInsure = maxInsures.toLong()
            }
            val u = MoneyUtils.getNumNormal(MaxInsure)
            val message = String.format(getString(R.string.insured_infos), u, "RM")
            InfoPopupWindow(message, _mActivity, serviceInsured.mServicesInfo)
        })

        // Clicking the row body reopens the dialog with the current values, but only once a
        // declared value exists.
        serviceInsured.clickWithTrigger {
            if (serviceInsured.declaredValue > 0) {
                getApply()?.show(childFragmentManager, "dialog_fragment")
                if (serviceInsured.declaredValue > 0) {
                    getApply()?.setParams(
                        serviceInsured.insuranceValue,
                        serviceInsured.declaredValue.toInt(),
                        placeOrder?.otherArticleDesc
                    )
                }
            }
        }

        opdInsurance.setClickAndCheck({
            _mActivity?.startWebActivity(BaseURL.optInsureUrl())
        }, {
            if (it) {
                // checkInsuranceEligibility calls back before returning, so opd_insure_enabled is
                // already set when getPriceFee runs below.
                checkInsuranceEligibility { isEligible ->
                    opdInsurance.setCheck(isEligible)
                    placeOrder?.opd_insure_enabled = isEligible
                }
            } else {
                opdInsurance.setCheck(false)
                placeOrder?.opd_insure_enabled = false
            }
            getPriceFee()
        }, {
            val message = getString(R.string.opd_infos)
            InfoPopupWindow(message, _mActivity, opdInsurance.mServicesInfo)
        })

        // Confirm shows the pending reminder first, then perhaps the recommendation dialog, and
        // otherwise writes the order back and pops with RESULT_OK.
        confirm_service_charge.clickWithTrigger {
            if (pendingConfirm) {
                pendingConfirm = false
                alert {
                    title = getString(R.string.reminder)
                    message = getString(R.string.fill_transport_item_info_reminder)
                    positiveButton(getString(R.string.proceed_to_fill)) {
                        pop()
                    }
                    negativeButton(getString(R.string.comm_cancel)) {

                    }
                }.show()
                return@clickWithTrigger
            }

            // 该判断的结果未被使用
            servicePromotionData?.strategy_list?.any { strategy: ServicePromotionItemData ->
                strategy.strategy_name == "currency" && strategy.strategy_enabled
            }

            // The recommendation shows once, and only when product, COD flag, coupon flag and
            // payer all match the show condition. Example: COD on and no promo code give
            // codEnabled 1 and couponEnabled 0, which must equal needCod and couponEnabled.
            if (null != happyReturnItems) {
                val codEnabled = if (placeOrder?.cod_enabled == true) 1 else 0
                val couponEnabled = if (!TextUtils.isEmpty(placeOrder?.promo_code)) 1 else 0
                val settlement = placeOrder?.settlement_type
                if (placeOrder?.mIsShowPromotionDialogCount == 0
                    && placeOrder?.express_category == happyReturnItems!!.show_condition.expressCategory
                    && codEnabled == happyReturnItems!!.show_condition.needCod
                    && couponEnabled == happyReturnItems!!.show_condition.couponEnabled
                    && settlement == happyReturnItems!!.show_condition.settlementType
                ) {
                    //展示加价购推荐弹窗
                    placeOrder?.mIsShowPromotionDialogCount = 1
                    // The regular price is PARCEL_AMOUNT of the first rate. The second rate adds
                    // HAPPY_RETURN_AMOUNT, so 800 plus 300 shows as 1100.
                    val data = ratesItems[0].rates[0].order_amounts.filter {
                        it.item == "PARCEL_AMOUNT"
                    }[0].amount
                    val regularShipmentsPrices = data
                    val happyReturnPrice = ratesItems[0].rates[1].order_amounts.filter {
                        it.item == "PARCEL_AMOUNT" || it.item == "HAPPY_RETURN_AMOUNT"
                    }.sumOf { it.amount }
                    RecommendedDialog(
                        _mActivity,
                        happyReturnItems!!.prompt_message,
                        regularShipmentsPrices,
                        happyReturnPrice,
                    ) {
                        // Accepting finishes exactly as a plain confirm does.
                        placeOrder?.let {
                            mViewModel.setCurrentOrder(it)
                            val data1 = Bundle()
                            setFragmentResult(Activity.RESULT_OK, data1)
                            pop()
                        }
                    }
                    return@clickWithTrigger
                }
            }

            placeOrder?.let {
                mViewModel.setCurrentOrder(it)
                val data1 = Bundle()
                setFragmentResult(Activity.RESULT_OK, data1)
                pop()
            }
        }

        // Clicking a whole product group picks its first rate.
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<RatesItem> {
            override fun onItemClick(item: RatesItem, position: Int) {
                mAdapter.setCurrentId(position, 1)
                applyRateBatch(item.rates[0])
                getPriceFee()
            }
        })

        // Sends the configured material list and the current material code; the choice comes back
        // in onFragmentResult under code 1035.
        fruit_box_select.clickWithTrigger {
            val photo = FruitMaterialFragment()
            val data = Bundle()
            data.putSerializable(
                "fruit_material_list",
                mMaterialCategory?.fruit_material_category_list
            )
            if (placeOrder?.fruit_material_category != null) {
                data.putLong("fruit_material_id", placeOrder?.fruit_material_category!!)
            }
            photo.arguments = data
            startForResult(photo, 1035)
        }
    }

    /**
     * Calls back before returning. The common user is checked first and the KA user only when no
     * common user exists. When beneficiary_enabled is true the result is false and
     * AddInsuranceFragment opens with amount "2" for a common user, or "1" plus the KA
     * authentication type for a KA user. With neither user cached, the result is true.
     */
    private fun checkInsuranceEligibility(callback: (Boolean) -> Unit) {
        val commonUser = userCacheService.commonUser()
        val kaUser = userCacheService.kaUser()
        if (commonUser != null) {
            if (commonUser.profile?.beneficiary_enabled == true) {
                callback(false)
                startActivity<UserShellActivity>(
                    "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putString("amount", "2")
                    }
                )
            } else {
                callback(true)
            }
        } else {
            if (kaUser?.profile?.beneficiary_enabled == true) {
                callback(false)
                startActivity<UserShellActivity>(
                    "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putString("amount", "1")
                        putInt("kaType", kaUser!!.profile!!.authentication_type)
                    }
                )
            } else {
                callback(true)
            }
        }
    }

    /**
     * Follows the same user order as checkInsuranceEligibility, but only returns the result and
     * opens nothing.
     */
    private fun isBeneficiaryDisabled(): Boolean {
        val commonUser = userCacheService.commonUser()
        val kaUser = userCacheService.kaUser()
        return if (commonUser != null) {
            commonUser.profile?.beneficiary_enabled != true
        } else {
            kaUser?.profile?.beneficiary_enabled != true
        }
    }

    private fun initObserver() {
        orderViewModel.find.observe(this, ResultObserver({
            onSuccess(it) {
                // Keeps only the first item of the result.
                happyReturnItems = it[0]
            }
        }))

        // A new promo code from the coupon row goes straight into the order and triggers a new
        // price.
        couponServiceApi.couponCallBack(this, coupon) {
            placeOrder?.promo_code = it
            getPriceFee()
        }

        orderViewModel.relation.observe(this, ResultObserver({
            onSuccess(it) {
                relations = it
                // The payment row offers the chosen product's settlement types; the choice reprices the order.
                SettlementTypeDialog(requireActivity(), it.filter { r -> r.expressCategory == placeOrder?.express_category }) { relation, index ->
                    settlementType = relation.settlementType[index.second]
                    paymentType.tvMiddle.text = settlementType?.settlementTypeText
                    refreshEnable(placeOrder)
                    getPriceFee()
                }.show()
            }
        }))
        orderViewModel.rateBatch.observe(this, ResultObserver({
            // The loading dialog from showLoadingDialog is closed here when the response arrives.
            onResponse(it) { mDialog?.safeDismiss() }
            onSuccess(it) { rates ->
                ratesItems.clear()
                ratesItems.addAll(rates.rates)
                mAdapter.updateData(ratesItems)
                // The chosen product's new rate brings what the request changed (the payer among them) into the order.
                rateBatch?.let { old -> ratesItems.flatMap { r -> r.rates }.find { r -> r.express_category == old.express_category }?.let(::applyRateBatch) }
            }
            onFail(it) {}
        }))
    }

    /**
     * Under flag 3 no request is sent until a delivery method is set. The payer, delivery method
     * and material come from the fragment's fields, not from the order. insured is 1 only for a
     * declared value above 0, and weight is multiplied by 1000, so 2.5 is sent as 2500.0.
     */
    open fun getPriceFee() {
        if (visibilitySwitch.flag == 3 && placeOrder?.delivery_method_category == null) {
            return
        }
        placeOrder?.run {
            showLoadingDialog()
            val b = RateBatchBody(
                sender_country_code = mDeliverAddressData?.country_code,
                sender_province_code = mDeliverAddressData?.province_code,
                sender_city_code = mDeliverAddressData?.city_code,
                sender_district_code = mDeliverAddressData?.district_code,
                sender_postal_code = mDeliverAddressData?.postal_code,
                receiver_country_code = mReceiverAddressTableItem?.country_code,
                receiver_province_code = mReceiverAddressTableItem?.province_code,
                receiver_city_code = mReceiverAddressTableItem?.city_code,
                receiver_district_code = mReceiverAddressTableItem?.district_code,
                receiver_postal_code = mReceiverAddressTableItem?.postal_code,
                params_category = mTypeData?.id,
                params_length = mLength,
                params_width = mWidth,
                params_height = mHeight,
                params_weight = (mWeightValue * 1000),
                cod_enabled = if (cod_enabled) 1 else 0,
                cod_amount = cod_amount,
                0,
                insured = if ((insure_declare_value ?: 0L) > 0L) 1 else 0,
                insure_declare_value = insure_declare_value ?: 0L,
                opd_insured = if (opd_insure_enabled) 1 else 0,
                settlement_type = settlementType?.settlementType,
                delivery_method_category = mDeliveryMethod?.code,
                promo_code = promo_code,
                receipt_service_code = fruitBoxMaterial?.code
            )
            orderViewModel.rateBatch(b)
        }
    }

    /**
     * Confirm needs at least one priced amount and a chosen payer; a null order keeps it disabled.
     */
    fun refreshEnable(placeOrder: PlaceOrder?) {
        if (placeOrder == null) {
            confirm_service_charge.isEnabled = false
        } else {
            confirm_service_charge.isEnabled =
                !(placeOrder.order_amounts.isNullOrEmpty()) && settlementType != null
        }
    }

    /**
     * Dismisses any earlier dialog first so only one is shown; it can't be cancelled by the user
     * and closes when the rate response arrives.
     */
    fun showLoadingDialog() {
        mDialog?.safeDismiss()
        val dialog = indeterminateProgressDialog("")
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        mDialog = dialog
    }

}
