/*
 * Drives an order-entry screen where the user collects parcels, packing materials, remarks and a
 * voucher, then confirms the order. Parcel and material selections come back through
 * onActivityResult from screens started with the request codes below. Each change rebuilds the
 * price breakdown in setPriceView from parcelList plus a few amounts kept in fields. Submission is
 * left to subclasses: submitOrder is wired to the submit button, and a successful prompt from
 * configViewModel opens a confirm dialog whose positive button calls getSrcGps; the GPS result, or
 * null on failure, lands in getOrderLocation. Subclasses read and overwrite the running totals
 * through the protected m-prefixed properties and call submitSuccess to reset the screen.
 */
package com.velmebex.common

import com.velmebex.core.fragment.BaseFragment
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.location.AddressGps
import com.velmebex.common.location.AddressGpsBody
import com.velmebex.common.restrict.BaseRestrictBiz
import com.velmebex.configuration.api.data.MaterialData
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.netx.SingleResult
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.deliver.MaterialFragment
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.Prompt
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.printer.log.ReportIdCache
import com.velmebex.express.record.ParcelAlterApi
import com.velmebex.express.remarks.RemarksFragment
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.utils.addClickSpannable
import com.velmebex.express.utils.addRegisterClickSpannable
import com.velmebex.express.web.WebViewFragment
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import com.velmebex.express.utils.getMoneyText
import com.velmebex.express.utils.getYYMMDDTime
import kotlinx.android.synthetic.main.fragment_bdelivery.*
import kotlinx.android.synthetic.main.hint_onebtn.view.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.intentFor
import result.onError
import result.onFail
import result.onSuccess
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast
import javax.inject.Inject

/**
 * Abstract base for the delivery screens; a subclass supplies the channel category, the receiver
 * check, submission and the handling of the sender GPS result.
 */
@AndroidEntryPoint(BaseFragment::class)
abstract class DeliveryFragment : Hilt_DeliveryFragment() {

    /**
     * Request codes compared in onActivityResult; a code with no branch there falls into the empty
     * else and is ignored.
     */
    companion object {
        const val REQUEST_REMARKS = 110
        const val REQUEST_MATERIAL = 111
        const val REQUEST_PARCEL = 112
        const val REQUEST_RETURN_PARCEL = 113
        const val REQUEST_RESERVED = 114
        const val REQUEST_RETURN_PARCEL_ALT = 115

        /**
         * Argument key read in onViewPrepared; when true the title bar switches to the big_deal
         * string.
         */
        const val BULKY_ENTER_ENABLED_KEY = "bulky_enter_enabled"

        const val PARCELS_KEY = "parcels"
    }
    protected abstract fun getChannelCategory(): Int
    /**
     * Material fee total, set only from the material screen result or mTotalMaterialMoney.
     * setPriceView does not reset it and adds it to the grand total.
     */
    private var totalMaterialMoney = 0
    /**
     * Sum of parcel_amount over parcelList, rebuilt from zero by every setPriceView call.
     */
    protected var mortalParcelAmount = 0
    private var totalCodFee = 0L
    /**
     * Subtracted from the grand total in setPriceView but never recomputed there; in the code
     * shown it changes only through mCouponTotalAmount.
     */
    private var couponTotalAmount = 0
    private var remarksText = ""
    /**
     * Sender address for the GPS lookup; getSrcGps does nothing while it is null.
     */
    protected var mDeliverAddressData: AddressData? = null
    private var totalInsurance = 0
    private var insurancePrice = 0
    private var totalAmount = 0L
    private var speedAmount = 0
    private var opdInsureAmount = 0
    private var codTransferAmount = 0

    protected var bulkyEnterEnabled = false

    /**
     * Sum of each parcel's promo_amount, shown as a separate discount line but not subtracted from
     * totalPrice.
     */
    private var couponCodeTotalAmount = 0L

    /**
     * Receivers in display order, and index 0 is the one shown in the receiver card. Whether it is
     * empty decides the submit button, the back confirmation and the margin view.
     */
    private val parcelList = ArrayList<ParcelItem>()
    private val materialList = ArrayList<MaterialData>()

    /**
     * The prompt result of this model opens the confirm dialog; flashLocationViewModel below
     * carries the sender GPS result.
     */
    protected val configViewModel: MaterialViewModel by viewModels()

