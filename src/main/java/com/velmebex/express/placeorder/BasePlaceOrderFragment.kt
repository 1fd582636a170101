/*
 * Runs one receiver-order form: it gathers receiver contact and zone, parcel type and weight, a
 * COD amount and optional insurance into orderData, then hands the finished order back to the
 * caller. Most edits end in getPriceFee, which asks receiveServiceApi for a quote through
 * orderViewModel. The observers registered in initListener then close the loading dialog and
 * refresh the estimate. Address search, type and weight, item list and service-and-charge screens
 * are opened for a result, and onActivityResult or onFragmentResult copy what they return into
 * orderData and the views. onViewPrepared fixes the start-up order: subclass initView, restoring
 * from arguments, address-parser set-up, then listeners and observers.
 */
package com.velmebex.express.placeorder

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import profile.AppProfileUtils
import com.velmebex.common.DocumentTypeWeightFragment
import com.velmebex.common.ParcelTypeWeightFragment
import com.velmebex.common.TypeAndWeightFragment
import com.velmebex.common.speed.SpeedViewModel
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.address.AddressIntelligentParser
import com.velmebex.express.address.parse.AddressParseFragment
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.address_lib.AddressSearchFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.cod.CodConfig
import com.velmebex.express.core.BaseURL
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.MaterialCategory
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.freight.InsuranceDialog
import com.velmebex.express.itemtype.ItemTypeActivity
import com.velmebex.express.itemtype.ItemTypeListFragment
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.order.AddInsuranceFragment
import com.velmebex.express.order.biz.PrintOrderBiz
import com.velmebex.express.placeorder.view.InfoPopupWindow
import com.velmebex.express.placeorder.view.PricePopWindow
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.clickWithTrigger
import com.velmebex.utils.safeDismiss
import com.velmebex.widget.input.SimpleTextWatcher
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_place_order_layout.*
import com.velmebex.express.utils.getCodText
import com.velmebex.express.utils.getCodTextInt
import com.velmebex.express.utils.getFeeText
import com.velmebex.express.utils.getMoneyText
import com.velmebex.express.utils.multiply
import org.jetbrains.anko.okButton
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import serviceapi.ReceiveServiceApi
import result.onFail
import result.onResponse
import result.onSuccess
import toast.ToastUtils

@AndroidEntryPoint(BaseViewFragment::class)
abstract class BasePlaceOrderFragment : Hilt_BasePlaceOrderFragment() {
    /**
     * The single working order for this screen. placeOrderData and onFragmentResult replace it
     * wholesale, so code must read the field each time and not keep an older reference to it.
     */
    var orderData = PlaceOrder()
    /**
     * Set only while the estimate toggle is checked. onPause and unchecking dismiss it.
     */
    var popWindow: PricePopWindow? = null
    /**
     * Assigned in onViewPrepared from the child fragment. onResume uses it, so onViewPrepared must
     * have run first.
     */
    private lateinit var mAddressParseFragment: AddressParseFragment

    /** 是否显示促销弹窗 */
    var showPromotionDialog = false

    /** cod 是否最多两位小数 */
    var twoDecimalCod = false

    /**
     * Its getFlag() value (1 to 4 are tested here) decides which COD, insurance and declared-value
     * branches run throughout this fragment.
     */
    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /** 促销文档 */
    var servicePromotionData: ServicePromotionData? = null

    /**
     * Taken from the "position" argument and sent back unchanged in the saveData result bundle, so
     * the caller can tell which order slot was edited.
     */
    private var position: Int = 0

    private var addressParser: AddressIntelligentParser? = null
    /**
     * Built in initListener. Its confirm callback writes the value into _cogs_declared_value and
     * runs applyDeclaredValue.
     */
    private var declarationDialog: DeclarationDialog? = null
    /**
     * Only one loading dialog is kept. showLoadingDialog replaces it, and the rateBatch and
     * updateRateBatch observers dismiss it when a response arrives.
     */
    protected var mDialog: ProgressDialog? = null
    /**
     * The insurance price dialog, created in initListener. Its callback writes insured,
     * insure_amount and insure_declare_value into orderData and then requotes.
     */
    var apply: InsuranceDialog? = null
    // 运费险提示弹窗是否已显示（仅第一次手动更新 COD 时展示）
    var insurePromptShown = false
    /**
     * Read from CodConfig in onViewPrepared. The COD watcher caps typed amounts to this value.
     */
    private var codMax = 0L
    /**
     * Activity-scoped, so it is shared with ServiceAndChargeFragment: the service_and_price click
     * stores the order here with setCurrentOrder, and onFragmentResult reads it back.
     */
    protected val mViewModel by activityViewModels<OrderFillViewModel>()
    /**
     * Fragment-scoped view models. Their results reach this screen only through the observers
     * registered at the end of initListener.
     */
    private val mSpeedViewModel by viewModels<SpeedViewModel>()
    val configViewModel by viewModels<MaterialViewModel>()
    val orderViewModel by viewModels<PlaceOrderViewModel>()

    protected var mMaterialCategory: MaterialCategory? = null
    var happyReturnItems: HappyReturnItems? = null

    /**
     * 1 after onResume and 2 after onPause.
     */
    var pageStatus = 1

    @Inject
    lateinit var receiveServiceApi: ReceiveServiceApi

    @Inject
    lateinit var userCacheService: UserCacheService


    /**
     * Passed as the "update" argument to ServiceAndChargeFragment. Nothing in this class sets it,
     * so a subclass has to.
     */
    protected var update = false
    var lastAddressText: String? = null

