/*
 * Lets the user pick an article category from a four-column grid and enter a weight and optional
 * length, width and height. On confirm, it checks those values against per-user limits and fruit
 * promotion rules carried in the arguments. It then sends a category-limit request through
 * CategoryLimitViewModel. When that request succeeds, the chosen TypeWeightData goes back to the
 * previous fragment as a fragment result under TYPE_WEIGHT_DATA_KEY and this fragment pops.
 * Categories come from the cached "article_category" configuration, or from a network reload when
 * the cache is empty. Earlier input passed in the arguments is restored into the views when the
 * view is prepared.
 */
package com.velmebex.common

import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import profile.AppProfileUtils
import com.velmebex.common.adapter.ConfigTypeAdapter
import com.velmebex.common.category.CategoryLimit
import com.velmebex.common.category.CategoryLimitBody
import com.velmebex.common.category.CategoryLimitViewModel
import com.velmebex.configuration.AppConfiguration
import com.velmebex.configuration.IConfiguration
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.configuration.api.data.ResourceData
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseData
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.biz.speed.ServiceFactorData
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.core.BaseURL
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.placeorder.BaseFragment2
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.numberinput.NumberInputView
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.AndroidEntryPoint
import money.MoneyFormatter
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.ISupportFragment
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import result.onFail
import result.onSuccess
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast
import com.velmebex.express.my.R.id as ViewIds

/**
 * Hilt injects the user cache and visibility switch. They are read from onViewPrepared onward, so
 * they must not be touched before injection.
 */
@AndroidEntryPoint(BaseFragment2::class)
open class TypeAndWeightFragment : Hilt_TypeAndWeightFragment(){

    /**
     * Holds the factor list of the "fruit_validation" strategy from the promotion arguments. It
     * stays null without promotion data, and then both fruit checks in onConfirmClick are skipped.
     */
    var serviceFactors:List<ServiceFactorData>? = null

    /**
     * Supplies the common user and the KA user; fruit switches and size limits are read from
     * whichever of them exists.
     */
    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var resourceService: UserCacheService

    /**
     * The selection handed back to the caller, Serializable so it can travel in a Bundle. index is
     * the adapter position, and each dimension is null when its field was left empty.
     */
    data class TypeWeightData(val type: ConfigItem?, val weight: Double, val index: Int, val length: Int?, val width: Int?, val height: Int?,var other_article_desc:String? = null) : Serializable {

        /**
         * Dimensions are optional as a group: all three null passes, but if any one is given, all
         * three must be. Only the first failing rule shows a toast. Example with default limits
         * 150/150/150/280: 100, 100, 90 passes each side but sums to 290 > 280, so sizeExceed is
         * shown and false returned.
         */
        fun validate(context: Context, maxLength: Int, maxWidth: Int, maxHeight: Int, maxSumOfLWH: Int): Boolean {
            if (length != null || width != null || height != null) {
                if (length == null) {
                    context.userToast(R.string.lengthIsNull)
                    return false
                }
                if (width == null) {
                    context.userToast(R.string.widthIsNull)
                    return false
                }
                if (height == null) {
                    context.userToast(R.string.heightIsNull)
                    return false
                }
                // Non-null by now, so each side is checked against the range 1 to its own maximum
                // before the sum is tested.
                if (length < 1 || length > maxLength) {
                    context.userToast(context.resources.getString(R.string.lenghtExceed) + "[1-" + maxLength + "cm]!")
                    return false
                }
                if (width < 1 || width > maxWidth) {
                    context.userToast(context.resources.getString(R.string.widthExceed) + "[1-" + maxWidth + "cm]!")
                    return false
                }
                if (height < 1 || height > maxHeight) {
                    context.userToast(context.resources.getString(R.string.heightExceed) + "[1-" + maxHeight + "cm]!")
                    return false
                }
                if (length + width + height > maxSumOfLWH) {
                    context.userToast(context.resources.getString(R.string.sizeExceed) + "[" + maxSumOfLWH + "cm]")
                    return false
                }
            }
            // Reached when every dimension is null or every check passed.
            return true
        }
    }