    protected val flashLocationViewModel: FlashLocationViewModel by viewModels()

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /**
     * Supplies the over-weight hint text; subclasses may swap it through mRestrictBiz.
     */
    private var restrictBiz = BaseRestrictBiz()

    protected abstract fun submitOrder()

    protected abstract fun getOrderLocation(addressGps: AddressGps?)

    /**
     * Reads arguments, wires listeners and the agreement text, and registers the two observers
     * that chain confirmation to the GPS lookup and then to getOrderLocation.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        arguments?.let {
            bulkyEnterEnabled = it.getBoolean(BULKY_ENTER_ENABLED_KEY, false)
            if (bulkyEnterEnabled) {
                titleBar.tvTitle.text = getString(R.string.big_deal)
            }
        }
        agreementCheck.setOnCheckedChangeListener(this::onAgreementCheckChanged)
        initListener()
        restrictBiz.initInterface(this, this, _mActivity)
        tv_subject_explain.clickWithTrigger {
            userToast(R.string.subject_explain_detail)
        }
        // Unless the switch flag is 4, the agreement line links only the service agreement; with 4
        // the privacy agreement gets its own link as well. The whole text is passed together with
        // each clickable part.
        if(visibilitySwitch.flag != 4){
            val terms = getString(R.string.readProtocol) + getString(R.string.serviceAgreement)
            addClickSpannable(agreement, terms,getString(R.string.serviceAgreement)
            ){
                // Each link opens a WebViewFragment set up by the matching config function.
                val route = WebViewFragment().apply(::configServiceOnlyWeb)
                _mActivity.start(route)
            }
        } else {
            val terms = getString(R.string.readProtocol) + getString(R.string.serviceAgreement) + " & " + getString(R.string.privacy_agreement)
            addRegisterClickSpannable(agreement, terms, getString(R.string.serviceAgreement), {
                val route = WebViewFragment().apply(::configServiceWeb)
                _mActivity.start(route)
            },getString(R.string.privacy_agreement) ,{
                val route = WebViewFragment().apply(::configPrivacyWeb)
                _mActivity.start(route)
            })
        }

        // A successful prompt result does not submit by itself: the dialog's positive button starts
        // the GPS lookup, whose result reaches getOrderLocation.
        configViewModel.prompt.observe(this, ResultObserver { result: SingleResult<List<Prompt>> ->
            result.onSuccess {
                // Any successful prompt result shows the dialog, whatever its list holds.
                alert {
                    positiveButton(R.string.confirm_order) { getSrcGps() }
                    negativeButton(R.string.cancel) {}
                }.show()
            }
        })
        // Failure and error still call getOrderLocation, with null, so the subclass proceeds
        // without coordinates instead of waiting.
        flashLocationViewModel.addressGps.observe(this, ResultObserver { result: SingleResult<AddressGps> ->
            result.onSuccess { getOrderLocation(it) }
            result.onFail { getOrderLocation(null) }
            result.onError { getOrderLocation(null) }
        })
    }

    /**
     * Runs during onViewPrepared before any parcel result arrives, so reciverDisplay starts hidden
     * unless parcelList already holds items.
     */
    override fun initListener() {
        materialView.setOnClickListener(this::onMaterialClick)
        remarksView.setOnClickListener(this::onRemarksClick)
        submitOrder.clickWithTrigger(1000L) { submitOrder() }
        reciverDisplay.visibility = if (parcelList.isNotEmpty()) View.VISIBLE else View.GONE
        titleBar.back.setOnClickListener{ onBackClick(it) }
        voucherView.setOnClickListener { onVoucherClick(it) }
    }

    /**
     * Leaves at once only when nothing has been entered. The same four-part condition is repeated
     * in onBackPressedSupport, so both must change together.
     */
    private fun onBackClick(view: View) {
        if((parcelList.isEmpty() && materialList.isEmpty() && remarksText.isEmpty() && !hasReceiver())){
            _mActivity.onBackPressed()
        } else {
            showExitConfirmDialog()
        }
    }

    /**
     * The dialog's inner action queries the typed voucher number and writes the result into the
     * dialog's own views.
     */
    private fun onVoucherClick(view: View) {
        alert {
            customView = voucherDialog {
                queryVoucherStatus(tvVoucherNo, tvConfirm, etInputVoucher.text.toString())
            }
        }.show()
    }

