/*
 * Binds one row of a batch-order list: each BatchCompData becomes contact, address, surcharge,
 * insurance, speed-delivery, COD and remarks views. The row's position sets the alternating
 * colours, the NO. label and the tags that guard per-row listeners. The hosting screen registers
 * callbacks through the setter methods and sets mServicePromotionData and mRestrictBiz. fillData
 * passes user actions to those callbacks instead of changing the list itself. COD entry is the
 * most involved path: CodTextWatcher clamps typed amounts and writes them into BatchUserData.cod,
 * and the focus-loss listener may open a start-COD web page or a declared-value prompt.
 */
package com.velmebex.express.order.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.velmebex.express.my.R.id as ViewIds
import app.UserCacheEntryPoint
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.common.restrict.BaseRestrictBiz
import com.velmebex.common.upcountry.UpcountryData
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.biz.speed.ServicePromotionItemData
import com.velmebex.express.cod.CodConfig
import com.velmebex.express.configuration.data.BatchCompData
import com.velmebex.express.configuration.data.BatchData
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.freight.InsuranceLayout
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.SpannableUtils
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.utils.codComPare
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.utils.ExpressCategory
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.input.ScrollEditText
import com.velmebex.widget.input.SimpleTextWatcher
import com.velmebex.widget.numberinput.DecimalInputFilter
import com.velmebex.widget.speed.FreightTabLayout
import dagger.hilt.android.EntryPointAccessors
import me.yokeyword.fragmentation.SupportHelper
import money.MoneyFormatter
import org.jetbrains.anko.alert
import toast.ToastUtils

