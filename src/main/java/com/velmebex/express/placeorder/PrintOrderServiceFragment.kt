/*
 * Lets the user pick a shipping product, a settlement type and optional insurance services for a
 * print order, then hands the edited PrintOrderData back to the previous screen. initView copies
 * the order and address data out of the arguments and, when address data is present, asks
 * PlaceOrderViewModel for label rates. initObservers reacts to the rate list and to the
 * settlement-type relations, selecting a product and refreshing which insurance rows are shown.
 * Product taps, settlement changes and insurance toggles all write into the shared printOrderData,
 * and updateSettlementType re-requests rates, which feeds the rate observer again. The confirm
 * button may first show a one-time promotion dialog; otherwise it returns the order as a fragment
 * result and pops.
 */
package com.velmebex.express.placeorder

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import profile.AppProfileUtils
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.core.BaseURL
import com.velmebex.express.freight.InsuranceDialog
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.order.AddInsuranceFragment
import com.velmebex.express.placeorder.adapter.NewPrintOrderProductAdapter
import com.velmebex.express.placeorder.view.InfoPopupWindow
import com.velmebex.express.placeorder.view.PromotionDialog
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.clickWithTrigger
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_service_and_charge_layout.*
import money.MoneyFormatter
import org.jetbrains.anko.support.v4.startActivity
import result.onSuccess
import serviceapi.ServiceAndChargeApi
import toast.userToast

@AndroidEntryPoint(PlaceOrderBaseFragment::class)
class PrintOrderServiceFragment : Hilt_PrintOrderServiceFragment() {
    companion object {
        /**
         * The same key is used to read the order from the arguments and to put the edited order
         * into the result bundle.
         */
        const val PRINT_ORDER_DATA_KEY = "print_order_data"
        /**
         * The arguments hold the label-rate request body under this key.
         */
        const val ADDRESS_DATA_KEY = "address_data"
    }

    override fun getLayoutRes(): Int = R.layout.fragment_service_and_charge_layout

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var serviceAndChargeApi: ServiceAndChargeApi

    /**
     * Working copy of the order that every selection on this screen writes into and that confirm
     * returns. It stays null without arguments, and then the ?. writes throughout the class do
     * nothing.
     */
    private var printOrderData: PrintOrderData? = null // 交易信息

    /**
     * This is lateinit and is assigned in initView, so it must exist before the label-rate
     * observer delivers data.
     */
    private lateinit var mAdapter2: NewPrintOrderProductAdapter

    private val orderViewModel: PlaceOrderViewModel by viewModels<PlaceOrderViewModel>()

    /**
     * Holds the last relation response minus express category 5. It stays null until that response
     * arrives, and updateSettlementType returns early while it is null.
     */
    private var relations: List<Relation>? = null  // 支付方式

    /**
     * Stays null until a type is chosen in SettlementTypeDialog. refreshEnable enables confirm
     * only when this is non-null.
     */
    private var settlementType: SettlementType? = null

    /**
     * Built once in initListener and reused for every opening. Its callback is the only place that
     * stores a chosen premium.
     */
    var apply: InsuranceDialog? = null //保险选择弹窗

    /**
     * Read from the arguments. Its "currency" strategy decides whether confirm may show the
     * promotion dialog.
     */
    private var promotionData: ServicePromotionData? = null // 促销活动

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /**
     * A copy of the request body from the arguments. updateSettlementType overwrites its
     * settlement_type before each new rate request.
     */
    private var addressData: LabelRateBatchBody? = null