    /**
     * The common user takes precedence over the KA user, and the result is false when neither is
     * cached. The user's profile is dereferenced with !!, so a cached user without a profile
     * throws.
     */
    open fun fruitProductEnable():Boolean{
        if (userCacheService.commonUser() != null) {
            val commonUser = userCacheService.commonUser()
            return commonUser?.profile!!.fruit_product_enable
        }else{
           if (userCacheService.kaUser() != null) {
               val KAuserProfile = userCacheService.kaUser()
               return KAuserProfile?.profile!!.fruit_product_enable
           }else{
               return false
           }
        }
    }
    /**
     * Uses the same common-then-KA precedence as fruitProductEnable, but defaults to true when no
     * user is cached, so category 11 stays in the list.
     */
    private fun isFruitEnabledForUser(): Boolean = when {
        userCacheService.commonUser() != null -> userCacheService.commonUser()?.profile!!.fruit_enable
        userCacheService.kaUser() != null     -> userCacheService.kaUser()?.profile!!.fruit_enable
        else                           -> true
    }
    //水果提示框的内容
    var fruitText = ""

    //水果提示框
    private val fruitWeightWarningConfirmed = { _: DialogInterface ->
    }

    //水果提示框
    private val fruitPromotionWarningConfirmed = { _: DialogInterface ->
    }

    /**
     * Copied from force_speed of the speed strategy's factor 11; decides whether the fruit tip
     * shows when category 11 is selected or restored.
     */
    var fruitFlag = false
    /**
     * Compared against the weight times 1000 in onConfirmClick. It is 0 until promotion data is
     * read, and then defaults to 15000 when no rule supplies a value.
     */
    private var speedMaxWeight = 0

    /**
     * Only overrides the defaults when exactly one of the two users is cached; with both or
     * neither, the field defaults stay. A profile value replaces a default only when it is
     * positive, so zero or missing keeps the preset limit.
     */
    private fun loadUserLimits() {
        val kaUser = userCacheService.kaUser()
        val commonUser = userCacheService.commonUser()
        when {
            kaUser != null && commonUser == null -> {
                kaUser.profile?.max_length?.takeIf { it.toInt() > 0 }?.let { maxLength = it.toInt() }
                kaUser.profile?.max_width?.takeIf { it.toInt() > 0 }?.let { maxWidth = it.toInt() }
                kaUser.profile?.max_height?.takeIf { it.toInt() > 0 }?.let { maxHeight = it.toInt() }
                kaUser.profile?.max_sum_of_lwh?.takeIf { it.toInt() > 0 }?.let { maxSumOfLWH = it.toInt() }
                kaUser.profile?.max_weight?.takeIf { it.toInt() > 0 }?.let { maxWeight = it.toInt() }
            }
            kaUser == null && commonUser != null -> {
                commonUser.profile?.max_length?.takeIf { it.toInt() > 0 }?.let { maxLength = it.toInt() }
                commonUser.profile?.max_width?.takeIf { it.toInt() > 0 }?.let { maxWidth = it.toInt() }
                commonUser.profile?.max_height?.takeIf { it.toInt() > 0 }?.let { maxHeight = it.toInt() }
                commonUser.profile?.max_sum_of_lwh?.takeIf { it.toInt() > 0 }?.let { maxSumOfLWH = it.toInt() }
                commonUser.profile?.max_weight?.takeIf { it.toInt() > 0 }?.let { maxWeight = it.toInt() }
            }
        }
    }
    /**
     * Stored just before the category-limit request so the success observer can put it in the
     * result bundle.
     */
    var selectedTypeData:TypeWeightData? = null

    /**
     * Uses the factor 22 entries of serviceFactors. Missing dimensions count as 0 in the sum, and
     * the weight is compared as entered. If any rule is exceeded, a non-cancelable alert shows the
     * first message and false stops the confirm. Example: sides 40, 30, 20 sum to 90, so a rule
     * with max_sum_of_lwh 80 triggers the alert.
     */
    private fun checkFruitSize(it: TypeWeightData): Boolean {
        val serviceData = serviceFactors?.filter { data -> data.factor == 22F }
        val fruit_validator_rule = serviceData?.firstOrNull()?.fruit_validator_rule
        val text = serviceData?.firstOrNull()?.content_list?.firstOrNull()?.message ?: ""
        val maxSath = (it.height ?: 0) + (it.width ?: 0) + (it.length ?: 0)
        val weight = it.weight
        var result = false
        // With no rules, result stays false and the size check passes.
        if (!fruit_validator_rule.isNullOrEmpty()) {
            fruit_validator_rule.forEach { data ->
                if ((maxSath > data.max_sum_of_lwh || weight > data.max_weight)) {
                    result = true
                    return@forEach
                }
            }
        }
        if (result) {
            requireActivity().alert {
                message = text
                isCancelable = false
                positiveButton(getString(R.string.confirm), fruitWeightWarningConfirmed)
            }.show()
            return false
        }
        return true
    }

