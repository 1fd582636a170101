/*
 * Runs a shipping price estimate screen: the user picks sender and receiver addresses, enters a
 * weight and optional length, width and height, and gets standard and bulky parcel quotes.
 * onViewPrepared reads weight and size limits from the cached user profile, sets up the weight
 * field, and then wires the listeners and observers. Picked addresses come back through
 * onActivityResult and are kept in fields that the confirm handler checks. After validation,
 * submitPriceInquiry builds an InquirePriceBatchBody for InquireViewModel, whose result LiveData
 * fills both quote sections. Delivery-method rules from MaterialViewModel set deliveryMethod, and
 * its code goes into the same request.
 */
package com.velmebex.common.estimate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.velmebex.common.inquire.InquirePriceBatchBody
import com.velmebex.common.inquire.InquirePriceRate
import com.velmebex.configuration.AppConfiguration
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.core.BaseURL
import com.velmebex.express.deliver.DeliveryMethod
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.SpannableUtils
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.input.DigitLimitWatcher
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar

import dagger.hilt.android.AndroidEntryPoint

import money.MoneyFormatter
import resource.ResourceService
import result.onSuccess
import toast.userToast

import javax.inject.Inject

/**
 * Hilt generates Hilt_StandardPriceFragment with BaseEstimateFragment as its superclass, so the
 * injected fields below are set before onViewPrepared runs.
 */
@AndroidEntryPoint(BaseEstimateFragment::class)
class StandardPriceFragment : Hilt_StandardPriceFragment() {

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var resourceService: ResourceService

    /**
     * Set only by the bizRules observer, and its code is sent with each inquiry; on a reload the
     * observer keeps the method that has the same code.
     */
    private var deliveryMethod: DeliveryMethod? = null

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /**
     * Kept in thousandths of the entered weight, because the input is multiplied by 1000 before
     * the comparison; it stays 0 until onViewPrepared fills it from a profile or the 50000
     * default.
     */
    private var maxWeight = 0

    /**
     * Size limits in centimetres, as the toasts show; they come from the user profile or from
     * setDefaultSizeLimits, and are compared against the whole-number dimension inputs.
     */
    private var maxLength = 0
    private var maxWidth = 0
    private var maxHeight = 0
    private var maxSumOfLwh = 0

    /**
     * Filled only from onActivityResult; onConfirmSubmitClick stops with a toast while either one
     * is null, so the non-null assertions in submitPriceInquiry depend on that check.
     */
    private var senderAddress: AddressTableItem? = null
    private var receiverAddress: AddressTableItem? = null

    /**
     * 1 after the payment_consignment radio, 2 after payment_arrival, and null when the payment
     * group is hidden; it is passed as the last argument of the inquiry body.
     */
    private var paymentType: Int? = null
    private val inquireViewModel: InquireViewModel by viewModels()
    private val configViewModel: MaterialViewModel by viewModels()

    /**
     * Created lazily on its first show; tapping outside does not dismiss it, so it stays up until
     * the inquiry result observer dismisses it.
     */
    private val loadingDialog by lazy {
        LoadingDialog(_mActivity).apply {
            setCanceledOnTouchOutside(false)
        }
    }

    // 1: rules requested after a new receiver address, 2: requested from the delivery method tab
    private var pendingAddressType: Int = 1

    /**
     * Sets up the visibility of the payment choice and the click handlers, and must run after the
     * view exists because every lookup goes through requireView().
     */
    private fun initListener() {
        // flags 1 and 4 let the user choose who pays
        if (listOf(1, 4).contains(visibilitySwitch.flag)) {
            // With the payer choice visible, the confirm button is hidden, and picking a radio
            // starts the inquiry instead.
            requireView().findViewById<RadioGroup>(R.id.payment_method).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.confirmSubmit).visibility = View.GONE
        } else {
            requireView().findViewById<RadioGroup>(R.id.payment_method).visibility = View.GONE
            paymentType = null
        }
        requireView().findViewById<UserTabView>(R.id.sendAddress).setOnClickListener { v ->
            onSendAddressClick(v)
        }
        requireView().findViewById<UserTabView>(R.id.receiverAddress).setOnClickListener { v ->
            onReceiverAddressClick(v)
        }
        requireView().findViewById<Button>(R.id.confirmSubmit).setOnClickListener { v ->
            onConfirmSubmitClick(v)
        }
        requireView().findViewById<TitleBar>(R.id.titleBar).back.setOnClickListener { v ->
            onBackClick(v)
        }

