package com.velmebex.enterpriseuser.fill

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velmebex.common.TypeAndWeightFragment
import com.velmebex.common.speed.SpeedViewModel
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.core.app.AppUrls
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.netx.SingleResult
import com.velmebex.enterpriseuser.receiveradderess.AddressFillFragment
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment
import com.velmebex.enterpriseuser.task.Amounts
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaBody
import com.velmebex.express.deliver.DeliveryMethod
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.SettlementType
import com.velmebex.express.freight.InsuranceLayout
import com.velmebex.express.freight.PromotionDialogFragment
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.placeorder.NewRateOrderListBody
import com.velmebex.express.placeorder.ParcelBody
import com.velmebex.express.placeorder.PlaceOrderViewModel
import com.velmebex.express.session.ReLogin
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.utils.ExpressCategory
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.contacts.NewContactsView
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.input.SimpleTextWatcher
import com.velmebex.widget.speed.FreightTabLayout
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import money.MoneyFormatter
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor
import postal.PostalCodeResolver
import result.onFail
import result.onSuccess
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

/**
 * The parcel form of an enterprise (KA) order (layout fragment_fill): receiver, type and weight, COD,
 * the speed, bulky, freight, packaging and declared-value services, delivery method, settlement and
 * coupon. It keeps the parcel's values, prices the parcel for the sender region it is given as
 * "extraData_key" and offers the speed and service promotions; subclasses fill the form
 * (getInitData), add their observers (dataObserver) and return or submit the parcel (saveParcelData).
 */
@AndroidEntryPoint(BaseFragment::class)
open class BaseFillFragment : Hilt_BaseFillFragment() {

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    val configViewModel: MaterialViewModel by viewModels()
    val speedViewModel: SpeedViewModel by viewModels()
    val orderViewModel: PlaceOrderViewModel by viewModels()

    /** The sender region and COD right the order screen passes as "extraData_key". */
    var extraDeliveryData: ExtraData? = null

    var mReceiverAddressData: AddressData? = null
    var mTypeData: ConfigItem? = null
    /** The weight in KG (the parcel keeps grams). */
    var mWeightValue: Double = 0.0
    var mLength: Int = 0
    var mWidth: Int = 0
    var mHeight: Int = 0
    var otherArticleDesc: String? = null
    var mExpressCategory: ExpressCategory = ExpressCategory.COMMON
    var bulkyEnterEnabled: Boolean = false
    var airTransport: Boolean = false
    var upCountryNote: String? = null
    var position: Int? = null

    var deliveryMethod: DeliveryMethod? = null
    /** 1: a new rules answer keeps or picks the method by itself; 2: the user asked to choose one. */
    var deliveryMethodFlag: Int = 1
    var mSettlementTypeList: MutableList<SettlementType>? = null
    var mSettlementType: SettlementType? = null
    var codErrorMsg: String? = ""

    // The prices of the last quote, in cents.
    var mTotalAmount: Long = 0L
    var mParcelAmount: Int = 0
    var mCodFee: Long = 0L
    var mInsuranceValue: Int = 0
    var mFreightInsurance: Int = 0
    var mOpdInsureEnabled: Boolean? = null
    var mOpdInsureAmount: Int = 0
    var mSpeedAmount: Int = 0
    var mCodTransferFee: Int = 0
    var mPromoAmount: Long = 0L
    var pricePolicy: String? = null
    var mRestrictedEnable: Boolean? = null
    var mCode: String? = null
    var mMinWeight: Long? = null
    var mMaxWeight: Long? = null
    /** Counts the quote requests; only the latest one's answer is shown. */
    private var priceRequestSeq: Int = 0

    var recommendRequestId: String? = null
    var mIsShowPromotionDialogCount: Int = 0
    var mServicePromotionData: ServicePromotionData? = null
    /** The "speed" strategy forces speed for fruit (type 11). */
    var fruitList: Boolean = false

    // The speed service: its delivery and cut-off times, an error of the last request, and whether
    // speed is wanted.
    var mSpeedDeliveryTime: String? = null
    var mSpeedCutTime: String? = null
    var mSpeedErrorMessage: String? = null
    var mIsCheckedSpeed: Boolean = false