    override fun initListener() {
        title_sc.back.clickWithTrigger { pop() }

        // The callback is attached once here, so reopening the dialog reuses the same handler.
        val dialog = InsuranceDialog()
        dialog.mCallback = object : InsuranceDialog.PriceCallback{
            // A null or 0 premium counts as no insurance. For example, premium 0 with declared
            // value 1000 unchecks the row and clears the amount, but insure_declare_value is still
            // stored as 1000.
            override fun callPrice(insuranceValue: Int?, declaredValue: Int?, itemName: String?) {
                serviceInsured.setParams(insuranceValue, declaredValue?.toLong())
                serviceInsured.setCheck(!(insuranceValue == null || insuranceValue == 0))
                when {
                    insuranceValue != null && insuranceValue != 0 -> {
                        printOrderData?.insured = true
                        serviceInsured.setAmount(MoneyFormatter.getMoneyText(insuranceValue).toString()
                            ,MoneyFormatter.getMoneyText(declaredValue?:0).toString())
                    }
                    else -> {
                        printOrderData?.insured = false
                        serviceInsured.setAmount("")
                    }
                }
                // The item name is kept only when visibilitySwitch.flag is 4.
                if (visibilitySwitch.flag == 4){
                    printOrderData?.otherArticleDesc = itemName
                }
                // These run after either branch, so dismissing with nothing chosen stores null or
                // 0.
                printOrderData?.insure_declare_value = declaredValue?.toLong()
                printOrderData?.insure_amount = insuranceValue?.toLong()
            }
        }
        apply = dialog

        // 支付方式
        paymentType.tvMiddle.clickWithTrigger{
            // Only starts the request. SettlementTypeDialog opens from the relation observer in
            // initObservers once the response succeeds.
            orderViewModel.relation()
        }

        // The three lambdas open the agreement page, handle a change of the check state, and show
        // the info popup, in that order.
        serviceInsured.setClickAndCheck({
            _mActivity?.let {
                WebActivityLauncher.startWebActivity(it, BaseURL.insuranceAgreementUrl())
            }
        },{
            // Checking the row first goes through checkBeneficiary. If it passes, the insurance
            // dialog opens with a cap of 50000, and its callback then fills the amounts. If it
            // does not pass, every insurance value is reset.
            if (it){
                checkBeneficiary { allowed ->
                    if (allowed) {
                        apply?.maxInsure = 50000
                        apply?.show(childFragmentManager, "InsuranceDialog")
                    } else {
                        serviceInsured.setParams(0, 0)
                        serviceInsured.setCheck(false)
                        serviceInsured.setAmount("")
                        printOrderData?.insure_declare_value = 0
                        printOrderData?.insure_amount = 0
                        printOrderData?.insured = false
                    }
                }
            }else{
                serviceInsured.setCheck(false)
                printOrderData?.otherArticleDesc = null
                serviceInsured.setParams(0,0)
            }

            // checkBeneficiary calls back synchronously in all three branches, so any reset above
            // has already happened. If the dialog was opened, the checkbox state read here is the
            // view's current state until callPrice updates it.
            printOrderData?.insured = serviceInsured.isChecked()
            if (!serviceInsured.isChecked()) {
                printOrderData?.insure_declare_value = 0
                printOrderData?.insure_amount = 0
            }
        },{
            // The popup text uses the "max_insure" profile value, or 50000000 when that value is
            // empty. The amount is formatted by MoneyUtils.getNumNormal with "RM" as the currency.
            val maxInsures = AppProfileUtils.getCustomAppProfile("max_insure")
            var amount = 50000000L
            if (!TextUtils.isEmpty(maxInsures)) {
                amount = maxInsures.toLong()
            }
            val content = String.format(
                getString(R.string.insured_infos),
                MoneyUtils.getNumNormal(amount),
                "RM"
            )
            InfoPopupWindow(content,_mActivity,serviceInsured.mServicesInfo)
        })

        // 运费险
        freightInsurance.setClickAndCheck({
            _mActivity?.let {
                WebActivityLauncher.startWebActivity(it, BaseURL.freightAgreementUrl())
            }
        },{
            // Follows the same pattern as the parcel insurance, but without a dialog: a refused
            // beneficiary check just unchecks the row and clears its amount.
            if (it){
                checkBeneficiary { allowed ->
                    if (!allowed) {
                        freightInsurance.setCheck(false)
                        freightInsurance.setAmount("")
                    }
                    printOrderData?.freight_insure_enabled = freightInsurance.isChecked()
                }
            }else{
                freightInsurance.setCheck(false)
            }

            // Runs again after the callback, so freight_insure_enabled always ends up matching the
            // row's final check state.
            printOrderData?.freight_insure_enabled = freightInsurance.isChecked()
        },{
            val content = getString(R.string.freight_infos)
            InfoPopupWindow(content,_mActivity,freightInsurance.mServicesInfo)
        })

        // Tapping the row itself, rather than its checkbox, also opens the insurance dialog.
        // Refusal here unchecks the row but leaves the stored amounts as they were.
        serviceInsured.clickWithTrigger {
            checkBeneficiary { allowed ->
                if (allowed) {
                    apply?.maxInsure = 50000
                    apply?.show(childFragmentManager, "InsuranceDialog")
                } else {
                    serviceInsured.setCheck(false)
                    serviceInsured.setAmount("")
                    printOrderData?.otherArticleDesc = null
                    serviceInsured.setParams(0,0)
                }
                printOrderData?.insured = serviceInsured.isChecked()
            }
        }

        opdInsurance.setClickAndCheck({
            _mActivity?.let {
                WebActivityLauncher
                    .startWebActivity(it, BaseURL.optInsureUrl())
            }
        },{
            if (it){
                // Opting in is also gated by checkBeneficiary. opd_insure_enabled mirrors the row
                // after the callback and again after this block.
                checkBeneficiary { allowed ->
                    if (!allowed) {
                        opdInsurance.setCheck(false)
                        opdInsurance.setAmount("")
                    }
                    printOrderData?.opd_insure_enabled = opdInsurance.isChecked()
                }
            }else{
                opdInsurance.setCheck(false)
            }
            printOrderData?.opd_insure_enabled = opdInsurance.isChecked()
        },{
            val content = getString(R.string.opd_infos)
            InfoPopupWindow(content,_mActivity, opdInsurance.mServicesInfo)
        })

        // 底部按钮事件
        confirm_service_charge.clickWithTrigger {
            // 将上次的结果返回出去
            val strategy_list = promotionData?.strategy_list?.any { model ->

                model.strategy_name == "currency" && model.strategy_enabled
            }
            // The promotion dialog is considered only when the "currency" strategy is enabled, the
            // one-time flag is still set, settlement type is not 2, and beneficiary is off. It
            // then appears only if a visible insurance row is still unchecked. For example, parcel
            // insurance visible and unchecked with OPD hidden shows the dialog.
            if (strategy_list == true
                && printOrderData?.mIsShowPromotionDialog == true
                && !(printOrderData?.settlement_type == 2)
                && isBeneficiaryDisabled() // 受益人功能是否关闭
            ){
                // 弹窗
                if ((serviceInsured.visibility != View.VISIBLE ||
                    serviceInsured.isChecked()) &&
                    (opdInsurance.visibility != View.VISIBLE ||
                    opdInsurance.isChecked())){
                    // 两个保险都已开启或不显示时 就不弹窗
                }else{
                    // 弹窗
                    if(printOrderData?.express_category == 5){
                        // For express category 5, only OPD insurance is offered in the promotion.
                        showPromotionDialog(false, false,
                            printOrderData?.support_opd_insure == true && !opdInsurance.isChecked())
                    }else{
                        showPromotionDialog(printOrderData?.support_insured == true && !serviceInsured.isChecked(),
                            false,
                            printOrderData?.support_opd_insure == true && !opdInsurance.isChecked()
                        )
                    }

                    // Leaves without returning the order. showPromotionDialog clears
                    // mIsShowPromotionDialog, so the next tap on confirm skips this block and
                    // returns the order.
                    return@clickWithTrigger
                }
            }

            // When printOrderData is null, nothing is returned and the screen stays open.
            printOrderData?.let {
                val bundle = Bundle().apply {
                    putSerializable(PRINT_ORDER_DATA_KEY, it)
                }
                setFragmentResult(Activity.RESULT_OK, bundle)
                pop()
            }
        }
    }
    /** 受益人检查 */
    private fun checkBeneficiary(callback: (Boolean) -> Unit) {
        // The common user takes priority; the KA user is checked only when there is no common
        // user.
        val userData = userCacheService.commonUser()
        val kaData = userCacheService.kaUser()
        if (userData != null && userData.profile?.beneficiary_enabled == true) {
            // 不允许改变当前 checkbox 状态
            callback.invoke(false)
            val bundle = Bundle().apply {
                putString("amount","2")
            }
            // The callback has already been told false before AddInsuranceFragment is launched
            // inside UserShellActivity.
            startActivity<UserShellActivity>(
                "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
                "params" to bundle
            )
        } else if (userData == null && kaData?.profile?.beneficiary_enabled == true) {
            // 不允许改变当前 checkbox 状态
            callback.invoke(false)
            val bundle = Bundle().apply {
                putString("amount","1")
                // The condition above already required a non-null profile, so !! cannot throw
                // here.
                putInt("kaType",kaData.profile!!.authentication_type)
            }
            startActivity<UserShellActivity>(
                "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
                "params" to bundle
            )
        } else {
            // 允许改变当前 checkbox 状态
            callback.invoke(true)
        }

    }