        // Loads delivery-method rules for the chosen receiver region, or with an empty body when
        // there is no receiver yet; the bizRules observer then updates the tab label.
        requireView().findViewById<UserTabView>(R.id._delivery_method).clickWithTrigger {
            pendingAddressType = 2

            if (receiverAddress == null) {
                configViewModel.bizRules(DeliveryMethodBody())
            } else {
                receiverAddress?.let {
                    configViewModel.bizRules(
                        DeliveryMethodBody(
                            it.country_code,
                            it.province_code,
                            it.city_code,
                            it.district_code,
                        )
                    )
                }
            }
        }

        // performClick calls the confirm listener even while that button is GONE, so choosing who
        // pays runs the full validation and inquiry with the new paymentType.
        requireView().findViewById<RadioButton>(R.id.payment_consignment).clickWithTrigger {
            paymentType = 1
            requireView().findViewById<Button>(R.id.confirmSubmit).performClick()
        }

        requireView().findViewById<RadioButton>(R.id.payment_arrival).clickWithTrigger {
            paymentType = 2
            requireView().findViewById<Button>(R.id.confirmSubmit).performClick()
        }
    }

    /**
     * Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
     * are added again if the view is recreated.
     */
    private fun initObserver() {
        configViewModel.bizRules.observe(viewLifecycleOwner, ResultObserver {
            it.onSuccess { rules ->
                val methods = rules.delivery_method.delivery_methods.orEmpty()
                // Keeps the current method when the new rules still offer its code, and otherwise
                // falls back to the first method; an empty or missing list leaves deliveryMethod
                // null and clears the label.
                deliveryMethod = methods.firstOrNull { method -> method.code == deliveryMethod?.code } ?: methods.firstOrNull()
                requireView().findViewById<UserTabView>(R.id._delivery_method).tvName.text = deliveryMethod?.message_text
            }
        })

        inquireViewModel.inquirePriceBatchResult.observe(viewLifecycleOwner, ResultObserver {
            // Dismissed before onSuccess so the dialog also closes when the result is a failure.
            loadingDialog.dismiss()
            it.onSuccess { result ->
                showStandardRate(result.standard, result.standard_tips)
                showBulkyRate(result.bulky, result.bulky_tips)
            }
        })
    }

    override fun getLayoutRes() = R.layout.fragment_estimate

    /**
     * Only a positive profile value replaces a limit, and only when exactly one of the KA and
     * common users is cached; in any other case the limits stay 0 apart from the weight default
     * below.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {

        val kaBean = userCacheService.kaUser()
        val commonBean = userCacheService.commonUser()

        if (kaBean != null && commonBean == null) {
            if ((kaBean.profile?.max_length?:0) > 0) {
                maxLength = kaBean.profile?.max_length?:0
            }
            if ((kaBean.profile?.max_width?:0) > 0) {
                maxWidth = kaBean.profile?.max_width?:0
            }
            if ((kaBean.profile?.max_height?:0) > 0) {
                maxHeight = kaBean.profile?.max_height?:0
            }
            if ((kaBean.profile?.max_sum_of_lwh?:0) > 0) {
                maxSumOfLwh = kaBean.profile?.max_sum_of_lwh?:0
            }
            if ((kaBean.profile?.max_weight?:0) > 0) {
                maxWeight = kaBean.profile?.max_weight?:0
            }
        } else if (kaBean == null && commonBean != null) {
            if ((commonBean.profile?.max_length?:0) > 0) {
                maxLength = commonBean.profile?.max_length?:0
            }
            if ((commonBean.profile?.max_width?:0) > 0) {
                maxWidth = commonBean.profile?.max_width?:0
            }
            if ((commonBean.profile?.max_height?:0) > 0) {
                maxHeight = commonBean.profile?.max_height?:0
            }
            if ((commonBean.profile?.max_sum_of_lwh?:0) > 0) {
                maxSumOfLwh = commonBean.profile?.max_sum_of_lwh?:0
            }
            if ((commonBean.profile?.max_weight?:0) > 0) {
                maxWeight = commonBean.profile?.max_weight?:0
            }
        }


        // When neither cached profile has a max_weight, meaning null or 0, the limit defaults to
        // 50000, shown in the hint as the value that MoneyFormatter gives for it.
        if ((kaBean?.profile?.max_weight?:0) == 0 && (commonBean?.profile?.max_weight?:0) == 0) {
            maxWeight = 50000
        }

        // The watcher gets the number of whole-unit digits in the limit and 2; for example,
        // 50000/1000 = 50, which has 2 digits.
        requireView().findViewById<ClearImageEditText>(R.id.inputWeight).addTextChangedListener(
            DigitLimitWatcher(
                requireView().findViewById<ClearImageEditText>(R.id.inputWeight),
                (maxWeight/1000).toString().length,
                2
            )
        )

        // The hint string ends with an opening bracket, so the limit text and ")" complete it.
        requireView().findViewById<ClearImageEditText>(R.id.inputWeight).hint = resources.getString(R.string.hintInputWeight) + MoneyFormatter.getWeightText(maxWeight) + ")"

        requireView().findViewById<UserTabView>(R.id.sendAddress).tvName.hint = getString(R.string.hintChooseSenderAddress)
        requireView().findViewById<UserTabView>(R.id.receiverAddress).tvName.hint = getString(R.string.hintChooseReceiverAddress)

        // Starts a resource sync only when the app configuration has no country data yet.
        if (AppConfiguration.instance().configCountryData == null) {
            resourceService.syncResource()
        }

        initListener()
        initObserver()
    }

    /**
     * The pick runs in a coroutine that starts once the fragment's lifecycle is at least CREATED;
     * the chosen address arrives later in onActivityResult.
     */
    private fun onReceiverAddressClick(view: View) {
        lifecycleScope.launchWhenCreated {
            _mActivity.pickReceiverAddress(this@StandardPriceFragment)
        }
    }

    private fun onSendAddressClick(view: View) {
        lifecycleScope.launchWhenCreated {
            _mActivity.pickSenderAddress(this@StandardPriceFragment)
        }
    }

    /**
     * Results that are not RESULT_OK, or that carry no AddressTableItem under "address_item_key",
     * change nothing, and the call is still passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == SEND_ADDRESS_REQUEST
                    && resultCode == Activity.RESULT_OK -> {
                // The safe cast gives null for a missing or different extra, which the let below
                // skips.
                val item = data?.getSerializableExtra("address_item_key") as? AddressTableItem

                item?.let {
                    senderAddress = it
                    requireView().findViewById<UserTabView>(R.id.sendAddress).tvName.apply {
                        if(it.province_en_name.isNullOrEmpty()){
                            text = "${it.district_name} ${it.city_name} ${it.province_name}"
                        }else{
                            // Both sides of each comparison are constant literals, and "my" ==
                            // "my" holds, so the sender label shows the English district, city and
                            // province names when province_en_name is present.
                            text = if("my" == "ph" || "my" == "my"){
                                "${it.district_en_name} ${it.city_en_name} ${it.province_en_name}"
                            }else{
                                "${it.district_name} ${it.city_name} ${it.province_name}\n${it.district_en_name} ${it.city_en_name} ${it.province_en_name}"
                            }
                        }

                        requireView().findViewById<UserTabView>(R.id.sendAddress).tvName.setTextColor(resources.getColor(R.color.color_3130))
                    }
                }
            }
            requestCode == RECEIVER_ADDRESS_REQUEST
                    && resultCode == Activity.RESULT_OK -> {
                val item = data?.getSerializableExtra("address_item_key") as? AddressTableItem

                item?.let {
                    receiverAddress = it
                    requireView().findViewById<UserTabView>(R.id.receiverAddress).tvName.apply {
                        // When province_en_name is present, the label shows the local names on the
                        // first line and the English names on the second; otherwise it shows only
                        // the local names.
                        text = if(it.province_en_name.isNullOrEmpty()){
                            "${it.district_name} ${it.city_name} ${it.province_name}"
                        }else{
                            if("my" == "ph" || "my" == "my"){
                                "${it.district_name} ${it.city_name} ${it.province_name}"
                            }

                            "${it.district_name} ${it.city_name} ${it.province_name}\n${it.district_en_name} ${it.city_en_name} ${it.province_en_name}"
                        }

                        requireView().findViewById<UserTabView>(R.id.receiverAddress).tvName.setTextColor(resources.getColor(R.color.color_3130))
                    }

                    // With flag 3, a new receiver immediately reloads the delivery-method rules
                    // for that region, in the same way as tapping the delivery method tab.
                    if(visibilitySwitch.flag == 3){
                        pendingAddressType = 1

                        configViewModel.bizRules(
                            DeliveryMethodBody(
                                it.country_code,
                                it.province_code,
                                it.city_code,
                                it.district_code,
                            )
                        )
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 点击询价
     */
    private fun onConfirmSubmitClick(view: View) {
        // Closes the keyboard and clears focus from the weight field before reading the inputs;
        // each failed check shows one toast and returns without sending a request.
        hideSoftInput()

        requireView().findViewById<ClearImageEditText>(R.id.inputWeight).clearFocus()

        if (senderAddress == null) {
            userToast(R.string.hintChooseSenderAddress)
            return
        }

        if (receiverAddress == null) {
            userToast(R.string.hintChooseReceiverAddress)
            return
        }

        val weight = requireView().findViewById<ClearImageEditText>(R.id.inputWeight).text.toString()
        if (weight.trim().isEmpty() || weight == ".") {
            // With the literals as written this comparison is false, so the toast always shows the
            // current maxWeight.
            if(maxWeight == 0 && "my" == "th"){
                userToast(resources.getString(R.string.hintInputWeight) + MoneyFormatter.getWeightText( 100000) + ")")
            }else{
                userToast(resources.getString(R.string.hintInputWeight) + MoneyFormatter.getWeightText(maxWeight) + ")")
            }
            return
        }

        // The input is scaled by 1000 and truncated; "2.5" becomes 2500, and "0.0004" becomes 0,
        // which the check below rejects.
        var maxWeightTemp = (weight.toDouble()*1000).toLong()
        // This can overwrite the size limits based on the entered weight, so it must run before
        // the dimension checks below.
        setDefaultSizeLimits(maxWeightTemp)

        // For example, with the 50000 default, "50" (50000) passes and "50.1" (50100) is rejected.
        if (maxWeightTemp <= 0 ||maxWeightTemp > maxWeight) {
            userToast(resources.getString(R.string.hintInputWeight) + MoneyFormatter.getWeightText(maxWeight) + ")")
            return
        }

        val length = requireView().findViewById<EditText>(R.id.lengthInput).text
        val width = requireView().findViewById<EditText>(R.id.widthInput).text
        val height = requireView().findViewById<EditText>(R.id.heightInput).text

        // the sizes are either all given or all left out
        if((length.isNullOrEmpty() || width.isNullOrEmpty() || height.isNullOrEmpty())
            && !(length.isNullOrEmpty() && width.isNullOrEmpty() && height.isNullOrEmpty())){
            if (length.isNullOrEmpty()) userToast(R.string.hint_length_null)
            if (width.isNullOrEmpty()) userToast(R.string.hint_width_null)
            if (height.isNullOrEmpty()) userToast(R.string.hint_height_null)
            return
        }

        // Each dimension is checked first for zero and then against its own limit, in the order
        // length, width, height, and finally the sum; the first failure returns.
        if(height.isNotEmpty() && length.isNotEmpty() && width.isNotEmpty()){
            val l = requireView().findViewById<EditText>(R.id.lengthInput).text.toString().toInt()
            val w = requireView().findViewById<EditText>(R.id.widthInput).text.toString().toInt()
            val h = requireView().findViewById<EditText>(R.id.heightInput).text.toString().toInt()
            if(l == 0){
                userToast(R.string.lengthCannot0)
                return
            }
            if(l > maxLength){
                userToast(_mActivity.resources.getString(R.string.lengthOutLimit) + "[" + maxLength +"cm]!")
                return
            }
            if(w == 0){
                userToast(R.string.widthCannot0)
                return
            }
            if(w > maxWidth){
                userToast(_mActivity.resources.getString(R.string.widthOutLimit) + "[" + maxWidth +"cm]!")
                return
            }
            if(h == 0){
                userToast(R.string.heightCannot0)
                return
            }
            if(h > maxHeight){
                userToast(_mActivity.resources.getString(R.string.heightOutLimit) + "[" + maxHeight +"cm]!")
                return
            }
            // With the default 280 cm sum, 100 + 100 + 90 = 290 is rejected even though each side
            // is within 150.
            if(l + w + h > maxSumOfLwh){
                userToast(_mActivity.resources.getString(R.string.hintTotalSizeOutLimit) + "[" + maxSumOfLwh +"cm]!")
                return
            }
        }

        submitPriceInquiry(maxWeightTemp)
    }

    /**
     * Shows the loading dialog, then builds the body in a coroutine; the dialog stays up until the
     * inquirePriceBatchResult observer fires.
     */
    private fun submitPriceInquiry(weightNumber: Long) {
        loadingDialog.show()
        hideSoftInput()
        lifecycleScope.launchWhenCreated {
            val commonUser = userCacheService.commonUser()
            val kaUser = userCacheService.kaUser()

            // Customer type: null without a logged-in user, 1 for a common user, and otherwise 2.
            val customer_attr = when {
                !userCacheService.hasLoginUser() -> null
                commonUser != null -> 1
                else -> 2
            }

            // The common user's id is converted to a string, while the KA user's id is passed as
            // it is; without a logged-in user the id is null.
            val customer_id = when {
                !userCacheService.hasLoginUser() -> null
                commonUser != null -> commonUser.profile?.id?.toString()
                kaUser != null -> kaUser.profile?.id
                else -> null
            }

            // With the literals as written only type 1 is requested, because the comparison is
            // false.
            val delivery_types =
                if ("my" == "th") {
                    listOf(1, 4)
                } else listOf(1)

            // The dimension fields are read again here; an empty field becomes null, and the
            // validation guarantees that all three are either set or left empty.
            val body = InquirePriceBatchBody(
                senderAddress!!.country_code,
                senderAddress!!.province_code,
                senderAddress!!.city_code,
                "",
                receiverAddress!!.country_code,
                receiverAddress!!.province_code,
                receiverAddress!!.city_code,
                "",
                1L,
                weightNumber,
                0,
                0.0,
                senderAddress!!.district_code,
                receiverAddress!!.district_code,
                senderAddress!!.postal_code,
                receiverAddress!!.postal_code,
                delivery_types,
                requireView().findViewById<EditText>(R.id.lengthInput).text.let { if (it.isNullOrEmpty()) null else it.toString().toInt() },
                requireView().findViewById<EditText>(R.id.widthInput).text.let { if (it.isNullOrEmpty()) null else it.toString().toInt() },
                requireView().findViewById<EditText>(R.id.heightInput).text.let { if (it.isNullOrEmpty()) null else it.toString().toInt() },
                customer_id,
                customer_attr,
                deliveryMethod?.code,
                paymentType
            )

            // The response comes back through inquirePriceBatchResult, which initObserver
            // observes.
            inquireViewModel.inquirePriceBatch(body)
        }
    }

    /**
     * 返回上一页
     */
    private fun onBackClick(v: View) {
        hideSoftInput()

        // When no fragment sits below this one, the whole activity is closed instead of popping.
        if (preFragment == null) {
            _mActivity.finish()
        } else {
            pop()
        }
    }

    /**
     * 显示询价结果
     * @param inquirePriceRate null有默认值
     */
    private fun showStandardRate(inquirePriceRate: InquirePriceRate?, formattedTips: String?) {

        // The standard section is hidden only when both the rate and the tips are null; a
        // tips-only response still shows it, with "-" as the price.
        requireView().findViewById<Group>(R.id.group_standard).visibility =
            if (inquirePriceRate == null && formattedTips == null) View.GONE else View.VISIBLE

        val tvStandardRateHint = requireView().findViewById<TextView>(R.id.tv_standard_rate_hint)

        val kaBean = userCacheService.kaUser()
        val commonBean = userCacheService.commonUser()

        // The rate caption depends only on whether any user, KA or common, is cached.
        if(kaBean != null || commonBean != null){
            tvStandardRateHint.text = getString(R.string.estimated_shipping_costs)
        }else{
            tvStandardRateHint.text = getString(R.string.deliver_price_calculate)
        }

        // The surcharge text is cleared here so that a previous result's span does not remain when
        // the new rate has no category 1 or 2.
        if (inquirePriceRate != null) {
            requireView().findViewById<TextView>(R.id.tv_standard_rate).text = MoneyFormatter.getMoneyText(inquirePriceRate.parcel_amount)
            requireView().findViewById<TextView>(R.id.remote_standard_district_fee).text = ""
            requireView().findViewById<TextView>(R.id.tv_standard_rate_weight_hint).text = inquirePriceRate.price_policy_text
        }
        requireView().findViewById<TextView>(R.id.tv_standard_rate_weight_hint).visibility = if (inquirePriceRate?.price_policy_text.isNullOrEmpty()) View.GONE else View.VISIBLE
        val upcountryAmount = inquirePriceRate?.upcountry_amount ?: 0

        // The surcharge line shows only for a positive upcountry_amount; category 1 links to
        // remoteAreaUrl(0), category 2 links to remoteAreaUrl(1), and any other category adds no
        // text.
        requireView().findViewById<TextView>(R.id.remote_standard_district_fee).visibility = if(upcountryAmount > 0) View.VISIBLE else View.GONE
        if(requireView().findViewById<TextView>(R.id.remote_standard_district_fee).visibility == View.VISIBLE){
            when(inquirePriceRate?.region_surcharge_category) {
                1 -> {
                    SpannableUtils.addClickSpannable(
                        requireView().findViewById<TextView>(R.id.remote_standard_district_fee),
                        getString(R.string.upcountry_tip) + MoneyFormatter.getMoneyText(upcountryAmount),
                        getString(R.string.upcountry)
                    ) {
                        _mActivity?.let { WebActivityLauncher.startWebActivity(it, BaseURL.remoteAreaUrl(0)) }
                    }

                }
                2 -> {
                    SpannableUtils.addClickSpannable(
                        requireView().findViewById<TextView>(R.id.remote_standard_district_fee),
                        getString(R.string.include_travel_area_fee) + MoneyFormatter.getMoneyText(upcountryAmount),
                        getString(R.string.travel_area)
                    ) {
                        _mActivity?.let { WebActivityLauncher.startWebActivity(it, BaseURL.remoteAreaUrl(1)) }
                    }
                }
            }
        }

        // A missing amount shows "-" in color_3130, and a present amount is drawn in color_fe00.
        if (inquirePriceRate?.parcel_amount == null) {
            requireView().findViewById<TextView>(R.id.tv_standard_rate).text = "-"
            requireView().findViewById<TextView>(R.id.tv_standard_rate).setTextColor(resources.getColor(R.color.color_3130))
        } else {
            requireView().findViewById<TextView>(R.id.tv_standard_rate).setTextColor(resources.getColor(R.color.color_fe00))
        }

        val text = formattedTips ?: ""
        val hinttext = requireView().findViewById<TextView>(R.id.tv_standard_rate_weight_msg)
        hinttext.text = text
        // The tips line is hidden for both null and empty tips.
        hinttext.visibility = if (formattedTips.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    //大件询价结果

    private fun showBulkyRate(bulkyPriceRate: InquirePriceRate?, formattedTips: String?) {
        // Works like showStandardRate, but on the bulky views: the same rules for group
        // visibility, surcharge category links, "-" placeholder and tips.
        val groupBulky = requireView().findViewById<Group>(R.id.group_bulky)

        // The bulky group is hidden only when both the rate and the tips are null.
        groupBulky.visibility = if (bulkyPriceRate == null && formattedTips == null) View.GONE else View.VISIBLE

        if (bulkyPriceRate != null) {
            requireView().findViewById<TextView>(R.id.tv_bulky_rate).text = MoneyFormatter.getMoneyText(bulkyPriceRate.parcel_amount)
            requireView().findViewById<TextView>(R.id.remote_bulky_district_fee).text = ""
            requireView().findViewById<TextView>(R.id.tv_bulky_rate_weight_hint).text = bulkyPriceRate.price_policy_text
        }
        requireView().findViewById<TextView>(R.id.tv_bulky_rate_weight_hint).visibility = if (bulkyPriceRate?.price_policy_text.isNullOrEmpty()) View.GONE else View.VISIBLE
        val upcountryAmount = bulkyPriceRate?.upcountry_amount ?: 0

        // A positive upcountry_amount shows the surcharge line, and the category decides which
        // text and remote-area link it gets.
        requireView().findViewById<TextView>(R.id.remote_bulky_district_fee).visibility = if(upcountryAmount > 0) View.VISIBLE else View.GONE
        if(requireView().findViewById<TextView>(R.id.remote_bulky_district_fee).visibility == View.VISIBLE){
            when(bulkyPriceRate?.region_surcharge_category) {
                1 -> {
                    SpannableUtils.addClickSpannable(
                        requireView().findViewById<TextView>(R.id.remote_bulky_district_fee),
                        getString(R.string.upcountry_tip) + MoneyFormatter.getMoneyText(upcountryAmount),
                        getString(R.string.upcountry)
                    ) {
                        _mActivity?.let { WebActivityLauncher.startWebActivity(it, BaseURL.remoteAreaUrl(0)) }
                    }

                }
                2 -> {
                    SpannableUtils.addClickSpannable(
                        requireView().findViewById<TextView>(R.id.remote_bulky_district_fee),
                        getString(R.string.include_travel_area_fee) + MoneyFormatter.getMoneyText(upcountryAmount),
                        getString(R.string.travel_area)
                    ) {
                        _mActivity?.let { WebActivityLauncher.startWebActivity(it, BaseURL.remoteAreaUrl(1)) }
                    }
                }
            }
        }

        // A missing bulky amount shows "-" in color_3130; otherwise the price uses color_fe00.
        if (bulkyPriceRate?.parcel_amount == null) {
            requireView().findViewById<TextView>(R.id.tv_bulky_rate).text = "-"
            requireView().findViewById<TextView>(R.id.tv_bulky_rate).setTextColor(resources.getColor(R.color.color_3130))
        } else {
            requireView().findViewById<TextView>(R.id.tv_bulky_rate).setTextColor(resources.getColor(R.color.color_fe00))
        }

        val text = formattedTips ?: ""
        val hinttext = requireView().findViewById<TextView>(R.id.tv_bulky_rate_weight_msg)
        hinttext.text = text
        hinttext.visibility = if (formattedTips.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * onActivityResult matches these codes to tell the sender pick from the receiver pick.
         */
        const val SEND_ADDRESS_REQUEST = 529
        const val RECEIVER_ADDRESS_REQUEST = 530
    }

    /**
     * Replaces all four size limits together, but only when neither cached profile gives a
     * positive max_length; otherwise the profile limits from onViewPrepared stay in place.
     */
    private fun setDefaultSizeLimits(maxWeightTemp: Long) {

        val kaBean = userCacheService.kaUser()
        val commonBean = userCacheService.commonUser()

        if((kaBean?.profile?.max_length?:0) <= 0 && (commonBean?.profile?.max_length?:0) <= 0 ) {
            // With the literals as written, neither comparison matches, so the final branch
            // applies: 150 cm per side and a 280 cm sum, whatever the weight.
            if ("my" == "th") {
                if (maxWeightTemp > 5000) {
                    maxLength = 190
                    maxWidth = 190
                    maxHeight = 190
                    maxSumOfLwh = 400

                } else {
                    maxLength = 150
                    maxWidth = 150
                    maxHeight = 150
                    maxSumOfLwh = 280
                }
            } else if ("my" == "la") {
                maxLength = 300
                maxWidth = 300
                maxHeight = 300
                maxSumOfLwh = 600
            } else {
                maxLength = 150
                maxWidth = 150
                maxHeight = 150
                maxSumOfLwh = 280
            }
        }
    }
}