class BatchAdapter :
    BaseAdapter<BatchCompData>(R.layout.batch_contacts_view_layout) {

    /**
     * Resolved once per adapter through the Hilt entry point on the application instance, because
     * the adapter is not built by injection. CodTextWatcher also reads it through its adapter
     * reference, so both COD permission checks see the same cached users.
     */
    private val userCacheService: UserCacheService = EntryPointAccessors.fromApplication(
        ExpressApplication.instance(),
        UserCacheEntryPoint::class.java
    ).userCacheService()

    /**
     * Set by the host, and read only when a COD field loses focus, so the value current at that
     * moment is used rather than the one at bind time.
     */
    var mServicePromotionData: ServicePromotionData? = null
    /**
     * Optional restriction source; when it is null or its switch is off, the over-weight hint row
     * stays hidden.
     */
    var mRestrictBiz: BaseRestrictBiz? = null
    /**
     * Every callback below is nullable and invoked with a safe call, so an unregistered one turns
     * the matching user action into a no-op.
     */
    private var deleteCallback: ((BatchCompData) -> Unit)? = null
    private var freightCheckedCallback: ((Boolean, BatchCompData, Int) -> Unit)? = null
    private var packagingInsuranceCheckedCallback: ((Boolean, BatchCompData, Int) -> Unit)? = null
    private var openInsuranceCallback: InsuranceLayout.OpenInsuranceListener? = null
    private var insuranceChangeCallback: ((BatchCompData) -> Unit)? = null
    private var requestSpeedSlaInfoCallback: ((String, Int) -> Unit)? = null
    private var codItemTypeCallback: ((BatchCompData, Int) -> Unit)? = null

    fun setDeleteCallback(deleteCallback: ((BatchCompData) -> Unit)) {
        this.deleteCallback = deleteCallback
    }

    fun freightCheckedCallback(freightCheckedCallback: ((Boolean, BatchCompData, Int) -> Unit)) {
        this.freightCheckedCallback = freightCheckedCallback
    }

    fun packagingInsuranceCheckedCallback(packagingInsuranceCheckedCallback: ((Boolean, BatchCompData, Int) -> Unit)) {
        this.packagingInsuranceCheckedCallback = packagingInsuranceCheckedCallback
    }

    fun requestSpeedSlaInfoCallback(requestSpeedSlaInfoCallback: (String, Int) -> Unit) {
        this.requestSpeedSlaInfoCallback = requestSpeedSlaInfoCallback
    }

    fun openInsuranceCallback(openInsuranceCallback: InsuranceLayout.OpenInsuranceListener) {
        this.openInsuranceCallback = openInsuranceCallback
    }

    fun insuranceChangeCallback(insuranceChangeCallback: ((BatchCompData) -> Unit)) {
        this.insuranceChangeCallback = insuranceChangeCallback
    }

    fun setCodItemTypeCallback(codItemTypeCallback: ((BatchCompData, Int) -> Unit)) {
        this.codItemTypeCallback = codItemTypeCallback
    }

    /**
     * Rebinds every view on each call, so a recycled row view must have each value and listener
     * set again. The order matters for COD: the position tag and watcher are installed before the
     * stored COD text is pushed into the field.
     */
    override fun fillData(holder: BaseViewHolder, position: Int, item: BatchCompData) {
        val context: Context = holder.itemView.context
        val resources = context.resources
        val batchData: BatchData = item.batchData
        // The COD views are grouped and shown only when isCodEnabled reports true for the cached
        // user.
        holder.itemView.findViewById<Group>(ViewIds._group).visibility =
            if (isCodEnabled()) View.VISIBLE else View.GONE
        val user = batchData.data
        val addressTableItem = batchData.addressTableItem
        val parent = holder.itemView.findViewById<ConstraintLayout>(ViewIds._parent)
        // Even positions get the first colour and odd positions the second, so rows alternate;
        // position 0 and position 1 differ.
        parent.setBackgroundColor(
            resources.getColor(
                if (position % 2 == 0) R.color.color_fffc
                else R.color.color_f4ec
            )
        )
        holder.itemView.findViewById<TextView>(ViewIds._divider).setBackgroundColor(
            resources.getColor(
                if (position % 2 == 0) R.color.color_ebe4 else R.color.color_d2bc
            )
        )
        // The label is one-based and zero-padded to two digits: position 0 gives NO.01 and
        // position 11 gives NO.12.
        holder.itemView.findViewById<TextView>(ViewIds._number_tips).text =
            "NO.%02d".format(position + 1)
        holder.itemView.findViewById<TextView>(ViewIds.contactsName).text = user.name

        holder.itemView.findViewById<TextView>(ViewIds.contactsNum).text = user.tel

        // The cleaned street address takes the first line; district, city, province and postal
        // code follow on the second, separated by spaces.
        holder.itemView.findViewById<TextView>(ViewIds.contactsAddress).text =
            user.cleanaddr + " \n " +
                    addressTableItem.district_name + " " +
                    addressTableItem.city_name + " " +
                    addressTableItem.province_name + " " +
                    addressTableItem.postal_code
        holder.itemView.findViewById<ImageView>(ViewIds._del).setOnClickListener {
            showDeleteConfirm(context, resources, this, item, it)
        }

        // The click goes through clickWithTrigger and hands the row's item and position to the
        // host, which decides what COD item type screen to show.
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.about_cod)
            .clickWithTrigger {
                codItemTypeCallback?.invoke(item, position)
            }

        val remote_district_fee = holder.itemView.findViewById<TextView>(ViewIds.remoteDistrictFee)
        val upcountry_data: UpcountryData? = item.upcountryData
        // A row with no upcountry data hides the surcharge line. Category 1 shows it only for a
        // charged, positive amount, and category 2 always shows the travel-area text.
        if (upcountry_data != null) {
            remote_district_fee.visibility = View.VISIBLE
            if (upcountry_data.region_surcharge_category == 1) {
                // Both conditions must hold. With upcountry_charge true and upcountry_amount 0 the
                // line is hidden; with amount 1500 the tip text is followed by the formatted money
                // value.
                if (item.upcountryData?.upcountry_charge == true && ((item.upcountryData?.upcountry_amount
                        ?: 0) > 0)
                ) {
                    remote_district_fee.visibility = View.VISIBLE
                    SpannableUtils.addClickSpannable(
                        remote_district_fee,
                        resources.getString(R.string.upcountry_tip) + MoneyFormatter.getMoneyText(
                            item.upcountryData?.upcountry_amount ?: 0
                        ),
                        resources.getString(R.string.upcountry), UpcountryClick(context)
                    )
                } else {
                    remote_district_fee.visibility = View.GONE
                }
            } else if (upcountry_data.region_surcharge_category == 2) {
                remote_district_fee.visibility = View.VISIBLE
                SpannableUtils.addClickSpannable(
                    remote_district_fee,
                    resources.getString(R.string.include_travel_area_fee),
                    resources.getString(R.string.travel_area), TravelAreaClick(context)
                )
            }
        } else {
            remote_district_fee.visibility = View.GONE
        }

        val freightLayout =
            holder.itemView.findViewById<FreightTabLayout>(ViewIds._freight_layout)
        // A null flag counts as unchecked, so a user record without the field shows the toggle
        // off.
        freightLayout.setCheck(user.freight_insure_enabled ?: false)
        // The listener reports the new state together with the row's item and position; the model
        // is not changed here, and the host decides what the toggle does.
        freightLayout.setOnCheckedListener { checked ->
            freightCheckedCallback?.invoke(checked, item, position)
        }
        val packagingInsuranceLayout =
            holder.itemView.findViewById<FreightTabLayout>(ViewIds._packaging_insurance_layout)
        packagingInsuranceLayout.setCheck(user.opd_insure_enabled ?: false)
        packagingInsuranceLayout.setOnCheckedListener { checked ->
            packagingInsuranceCheckedCallback?.invoke(checked, item, position)
        }
        packagingInsuranceLayout.setClickTextAndEvent(
            packagingInsuranceLayout.mTvInfoThree,
            PackagingInsuranceInfoClick(context)
        )
        // The open-insurance listener is attached only when the host registered one.
        openInsuranceCallback?.let {
            holder.itemView.findViewById<InsuranceLayout>(ViewIds._insurance_layout)
                .setOpenInsuranceListener(it)
        }
        // A new change listener is attached on every bind, carrying this row's user, holder and
        // item.
        holder.itemView.findViewById<InsuranceLayout>(ViewIds._insurance_layout)
            .setOnChangeListener(
                InsuranceChangeListener(
                    user, holder, this, item
                )
            )

        freightLayout.setClickTextAndEvent(
            freightLayout.mTvInfoThree,
            InsuranceInfoClick(context)
        )

        freightLayout.setCheck(user.freight_insure_enabled ?: false)

        val codInput = holder.itemView.findViewById<ClearImageEditText>(ViewIds.codInput)
        // Only the one editor action value checked here is handled. Returning false in both
        // branches leaves the default editor handling in place.
        codInput.setOnEditorActionListener { text, actionId, _ ->
            if (actionId == 6) {
                // Turning focusability off makes the field give up focus, which runs the
                // focus-change listener below. Re-enabling focusable-in-touch-mode right after
                // lets a later tap focus the field again.
                codInput.isFocusable = false
                codInput.isFocusableInTouchMode = true
                val parentSupportActivity =
                    WebActivityLauncher.getParentSupportActivity(context)
                // The keyboard is hidden through the decor view of the hosting support activity;
                // nothing happens if no such activity is found.
                parentSupportActivity?.window?.decorView?.let { it1 ->
                    SupportHelper.hideSoftInput(
                        it1
                    )
                }
                return@setOnEditorActionListener false
            }
            false
        }
        // CodTextWatcher compares this tag to its own position, so a watcher left over from an
        // earlier binding of this view ignores edits.
        codInput.tag = position
        // Runs only when the field loses focus, and only while the top fragment of the hosting
        // support activity is visible, so focus changes from a hidden screen do nothing.
        codInput.onFocusChangeListener =
            OnFocusChangeListener { tab: View?, focus: Boolean ->
                if (focus) {
                    return@OnFocusChangeListener
                }
                val parentSupportActivity = WebActivityLauncher
                    .getParentSupportActivity(context)
                parentSupportActivity?.let {
                    val currentFragment = it.topFragment
                    if (currentFragment != null && currentFragment.isSupportVisible()) {
                        val commonUser = userCacheService.commonUser()
                        val codEnable = commonUser?.profile?.cod_enabled
                        // Applies to a common user whose profile has COD off or unset. Any
                        // non-zero amount sends the user to the start-COD web page and skips the
                        // declared-value check.
                        if (commonUser != null && (codEnable == null || codEnable == false)) {
                            if (!TextUtils.isEmpty(codInput.text?.trim())) {
                                // The amount is scaled to cents before the zero test. 0.01 gives 1
                                // and counts as non-zero, while 0.004 gives 0 and is treated as
                                // zero.
                                if ((codInput.text.toString()
                                        .toDouble() * 100).toInt() != 0
                                ) {
                                    WebActivityLauncher.startWebActivityForResult(
                                        context,
                                        80,
                                        Pair(
                                            FlashWebActivity.PARAMS.WEB_PARAM_URL,
                                            AppUrls.fetchCallUrl(
                                                false,
                                                "user_ui"
                                            ) + "start-cod"
                                        ),
                                        Pair(
                                            FlashWebActivity.PARAMS.WEB_PARAM_TITLETEXT,
                                            ""
                                        ),
                                    )
                                    return@OnFocusChangeListener
                                }
                            }
                        }
                        val servicePromotionData = mServicePromotionData
                        // Only promotion strategies named declare_insure are kept. The prompt
                        // below is considered only when at least one of them is enabled.
                        val strategy = servicePromotionData
                            ?.strategy_list?.filterTo(ArrayList<ServicePromotionItemData>()) { it.strategy_name == "declare_insure" }
                        if (strategy?.any { it.strategy_enabled } == true) {
                            // The threshold is the first factor of the first kept strategy that
                            // has a non-empty factor list. 500 is used when there is none, or when
                            // that factor is null.
                            var value = 500f
                            if (strategy != null) {
                                val filter = strategy.filter {
                                    it.factor_list?.isNotEmpty() == true
                                }.ifEmpty { null }
                                if (filter != null) {
                                    value = filter[0].factor_list?.get(0)?.factor ?: 500f
                                }
                            }
                            val codText = codInput.text.toString().takeIf { it.isNotEmpty() }
                            // An empty field counts as 0. With a threshold of 300, an entry of 300
                            // shows the prompt and 299.99 does not.
                            if ((codText ?: "0").toDouble() >= value) {
                                context.alert {
                                    // The message comes from the same first strategy and factor
                                    // used for the threshold, taking its first content entry; an
                                    // empty string is shown when any step is missing.
                                    val data = strategy?.filter {
                                        it.factor_list?.isNotEmpty() == true
                                    }?.takeIf { it.isNotEmpty() }?.get(0)?.factor_list?.get(0)?.content_list?.takeIf { it.isNotEmpty() }?.get(0)?.message ?: ""
                                    setMessage(data)
                                    negativeButton(R.string.cancel) {
                                    }
                                    // Buy performs a click on the whole row view; Cancel just
                                    // closes the dialog.
                                    positiveButton(resources.getString(R.string.buy)) {
                                        holder.itemView.performClick()
                                    }
                                }.show()
                            }
                        }
                    }
                }
            }
        // Accounts allowed two-decimal COD get a DecimalInputFilter(2) as the field's only input
        // filter; all other accounts get a number-only input type instead.
        if (isTwoDecimalCodEnabled()) {
            codInput.filters = arrayOf<InputFilter>(DecimalInputFilter(2))
        } else {
            codInput.inputType = InputType.TYPE_CLASS_NUMBER
        }
        // A new watcher is built for each bind, and the previous one is kept under a view tag
        // keyed by the field id. It is removed first, so a recycled field never runs watchers for
        // several rows at once.
        val codTextWatcher = CodTextWatcher(
            codInput, position, holder, context, resources, user, this
        )
        (codInput.getTag(ViewIds.codInput) as? CodTextWatcher)?.let {
            codInput.removeTextChangedListener(it)
        }
        codInput.setTag(ViewIds.codInput, codTextWatcher)
        codInput.addTextChangedListener(codTextWatcher)

        // The stored COD value is written after the new watcher is attached. The watcher's focus
        // check keeps this programmatic write from changing the model.
        holder.itemView.findViewById<ClearImageEditText>(ViewIds.codInput).setText(user.cod.toString())

        if (TextUtils.isEmpty(user.cod).not() && "MY" == "TH") {
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.about_cod)
                .visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.about_content)
                .text = user.order_item_info_list?.get(0)?.item_name
        } else {
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.about_cod)
                .visibility = View.GONE
        }

        // Insurance parameters are pushed into the layout only for insured users.
        if (user.insured) {
            holder.itemView.findViewById<InsuranceLayout>(ViewIds._insurance_layout).setParams(
                user.insure_amount,
                user.insure_declare_value,
                user.other_article_desc
            )
        }

        val speedLayout: FreightTabLayout =
            holder.itemView.findViewById(ViewIds.v_batch_contacts_view_layout_speed)
        speedLayout.setClickTextAndEvent(speedLayout.mTvInfoThree, SpeedInfoClick(context))
        val slaInfoData = item.speedSlaInfoData
        // Without SLA data the speed option is unchecked, the row's category is reset to the
        // common value and both info lines are hidden. With SLA data, the predicted arrival and
        // cut-off texts are formatted in.
        if (slaInfoData == null) {
            speedLayout.setCheck(false)
            item.expressCategory = ExpressCategory.COMMON.value
            speedLayout.mTvInfoOne.visibility = View.GONE
            speedLayout.mTvInfoTwo.visibility = View.GONE
        } else {
            speedLayout.mTvInfoOne.text = String.format(
                resources.getString(R.string.speed_predict_arrive_date_fmt),
                slaInfoData.theoretical_finished_at_text
            )
            speedLayout.mTvInfoTwo.text = String.format(
                resources.getString(R.string.speed_priority_transport),
                slaInfoData.speed_cut_time_text
            )
            speedLayout.mTvInfoOne.visibility = View.VISIBLE
            speedLayout.mTvInfoTwo.visibility = View.VISIBLE
        }
        // The listener is attached before the stored checked state is applied on the next line.
        speedLayout.setOnCheckedListener(
            SpeedCheckedListener(
                item, context, speedLayout,
                this, batchData, position
            )
        )
        speedLayout.setCheck(item.speedIsChecked)

        // The over-weight hint is shown only when the restriction switch is on and a rule message
        // exists for this address's postal and district codes; every other case hides it.
        if (mRestrictBiz?.checkRestrictSwitch() == true) {
            val rule = mRestrictBiz?.getRuleMessage(
                addressTableItem.postal_code, addressTableItem.district_code
            )
            if (rule != null) {
                holder.itemView.findViewById<TextView>(ViewIds.tvBatchHintForOverWeight).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(ViewIds.tvBatchHintForOverWeight).text =
                    rule
            } else {
                holder.itemView.findViewById<TextView>(ViewIds.tvBatchHintForOverWeight).visibility =
                    View.GONE
            }
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.tvBatchHintForOverWeight).visibility =
                View.GONE
        }

        val remarksInput = holder.itemView.findViewById<ScrollEditText>(ViewIds._remarks_input)
        val remarksNum = holder.itemView.findViewById<TextView>(ViewIds._remarks_input_num)
        // Both remarks views are tagged with the row position, like the COD field.
        remarksNum.tag = position
        remarksInput.tag = position
        remarksInput.setText(user.remark)
        val remarksTextWatcher =
            RemarksTextWatcher(remarksInput, position, user, remarksNum)
        // The remarks watcher is added after setText, so loading the stored remark is not passed
        // to this new watcher.
        remarksInput.addTextChangedListener(remarksTextWatcher)

        // A one-shot action set elsewhere on the item. Both flags are cleared before the insurance
        // layout is clicked, so later rebinds of the same item do not click it again.
        if (item.isPromotionDialogClick) {
            if (batchData.data.insured) {
                item.isPromotionDialogClick = false
                batchData.data.insured = false
                holder.itemView.findViewById<InsuranceLayout>(ViewIds._insurance_layout)
                    .callOnClick()
            }
        }
    }

    /**
     * Key-account users take precedence: if one is cached, its cod_enabled decides and the common
     * user is not consulted. Otherwise a cached common user's register_cod_enabled decides. No
     * cached user, or a null flag, gives false.
     */
    private fun isCodEnabled(): Boolean {
        userCacheService.kaUser()?.let {
            return userCacheService.kaUser()?.profile?.cod_enabled ?: false
        }
        userCacheService.commonUser()?.let {
            return userCacheService.commonUser()?.profile?.register_cod_enabled ?: false
        }
        return false
    }

    /**
     * Same precedence as isCodEnabled, but both user kinds are read from the same
     * support_two_decimal_cod_enabled field.
     */
    private fun isTwoDecimalCodEnabled(): Boolean {
        userCacheService.kaUser()?.let {
            return userCacheService.kaUser()?.profile?.support_two_decimal_cod_enabled
                ?: false
        }
        userCacheService.commonUser()?.let {
            return userCacheService.commonUser()?.profile
                ?.support_two_decimal_cod_enabled ?: false
        }
        return false
    }

    /**
     * Confirm passes the row's item to the delete callback, and the host removes it; cancel leaves
     * the list untouched.
     */
    private fun showDeleteConfirm(
        context: Context,
        resources: Resources,
        adapter: BatchAdapter,
        item: BatchCompData,
        it: View
    ) {
        val string = resources.getString(R.string.hintDelete)
        context.alert(string, "") {
            positiveButton(resources.getString(R.string.confirm)) {
                adapter.deleteCallback?.invoke(item)
            }
            negativeButton(resources.getString(R.string.cancel)) {
            }
        }.show()
    }

    /**
     * Holds the views and model of one binding. It may outlive that binding while attached to a
     * recycled field, which is why it checks the position tag before acting.
     */
    class CodTextWatcher(
        private val codInput: ClearImageEditText,
        private val position: Int,
        private val holder: BaseViewHolder,
        private val context: Context,
        private val resources: Resources,
        private val user: BatchUserData,
        private val adapter: BatchAdapter
    ) : SimpleTextWatcher() {

        @SuppressLint("StringFormatInvalid")
        override fun afterTextChanged(editable: Editable?) {
            // The tag check drops events meant for a position other than the one this view is now
            // bound to. The focus check skips the programmatic setText
            // done during binding, so only typing clamps or writes the model.
            if (codInput.tag == position && codInput.hasFocus()) {
                if ("MY" == "TH" && TextUtils.isEmpty(editable.toString())
                        .not()
                ) {
                    holder.itemView.findViewById<ConstraintLayout>(ViewIds.about_cod)
                        .visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(ViewIds.about_cod)
                        .visibility = View.GONE
                }
                // When the typed value and the configured maximum satisfy codComPare, the user is
                // shown a toast with the maximum and RM. The field is then reset to the maximum
                // with the cursor at the end.
                val codMax = CodConfig().getCodMax()
                if (!TextUtils.isEmpty(editable.toString())
                    && codComPare(editable.toString(), codMax.toString())
                ) {
                    ToastUtils.userToast(
                        context, String.format(
                            resources.getString(R.string.cod_tips),
                            codMax,
                            "RM"
                        )
                    )
                    codInput.setText(codMax.toString())
                    codInput.setSelection(codInput.text?.length ?: 0)
                }
                // The model is written after any clamping, so BatchUserData.cod holds the same
                // text the field now shows.
                user.cod = codInput.text.toString()
                val commonUser = adapter.userCacheService.commonUser()
                val codEnable = commonUser?.profile?.cod_enabled
                // For a common user without COD enabled, a non-zero cents value drops focus at
                // once. That runs the focus-loss listener, which opens the start-COD web page
                // while the user is still typing.
                if (commonUser != null && (codEnable == null || codEnable == false)) {
                    if (!TextUtils.isEmpty(codInput.text?.trim())) {
                        if ((codInput.text.toString().toDouble() * 100).toInt() != 0) {
                            codInput.clearFocus()
                        }
                    }
                }
            }
        }
    }
}