    /**
     * Checks run in a fixed order, and each returns early after a toast or alert. The request is
     * sent only when all checks pass.
     */
    private fun onConfirmClick(view: View) {
       // -1 means no grid item is selected.
       if (mAdapter.selectedItem == -1) {
           userToast(R.string.hintTypeChoose)
            return
        }
        val number = requireView().findViewById<NumberInputView>(ViewIds.pickerWeight).inputNumber
        // A weight of zero is rejected with a hint that includes the maximum weight text.
        if (number == "0".toDouble()) {
            userToast("${resources.getString(R.string.hintInputWeight)}${MoneyFormatter.getWeightText(maxWeight)})")
            return
        }
        // Returns without a message when the category list has not loaded yet.
        val list = mArticleCategory ?: return

        // Only in air transport with switch flag 4 must the "other" category 99 carry a typed
        // description.
        if (airTransport && visibilitySwitch.flag == 4) {
            if (list[mAdapter.selectedItem].id == 99L && TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds._type_name).text.toString())) {
                userToast(getString(R.string.please_input_item_type))
                return
            }
        }
        // An empty description becomes null, so non-99 selections, whose field is cleared on
        // click, send no description.
        var article_desc:String? = if (TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds._type_name).text.toString())) null else requireView().findViewById<ClearImageEditText>(ViewIds._type_name).text.toString()
        // Positions in mAdapter match mArticleCategory because updateTypeAndWeightData passes the
        // same list to the adapter.
        val typeData = list[mAdapter.selectedItem]
        val weightNumber = requireView().findViewById<NumberInputView>(ViewIds.pickerWeight).inputNumber
        val length = if (TextUtils.isEmpty(requireView().findViewById<EditText>(ViewIds.lengthInput).text)) null else requireView().findViewById<EditText>(ViewIds.lengthInput).text.toString().toInt()
        val width = if (TextUtils.isEmpty(requireView().findViewById<EditText>(ViewIds.widthInput).text)) null else requireView().findViewById<EditText>(ViewIds.widthInput).text.toString().toInt()
        val height =
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(ViewIds.heightInput).text)) null else requireView().findViewById<EditText>(ViewIds.heightInput).text.toString().toInt()

        val t = TypeWeightData(typeData, weightNumber, mAdapter.selectedItem, length, width, height,article_desc)

        // Subclass hook runs before the built-in dimension validation.
        if (!checkSize(t, _mActivity)) {
            return
        }
        if (!t.validate(_mActivity, maxLength, maxWidth, maxHeight, maxSumOfLWH)) {
            return
        }
         // For category 11, when the first service factor forces speed, the weight in grams is
         // compared with speedMaxWeight. Example: 16 becomes 16000 > 15000, so the factor 21
         // message is shown and confirm stops.
         if (t.type?.id == 11L &&  t.weight* 1000 >speedMaxWeight && serviceFactors?.get(0)?.force_speed == true) {

            val serviceData = serviceFactors?.filter { data -> data.factor == 21F }
            val text = serviceData?.firstOrNull()?.content_list?.firstOrNull()?.message ?: ""
            requireActivity().alert {
                message = text
                isCancelable = false
                positiveButton(getString(R.string.confirm), fruitPromotionWarningConfirmed)
            }.show()
            return
        }
        // The fruit size rules apply only to category 11, and only when force_speed is set.
        if (t.type?.id == 11L && serviceFactors?.get(0)?.force_speed == true) {
            if (!checkFruitSize(t)) {
                return
            }
        }
        // After the keyboard is hidden, missing dimensions are sent as 0 and the weight is
        // multiplied by 1000 (2.5 becomes 2500.0). The result is delivered through the
        // categoryLimit observer.
        hideSoftInput()
        selectedTypeData = t
        getCategoryViewModel().categoryLimit(
        CategoryLimitBody(t.type?.id ?: 0L, t.length ?: 0, t.width ?: 0, t.height ?: 0, t.weight*1000)
        )
    }

    /**
     * selectedItem holds the chosen grid position, -1 when none.
     */
    protected val mAdapter = ConfigTypeAdapter()
    /**
     * Default limits in cm; loadUserLimits may replace them before setNumber and validate read
     * them.
     */
    protected var maxLength = 150
    protected var maxWidth = 150
    protected var maxHeight = 150
    protected var maxSumOfLWH = 280
    //最大 50kg
    protected var maxWeight = 50000
    /**
     * Either the cached category list or, when fruit is disabled for the user, the same list
     * without id 11.
     */
    protected var mArticleCategory: List<ConfigItem>? = null

    /**
     * Its flag selects UI variants: 1 allows the fruit tips and 4 enables the air-transport
     * description field.
     */
    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /**
     * Fragment-scoped view model; its categoryLimit result drives the pop with a result.
     */
    private val viewModel: CategoryLimitViewModel by viewModels()
    private fun getCategoryViewModel() = viewModel

    private var promotionData:ServicePromotionData? = null



    /**
     * Layout that holds every view looked up by ViewIds here.
     */
    override fun getLayoutRes(): Int = R.layout.type_weight_view


    /**
     * Default accepts every size; subclasses override it to add checks before validate.
     */
    open fun checkSize(typeWeightData: TypeWeightData, context: Context): Boolean {
        return true
    }