    /**
     * Calls back false when the current user has beneficiary_enabled, and opens
     * AddInsuranceFragment in that case; otherwise it calls back true. A common user is checked
     * first; a KA user is consulted only when there is no common user. The callback runs before
     * the activity is started, so callers can uncheck a box right away.
     */
    private fun requireBeneficiaryInsurance(callback: (Beneficiary: Boolean) -> Unit) {
        val commonUser = userCacheService.commonUser()
        val kaUser = userCacheService.kaUser()
        if (commonUser != null) {
            if (commonUser.profile?.beneficiary_enabled == true) {
                callback(false)
                startActivity<UserShellActivity>(
                    "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        // A common user sends "2"; the KA branch sends "1" plus the KA
                        // authentication_type.
                        putString("amount", "2")
                    }
                )
            } else {
                callback(true)
            }
        } else {
            // With no KA user either, this is false and the callback gets true.
            val beneficiary = kaUser?.profile?.beneficiary_enabled == true
            if (beneficiary) {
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

    /** 直接粘贴的地址,解析 */
    private fun parseClipboardAddress(address: String?) {
        if (TextUtils.isEmpty(address)) {
            return
        }
        // Empty or null text returns above, so orEmpty only satisfies the parameter type here.
        addressParser?.dealWithAddressParse(_mActivity, this, address.orEmpty(),
            { _phone: String?, _name: String?, _address: String? ->
                receiverName.setText(_name)
                receiverMobile.setText(_phone)
                receiverAddress.setText(_address)
                orderData.name = _name.orEmpty()
                orderData.phone = _phone.orEmpty()
                orderData.detail_address = _address
            },
            { phone: String?, name: String?, address: String?, state: String?, city: String? ->
                if (phone.isNullOrEmpty()) {
                    receiverMobile.isSelected = true
                } else {
                    receiverMobile.setText(phone)
                }
                if (name.isNullOrEmpty()) {
                    receiverName.isSelected = true
                } else {
                    receiverName.setText(name)
                }
                if (address.isNullOrEmpty()) {
                    receiverAddress.isSelected = true
                } else {
                    receiverAddress.setText(address)
                }
                var isShow: Boolean = false
                // The zone selector is flagged when either state or city is missing. For example,
                // state "X" with an empty city still flags it.
                if (state.isNullOrEmpty() || city.isNullOrEmpty()) {
                    isShow = true
                }
                if (isShow) {
                    addressZoneSelector.isSelected = true
                }
            },
            {
                addressZoneSelector.apply {
                    tvName.setText(getString(R.string.selectZoneHint))
                }
                alert(getString(R.string.selectRegion)) {
                    okButton { }
                }.show()
            }, { _, addressTable, _ ->
                orderData.mReceiverAddressTableItem = addressTable
                orderData.mReceiverAddressTableItem?.let {
                    addressZoneSelector.tvName.setText(
                        "${it.district_name} ${it.city_name} ${it.province_name} ${it.postal_code}"
                    )
                }
                checkAirTransport()
            }
        )
        // Runs after the parse call returns, next to the zone selector.
        addressParser?.popTip(addressZoneSelector)
    }

    /**
     * The coroutine waits until the lifecycle is at least STARTED. It then stores the declared
     * value and requotes, so a call made while the fragment is stopped is applied only on return.
     */
    fun calculateInsure(price: Long) {
        lifecycleScope.launchWhenStarted {
            orderData.insure_declare_value = price
            getPriceFee()
        }
    }

    /**
     * Uses the same user choice as requireBeneficiaryInsurance: a common user if present, else the
     * KA user. With no cached user at all it returns true.
     */
    private fun isNotBeneficiary(): Boolean {
        val commonUser = userCacheService.commonUser()
        val kaUser = userCacheService.kaUser()

        return if (commonUser != null) {
            commonUser.profile?.beneficiary_enabled != true
        } else {
            kaUser?.profile?.beneficiary_enabled != true
        }
    }

    /**
     * Bulky entry wins over fruit entry when both flags are set.
     */
    private fun getTypeAndWeightFragment(): Class<out BaseFragment> {
        return when {
            orderData.bulkyEnterEnabled -> ParcelTypeWeightFragment::class.java
            orderData.fruit_product_enable -> DocumentTypeWeightFragment::class.java
            else -> TypeAndWeightFragment::class.java
        }
    }

    /**
     * Checking the estimate opens a PricePopWindow listing a copy of order_amounts. Its dismiss
     * callback unchecks the toggle, which routes back here with flag false.
     */
    private fun onEstPriceCheckedChanged(buttonView: CompoundButton, flag: Boolean) {
        if (flag) {
            val amounts = ArrayList<OrderAmount>()
            if (!orderData.order_amounts.isNullOrEmpty()) {
                amounts.addAll(orderData.order_amounts!!)
            }
            if ((orderData.promo_amount ?: 0) > 0) {
                // The coupon row goes just before the last row. For example, rows [A, B, C] have
                // lastIndex 2, so the result is [A, B, COUPON_AMOUNT, C].
                amounts.add(
                    amounts.lastIndex, OrderAmount(
                        orderData.promo_amount!!,
                        orderData.promo_amount!!.getMoneyText(),
                        true,
                        "COUPON_AMOUNT",
                        getString(R.string.discount)
                    )
                )
            }
            popWindow = PricePopWindow(
                orderData.region_surcharge_category ?: 0,
                amounts,
                _mActivity,
                fill_price_view
            ) {
                fill_est_price.isChecked = false
            }
        } else {
            popWindow?.dismiss()
        }
    }

    /**
     * On Done it drops focus and hides the keyboard. It returns false, so the editor's default
     * Done handling still runs.
     */
    private fun onCodEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            codInput.apply {
                isFocusable = false
                isFocusableInTouchMode = true
            }
            hideSoftInput()
        }
        return false
    }

    /** 输入申报价值后校验上限并计算保价 */
    private fun applyDeclaredValue() {
        val cogs = _cogs_declared_value.text.toString()
        if (!TextUtils.isEmpty(cogs)) {
            orderData.cogs_amount = NumberUtils.multiplyCod(cogs).toInt()
        }
        hideSoftInput()
        if (visibilitySwitch.getFlag() == 4 && orderData.insured && !TextUtils.isEmpty(cogs)) {
            val multiplyCod = NumberUtils.multiplyCod(cogs)
            val maxInsures = AppProfileUtils.getCustomAppProfile("max_insure")
            // max_insure from the app profile sets the cap; an empty profile value falls back to
            // 50000000.
            val maxInsure = if (!TextUtils.isEmpty(maxInsures)) {
                maxInsures.toLong()
            } else {
                50000000L
            }
            // Over the cap, the toast is shown, and both cogs_amount and the field go back to the
            // insured declared value, or 0. calculateInsure is not called.
            if (multiplyCod > maxInsure) {
                ToastUtils.userToast(
                    this,
                    String.format(getString(R.string.declared_value_cannot_exceed_50000), maxInsure.getCodTextInt())
                )
                orderData.cogs_amount = orderData.insure_declare_value?.toInt() ?: 0
                _cogs_declared_value.setText((orderData.insure_declare_value ?: 0L).toString().getFeeText())
                _cogs_declared_value.setSelection(_cogs_declared_value.text?.length ?: 0)
            } else {
                calculateInsure(multiplyCod)
            }
        }
    }

    private fun addClearErrorWatcher(view: TextView) {
        view.addTextChangedListener(ReceiverTextWatcher())
    }

    /**
     * Needs both the sender AddressData and the receiver zone. The body lists receiver codes
     * first, then sender codes. The airTransport observer turns the answer into
     * orderData.airTransport and the visibility of the cogs section.
     */
    fun checkAirTransport() {
        if (orderData.mDeliverAddressData != null && orderData.mReceiverAddressTableItem != null) {
            receiveServiceApi.airTransport(
                configViewModel, this,
                DeliveryMethodBody(
                    orderData.mReceiverAddressTableItem?.country_code,
                    orderData.mReceiverAddressTableItem?.province_code,
                    orderData.mReceiverAddressTableItem?.city_code,
                    orderData.mReceiverAddressTableItem?.district_code,
                    orderData.mDeliverAddressData?.country_code,
                    orderData.mDeliverAddressData?.province_code,
                    orderData.mDeliverAddressData?.city_code,
                    orderData.mDeliverAddressData?.district_code
                )
            )
        }
    }

    /**
     * Sends the receiver district and postal code with the given prompt codes. The codCheck
     * observer clears the COD input when any prompt comes back.
     */
    fun checkCod(list: List<String>) {
        if (orderData.mDeliverAddressData != null && orderData.mReceiverAddressTableItem != null) {
            receiveServiceApi.codCheck(
                configViewModel,
                PromptBody(
                    null, null, null, null, null, null, null, null,
                    orderData.mReceiverAddressTableItem?.district_code,
                    orderData.mReceiverAddressTableItem?.postal_code,
                    list
                )
            )
        }
    }