    /** Fills the form from the arguments. */
    open fun getInitData() {
    }

    /** Returns or submits the parcel once the form is complete. */
    open fun saveParcelData() {
    }

    override fun getLayoutRes(): Int = R.layout.fragment_fill

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        extraDeliveryData = arguments?.getSerializable("extraData_key") as? ExtraData
        bulkyEnterEnabled = arguments?.getBoolean("bulky_enter_enabled", false) ?: false
        v<TitleBar>(R.id.fill_title).back.setOnClickListener { _mActivity.finish() }
        v<TitleBar>(R.id.fill_title).tvRight.clickWithTrigger { onSaveClick() }
        // A new parcel takes its receiver from the receiver form (the card) or the receiver book (its
        // right icon), both answering "address_data"; a receiver that came with the parcel cannot change.
        fun receiverEntry(page: Class<*>, title: Int) = View.OnClickListener {
            if (mReceiverAddressData == null) {
                startActivityForResult(requireActivity().intentFor<UserShellActivity>("fragment_class_name" to page.canonicalName,
                    "params" to Bundle().apply { putString("title", getString(title)) }), 121)
                return@OnClickListener
            }
            val dialog = Ref.ObjectRef<DialogInterface?>()
            dialog.element = requireActivity().alert(OnViewPreparedHintAlert(this, dialog)).show()
        }
        v<NewContactsView>(R.id.receiverContact).setOnClickListener(receiverEntry(AddressFillFragment::class.java, R.string.receiverInfo))
        v<NewContactsView>(R.id.receiverContact).mContactRight.setOnClickListener(receiverEntry(BChooseReceiverFragment::class.java, R.string.chooseReceiverAddress))
        v<View>(R.id.typeAndWeight).setOnClickListener {
            startActivityForResult(requireActivity().intentFor<UserShellActivity>("fragment_class_name" to TypeAndWeightFragment::class.java.canonicalName,
                "params" to Bundle().apply { putBoolean(TypeAndWeightFragment.AIR_TRANSPORT_KEY, airTransport) }), 123)
        }
        v<FreightTabLayout>(R.id.v_fragment_fill_speed).setOnCheckedListener { checked ->
            if (checked && v<FreightTabLayout>(R.id._big_deal_layout).isChecked) {
                requireActivity().alert(OnViewPreparedSpeedAlert(this)).show()
            } else {
                applySpeed(checked)
            }
        }
        v<FreightTabLayout>(R.id._big_deal_layout).setOnCheckedListener { checked ->
            if (checked && v<FreightTabLayout>(R.id.v_fragment_fill_speed).isChecked) {
                requireActivity().alert(SpeedChangeAlert(this)).show()
            } else {
                applyBulky(checked)
            }
        }
        v<FreightTabLayout>(R.id._freight_layout).setOnCheckedListener { getPriceFee() }
        v<FreightTabLayout>(R.id._packaging_insurance_layout).setOnCheckedListener { checked ->
            mOpdInsureEnabled = checked
            getPriceFee()
        }
        v<InsuranceLayout>(R.id._insurance_layout).setOnChangeListener(object : InsuranceLayout.FeeChangeListener {
            override fun change(insuranceValue: Int?, declaredValue: Int?, itemName: String?) {
                mInsuranceValue = insuranceValue ?: 0
                getPriceFee()
            }
        })
        v<ClearImageEditText>(R.id.codInput).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) = getPriceFee()
        })
        getInitData()
        dataObserver()
        // Every form built on this one asks for the payers; the chooser offers the first product's (dataObserver).
        orderViewModel.relation()
        if (extraDeliveryData != null && mReceiverAddressData != null) {
            showSpecialInfo()
        }
        doSome()
    }

    /** The receiver (121; 120 when a sent parcel changes it) and the type and weight (123) of a new parcel; each reprices the parcel. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (data?.getSerializableExtra("address_data") as? AddressData)?.takeIf { (requestCode == 121 || requestCode == 120) && resultCode == Activity.RESULT_OK }?.let {
            mReceiverAddressData = it
            v<NewContactsView>(R.id.receiverContact).updateViews(it.name, it.phone,
                "${it.detail_address}\n${it.district_name} ${it.city_name} ${it.province_name}" + PostalCodeResolver.resolvePostalCode(it.postal_code))
            if (extraDeliveryData != null) showSpecialInfo()
            checkAirTransport(it)
            getPriceFee()
        }
        (data?.getSerializableExtra(TypeAndWeightFragment.TYPE_WEIGHT_DATA_KEY) as? TypeAndWeightFragment.TypeWeightData)?.takeIf { requestCode == 123 && resultCode == Activity.RESULT_OK }?.let {
            mTypeData = it.type
            mWeightValue = it.weight
            mLength = it.length ?: 0
            mWidth = it.width ?: 0
            mHeight = it.height ?: 0
            otherArticleDesc = it.other_article_desc
            v<UserTabView>(R.id.typeAndWeight).tvMiddle.text = "${it.type?.text} ${it.weight} KG" + if (mLength > 0) " ${mLength}*${mWidth}*${mHeight}CM" else ""
            getPriceFee()
        }
    }

    /** Observers of the view models; subclasses add theirs after calling this. */
    open fun dataObserver() {
        speedViewModel.slaInfoAreaResult.observe(this, ResultObserver {
            it.onSuccess { code, message, data -> DataObserverSpeedInfo(this).invoke(code, message, data) }
            it.onFail { _, message ->
                mSpeedErrorMessage = message
                reset()
            }
        })
        // A success means the route flies (as BasePlaceOrderFragment reads it), a refusal that it does not.
        configViewModel.airTransport.observe(this, ResultObserver { airTransport = it is SingleResult.Success })
        // The "Freight paid by" chooser (CdcDialog) labels two rows, sender pays (1) and receiver pays (2): the
        // server's payers for a product, without the monthly settlement it also offers an enterprise.
        orderViewModel.relation.observe(this, ResultObserver {
            it.onSuccess { relations ->
                mSettlementTypeList = relations.firstOrNull()?.settlementType?.filter { t -> t.settlementType <= 2 }
                    ?.map { t -> SettlementType(t.settlementType, t.settlementTypeText ?: "") }?.toMutableList()
            }
        })
    }

    /** Runs once the form is set up; a subclass locks what it must not change. */
    open fun doSome() {
    }

    /** The receiver's route notices; subclasses ask for the ones they show. */
    open fun showSpecialInfo() {
    }

    private fun onSaveClick() {
        if (mReceiverAddressData == null) {
            ToastUtils.userToast(this, getString(R.string.fill_receiver_missing))
            return
        }
        if (mTypeData == null || mWeightValue <= 0) {
            ToastUtils.userToast(this, getString(R.string.fill_type_missing))
            return
        }
        saveParcelData()
    }

    internal fun applySpeed(checked: Boolean) {
        mIsCheckedSpeed = checked
        mExpressCategory = when {
            checked -> ExpressCategory.SPEED
            v<FreightTabLayout>(R.id._big_deal_layout).isChecked || bulkyEnterEnabled -> ExpressCategory.BULKY
            else -> ExpressCategory.COMMON
        }
        getPriceFee()
    }

    internal fun applyBulky(checked: Boolean) {
        mExpressCategory = when {
            checked -> ExpressCategory.BULKY
            v<FreightTabLayout>(R.id.v_fragment_fill_speed).isChecked -> ExpressCategory.SPEED
            else -> ExpressCategory.COMMON
        }
        getPriceFee()
    }

    /** Drops the speed service: unchecked, its fee and times cleared. */
    fun reset() {
        mSpeedAmount = 0
        if (mExpressCategory == ExpressCategory.SPEED) {
            mExpressCategory = if (bulkyEnterEnabled) ExpressCategory.BULKY else ExpressCategory.COMMON
        }
        val speed = v<FreightTabLayout>(R.id.v_fragment_fill_speed)
        speed.mTvInfoOne.visibility = View.GONE
        speed.mTvInfoTwo.visibility = View.GONE
        if (speed.isChecked) speed.setCheck(false)
    }

    private fun taskService(): TaskService = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(TaskService::class.java)

    private fun codCents(): Long {
        val text = v<ClearImageEditText>(R.id.codInput).text?.toString()?.trim()
        return if (text.isNullOrEmpty() || !text.isNumber()) 0L else MoneyFormatter.multiply(text).toLong()
    }

    /**
     * Asks the speed delivery times of the route from the sender's region to the receiver's postal
     * code; [checked] tells whether speed is wanted, so the answer checks it (DataObserverSpeedInfo)
     * or drops it.
     */
    fun requestSpeedSlaInfo(checked: Boolean) {
        mIsCheckedSpeed = checked
        val sender = extraDeliveryData ?: return
        val commonUser = userCacheService.commonUser()
        speedViewModel.slaInfoArea(
            SpeedSLAInfoAreaBody(
                if (commonUser != null) 1 else 2,
                commonUser?.profile?.id?.toString() ?: userCacheService.kaUser()?.profile?.id,
                sender.province_code,
                sender.city_code,
                sender.district_code,
                mReceiverAddressData?.postal_code,
                System.currentTimeMillis() / 1000
            )
        )
    }

    /** Prices the parcel as it stands for the sender region; a refusal is shown with its message. */
    open fun getPriceFee() {
        val receiver = mReceiverAddressData ?: return
        val type = mTypeData ?: return
        val sender = extraDeliveryData ?: return
        val declared = v<InsuranceLayout>(R.id._insurance_layout).getDeclaredValue()
        val cod = codCents()
        val body = NewRateOrderListBody(
            null, null, sender.country_code, sender.province_code, sender.city_code, sender.district_code,
            sender.postal_code, null,
            listOf(
                ParcelBody(
                    receiver.name, receiver.phone, receiver.phone2, receiver.country_code, receiver.province_code,
                    receiver.city_code, receiver.district_code, receiver.postal_code, receiver.detail_address,
                    type.id, Math.round(mWeightValue * 1000), mLength, mWidth, mHeight, mExpressCategory.value,
                    mSettlementType?.code, deliveryMethod?.code, declared != null && declared != 0,
                    declared?.toLong(), v<FreightTabLayout>(R.id._freight_layout).isChecked,
                    v<FreightTabLayout>(R.id._packaging_insurance_layout).isChecked, cod > 0, cod, 0, null,
                    null, null, null
                )
            )
        )
        val seq = ++priceRequestSeq
        lifecycleScope.launchWhenCreated {
            try {
                val response = taskService().newRateOrderList(body).awaitFlashResponse(shouldNotify = false)
                if (seq != priceRequestSeq) return@launchWhenCreated
                if (response == null) {
                    clearPrice()
                    return@launchWhenCreated
                }
                if (response.code != 1) {
                    requireActivity().alert(OverWeightAlert(response.message ?: "", response.code, this@BaseFillFragment)).show()
                    return@launchWhenCreated
                }
                val data = Gson().toJsonTree(response.data).asJsonObject
                mTotalAmount = data.get("total_amount")?.asLong ?: 0L
                val parcel = data.getAsJsonArray("parcel_list")?.firstOrNull()?.asJsonObject
                val amounts: List<Amounts> = parcel?.get("order_amounts")
                    ?.let { Gson().fromJson(it, object : TypeToken<List<Amounts>>() {}.type) } ?: emptyList()
                fun amount(item: String) = amounts.firstOrNull { it.item == item }?.amount ?: 0L
                mParcelAmount = amount("PARCEL_AMOUNT").toInt()
                mCodFee = amount("COD_TRANSFER_AMOUNT")
                mInsuranceValue = amount("INSURE_AMOUNT").toInt()
                mOpdInsureAmount = amount("OPD_INSURE_AMOUNT").toInt()
                mFreightInsurance = amount("FREIGHT_INSURE_AMOUNT").toInt()
                setPriceView()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (seq == priceRequestSeq) clearPrice()
            }
        }
    }

    private fun clearPrice() {
        mTotalAmount = 0L
        mParcelAmount = 0
        mCodFee = 0L
        mOpdInsureAmount = 0
        mFreightInsurance = 0
        setPriceView()
    }

    /** Shows the last quote: freight, COD fee, the service fees and the total. */
    fun setPriceView() {
        v<TextView>(R.id.tvBasePrice).text = getString(R.string.fill_freight_fee) + " " + MoneyFormatter.getMoneyText(mParcelAmount)
        v<TextView>(R.id.tvCodPrice).apply {
            visibility = if (mCodFee > 0) View.VISIBLE else View.GONE
            text = getString(R.string.fill_cod_fee) + " " + MoneyFormatter.getMoneyText(mCodFee)
        }
        v<FreightTabLayout>(R.id._freight_layout).setRightText(MoneyFormatter.getMoneyText(mFreightInsurance))
        v<FreightTabLayout>(R.id._packaging_insurance_layout).setRightText(MoneyFormatter.getMoneyText(mOpdInsureAmount))
        v<TextView>(R.id.tvTotalPrice).text = MoneyFormatter.getMoneyText(mTotalAmount)
    }

    /**
     * The service promotions the order screen hands over ("ServicePromotionData"); with speed
     * promoted for this type and speed not chosen, the upgrade is suggested.
     */
    fun getPromotionDoc() {
        mServicePromotionData = arguments?.getSerializable("ServicePromotionData") as? ServicePromotionData
        val speed = mServicePromotionData?.strategy_list?.firstOrNull { it.strategy_name == "speed" && it.strategy_enabled == true }
            ?: return
        fruitList = speed.factor_list?.any { it.factor == 11f && it.force_speed == true } == true
        val typeId = mTypeData?.id
        if ((typeId == 0L || typeId == 11L) && !v<FreightTabLayout>(R.id.v_fragment_fill_speed).isChecked && !bulkyEnterEnabled) {
            requireActivity().alert(DataObserverUpgradeAlert(this)).show()
        }
    }

    /** Asks whether the receiver's region is reached by air, which needs a declared goods value. */
    fun checkAirTransport(address: AddressData) {
        configViewModel.airTransport(
            DeliveryMethodBody(
                receiver_country_code = address.country_code,
                receiver_province_code = address.province_code,
                receiver_city_code = address.city_code,
                receiver_district_code = address.district_code,
                sender_country_code = extraDeliveryData?.country_code,
                sender_province_code = extraDeliveryData?.province_code,
                sender_city_code = extraDeliveryData?.city_code,
                sender_district_code = extraDeliveryData?.district_code
            )
        )
    }

    /** Whether the service promotions ("currency" strategy) are on. */
    fun currencyEnable(): Boolean =
        mServicePromotionData?.strategy_list?.any { it.strategy_name == "currency" && it.strategy_enabled == true } ?: false

    /** Whether freight insurance is promoted and not yet chosen, with the promotion's message. */
    fun checkFreightPromotion(): Pair<Boolean, String?> {
        val freight = mServicePromotionData?.strategy_list
            ?.firstOrNull { it.strategy_name == "freight" && it.strategy_enabled == true }
        val message = freight?.factor_list?.firstOrNull()?.content_list?.firstOrNull()?.message
        return Pair(freight != null && !v<FreightTabLayout>(R.id._freight_layout).isChecked, message)
    }

    /** Offers the promoted services once; true when the offer is shown (the parcel then waits). */
    fun checkShowPromotionDialog(): Boolean {
        val pair = checkFreightPromotion()
        if (!pair.first) return false
        mIsShowPromotionDialogCount++
        requireActivity().alert(CheckShowPromotionDialogAlert(pair, this)).show()
        return true
    }

    /** The promoted services to choose from, those not chosen yet. */
    internal fun showPromotionDialog() {
        val data = mServicePromotionData ?: return
        val dialog = PromotionDialogFragment()
        dialog.setKeyData(
            data,
            !v<InsuranceLayout>(R.id._insurance_layout).getIsEnable(),
            !v<FreightTabLayout>(R.id._freight_layout).isChecked,
            !v<FreightTabLayout>(R.id.v_fragment_fill_speed).isChecked && !bulkyEnterEnabled,
            mSpeedDeliveryTime, mSpeedCutTime, false
        )
        dialog.mPurchaseCallback = PromotionSelectionCallback(dialog, this)
        dialog.show(childFragmentManager, "PromotionServiceDialog")
    }

    /** The session has ended: back to sign-in. */
    fun goLoginActivity() {
        ReLogin().reLogin(true)
    }

    protected fun String.isNumber(): Boolean = toDoubleOrNull() != null

    internal fun <T : View> v(id: Int): T = requireView().findViewById(id)
}