/**
 * Read from the arguments in onViewPrepared; defaults to false.
 */
private var airTransport : Boolean = false

    /**
     * Order matters here. Limits load before setNumber so the picker's maximum matches the user.
     * The adapter is filled before the arguments restore a selection. Promotion data is read
     * before the restore so fruitFlag is known. The result observer is registered last.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        val fruitMaterialEnable = arguments?.getBoolean("fruit_material_enable", false) ?:false
        // The tip is shown for switch flag 1 when either the user profile or the arguments enable
        // fruit.
        if (visibilitySwitch.flag == 1 && (fruitProductEnable() || fruitMaterialEnable)){
            requireView().findViewById<TextView>(ViewIds.fruit_tips).visibility = View.VISIBLE
        }
        val fruit_tips = requireView().findViewById<TextView>(ViewIds.fruit_tips)
        if (fruit_tips.visibility == View.VISIBLE){
            // The fee line is added only when both the profile and the arguments enable fruit.
            if (fruitProductEnable() && fruitMaterialEnable){
                fruit_tips.text = getString(R.string.fruit_select_tips) + "\n" + getString(R.string.use_fruit_box_fee_preferential)
            }else{
                fruit_tips.text = getString(R.string.fruit_select_tips)
            }
        }

        loadUserLimits()

        airTransport = arguments?.getBoolean(AIR_TRANSPORT_KEY,false)?:false
        requireView().findViewById<TitleBar>(ViewIds.titleBar).back.setOnClickListener { onBackClick(it) }


        requireView().findViewById<TextView>(ViewIds.sizeUnitView).text = getString(R.string.size_unit)
        setNumber()
        // When the cache is empty, reloadConfigData fills the list asynchronously and updates the
        // adapter itself.
        mArticleCategory = AppConfiguration.instance().getConfigItemListFromJson("article_category")
        if (mArticleCategory.isNullOrEmpty()) {
            //首次初始化配置文件，
            reloadConfigData()
        }

        val typeViewer = requireView().findViewById<RecyclerView>(ViewIds.typeView)
        // Four columns, matching the column and row count of 4 the divider code assumes.
        typeViewer.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        // Draws a 1px grid in color_9b9b around every cell.
        typeViewer.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private var dividerWidth = 1
            private val paint = Paint()
            private fun drawHorizontalDivider(canvas: Canvas, parent: RecyclerView) {
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    // Only the first row (adapter positions 0 to 3) gets a top line; every cell
                    // draws its bottom line, so rows do not double up.
                    if (parent.getChildAdapterPosition(child) < 4) {
                        canvas.drawRect(//顶部分割线
                            child.left.toFloat(),
                            child.top.toFloat(),
                            child.right.toFloat(),
                            child.top.toFloat() + dividerWidth,
                            paint
                        )
                    }
                    canvas.drawRect(
                        child.left.toFloat(),
                        child.bottom.toFloat() - dividerWidth,
                        child.right.toFloat(),
                        child.bottom.toFloat(),
                        paint
                    )
                }
            }

            private fun drawVerticalDivider(canvas: Canvas, parent: RecyclerView) {
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    // The left line is drawn for every fourth child by child index, and every cell
                    // draws its right edge.
                    if (i % 4 == 0) {
                        canvas.drawRect(
                            child.left.toFloat(),
                            child.top.toFloat(),
                            child.left.toFloat() + dividerWidth,
                            child.bottom.toFloat(),
                            paint
                        )
                    }
                    canvas.drawRect(
                        child.right.toFloat() - dividerWidth,
                        child.top.toFloat(),
                        child.right.toFloat(),
                        child.bottom.toFloat(),
                        paint
                    )
                }
            }

            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(canvas, parent, state)
                paint.color = resources.getColor(R.color.color_9b9b)
                drawHorizontalDivider(canvas, parent)
                drawVerticalDivider(canvas, parent)
            }

        })
        typeViewer.adapter = mAdapter
        mArticleCategory?.let { updateTypeAndWeightData(it) }

        // Shows the fruit tip for category 11 when fruitFlag is set. Shows the description field
        // only for category 99 in air transport with flag 4, and otherwise clears it so stale text
        // is not submitted.
        mAdapter.setOnItemClickListener(object : ConfigTypeAdapter.ItemClickListener {
            override fun onItemClick(addressData: ConfigItem) {
                if (addressData.id == 11L) {
                    if (fruitFlag) {
                        requireView().findViewById<TextView>(ViewIds._fruit_tip).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(ViewIds._fruit_tip).text =  fruitText
                    }else{
                        requireView().findViewById<TextView>(ViewIds._fruit_tip).visibility = View.GONE
                    }
                }else {
                   requireView().findViewById<TextView>(ViewIds._fruit_tip).visibility = View.GONE
                }
                if (addressData.id == 99L && visibilitySwitch.flag == 4 && airTransport) {
                    requireView().findViewById<ConstraintLayout>(ViewIds._detail_type).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ClearImageEditText>(ViewIds._type_name).setText("")
                    requireView().findViewById<ConstraintLayout>(ViewIds._detail_type).visibility = View.GONE
                }
            }
        })
        requireView().findViewById<TextView>(ViewIds.confirmBtn).setOnClickListener { onConfirmClick(it) }
        // Opens the contraband page in a web activity, only while attached to an activity.
        requireView().findViewById<UserTabView>(ViewIds.typeParcel).tvMiddle.clickWithTrigger {
            _mActivity?.let{
                WebActivityLauncher.startWebActivity(it, BaseURL.contraband())
            }
        }

        (arguments?.getSerializable(SERVICE_PROMOTION_DATA_KEY) as? ServicePromotionData)?.let {
            // From the speed strategy's factor 11 come fruitFlag and fruitText. The
            // fruit_validation factors become serviceFactors. speedMaxWeight is the max_weight of
            // the last factor 21 rule, or 15000 when absent.
            promotionData = it

        val speedData =    it.strategy_list?.filter { data -> data.strategy_name == "speed" }?.firstOrNull()?.factor_list?.filter { data -> data.factor == 11F }?.firstOrNull()
            fruitFlag = speedData?.force_speed ?: false
            fruitText = speedData?.app_promotion_content?.message ?: ""
        serviceFactors = promotionData?.strategy_list?.filter { data -> data.strategy_name == "fruit_validation" }?.firstOrNull()?.factor_list
        speedMaxWeight = serviceFactors?.filter { data -> data.factor == 21F }?.firstOrNull()?.fruit_validator_rule?.lastOrNull()?.max_weight ?: 15000

        }

        (arguments?.getSerializable(TYPE_WEIGHT_DATA_KEY) as? TypeWeightData)?.let {typeWeightData ->
            typeWeightData.type?.let {
                // Restores the selection by matching the saved type in the list; indexOf gives -1
                // when it is absent, which confirm treats as no selection.
                val position = mArticleCategory?.indexOf(typeWeightData.type) ?: 0
                mAdapter.selectedItem = position
            }?:run {
                // Without a saved type, the saved index is used only when it is non-negative.
                if (typeWeightData.index >= 0) {
                    mAdapter.selectedItem = typeWeightData.index
                }
            }
            // Reopens the description field for a restored category 99 in air transport.
            if (airTransport && typeWeightData.type?.id == 99L){
                requireView().findViewById<ConstraintLayout>(ViewIds._detail_type).visibility = View.VISIBLE
            }
            if (!TextUtils.isEmpty(typeWeightData.other_article_desc)) {
                requireView().findViewById<ClearImageEditText>(ViewIds._type_name).setText(typeWeightData.other_article_desc)
            }
            // Redraws the grid so the restored selection is shown.
            mAdapter.notifyDataSetChanged()
            // Weight is restored only when positive, leaving the picker's own value otherwise.
            if (typeWeightData.weight > 0) {
                requireView().findViewById<NumberInputView>(ViewIds.pickerWeight).inputNumber = typeWeightData.weight
            }
            typeWeightData.length?.let {
                requireView().findViewById<EditText>(ViewIds.lengthInput).setText(it.toString())
            }
            typeWeightData.width?.let {
                requireView().findViewById<EditText>(ViewIds.widthInput).setText(it.toString())
            }
            typeWeightData.height?.let {
                requireView().findViewById<EditText>(ViewIds.heightInput).setText(it.toString())
            }
            // Mirrors the item-click logic for the fruit tip on the restored category.
            if (typeWeightData.type?.id == 11L) {
                if (fruitFlag) {
                    requireView().findViewById<TextView>(ViewIds._fruit_tip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(ViewIds._fruit_tip).text =  fruitText
                }else{
                    requireView().findViewById<TextView>(ViewIds._fruit_tip).visibility = View.GONE
                }
            }else {
                requireView().findViewById<TextView>(ViewIds._fruit_tip).visibility = View.GONE
            }
        }

        // On success, the stored selection is returned as RESULT_OK under TYPE_WEIGHT_DATA_KEY and
        // the fragment pops; on failure nothing changes and the user stays on the page.
        getCategoryViewModel().categoryLimit.observe(viewLifecycleOwner, ResultObserver { result: SingleResult<CategoryLimit> ->
            onSuccess(result) {
                val bundle = Bundle()
                bundle.putSerializable(TYPE_WEIGHT_DATA_KEY, selectedTypeData)
                setFragmentResult(ISupportFragment.RESULT_OK, bundle)
                pop()
            }
            onFail(result) {
            }
        })
    }

    /**
     * Caps the picker at maxWeight converted through MoneyFormatter; open so subclasses can set a
     * different cap.
     */
    open fun setNumber() {
        requireView().findViewById<NumberInputView>(ViewIds.pickerWeight).setMaxNUmber(MoneyFormatter.getWeightTextLong(maxWeight).toDouble())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Pops when a previous fragment exists in the stack; otherwise it hands the back press to the
     * activity.
     */
    private fun onBackClick(view: View) {
        if (preFragment != null) {
            pop()
        } else {
            _mActivity.onBackPressed()
        }
    }


    /**
     * When fruit is disabled, category 11 is removed and mArticleCategory is replaced, keeping it
     * in step with the adapter positions onConfirmClick uses.
     */
    open fun updateTypeAndWeightData(list: List<ConfigItem>) {
        if (isFruitEnabledForUser()) {
            mAdapter.updateData(list, false)
        } else {
            mArticleCategory = list.filter { it.id != 11L }
            mAdapter.updateData(mArticleCategory!!, false)
        }
    }

    /**
     * 从接口拉去资源文件
     */
    private fun reloadConfigData() {
        // The progress dialog stays up until the finally block, whatever the outcome.
        val progressDialog = requireActivity().indeterminateProgressDialog(message = "")
        this.lifecycleScope.launchWhenCreated {
            try {
                // Uses the "user" call URL, falling back to the default call URL when that is
                // null.
                val baseUrl = AppUrls.fetchCallUrl(true, "user")
                val retrofit = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create()).baseUrl(baseUrl ?: AppUrls.fetchCallUrl())
                    .build()
                val api = retrofit.create(IConfiguration::class.java)
                val response = api.syncClientResource(0L).awaitFlashResponse(true, type = object : TypeToken<ResponseData<Any?>>() {}.type)
                // Only response code 1 with a download_url leads to a download. The URL is saved
                // in the app profile, the resource is downloaded on the IO dispatcher, then the
                // category list is re-read and shown.
                if (response != null && response.code == 1) {
                    (response.data as ResourceData?)?.download_url?.apply {
                        AppProfileUtils.addCustomAppProfile("latest_config_res_url", this)
                        withContext(Dispatchers.IO) { AppConfiguration.instance().downloadConfigResource(response, this@TypeAndWeightFragment) }
                        mArticleCategory = AppConfiguration.instance().getConfigItemListFromJson("article_category")
                        mArticleCategory?.let { updateTypeAndWeightData(it) }
                    }
                }
            } catch (ex: Exception) {
                // Any failure is only printed; the grid stays empty and the dialog is still
                // dismissed.
                ex.printStackTrace()
            } finally {
                if (progressDialog.isShowing) progressDialog.dismiss()
            }
        }
    }

    /**
     * Argument and result keys shared with callers of this fragment.
     */
    companion object {
        const val TYPE_WEIGHT_DATA_KEY = "type_weight_data"
        const val AIR_TRANSPORT_KEY = "airTransport"
        const val SERVICE_PROMOTION_DATA_KEY = "ServicePromotionData"
        val isCustomer = "isCustomer"
    }
}