    /**
     * Submit needs both the ticked agreement and at least one parcel; onActivityResult applies the
     * same rule again after parcel changes.
     */
    private fun onAgreementCheckChanged(button: CompoundButton, isChecked: Boolean) {
        submitOrder.isEnabled = isChecked && parcelList.isNotEmpty()
    }

    protected abstract fun hasReceiver(): Boolean

    /**
     * Sends the current selection and fee so the material screen starts from them; its answer
     * returns through REQUEST_MATERIAL.
     */
    private fun onMaterialClick(view: View) {
        val bundle = Bundle()
        bundle.putSerializable(MaterialFragment.CHOOSEDMATERIALLIST, materialList)
        bundle.putInt(MaterialFragment.TOTOALMATERIALMONEY, totalMaterialMoney)
        val intent = intentFor<UserShellActivity>(
            "fragment_class_name" to MaterialFragment::class.java.canonicalName,
            "params" to bundle
        )
        startActivityForResult(intent, REQUEST_MATERIAL)
    }

    /**
     * The same remarks_text_key carries the text to the remarks screen and back in
     * onActivityResult.
     */
    private fun onRemarksClick(view: View) {
        val bundle = Bundle()
        bundle.putString("remarks_text_key", remarksText)
        val intent = intentFor<UserShellActivity>(
            "fragment_class_name" to RemarksFragment::class.java.canonicalName,
            "params" to bundle
        )
        startActivityForResult(intent, REQUEST_REMARKS)
    }

    /**
     * Returning true consumes the back press, so the exit dialog stays in charge; with nothing
     * entered the default handling runs.
     */
    override fun onBackPressedSupport(): Boolean {
        if (parcelList.isEmpty() && materialList.isEmpty() && remarksText.isEmpty() && !hasReceiver()) {
            return super.onBackPressedSupport()
        }
        showExitConfirmDialog()
        return true
    }