    /**
     * Unlike the other two checks, this needs only the receiver zone, because the body carries
     * just the receiver postal code.
     */
    fun checkIsland() {
        if (orderData.mReceiverAddressTableItem != null) {
            receiveServiceApi.island(
                configViewModel,
                PromptBody(
                    null, null, null, null, null, null, null, null, null,
                    orderData.mReceiverAddressTableItem?.postal_code,
                    listOf("APP_SEND_FILL_CALL_DST_INFO")
                )
            )
        }
    }

    /**
     * Resets only the service, payment, declared-value and insurance widgets. orderData itself is
     * left as it is.
     */
    fun clearData() {
        service_product.visibility = View.GONE
        service_payment.visibility = View.GONE
        service_declare_value.visibility = View.GONE
        fill_est_price.isEnabled = false
        fill_est_price.setText("RM0.00")
        opdInsurance.setCheck(false)
        opdInsurance.setAmount("")
        serviceInsured.setCheck(false)
        serviceInsured.setParams(0, 0L)
        apply?.clearStatus()
        serviceInsured.setAmount("")
    }

    override fun getLayoutRes(): Int = R.layout.fragment_place_order_layout

    /**
     * Does nothing until both a parcel type and a receiver zone exist. It always asks for a fresh
     * quote. For an order that has neither amounts nor a settlement type, the dialog is closed at
     * once (unless the flag is 2) and no update request is sent; an already priced order also gets
     * updatePrice.
     */
    fun getPriceFee() {
        val order = orderData
        if (order.mTypeData != null && order.mReceiverAddressTableItem != null) {
            showLoadingDialog()
            // The COD text is read from the view, not from orderData, so a typed amount counts
            // even before service_and_price stores it.
            val cod = codInput.text.toString().trim()
            receiveServiceApi.getPrice(orderViewModel, this, NumberUtils.getRateBatchBody(orderData, cod))
            if (order.order_amounts.isNullOrEmpty() && order.settlement_type == null) {
                if (visibilitySwitch.getFlag() != 2) {
                    mDialog?.safeDismiss()
                }
            } else {
                receiveServiceApi.updatePrice(orderViewModel, this, NumberUtils.updateRateBatchBody(orderData, cod))
            }
        }
    }

    fun getPromotionDoc() {
        mSpeedViewModel.promotionDoc()
    }

    /**
     * codInput gives up focus, then becomes focusable on touch again before the keyboard is
     * hidden, so a later tap can still edit it.
     */
    override fun hideSoftInput() {
        codInput.isFocusable = false
        codInput.isFocusableInTouchMode = true
        super.hideSoftInput()
    }

    /**
     * initListener creates a single instance so the COD watcher can cancel the pending requote
     * with removeCallbacks before posting a new one.
     */
    inner class PriceFeeRunnable : Runnable {
        override fun run() {
            getPriceFee()
        }
    }