    /** 是否禁用了受益人功能 */
    private fun isBeneficiaryDisabled(): Boolean {
        // Negates exactly the two conditions that make checkBeneficiary refuse, so this is true
        // exactly when checkBeneficiary would pass true.
        val userData = userCacheService.commonUser()
        val kaData = userCacheService.kaUser()
        return !(userData != null && userData.profile?.beneficiary_enabled == true
                || userData == null && kaData?.profile?.beneficiary_enabled == true)

    }

    /**
     * The result comes back through the labelExpressCategory observer in initObservers.
     */
    private fun requestLabelRate(body: LabelRateBatchBody) {
        orderViewModel.labelExpressCategory(body)
    }

    override fun initObservers() {
        // 支付方式
        orderViewModel.relation.observe(this@PrintOrderServiceFragment, ResultObserver {
            // Category 5 relations are dropped here, so they are never offered in the dialog or
            // matched in updateSettlementType.
            it.onSuccess { relations ->
                this.relations = relations.filter { item ->
                    item.expressCategory != 5
                }
                // The dialog lists only relations for the current product. The second index of the
                // selected pair picks the settlement type within that relation; choosing the same
                // type again still calls updateSettlementType, which re-requests rates.
                SettlementTypeDialog(requireActivity(), this.relations?.filter { r -> r.expressCategory == printOrderData?.express_category }) { selectType: Relation,
                                                                          selectTypeIndex: Pair<Int, Int> ->

                    if (settlementType?.settlementType == selectType.settlementType[selectTypeIndex.second].settlementType) {
                        updateSettlementType()
                    } else {
                        settlementType = selectType.settlementType[selectTypeIndex.second]
                        updateSettlementType()
                    }
                }.show()
            }
        })

        // 价格列表
        orderViewModel.labelExpressCategory.observe(this@PrintOrderServiceFragment, ResultObserver {
            // The adapter gets the whole new list before the selection is worked out against it.
            it.onSuccess { t ->
                mAdapter2.updateData(t?.data!!)
                // The product chosen before stays chosen when the new rates offer it, else the first.
                val group = t.data!!.indexOfFirst { g -> g.rates.first().express_category == printOrderData?.express_category }.coerceAtLeast(0)
                printOrderData?.express_category = t.data!![group].rates.first().express_category
                printOrderData?.express_category_txt = t.data!![group].rates.first().express_category_text

                // sp 有无 优惠计费
                val isPromotionCharge = if (printOrderData != null) {
                    // express_category was just set from the chosen group's first rate, so !! relies
                    // on the response carrying a category.
                    AppProfileUtils.isCharge(printOrderData?.express_category!!)
                }else{
                    false
                }

                // Highlighting, insurance support flags and row visibility are refreshed only when
                // AppProfileUtils.isCharge is false for the chosen category.
                if (isPromotionCharge) {
                } else {
                    // 默认选中派件类型
                    mAdapter2.setCurrentId(group, 0)
                    // 默认派件类型保险信息
                    printOrderData?.support_insured = t.data!![group].rates.first().support_insured
                    // These flags decide both the rows shown and the choices offered by the
                    // promotion dialog.
                    printOrderData?.support_opd_insure = t.data!![group].rates.first().support_opd_insure
                    // 隐藏或显示保险
                    updateServiceVisibility(printOrderData!!)
                }
            }

        })
    }