    /**
     * mAlert is declared before the builder so the click listeners can dismiss the dialog; it is
     * assigned once show returns, before any click can fire. Confirm finishes the whole activity,
     * not only this fragment.
     */
    private fun showExitConfirmDialog() {
        var mAlert: DialogInterface? = null
        mAlert = alert {
            customView = LayoutInflater.from(context).inflate(R.layout.hint_onebtn, null).apply {
                tvHint.text = getString(R.string.backHintMessage)
                tvCancel.text = getString(R.string.cancel)
                tvConfirm.text = getString(R.string.confirm)
                tvCancel.setOnClickListener { mAlert?.dismiss() }
                tvConfirm.setOnClickListener {
                    mAlert?.dismiss()
                    _mActivity.finish()
                }
            }
        }.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns the live list itself, so subclass changes show up in setPriceView and in the button
     * rules.
     */
    protected val parcelArrayList: ArrayList<ParcelItem> get() = parcelList

    override fun getLayoutRes(): Int {
        return R.layout.fragment_bdelivery
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_REMARKS -> {
                    // A missing extra or intent clears the remarks to an empty string.
                    remarksText = intent?.getStringExtra("remarks_text_key") ?: ""
                    remarksView.tvMiddle.text = remarksText
                }
                REQUEST_MATERIAL -> {
                    // abandon is null when the intent is null. Then neither branch runs, and the
                    // text and prices are simply redrawn from the current state.
                    val abandon = intent?.getBooleanExtra(MaterialFragment.ABANDON,false)
                    // The list is replaced only if the extras carry one; otherwise the old
                    // selection stays while the fee updates.
                    if (abandon != null && !abandon){
                        totalMaterialMoney = intent!!.getIntExtra(MaterialFragment.TOTOALMATERIALMONEY, 0)
                        intent.extras?.let {
                            val datalist = it.get(MaterialFragment.CHOOSEDMATERIALLIST)
                            datalist?.let {
                                materialList.clear()
                                materialList.addAll(datalist as ArrayList<MaterialData>)
                            }
                        }
                    }
                   // An abandoned selection clears both the list and the fee, so the middle text
                   // falls back to materialHint.
                   if(abandon != null && abandon ){
                       materialList.clear()
                       totalMaterialMoney = 0
                   }
                    // The middle text shows the joined material names when the fee is above zero,
                    // otherwise the hint.
                    materialView.tvMiddle.text = if (totalMaterialMoney > 0) materialString else getString(R.string.materialHint)
                    setPriceView()
                }
                REQUEST_PARCEL -> {
                    (intent?.getSerializableExtra("business_parcel") as? ParcelItem)?.let {
                        // The cached report id moves onto the new parcel and is then cleared, so
                        // it cannot attach to the next one.
                        it.report_id = ReportIdCache.report_id
                        // Inserting at index 0 makes the newest receiver the one shown in the
                        // card.
                        parcelList.add(0, it)
                        ReportIdCache.report_id = null
                        reciverDisplay.visibility = View.VISIBLE
                        contactInfo.text = it.dst_name + "  " + it.dst_phone
                        detailsAddress.text = it.dst_detail_address.toString()
                        cityAddress.text = it.dst_district_name + " " + it.dst_city_name + " " + it.dst_province_name + " " + it.dst_postal_code
                        // background drawable depends on how many receivers were added
                        reciverDisplay.setBackgroundResource(if (parcelList.size > 2) R.drawable.bg_receiver_randomcolor03 else if (parcelList.size == 2) R.drawable.bg_receiver_randomcolor02 else R.drawable.bg_receiver_randomcolor)
                        tvparcelNumber.text = parcelList.size.toString()
                        // Here the explain line follows only the parcel just added; the return
                        // branch checks the whole list.
                        if (it.insured || it.freight_insure_enabled) {
                            tv_subject_explain.visibility = View.VISIBLE
                        } else {
                            tv_subject_explain.visibility = View.GONE
                        }
                    }
                    // maginView shows only while the list is empty, the reverse of the receiver
                    // card.
                    maginView.visibility = if (parcelList.isEmpty()) View.VISIBLE else View.GONE
                    setPriceView()
                    submitOrder.isEnabled = agreementCheck.isChecked && parcelList.isNotEmpty()

                    // When any parcel is restricted, the hint takes the message of the last parcel
                    // in the list that has a max_weight; if none has one, the hint hides. Example:
                    // parcels A without max_weight and B with one give B's message.
                    if (parcelList.any { it.restrictedEnable ?: false }) {
                        var string: String? = null
                        for (item in parcelList) {
                            item.max_weight?.let {
                                string = restrictBiz.getMessage(item.min_weight, item.max_weight)
                            }
                        }
                        if (string != null) {
                            tvHintForOverWeight.text = string
                            tvHintForOverWeight.visibility = View.VISIBLE
                        } else {
                            tvHintForOverWeight.visibility = View.GONE
                        }
                    } else {
                        tvHintForOverWeight.visibility = View.GONE
                    }
                }
                // Both return codes replace the whole list with the one sent back, then redraw the
                // card from its first item.
                REQUEST_RETURN_PARCEL,
                REQUEST_RETURN_PARCEL_ALT -> {
                    intent?.let {
                        it.getSerializableExtra("key_return_parcel_data")?.apply {
                            @Suppress("UNCHECKED_CAST")
                            val newList = this as ArrayList<ParcelItem>
                            parcelList.clear()
                            parcelList.addAll(newList)
                            reciverDisplay.visibility = if (parcelList.isNotEmpty()) View.VISIBLE else View.GONE
                            reciverDisplay.setBackgroundResource(if (parcelList.size > 2) R.drawable.bg_receiver_randomcolor03 else if (parcelList.size == 2) R.drawable.bg_receiver_randomcolor02 else R.drawable.bg_receiver_randomcolor)
                            if (parcelList.isNotEmpty()) {
                                contactInfo.text = parcelList[0].dst_name + "  " + parcelList[0].dst_phone
                                detailsAddress.text = parcelList[0].dst_detail_address.toString()
                                cityAddress.text = parcelList[0].dst_district_name + " " + parcelList[0].dst_city_name + " " + parcelList[0].dst_province_name + " " + parcelList[0].dst_postal_code
                            }
                            // This branch only hides the weight hint. With restricted items left,
                            // it keeps whatever text and visibility the parcel branch set.
                            if(newList.isEmpty()) {
                                tvHintForOverWeight.visibility = View.GONE
                            } else if(!newList.any { it.restrictedEnable ?: false }) {
                                tvHintForOverWeight.visibility = View.GONE
                            }
                        }
                    }
                    // These refreshes run even when no list came back, so the count, prices and
                    // buttons always match parcelList.
                    tvparcelNumber.text = parcelList.size.toString()
                    setPriceView()
                    submitOrder.isEnabled = agreementCheck.isChecked && parcelList.isNotEmpty()
                    maginView.visibility = if (parcelList.isEmpty()) View.VISIBLE else View.GONE
                    tv_subject_explain.visibility = if (parcelList.filter { it.insured || it.freight_insure_enabled }
                            .isNotEmpty()) View.VISIBLE else View.GONE

                }
                else -> {}
            }
        }
    }

    /**
     * Number of parcels with cod_enabled, counted again on each read.
     */
    protected val codNumber: Int
        get() = parcelList.count { it.cod_enabled }

    /**
     * Resets parcels, materials and remarks after an order goes through. The button ends disabled
     * because the list was just cleared. couponTotalAmount is not reset here.
     */
    fun submitSuccess() {
        parcelList.clear()
        materialList.clear()
        totalMaterialMoney = 0
        materialView.tvMiddle.text = if (totalMaterialMoney > 0) materialString else getString(R.string.materialHint)
        setPriceView()
        maginView.visibility = if (parcelList.isEmpty()) View.VISIBLE else View.GONE
        reciverDisplay.visibility = if (parcelList.isEmpty()) View.GONE else View.VISIBLE
        remarksText = ""
        remarksView.tvMiddle.text = remarksText
        submitOrder.isEnabled = parcelList.isNotEmpty()
    }

    /**
     * Looks up a voucher and shows its amount and finish time. confirmView is enabled only on a
     * code of 1 with a non-null resultView.
     */
    internal fun queryVoucherStatus(resultView: TextView?, confirmView: TextView?, voucherNo: String) {
        lifecycleScope.launchWhenCreated {
            // The finally block dismisses this progress dialog on every path, including errors.
            val dialog = requireActivity().indeterminateProgressDialog("")
            try {
                // A new Retrofit client is built for each query from the shared HTTP client and
                // the call URL.
                val api: ParcelAlterApi = Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl())
                    .build()
                    .create(ParcelAlterApi::class.java)
                val call = api.queryCoupon(voucherNo)
                val result = call.awaitFlashResponse()
                dialog.dismiss()
                // Any other code leaves the views as they were; only the progress dialog closes.
                if (result?.code == 1) {
                    if (resultView != null) {
                        // The amount is kept in the view's tag as well as being shown as text.
                        resultView.tag = result.data!!.coupon_total_amount
                        resultView.setTextColor(resources.getColor(R.color.color_999))
                        val string = resources.getString(R.string.couponTemplate)
                        // The template is filled with the formatted amount plus a currency sign
                        // and the finish date, then parsed as HTML.
                        val details: String = java.lang.String.format(
                            string,
                            getMoneyText(result.data!!.coupon_total_amount) + "฿", getYYMMDDTime(result.data!!.finished_at)
                        )
                        resultView.text = Html.fromHtml(details)
                        resultView.visibility = View.VISIBLE
                        confirmView?.isEnabled = true
                    }
                }
            } catch (e: FlashErrorResponse) {
                // A server error shows its message in red and blocks confirm.
                resultView?.text = e.errorResponse.message
                confirmView?.isEnabled = false
                resultView?.setTextColor(Color.RED)
                resultView?.visibility = View.VISIBLE
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops normally; other failures only
                // disable confirm, with no message.
                if (e is java.util.concurrent.CancellationException) throw e
                confirmView?.isEnabled = false
            } finally {
                dialog.dismiss()
            }
        }
    }

    /**
     * Rebuilds every price line from parcelList, so it must run after any change to parcels,
     * materials or coupon amounts.
     */
    internal fun setPriceView() {
        // All per-parcel sums restart from zero. totalMaterialMoney and couponTotalAmount are not
        // reset because they come from outside the parcel list.
        mortalParcelAmount = 0
        totalCodFee = 0
        totalInsurance = 0
        insurancePrice = 0
        totalAmount = 0
        speedAmount = 0
        opdInsureAmount = 0
        codTransferAmount = 0
        couponCodeTotalAmount = 0
        var category2 = false
        for (item in parcelList) {
            couponCodeTotalAmount += item.promo_amount ?: 0L
            mortalParcelAmount += item.parcel_amount
            totalCodFee += item.cod_poundage_amount
            totalInsurance += item.freight_insure_amount
            // insurance_price is used when present; otherwise insure_amount is used.
            insurancePrice += item.insurance_price ?: item.insure_amount
            speedAmount += item.speed_amount
            opdInsureAmount += item.opd_insure_amount ?: 0
            codTransferAmount += item.hub_cod_amount ?: 0
            // A category 2 parcel makes the speed line visible even when its speed sum is zero.
            if (item.express_category == 2) {
                category2 = true
            }
            totalAmount += item.estimate_total_amount
        }

        val parcelMoneyText = getMoneyText(mortalParcelAmount)
        val totalMaterialMoneyText = getMoneyText(totalMaterialMoney)
        val totalCodFeeText = getMoneyText(totalCodFee)
        val couponMoneyText = "-" + getMoneyText(couponTotalAmount)
        val insuranceAmountText = getMoneyText(totalInsurance)
        val insurancePriceText = getMoneyText(insurancePrice)
        val speedAmountText = getMoneyText(speedAmount)
        val opdInsureAmountText = getMoneyText(opdInsureAmount)
        val codTransferAmountText = getMoneyText(codTransferAmount)
        // Example: estimates 3000 and 2000, material 500 and coupon 1000 give 3000 + 2000 + 500 -
        // 1000 = 4500 before formatting. Promo amounts are not subtracted here.
        val totalAmountText = getMoneyText(totalAmount + totalMaterialMoney - couponTotalAmount)

        // Each line is label, three spaces and amount. The span starts at the length minus the
        // amount's length, so only the amount is coloured.
        tvTotalPrice.text = SpannableString(resources.getString(R.string.parcelPrice) + "   " + parcelMoneyText).apply {
            setSpan(ForegroundColorSpan(resources.getColor(R.color.color_fe00)), this.length - parcelMoneyText.length, this.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        totoalMaterialPrice.text = SpannableString(resources.getString(R.string.materialFee) + "   " + totalMaterialMoneyText).apply {
            setSpan(ForegroundColorSpan(resources.getColor(R.color.color_fe00)), this.length - totalMaterialMoneyText.length, this.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        codFee.text = SpannableString(resources.getString(R.string.codFee) + "   " + totalCodFeeText).apply {
            setSpan(ForegroundColorSpan(resources.getColor(R.color.color_fe00)), this.length - totalCodFeeText.length, this.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        couponPrice.text = SpannableString(resources.getString(R.string.couponAmountV) + "   " + couponMoneyText).apply {
            setSpan(ForegroundColorSpan(resources.getColor(R.color.color_fe00)), this.length - couponMoneyText.length, this.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        _freight_price.text = SpannableString(getString(R.string.freight_insurance_) + "   " + insuranceAmountText).apply {
            setSpan(ForegroundColorSpan(resources.getColor(R.color.color_fe00)), this.length - insuranceAmountText.length, this.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        _insurance_price.text = SpannableString(getString(R.string.value_insurance_feeincluding_vat_) + "   " + insurancePriceText).apply {
            setSpan(ForegroundColorSpan(resources.getColor(R.color.color_fe00)), this.length - insurancePriceText.length, this.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        _speed_price.text = SpannableString(getString(R.string.speed_cost) + "   " + speedAmountText).apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                this.length - speedAmountText.length,
                this.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        _opd_insure_price.text = SpannableString(getString(R.string.out_packaging_breaking) + "   " + opdInsureAmountText).apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                this.length - opdInsureAmountText.length,
                this.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        val couponCodeMoneyText = "-" + getMoneyText(couponCodeTotalAmount)
        tvCouponFee.text = SpannableString(getString(R.string.discount) + "   " + couponCodeMoneyText).apply {
            setSpan(ForegroundColorSpan(resources.getColor(R.color.color_fe00)), this.length - couponCodeMoneyText.length, this.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        totalPrice.text = SpannableString(resources.getString(R.string.totalFee) + "   " + totalAmountText).apply {
            setSpan(ForegroundColorSpan(resources.getColor(R.color.color_fe00)), this.length - totalAmountText.length, this.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        // Lines with a zero sum are hidden. The total shows when the parcel, material or COD fee
        // is above zero, whatever the other lines hold.
        tvTotalPrice.visibility = if (mortalParcelAmount > 0) View.VISIBLE else View.GONE
        totoalMaterialPrice.visibility = if (totalMaterialMoney > 0) View.VISIBLE else View.GONE
        codFee.visibility = if (totalCodFee > 0) View.VISIBLE else View.GONE
        couponPrice.visibility = if (couponTotalAmount > 0) View.VISIBLE else View.GONE
        tvCouponFee.visibility = if (couponCodeTotalAmount > 0L) View.VISIBLE else View.GONE

        _freight_price.visibility = if (totalInsurance > 0) View.VISIBLE else View.GONE
        _insurance_price.visibility = if (insurancePrice > 0) View.VISIBLE else View.GONE
        _speed_price.visibility = if (category2 || speedAmount > 0) View.VISIBLE else View.GONE
        _cod_transfer_price.text = SpannableString(getString(R.string.cod_transfer_fee) + "   " + codTransferAmountText).apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                this.length - codTransferAmountText.length,
                this.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        _cod_transfer_price.visibility = if(codTransferAmount > 0) View.VISIBLE else View.GONE
        _opd_insure_price.visibility = if(opdInsureAmount > 0) View.VISIBLE else View.GONE

        totalPrice.visibility = if (mortalParcelAmount > 0 || totalMaterialMoney > 0 || totalCodFee > 0) View.VISIBLE else View.GONE
    }

    /**
     * Joins each material as text(xN) followed by a full-width semicolon, then drops the last
     * character. Example: Box x2 and Tape x1 give Box(x2)；Tape(x1), and an empty list gives an
     * empty string.
     */
    protected val materialString: String get() {
        val stringBuffer = StringBuffer()
        materialList.forEach {
            stringBuffer.append(it.materialText + String.format("(x%s)", it.materialNumber) + "；")
        }
        return if (!TextUtils.isEmpty(stringBuffer)) stringBuffer.substring(0, stringBuffer.length - 1) else ""
    }

    /**
     * Starts the GPS lookup whose observer in onViewPrepared calls getOrderLocation. With no
     * sender address nothing is sent, and getOrderLocation is not called.
     */
    protected fun getSrcGps() {
        mDeliverAddressData?.let {
            flashLocationViewModel.getAddressGps(AddressGpsBody(getChannelCategory(), it.province_code, it.city_code, it.district_code, it.postal_code, it.detail_address))
        }
    }

    /**
     * Protected views of the running totals. Among the amounts, values written here are
     * overwritten by the next setPriceView, except mTotalMaterialMoney and mCouponTotalAmount.
     */
    protected var mTotalMaterialMoney: Int
        get() = totalMaterialMoney
        set(value) {
            totalMaterialMoney = value
        }

    protected var mCodTransferAmount : Int
        get() = codTransferAmount
        set(value) {
            codTransferAmount = value
        }

    protected var mCouponCodeTotalAmount: Long
        get() = couponCodeTotalAmount
        set(value) {
            couponCodeTotalAmount = value
        }

    protected var mCouponTotalAmount: Int
        get() = couponTotalAmount
        set(value) {
            couponTotalAmount = value
        }

    protected var mInsurancePrice: Int
        get() = insurancePrice
        set(value) {
            insurancePrice = value
        }

    protected var mOpdInsureAmount: Int
        get() = opdInsureAmount
        set(value) {
            opdInsureAmount = value
        }

    /**
     * Setting this does not update remarksView; that view changes only in the remarks result and
     * in submitSuccess.
     */
    protected var mRemarksText: String
        get() = remarksText
        set(value) {
            remarksText = value
        }

    /**
     * initInterface is called only in onViewPrepared, on the instance held at that time.
     */
    protected var mRestrictBiz: BaseRestrictBiz
        get() = restrictBiz
        set(value) {
            restrictBiz = value
        }

    protected var mSpeedAmount: Int
        get() = speedAmount
        set(value) {
            speedAmount = value
        }

    protected var mTotalAmount: Long
        get() = totalAmount
        set(value) {
            totalAmount = value
        }

    protected var mTotalCodFee: Long
        get() = totalCodFee
        set(value) {
            totalCodFee = value
        }

    protected var mTotalInsurance: Int
        get() = totalInsurance
        set(value) {
            totalInsurance = value
        }

}