    private class ReceiverTextWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * Handles the return from ServiceAndChargeFragment. The order that fragment left in the shared
     * view model replaces orderData, and the service rows, insurance widgets and estimate are
     * redrawn from it.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SERVICE_PROMOTION) {
            orderData = mViewModel.getCurrentOrder()!!

            service_product.visibility = View.VISIBLE
            service_product.tvMiddle.setText(orderData.express_category_text)

            service_payment.visibility = View.VISIBLE
            service_payment.tvMiddle.setText(orderData.settlement_type_text)

            if (orderData.support_opd_insure || orderData.support_insured) {
                select_service.visibility =
                    View.VISIBLE
            } else {
                select_service.visibility = View.GONE
            }

            // Shown only when the flag is neither 2 nor 3 and settlement_type is 2. For example,
            // flag 1 with settlement 2 shows it, while flag 3 with settlement 2 hides it.
            arrival_not_support_service.visibility =
                if (!listOf(2, 3)
                        .contains(visibilitySwitch.getFlag()) && orderData.settlement_type != null && orderData.settlement_type == 2
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // When the chosen service does not support insurance, the widget and every insurance
            // field in the order are cleared, so no earlier choice is priced.
            if (!orderData.support_insured) {
                serviceInsured.visibility = View.GONE
                serviceInsured.setCheck(false)
                serviceInsured.setParams(0, 0)
                apply?.clearStatus()
                serviceInsured.setAmount("")
                orderData.insure_declare_value = 0
                orderData.insure_amount = 0
                orderData.insured = false
            } else {
                serviceInsured.visibility = View.VISIBLE
            }
            if (!orderData.support_opd_insure) {
                opdInsurance.visibility = View.GONE
                opdInsurance.setCheck(false)
                opdInsurance.setAmount("")
                orderData.opd_insure_enabled = false
            } else {
                opdInsurance.visibility = View.VISIBLE
            }

            service_declare_value.visibility =
                if ((orderData.insure_declare_value ?: 0) > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // Expects order_amounts to hold a TOTAL_AMOUNT row; the first matching row supplies
            // the shown estimate.
            fill_est_price.isEnabled = true
            fill_est_price.setText(
                "RM${orderData.order_amounts!!.filter { it.item == "TOTAL_AMOUNT" }[0].amount.getMoneyText()}"
            )
        }
        super.onFragmentResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, data: Bundle?) {
        // initView runs before arguments are read, so subclass views exist by the time
        // placeOrderData calls initData.
        codMax = CodConfig().getCodMax()
        codInput.hint = "RM\t${getString(R.string.codHint)}"
        _cogs_declared_value.hint = "RM\t${getString(R.string.please_input_declared_value_edit)}"
        fill_est_price.setText("RM0.00")
        initView()

        arguments?.run {
            orderData.bulkyEnterEnabled = getBoolean("bulky_enter_enabled", false)
            orderData.fruit_product_enable = getBoolean("fruit_enter_enabled", false)
            // Sender address passed in by the caller. checkAirTransport and checkCod do nothing
            // without it.
            orderData.mDeliverAddressData = getSerializable("Delivery_Data") as? AddressData
            showPromotionDialog = getBoolean("isShowPromotionDialog", false)
            position = getInt("position", 0)

            // Runs last inside the arguments block, after the flags and sender data have been
            // copied into orderData.
            placeOrderData()

        }
        receiveServiceApi.operationView(
            fragment_address_parse,
            service_and_price_view
        )
        addressParser = AddressIntelligentParser(_mActivity)
        // Found by id in the layout. The cast assumes that slot holds an AddressParseFragment.
        mAddressParseFragment = childFragmentManager.findFragmentById(R.id.fragment_address_parse_view) as AddressParseFragment
        mAddressParseFragment.mPrintOrderBiz = PrintOrderBiz()
        // Tapping parse in the child feeds its clipboard text into parseClipboardAddress.
        mAddressParseFragment.parseAction = {
            mAddressParseFragment.addressFromClipboard.apply {
                parseClipboardAddress(this)
            }
        }
        // Loads the promotion strategies that the COD watcher and ServiceAndChargeFragment read
        // from servicePromotionData.
        getPromotionDoc()
        initListener()

        configViewModel.config()
    }

    abstract fun initView()

    /**
     * Restores a previously saved order from KEY_PLACE_ORDER_DATA. It passes isBackfill false, so
     * the COD input is not refilled, then requotes and reruns the route checks.
     */
    open fun placeOrderData() {
        arguments?.run {
            val oldData = getSerializable(KEY_PLACE_ORDER_DATA) as PlaceOrder?
            if (oldData != null) {
                orderData = oldData
                initData(oldData, false)
                getPriceFee()
                checkAirTransport()
                checkIsland()
            }
        }
    }

    /**
     * Wires the dialogs, click handlers, text watchers and all view-model observers.
     * onViewPrepared calls it once.
     */
    open fun initListener() {
        val priceDialog = InsuranceDialog()
        priceDialog.mCallback = object : InsuranceDialog.PriceCallback {
            override fun callPrice(
                bottomPrice: Int?,
                topPrice: Int?,
                otherArticleDesc: String?
            ) {
                // A null or zero bottom price means insurance was cleared in the dialog, so every
                // insurance field and the widget are reset.
                if (bottomPrice == null || bottomPrice == 0) {
                    orderData.insured = false
                    orderData.insure_declare_value = 0
                    orderData.insure_amount = 0
                    orderData.otherArticleDesc = null
                    serviceInsured.setParams(0, 0)
                    serviceInsured.setCheck(false)
                    serviceInsured.setAmount("")
                } else {
                    orderData.insured = true
                    // topPrice becomes the declared value and bottomPrice the insurance fee. For
                    // example, callPrice(5, 1000, null) stores insure_amount 5 and
                    // insure_declare_value 1000.
                    orderData.insure_declare_value = topPrice?.toLong()
                    orderData.insure_amount = bottomPrice.toLong()
                    if (visibilitySwitch.getFlag() == 4) {
                        orderData.otherArticleDesc = otherArticleDesc
                    }
                    serviceInsured.setParams(bottomPrice, topPrice?.toLong())
                    serviceInsured.setCheck(bottomPrice != 0)
                    apply?.dismiss()
                    if (bottomPrice != 0) {
                        serviceInsured.setAmount(
                            bottomPrice.toLong().getMoneyText().toString(), (topPrice?.toLong() ?: 0).getMoneyText().toString()
                        )
                    } else {
                        serviceInsured.setAmount("")
                    }
                    // With flag 4 on an air route, the declared goods value follows the insured
                    // value, both in orderData and in the field.
                    if (visibilitySwitch.getFlag() == 4 && orderData.airTransport) {
                        orderData.cogs_amount = orderData.insure_declare_value?.toInt() ?: 0
                        _cogs_declared_value.setText(
                            (orderData.insure_declare_value
                                ?: 0).toString().getFeeText()
                        )
                    }
                }
                // Runs on both the clear and the set branch, so the quote always matches the
                // dialog's outcome.
                getPriceFee()
            }
        }
        apply = priceDialog
        val confirmDialog = DeclarationDialog()
        confirmDialog.mCallback = object : DeclarationDialog.ConfirmCallback {
            override fun onConfirm(declarationValue: String) {
                if (!TextUtils.isEmpty(declarationValue)) {
                    _cogs_declared_value.setText(declarationValue)
                    applyDeclaredValue()
                }
            }
        }
        declarationDialog = confirmDialog
        val priceFeeRunnable = PriceFeeRunnable()
        // The address search result comes back as REQUEST_ADDRESS_ITEM in onActivityResult.
        addressZoneSelector.clickWithTrigger {
            lifecycleScope.launchWhenCreated {
                hideSoftInput()
                startActivityForResult<UserShellActivity>(REQUEST_ADDRESS_ITEM, "fragment_class_name" to AddressSearchFragment::class.java.canonicalName)
            }
        }
        typeAndWeight.clickWithTrigger {
            // The receiver zone, name, mobile and address must all be filled before parcel details
            // can be edited; otherwise a toast asks for them.
            if (orderData.mReceiverAddressTableItem != null
                && !TextUtils.isEmpty(receiverName.text.toString())
                && !TextUtils.isEmpty(receiverMobile.text.toString())
                && !TextUtils.isEmpty(receiverAddress.text.toString())
            ) {
                startActivityForResult<UserShellActivity>(
                    REQUEST_TYPE_WEIGHT,
                    "fragment_class_name" to getTypeAndWeightFragment().canonicalName,
                    "params" to Bundle().apply {
                        putBoolean("fruit_material_enable", mMaterialCategory?.fruit_material_enable ?: false)
                        putSerializable(
                            "type_weight_data", TypeAndWeightFragment.TypeWeightData(
                                orderData.mTypeData,
                                orderData.mWeightValue,
                                orderData.mTypeIndex,
                                orderData.mLength,
                                orderData.mWidth,
                                orderData.mHeight,
                                orderData.otherArticleDesc
                            )
                        )
                        // The air-transport flag goes to the type and weight screen together with
                        // the current values. The result arrives as REQUEST_TYPE_WEIGHT.
                        putBoolean("airTransport", orderData.airTransport)
                    }
                )
                return@clickWithTrigger
            }
            ToastUtils.userToast(this, R.string.please_fill_receive_msg)
        }
        service_and_price.clickWithTrigger {
            // Gates run in order: COD permission, then receiver details, then a type with weight
            // above 0.
            if (!checkCod()) return@clickWithTrigger
            if (orderData.mReceiverAddressTableItem != null
                && !TextUtils.isEmpty(receiverName.text.toString())
                && !TextUtils.isEmpty(receiverMobile.text.toString())
                && !TextUtils.isEmpty(receiverAddress.text.toString())
            ) {
                if (orderData.mTypeData != null && !(orderData.mWeightValue <= 0.0)) {
                    val cod = codInput.text.toString().trim()
                    orderData.detail_address = receiverAddress.text.toString().trim()
                    orderData.name = receiverName.text.toString().trim()
                    orderData.phone = receiverMobile.text.toString().trim()
                    // COD counts as enabled only for non-empty numeric text whose multiplyCod
                    // value is not 0; "0" or "abc" leave it off with amount 0.
                    orderData.cod_enabled = !TextUtils.isEmpty(cod) && NumberUtils.isNumber(cod) && NumberUtils.multiplyCod(cod) != 0L
                    orderData.cod_amount = if (orderData.cod_enabled) NumberUtils.multiplyCod(cod) else 0L
                    // Must happen before startForResult, because onFragmentResult reads the order
                    // back from this shared view model.
                    mViewModel.setCurrentOrder(orderData)
                    val serviceFragment = ServiceAndChargeFragment()
                    serviceFragment.arguments = Bundle().apply {
                        putSerializable(KEY_SERVICE_PROMOTION_DATA, servicePromotionData)
                        putBoolean("isShowPromotionDialog", showPromotionDialog)
                        putBoolean("update", update)
                        if (mMaterialCategory != null) {
                            putSerializable("config_data", mMaterialCategory)
                        }
                        // Only flag 4 forwards the typed declared goods value, and only when the
                        // field is not empty.
                        if (visibilitySwitch.getFlag() == 4) {
                            if (!TextUtils.isEmpty(_cogs_declared_value.text.toString())) {
                                putString(KEY_COGS_AMOUNT, _cogs_declared_value.text.toString())
                            }
                        }
                    }
                    startForResult(serviceFragment, REQUEST_SERVICE_PROMOTION)
                    return@clickWithTrigger
                }
                ToastUtils.userToast(this, R.string.type_or_weight_is_null)
                return@clickWithTrigger
            }
            ToastUtils.userToast(this, R.string.please_fill_receive_msg)
        }
        fill_title.back.clickWithTrigger {
            pop()
        }
        // Treats the root view growing by more than a third of the display height as the keyboard
        // closing. For example, on a 2400 px display the limit is 800, so bottom moving from 1400
        // to 2300 (900) unfocuses the COD box.
        rootView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            // 软键盘收起时取消 COD 输入框焦点
            if (oldBottom != 0 && bottom != 0
                && bottom - oldBottom > _mActivity.windowManager.defaultDisplay.height / 3
            ) {
                codInput.isFocusable = false
                codInput.isFocusableInTouchMode = true
            }
        }
        fill_est_price.setOnCheckedChangeListener { buttonView, isChecked ->
            onEstPriceCheckedChanged(buttonView, isChecked)
        }
        // On every COD edit, empty text requotes at once. Otherwise the text goes through three
        // steps: a cap to codMax, a one-time insurance suggestion, and a requote 200 ms after the
        // last keystroke.
        codInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()
                if (text.isNullOrEmpty()) {
                    if (visibilitySwitch.getFlag() == 1) {
                        about_cod.visibility = View.GONE
                    }
                    getPriceFee()

                } else {

                    if (visibilitySwitch.getFlag() == 1) {
                        about_cod.visibility = View.VISIBLE
                    }
                    val declareInsureLists = servicePromotionData?.strategy_list?.filter {
                        it.strategy_name == "declare_insure"
                    }
                    val declareInsureToggle = declareInsureLists?.any { it.strategy_enabled }

                    // Setting the capped text re-enters this watcher with the codMax value, and
                    // this pass returns without scheduling a requote.
                    if (NumberUtils.isNumber(s.toString()) && MoneyUtils.codComPare(s.toString(), codMax.toString())) {
                        codInput.setText(codMax.toString())
                        codInput.setSelection(codMax.toString().length)
                        ToastUtils.userToast(
                            this@BasePlaceOrderFragment,
                            String.format(resources.getString(R.string.cod_tips), codMax, "RM")
                        )
                        return
                    }

                    // 判断Cod运费险推荐
                    if (declareInsureToggle == true
                        && !orderData.insured
                        && !insurePromptShown
                        && isNotBeneficiary()
                    ) {
                        val targetValue = declareInsureLists?.filter { element -> !element.factor_list.isNullOrEmpty() }?.takeIf { it.isNotEmpty() }
                        // The first strategy that has factors supplies the limit, or 500 if there
                        // is none. With limit 500, typing "600" on a type other than 11 shows the
                        // alert and returns, so no requote is scheduled.
                        val insureFactor = targetValue?.get(0)?.factor_list?.get(0)?.factor ?: 500f
                        val isOw = orderData.mTypeData?.id == 11L

                        if (NumberUtils.isNumber(codInput.text.toString())
                            && (codInput.text.toString()).toDouble() >= insureFactor
                            && !isOw
                        ) {
                            insurePromptShown = true
                            alert(PromotionAlert(declareInsureLists, this@BasePlaceOrderFragment)).show()
                            return
                        }
                    }

                    // 重置 延时判断涨价状态
                    codInput.removeCallbacks(priceFeeRunnable)
                    // Only numeric values of at least 1 schedule a requote. Typing 1, 12, 120
                    // quickly cancels the first two runnables, so one quote runs 200 ms after
                    // "120"; "0.5" schedules nothing.
                    if (!s.isNullOrEmpty() && NumberUtils.isNumber(s.toString()) && s.toString().trim().toDouble() >= 1) {
                        codInput.postDelayed(priceFeeRunnable, 200)
                    }
                }
            }
        })
        codInput.setOnEditorActionListener { v, actionId, event ->
            onCodEditorAction(v, actionId, event)
        }
        // Final submit. Its checks run in order: COD permission, receiver details, type and
        // weight, a chosen settlement, then item details when flag 1 carries a COD.
        fill_done.clickWithTrigger {
            if (!checkCod()) return@clickWithTrigger
            if (orderData.mReceiverAddressTableItem == null
                || TextUtils.isEmpty(receiverName.text.toString())
                || TextUtils.isEmpty(receiverMobile.text.toString())
                || TextUtils.isEmpty(receiverAddress.text.toString())
            ) {
                ToastUtils.userToast(this, R.string.please_fill_receive_msg)
                return@clickWithTrigger
            }
            if (orderData.mTypeData == null || orderData.mWeightValue <= 0) {
                ToastUtils.userToast(this, R.string.type_or_weight_is_null)
                return@clickWithTrigger
            }
            if (orderData.settlement_type == null && "MY" != "PH") {
                ToastUtils.userToast(this, R.string.please_select_service_price)
                return@clickWithTrigger
            }

            if (visibilitySwitch.getFlag() == 1
                && !TextUtils.isEmpty(codInput.text.toString())) {
                if (orderData.order_item_info_list.isNullOrEmpty()) {
                    ToastUtils.userToast(this, getString(R.string.please_input_item_detail))
                    return@clickWithTrigger
                }
            }

            // Item details are kept only for flag 1 with a COD amount, and cleared in every other
            // case before saving.
            if (visibilitySwitch.getFlag() != 1
                || TextUtils.isEmpty(codInput.text.toString())) {
                orderData.order_item_info_list = null
            }

            saveData()
        }
        // The dialog gets a maximum only while an insured declared value exists, otherwise null.
        // Its confirm callback writes back through applyDeclaredValue.
        _cogs_declared_value.clickWithTrigger {
            declarationDialog?.show(childFragmentManager, "dialog_fragment")
            val maxInsures = AppProfileUtils.getCustomAppProfile("max_insure")
            val maxPriceValue = if (!TextUtils.isEmpty(maxInsures)) {
                maxInsures.toLong()
            } else {
                50000000L
            }
            val maxPrice = if ((orderData.insure_declare_value ?: 0) > 0) {
                MoneyUtils.getNumNormal(maxPriceValue).toDouble()
            } else {
                null
            }
            declarationDialog?.setParams(
                _cogs_declared_value
                    .text.toString()
                    .trim(), maxPrice
            )
        }
        // Clears the fields and the receiver zone. orderData's name, phone and address are
        // rewritten from the fields on the next service_and_price click or saveData.
        cleanReceiveInput.clickWithTrigger {
            receiverName.setText("")
            receiverMobile.setText("")
            addressZoneSelector.tvName.setText(getString(R.string.selectZoneHint))
            receiverAddress.setText("")
            orderData.mReceiverAddressTableItem = null
        }

        // While initData has locked the input because of a cod_error_msg, tapping the box shows
        // that message instead of editing.
        codInput.clickWithTrigger {
            if (!TextUtils.isEmpty(orderData.cod_error_msg)) {
                orderData.cod_error_msg?.let { it1 -> ToastUtils.userToast(this@BasePlaceOrderFragment, it1) }
            }
        }

        // Current items travel as CodItems JSON. The edited list returns as REQUEST_ITEM_TYPE_LIST
        // in onActivityResult.
        about_cod.clickWithTrigger {
            startActivityForResult<ItemTypeActivity>(
                ItemTypeListFragment.REQUEST_ITEM_TYPE_LIST,
                "fragment_class_name" to ItemTypeListFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    if (!orderData.order_item_info_list.isNullOrEmpty()) {
                        putString("item_type_data", Gson().toJson(CodItems(orderData.order_item_info_list)))
                    }
                }
            )
        }

        // Each call adds a new ReceiverTextWatcher to the field.
        addClearErrorWatcher(receiverName)
        addClearErrorWatcher(receiverMobile)
        addClearErrorWatcher(receiverAddress)
        //opd
        opdInsurance.setClickAndCheck(
            {
                // The first lambda opens the OPD insurance page.
                _mActivity?.let {
                    WebActivityLauncher.startWebActivity(it, BaseURL.optInsureUrl())
                }
            },
            { isCheck ->
                if (isCheck) {
                    // The beneficiary callback runs at once, so a refusal unchecks the box before
                    // opd_insure_enabled is read back from isChecked below.
                    requireBeneficiaryInsurance { allowed ->
                        if (!allowed) {
                            opdInsurance.setCheck(false)
                        }
                    }
                } else {
                    opdInsurance.setCheck(false)
                }
                orderData.opd_insure_enabled = (opdInsurance.isChecked)
                //触发修查询price
                getPriceFee()
                //单独计算opd
                if (orderData.opd_insure_enabled) {
                    // Weight is scaled by 1000 and cut to a whole number, so 1.5 becomes 1500. The
                    // onlyOpdFee observer writes the returned fee into the widget.
                    orderViewModel.onlyOpdFee(OpdInsureBody((orderData.mWeightValue * 1000).toLong()))
                }
            }, {
                InfoPopupWindow(
                    getString(R.string.opd_infos),
                    _mActivity,
                    opdInsurance.mServicesInfo
                )
            }
        )

        //insurance
        serviceInsured.clickWithTrigger {
            // Reopens the insurance dialog only once a declared value exists, prefilled with the
            // current fee, declared value and description.
            if (serviceInsured.getDeclaredValue() > 0) {
                apply?.show(childFragmentManager, "dialog_fragment")
                if (serviceInsured.getDeclaredValue() > 0) {
                    apply?.setParams(
                        serviceInsured.getInsuranceValue(),
                        serviceInsured.getDeclaredValue().toInt(),
                        orderData.otherArticleDesc
                    )
                }
            }
        }
        //INSURE
        serviceInsured.setClickAndCheck({
            _mActivity?.let {
                WebActivityLauncher.startWebActivity(it, BaseURL.insuranceAgreementUrl())
            }
        },
            { isCheck ->
                if (isCheck) {
                    // A check does different things by flag: flag 1 checks beneficiary status and
                    // opens the dialog; flag 4 uses the typed declared goods value when present.
                    // Other flags change nothing on check.
                    if (visibilitySwitch.getFlag() == 1) {
                        requireBeneficiaryInsurance { allowed ->
                            if (allowed) {
                                apply?.show(childFragmentManager, "dialog_fragment")
                            } else {
                                serviceInsured.setCheck(false)
                            }
                        }
                    } else if (visibilitySwitch.getFlag() == 4) {
                        val cogsDeclaredValue = _cogs_declared_value.text.toString().trim()
                        if (!TextUtils.isEmpty(cogsDeclaredValue)) {
                            val multiplyCod = NumberUtils.multiplyCod(cogsDeclaredValue)
                            val maxInsures = AppProfileUtils.getCustomAppProfile("max_insure")
                            val maxInsure = if (!TextUtils.isEmpty(maxInsures)) {
                                maxInsures.toLong()
                            } else {
                                50000000L
                            }
                            // Over the cap (max_insure, or 50000000 when empty), the box is
                            // unchecked and an alert explains the limit; nothing is priced.
                            if (multiplyCod > maxInsure) {
                                serviceInsured.setCheck(
                                    false
                                )
                                alert {
                                    message = String.format(
                                        getString(R.string.declared_value_cannot_exceed_50000),
                                        maxInsure.getCodTextInt()
                                    )
                                    okButton { }
                                }.show()
                            } else {
                                requireBeneficiaryInsurance { allowed ->
                                    if (allowed) {
                                        calculateInsure(multiplyCod)
                                    } else {
                                        serviceInsured.setCheck(false)
                                    }
                                }
                            }
                        } else {
                            requireBeneficiaryInsurance { allowed ->
                                if (allowed) {
                                    apply?.show(childFragmentManager, "dialog_fragment")
                                } else {
                                    serviceInsured.setCheck(false)
                                }
                            }
                        }
                    }
                } else {
                    // Unchecking clears every insurance field. otherArticleDesc is kept on air
                    // routes, where the type and weight screen also carries it.
                    orderData.insured = false
                    orderData.insure_amount = 0
                    orderData.insure_declare_value = 0
                    serviceInsured.setCheck(false)
                    serviceInsured.setParams(0, 0)
                    apply?.clearStatus()
                    if (!orderData.airTransport) {//清空fly传输信息
                        orderData.otherArticleDesc = null
                    }
                    getPriceFee()
                }
            }, {
                // The info popup states the same cap, as formatted by MoneyUtils.getNumNormal.
                val maxInsures = AppProfileUtils.getCustomAppProfile("max_insure")
                val maxInsure = if (!TextUtils.isEmpty(maxInsures)) {
                    maxInsures.toLong()
                } else {
                    50000000L
                }
                val maxPrice = MoneyUtils.getNumNormal(maxInsure)
                val infoStr = String.format(getString(R.string.insured_infos), maxPrice, "RM")
                InfoPopupWindow(
                    infoStr,
                    _mActivity,
                    serviceInsured.mServicesInfo
                )
            }
        )

        // The answer to checkAirTransport: success marks the order as air transport and shows the
        // declared-goods section, and failure hides it.
        configViewModel.airTransport.observe(this, ResultObserver { result ->
            result.onSuccess {
                orderData.airTransport = true
                _include_cogs.visibility = View.VISIBLE
            }
            result.onFail {
                orderData.airTransport = false
                _include_cogs.visibility = View.GONE
            }
        })
        // Answers to getPrice. The estimate toggle is enabled only after a successful quote.
        orderViewModel.rateBatch.observe(this, ResultObserver {
            it.onResponse { mDialog?.safeDismiss() }
            it.onSuccess { fill_est_price.isEnabled = true }
            it.onFail { fill_est_price.isEnabled = false }
        })
        // The re-quote of a priced order is applied to it (RatesApplyHandler writes the estimate); a refusal resets it.
        orderViewModel.updateRateBatch.observe(this, ResultObserver {
            it.onResponse { mDialog?.safeDismiss() }
            it.onSuccess(RatesApplyHandler(this))
            it.onFail(PriceErrorHandler(this))
        })
        mSpeedViewModel.promotionDocResult.observe(this, ResultObserver {
            it.onSuccess { data -> servicePromotionData = data }
        })
        // If the COD check returns any prompt, the typed COD is cleared. That edit re-enters the
        // COD watcher, which requotes.
        configViewModel.codCheck.observe(this, ResultObserver {
            it.onSuccess { prompts ->
                if (!prompts.isNullOrEmpty()) {
                    codInput.setText("")
                }
            }
        })
        configViewModel.prompt.observe(this, ResultObserver {
            it.onSuccess { prompts -> if (!prompts.isNullOrEmpty()) alert(PromptAlert(prompts, this)).show() }
        })
        configViewModel.config.observe(this, ResultObserver {
            // Kept for the type and weight screen (fruit_material_enable) and for
            // ServiceAndChargeFragment's config_data.
            it.onSuccess { category -> mMaterialCategory = category }
        })
        orderViewModel.find.observe(this, ResultObserver {
            it.onSuccess { code, message, items -> HappyReturnCallback(this).invoke(code, message, items) }
        })
        orderViewModel.opdInsure.observe(this, ResultObserver {
            it.onSuccess { code, message, data -> OpdInsureCallback(this).invoke(code, message, data) }
        })
        orderViewModel.onlyOpdFee.observe(this, ResultObserver {
            it.onSuccess { data -> opdInsurance.setAmount(data.amount.getMoneyText()) }
        })
    }


    /**
     * Only RESULT_OK results are handled. Each branch copies the returned data into orderData and
     * the views, and every address branch reruns the route checks and requotes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_ADDRESS_DATA -> {
                    (data?.getSerializableExtra("address_data") as? AddressData)?.run {
                        // A saved address book entry is turned into a zone item with country "MY"
                        // and the last three fields empty.
                        orderData.mReceiverAddressTableItem = AddressTableItem(
                            "MY",
                            country_code.orEmpty(),
                            province_name.orEmpty(),
                            province_code.orEmpty(),
                            city_name.orEmpty(),
                            city_code.orEmpty(),
                            district_name.orEmpty(),
                            district_code.orEmpty(),
                            postal_code.orEmpty(),
                            "",
                            "",
                            ""
                        )
                        // The name, phone and detail address are stored in orderData as well as
                        // shown, unlike a bare zone pick.
                        orderData.name = name
                        orderData.phone = phone
                        orderData.phone2 = phone2
                        orderData.detail_address = detail_address
                        receiverName.setText(name)
                        receiverMobile.setText(phone)
                        addressZoneSelector.tvName.setText(district_name + " " + city_name + " " + province_name + " " + postal_code)
                        receiverAddress.setText(detail_address)
                        checkAirTransport()
                        getPriceFee()
                        // The same two COD prompt codes are sent after either kind of address
                        // change.
                        checkCod(listOf("APP_ORDER_UPDATE_3PL_DISABLE_COD_01", "APP_ORDER_UPDATE_3PL_DISABLE_COD_02"))
                        checkIsland()
                    }
                }
                REQUEST_ADDRESS_ITEM -> {
                    (data?.getSerializableExtra("address_item_key") as? AddressTableItem)?.let {
                        orderData.mReceiverAddressTableItem = it
                        orderData.mReceiverAddressTableItem?.let { addressItem ->
                            addressZoneSelector.tvName.setText("${addressItem.district_name} ${addressItem.city_name} ${addressItem.province_name} ${addressItem.postal_code}")
                        }
                        checkAirTransport()
                        getPriceFee()
                        checkCod(listOf("APP_ORDER_UPDATE_3PL_DISABLE_COD_01", "APP_ORDER_UPDATE_3PL_DISABLE_COD_02"))
                        checkIsland()
                    }
                }
                REQUEST_TYPE_WEIGHT -> {
                    (data?.getSerializableExtra("type_weight_data") as? TypeAndWeightFragment.TypeWeightData)?.run {
                        // The label joins the type text, weight and, when the length is above 0,
                        // the dimensions. For example, text X, 1.5, 30, 20 and 10 gives "X  1.5KG
                        // 30*20*10CM".
                        typeAndWeight.tvMiddle.setText("${type!!.text}  ${weight}KG" + if (length != null && length!! > 0) {
                            " ${length}*${width}*${height}" + "CM"
                        } else {
                            ""
                        })
                        orderData.mTypeData = this.type
                        orderData.mWeightValue = this.weight
                        orderData.mLength = this.length
                        orderData.mWidth = this.width
                        orderData.mHeight = this.height
                        orderData.otherArticleDesc = this.other_article_desc
                        // The same ×1000 weight scaling is used here. The observer hands the items
                        // to HappyReturnCallback.
                        orderViewModel.find(
                            HappyReturnBody(
                                this.type?.id,
                                (this.weight * 1000).toLong()
                            )
                        )
                    }
                }
                // The same request code as the about_cod click. The first item's
                // name is shown as the summary.
                ItemTypeListFragment.REQUEST_ITEM_TYPE_LIST -> {
                    val item_type_data = data?.getStringExtra("item_type_data")
                    item_type_data.let {
                        if (!TextUtils.isEmpty(it)) {
                            val items = Gson().fromJson(it, CodItems::class.java)
                            orderData.order_item_info_list = items.list
                            val codContent: String? = items.list?.get(0)?.item_name
                            about_content.setText(codContent)
                        }
                    }
                }
                // Turning COD on updates the cached common user's profile, so checkCod stops
                // blocking; any other answer clears the COD input.
                REQUEST_COD_ITEMS -> {
                    if (data != null) {
                        if (data.getBooleanExtra("cod_enable", false)) {
                            // 开启cod后修改缓存中cod状态
                            val user = userCacheService.commonUser()
                            if (user != null) {
                                val profile = user.profile
                                profile?.cod_enabled = true
                                userCacheService.saveUser(user)
                            }
                        } else {
                            codInput.setText("")
                        }
                    }
                }
            }
        }
    }

    /**
     * Any earlier dialog is dismissed first. Users cannot cancel the dialog; only the quote
     * observers or getPriceFee close it.
     */
    fun showLoadingDialog() {
        mDialog?.safeDismiss()
        mDialog = indeterminateProgressDialog("").apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    /**
     * Fills the form from po. Some visibility checks read orderData instead, which is the same
     * object when placeOrderData calls this. isBackfill false leaves the COD input untouched.
     */
    fun initData(po: PlaceOrder, isBackfill: Boolean = true) {
        typeAndWeight.tvMiddle.setText("${po.mTypeData?.text}  ${po.mWeightValue}KG" + if (po.mLength != null && po.mLength!! > 0) {" ${po.mLength}*${po.mWidth}*${po.mHeight}" + "CM" } else {""})
        receiverName.setText(po.name)
        receiverMobile.setText(po.phone)
        val cod_error_msg = po.cod_error_msg
        if (isBackfill && po.cod_amount > 0) {
            // twoDecimalCod picks getCodText over getCodTextInt for the refilled amount.
            codInput.setText(if (twoDecimalCod) (po.cod_amount).getCodText() else (po.cod_amount).getCodTextInt())
        }

        val flag = visibilitySwitch.getFlag()

        if (flag == 1) {
            if (po.cod_amount > 0 && !po.order_item_info_list.isNullOrEmpty()) {
                about_cod.visibility = View.VISIBLE
                about_content.setText(po.order_item_info_list?.get(0)?.let { it.item_name })
            }
        }

        // A server COD error locks the input completely, even in touch mode. Only the click
        // handler's error toast stays reachable.
        if (!TextUtils.isEmpty(cod_error_msg)) {
            codInput.apply {
                isFocusable = false
                isFocusableInTouchMode = false
            }
        }

        addressZoneSelector.tvName.setText(
            "${po.mReceiverAddressTableItem?.district_name} ${po.mReceiverAddressTableItem?.city_name} ${po.mReceiverAddressTableItem?.province_name} ${po.mReceiverAddressTableItem?.postal_code}"
        )
        receiverAddress.setText(po.detail_address)
        service_product.visibility = View.VISIBLE
        service_product.tvMiddle.setText(po.express_category_text)

        service_payment.visibility = View.VISIBLE
        service_payment.tvMiddle.setText(po.settlement_type_text)

        service_declare_value.visibility = if ((po.insure_declare_value ?: 0) > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (orderData.airTransport) {
            _include_cogs.visibility = View.VISIBLE
        }

        _cogs_declared_value.setText(
            if (po.cogs_amount > 0) {
                (po.cogs_amount.toLong()).getCodText().toString()
            } else {
                ""
            }
        )

        if (!po.order_amounts.isNullOrEmpty()) {
            fill_est_price.isEnabled = true
            fill_est_price.setText("RM" + po.order_amounts!!.filter {
                it.item == "TOTAL_AMOUNT"
            }[0].amount.getMoneyText())
        }

        //支持到付
        arrival_not_support_service.visibility = if (!listOf(2, 3)
                .contains(visibilitySwitch.getFlag()) && orderData.settlement_type != null && orderData.settlement_type == 2
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }


        // Each amount lookup takes the first row with the matching item name. A missing row
        // throws, is caught here and printed, and any later step in this block is skipped.
        try {
            if (orderData.support_opd_insure || orderData.support_insured) {
                select_service.visibility =
                    View.VISIBLE
            } else {
                select_service.visibility = View.GONE
            }

            if (orderData.support_insured) {
                serviceInsured.visibility = View.VISIBLE
            }

            if (orderData.support_opd_insure) {
                opdInsurance.visibility = View.VISIBLE
            }

            if (orderData.insured) {
                serviceInsured.setCheck(true)
                // The fee shown prefers the quoted INSURE_AMOUNT row and falls back to the stored
                // insure_amount.
                val insurePrice = if (!po.order_amounts.isNullOrEmpty()) {
                    (po.order_amounts!!.filter {
                        it.item == "INSURE_AMOUNT"
                    })[0].amount.toInt()
                } else {
                    po.insure_amount?.toInt() ?: 0
                }
                serviceInsured.setAmount(insurePrice.toLong()
                    .getMoneyText().toString(), (orderData.insure_declare_value ?: 0).getMoneyText().toString())
                serviceInsured.setParams(insurePrice, (orderData.insure_declare_value ?: 0))
                apply?.dismiss()
            }

            if (orderData.opd_insure_enabled) {
                opdInsurance.setCheck(true)
                var insurePrice = ""
                if (!po.order_amounts.isNullOrEmpty()) {
                    insurePrice = (orderData.order_amounts!!.filter {
                        it.item == "OPD_INSURE_AMOUNT"
                    })[0].amount_text.orEmpty()
                }
                if (!TextUtils.isEmpty(insurePrice)) {
                    // A fee text of "0" shows as an empty amount.
                    opdInsurance.setAmount(if (insurePrice == "0") "" else insurePrice)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * KA users always pass. A common user whose profile has cod_enabled false fails only with a
     * nonzero numeric COD; a missing profile or a null flag passes.
     */
    open fun checkCod(): Boolean {
        val cod = codInput.text.toString().trim()
        val kaUser = userCacheService.kaUser()
        if (kaUser != null) {
            return true
        }
        val commonUser = userCacheService.commonUser()
        val codUnable = commonUser?.profile?.cod_enabled == false
        if (codUnable) {
            if (!TextUtils.isEmpty(cod) && NumberUtils.isNumber(cod) && NumberUtils.multiplyCod(cod) != 0L) {
                codInput.clearFocus()
                return false
            }
        }
        return true
    }

    /**
     * Air routes block the save with a toast when NumberUtils.cogsValue returns true for the field
     * text; the toast names the cogs_max_insure limit.
     */
    open fun saveData() {
        hideSoftInput()
        val cogs = _cogs_declared_value.text.toString()
        if (orderData.airTransport && NumberUtils.cogsValue(cogs)) {
            val cogsMaxInsures = AppProfileUtils.getCustomAppProfile("cogs_max_insure")
            ToastUtils.userToast(
                this,
                getString(R.string.please_input_declared_value) + String.format(
                    getString(R.string.only_input_1_50000),
                    NumberUtils.divideCod(cogsMaxInsures)
                )
            )
            return
        }
        if ((orderData.airTransport) && !NumberUtils.cogsValue(cogs)) {
            // On an air route, an insured declared value takes precedence over the typed goods
            // value for cogs_amount.
            if ((orderData.insure_declare_value ?: 0) > 0) {
                orderData.cogs_amount = orderData.insure_declare_value?.toInt() ?: 0
            } else {
                orderData.cogs_amount = multiply(cogs)
            }

        }

        orderData.detail_address = receiverAddress.text.toString().trim()
        orderData.name = receiverName.text.toString().trim()
        orderData.phone = receiverMobile.text.toString().trim()
        // The receiver fields are copied one last time, then the order goes to the shared view
        // model. It is also returned in a bundle with the original position before the fragment
        // pops.
        orderData.save_enabled = saveToBook.isChecked
        mViewModel.addOrdersData(orderData)
        val bundle = Bundle().apply {
            putSerializable(KEY_PLACE_ORDER_DATA, orderData)
            putInt("position", position)
        }
        setFragmentResult(Activity.RESULT_OK, bundle)
        pop()
    }

    override fun onPause() {
        super.onPause()
        pageStatus = 2
        // The price popup is closed so it does not outlive the visible page.
        popWindow?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        pageStatus = 1
        // Each resume hands PrintOrderBiz a callback that copies the clipboard into the parse
        // child.
        mAddressParseFragment.mPrintOrderBiz.onResume(requireActivity()) {
            mAddressParseFragment.copyFromClipboard()
        }
    }

    /**
     * Request codes must stay distinct, including ItemTypeListFragment.REQUEST_ITEM_TYPE_LIST (60011).
     */
    companion object {
        const val REQUEST_ADDRESS_DATA = 20001
        const val REQUEST_ADDRESS_ITEM = 20002
        const val REQUEST_TYPE_WEIGHT = 20003
        const val REQUEST_SERVICE_PROMOTION = 20004
        const val KEY_PLACE_ORDER_DATA = "place_order_data"
        const val KEY_SERVICE_PROMOTION_DATA = "ServicePromotionData"
        const val KEY_COGS_AMOUNT = "cogs_amount"
        /**
         * Handled in onActivityResult to update the cached COD permission. It has to stay distinct
         * from the other request codes like the rest of them.
         */
        const val REQUEST_COD_ITEMS = 20005

    }
}