    override fun initView() {
        // The first lambda opens the speed agreement page. The second handles a tap on a child
        // rate inside a product group.
        mAdapter2 = NewPrintOrderProductAdapter(
            {
                _mActivity?.let { WebActivityLauncher.startWebActivity(it, BaseURL.speedAgreementUrl()) }
            },
            { result: RateBatch, groupPosition: Int, childPosition: Int ->
                mAdapter2.setCurrentId(groupPosition, childPosition)
                // The category, text and insurance support are copied from the tapped rate. Any
                // insurance the new product does not support is cleared from the order and from
                // the view.
                printOrderData?.express_category = result.express_category
                printOrderData?.express_category_txt = result.express_category_text
                printOrderData?.support_insured = result.support_insured
                printOrderData?.support_opd_insure = result.support_opd_insure
                if (printOrderData?.support_insured == false) {
                    printOrderData?.insured = false
                    printOrderData?.insure_declare_value = 0
                    printOrderData?.insure_amount = 0
                    serviceInsured.setCheck(false)
                    printOrderData?.otherArticleDesc = null
                    serviceInsured.setParams(0, 0)
                }
                if (printOrderData?.support_opd_insure == false) {
                    printOrderData?.opd_insure_enabled = false
                    opdInsurance.setCheck(false)
                }
                // Re-requests rates with the current settlement type. The observer then rebuilds
                // the list and keeps this product selected when the new rates offer it.
                updateSettlementType()
                // updateSettlementType returns early while settlementType or relations is null, so
                // before any settlement type is chosen a tap only refreshes the rows here.
                updateServiceVisibility(printOrderData!!)
            })
        recycler_product.run {
            adapter = mAdapter2
        }
        // Tapping a group header behaves like a child tap but always uses the group's first rate.
        mAdapter2.setOnItemClickListener(object :
            BaseAdapter.OnItemClickListener<RatesItem> {
            override fun onItemClick(item: RatesItem, position: Int) {
                mAdapter2.setCurrentId(position)
                val returnModel = item.rates[0]
                printOrderData?.express_category = returnModel.express_category
                printOrderData?.express_category_txt = returnModel.express_category_text
                printOrderData?.support_insured = returnModel.support_insured
                printOrderData?.support_opd_insure = returnModel.support_opd_insure
                if (printOrderData?.support_insured == false) {
                    printOrderData?.insured = false
                    printOrderData?.insure_declare_value = 0
                    printOrderData?.insure_amount = 0
                    serviceInsured.setCheck(false)
                    printOrderData?.otherArticleDesc = null
                    serviceInsured.setParams(0, 0)
                }
                if (printOrderData?.support_opd_insure == false) {
                    printOrderData?.opd_insure_enabled = false
                    opdInsurance.setCheck(false)
                }
                updateSettlementType()
                updateServiceVisibility(printOrderData!!)
            }
        })

        // Converting to JSON and back builds a new PrintOrderData, so edits on this screen do not
        // change the object stored in the arguments.
        arguments?.let { bundle ->
            printOrderData = Gson().fromJson(
                Gson().toJson(bundle.getSerializable(PRINT_ORDER_DATA_KEY) as? PrintOrderData),
                PrintOrderData::class.java
            )

            promotionData = bundle.getSerializable("ServicePromotionData")  as? ServicePromotionData
            addressData = Gson().fromJson(
                Gson().toJson(bundle.getSerializable(ADDRESS_DATA_KEY) as? LabelRateBatchBody),
                LabelRateBatchBody::class.java
            )
            // 特殊服务
            paymentType.tvUrl.visibility = View.VISIBLE
            paymentType.tvUrl.text = getString(R.string.special_service)
            paymentType.tvUrl.setBackgroundResource(R.drawable.shape_ffea_10)
            paymentType.tvUrl.setTextColor(ContextCompat.getColor(paymentType.context, R.color.color_303133))

            // Restores the insurance state the order already carried, so the row and the dialog
            // parameters match the stored amounts.
            if (printOrderData?.insured == true) {
                serviceInsured.setCheck(true)
                serviceInsured.setAmount(
                    MoneyFormatter.getMoneyText(printOrderData?.insure_amount?.toInt() ?: 0),
                    MoneyFormatter.getMoneyText(printOrderData?.insure_declare_value ?: 0)
                )
                serviceInsured.setParams(printOrderData?.insure_amount?.toInt(), printOrderData?.insure_declare_value)
            }
            if (printOrderData?.opd_insure_enabled == true) {
                opdInsurance.setCheck(true)
            }


            // Without address data, no rates are requested and the product list stays empty.
            addressData?.let {
                requestLabelRate(it)
            }
        }

        // 产品
        val h5FalconImpl = groupProduct
        // 结算方式
        val h5PilotSalaImpl = paymentType
        val h5VanguardImpl = deliveryMethod
        // These four views are passed to serviceAndChargeApi, which decides whether each is shown.
        val h5FuryImpl = serviceGroup

        // 隐藏或显示 产品
        serviceAndChargeApi.operationServiceView(h5FalconImpl,h5PilotSalaImpl,h5VanguardImpl,h5FuryImpl)

        // When the flag is 4, only the parcel insurance row and its divider are shown, which
        // overrides the visibility set just above.
        if (visibilitySwitch.flag == 4){
            serviceInsured.visibility = View.VISIBLE
            service_view_1.visibility = View.VISIBLE
            freightInsurance.visibility = View.GONE
            service_view_2.visibility =  View.GONE
            opdInsurance.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 修改结算方式
     */
    private fun updateSettlementType() {

        // Does nothing until a type is chosen and relations have loaded.
        if (settlementType == null) {
            return
        }
        if (relations == null || relations!!.isNullOrEmpty()) {
            return
        }

        val applicableRelations = relations?.filter {
            it.expressCategory == printOrderData?.express_category
        }

        // Keeps the chosen type when the chosen product offers it, else takes the product's first
        // type. Does nothing if the product has no relation.
        val types = applicableRelations?.firstOrNull()?.settlementType ?: return
        // Example: with chosen type 1 and a product offering [2, 1], type 1 is kept; with a
        // product offering only [3], the choice switches to 3.
        settlementType = types.find { it.settlementType == settlementType!!.settlementType } ?: types[0]

        paymentType.tvMiddle.apply {
            text = settlementType!!.settlementTypeText
        }

        // The order and the request body both carry the resolved type, so the returned order
        // matches the rates requested.
        printOrderData?.settlement_type = settlementType!!.settlementType
        printOrderData?.settlement_type_txt = settlementType!!.settlementTypeText
        refreshEnable()
        addressData?.settlement_type = settlementType!!.settlementType
        // The rate observer never calls this method back, so the re-request cannot loop.
        requestLabelRate(addressData!!)
    }

    private fun updateServiceVisibility(orderModel: PrintOrderData) {
        // With flag 2 or 3, every service is reset and hidden, and the "not supported" notice that
        // hideAllService shows is hidden too.
        if (listOf(2, 3).contains(visibilitySwitch.flag)) {
            hideAllService()
            arrival_not_support_service.isVisible = false
            return
        }
        // Settlement type 2 resets and hides every service. Type 1 and every other value go
        // through updateInsuranceVisibility.
        when (orderModel.settlement_type) {
            1 -> {
                updateInsuranceVisibility(orderModel)
            }
            2 -> {
                hideAllService()
            }
            else -> {
                updateInsuranceVisibility(orderModel)
            }
        }
    }

    private fun updateInsuranceVisibility(orderModel: PrintOrderData) {
        // When neither insurance is supported, the whole group is hidden and the notice is shown
        // instead. Otherwise the freight row and its divider are hidden, and each insurance row
        // follows its support flag.
        if (!orderModel.support_insured && !orderModel.support_opd_insure) {
            serviceGroup.isVisible = false
            arrival_not_support_service.isVisible = true
        } else {
            serviceGroup.isVisible = true
            arrival_not_support_service.isVisible = false

            if (orderModel.support_insured) {
                serviceInsured.isVisible = true
                service_view_1.isVisible = true
            } else {
                serviceInsured.isVisible = false
                service_view_1.isVisible = false
            }
            freightInsurance.isVisible = false
            service_view_2.isVisible = false

            if (orderModel.support_opd_insure) {
                opdInsurance.isVisible = true
            } else {
                opdInsurance.isVisible = false
            }
        }
    }

    /** 促销弹窗 */
    private fun showPromotionDialog(isServiceInsuredShow: Boolean, isFreightInsuranceShow: Boolean, isOpdShow: Boolean) {

        // 确认过不显示了
        printOrderData?.mIsShowPromotionDialog = false

        // A new dialog is built on each call, and the flag cleared above keeps confirm from
        // showing it more than once.
        val dialog = PromotionDialog()
        // 设置数据
        promotionData?.let {

            // Each offer also requires the current product to support it, so setting a show
            // parameter to true is not enough by itself.
            dialog.setKeyData(it,
                isServiceInsuredShow && printOrderData?.support_insured == true,
                isFreightInsuranceShow,
                isOpdShow && printOrderData?.support_opd_insure == true
            )
        }
        // The three nullable flags stand for parcel, freight and OPD insurance, in the same order
        // as setKeyData. Chosen rows are only checked in the view here, and for category 5 the
        // parcel and freight rows are skipped.
        dialog.mPurchaseCallback = { c, d, o ->

            if (c == true || d == true || o == true) {
                if (c == true && printOrderData?.express_category != 5) { serviceInsured.setCheck(true) }
                if (d == true && printOrderData?.express_category != 5) { freightInsurance.setCheck(true)
                }
                if (o == true) { opdInsurance.setCheck(true) }
            } else {
                // The toast appears only when none of the three flags is true.
                dialog.userToast(dialog.getString(R.string.please_select_purchase_service))
            }
        }
        dialog.show(childFragmentManager, "PromotionServiceDialog")
    }

    /**
     * Clears the order's insurance fields as well as the views, so hiding the services also
     * removes them from the returned order.
     */
    private fun hideAllService() {
        printOrderData?.otherArticleDesc = null
        printOrderData?.insured = false
        printOrderData?.insure_declare_value = 0
        printOrderData?.insure_amount = 0
        printOrderData?.opd_insure_enabled = false
        printOrderData?.freight_insure_enabled = false
        serviceInsured.setParams(0,0)
        serviceInsured.setCheck(false)
        freightInsurance.setCheck(false)
        opdInsurance.setCheck(false)
        serviceGroup.isVisible = false
        arrival_not_support_service.isVisible = true
    }

    /**
     * Called from updateSettlementType each time a settlement type is resolved.
     */
    internal fun refreshEnable() {
        confirm_service_charge.isEnabled = settlementType != null
    }

}
