/*
 * Edits a single recipient entry of a batch order and returns the edited entry to the calling
 * activity. onViewPrepared reads a BatchCompData from the arguments into mBatchData, fills the
 * inputs and wires every listener. mBatchData is the one mutable model that all handlers write
 * into. Confirming validates the inputs, then asks the address recommendation endpoint for
 * matching regions and may show a picker. It finally copies the inputs, requestId and addrCoreId
 * into the model and sets it as the activity result. Region changes re-run the speed SLA request,
 * whose answer comes back through the mSpeedViewModel observer registered during setup.
 */
package com.velmebex.express.order.batch

import com.velmebex.core.fragment.BaseFragment
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import api.AddressApi
import com.velmebex.common.restrict.RestrictData
import com.velmebex.common.restrict.SndRestrictBiz
import com.velmebex.common.speed.SpeedViewModel
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseData
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.addrbooks.data.AddressRecommend
import com.velmebex.express.addrbooks.data.AddressRecommendBody
import com.velmebex.express.address.addressdialog.AddressSelectorDialog
import com.velmebex.express.address_lib.AddressSelectActivity
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaBody
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData
import com.velmebex.express.cod.CodConfig
import com.velmebex.express.configuration.data.BatchCompData
import com.velmebex.express.core.BaseURL
import com.velmebex.express.itemtype.ItemTypeActivity
import com.velmebex.express.itemtype.ItemTypeListFragment
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.order.AddInsuranceFragment
import com.velmebex.express.placeorder.CodItems
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.express.utils.WebActivityLauncher as ViewClickUtils
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.utils.ExpressCategory
import com.velmebex.widget.input.SimpleTextWatcher
import com.velmebex.widget.numberinput.DecimalInputFilter
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.batch_detail.*
import org.jetbrains.anko.noButton
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.yesButton
import result.ResultBlock
import result.onError
import result.onFail
import result.onSuccess
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils
import java.io.IOException

@AndroidEntryPoint(BaseFragment::class)
class BatchDetailFragment : Hilt_BatchDetailFragment() {

    /**
     * The source province, city and district codes are read from the arguments in onViewPrepared
     * and used only for the speed SLA request body. An empty province or city code skips that
     * request.
     */
    private var srcProvinceCode: String? = null
    private var srcCityCode: String? = null
    private var srcDistrictCode: String? = null
    /**
     * This is copied from the batch data during setup. It is handed to the back lambda in
     * onBackClicked, which ignores its argument.
     */
    private var speedSlaInfoData: SpeedSLAInfoAreaData? = null
    /**
     * This holds the addr_core_id of the suggestion picked in the recommendation dialog. It is
     * cleared before each request and by returnWithoutRecommend. collectInputs writes it into
     * data.addr_core_id, so it is null unless a suggestion was picked.
     */
    var addrCoreId: String? = null
    /**
     * This decides whether the COD field takes a two-decimal filter or digits only. It comes from
     * the common user's profile, or from the KA user's profile when there is no common user.
     */
    private var supportTwoDecimalCod: Boolean = false
    @Inject
    lateinit var userCacheService: UserCacheService


    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /**
     * This is the model edited in place and returned under "address_item_key". It stays null until
     * the arguments are read, so most handlers use safe calls or return early.
     */
    var mBatchData: BatchCompData? = null
    /**
     * This is the recipient postal code. It starts from the address item and is replaced when a
     * new region is picked. It must be non-empty for requestSpeedSlaInfo to send a request, and it
     * is also passed to the restriction rule lookup.
     */
    private var postalCode: String? = null
    /**
     * Its slaInfoAreaResult is observed once in onViewPrepared. requestSpeedSlaInfo triggers each
     * new result.
     */
    private val mSpeedViewModel: SpeedViewModel by viewModels()


    // 是否限制超重件件相关数据
    private var restrictBiz = SndRestrictBiz()
    /**
     * This takes the request_id of the last recommendation response and is reset to "" at the
     * start of each request. collectInputs writes "" into the model when the response gave null.
     */
    private var requestId: String? = ""
    private var resumeState = 1 // 第一次进来 默认为1，防止跳出页面后返回进行聚焦判断 从onResume恢复的聚焦
    /**
     * checkInsuranceEnabled uses this to report whether an insurance toggle may stay on.
     */
    interface EnableCallback {
        fun enable(enabled: Boolean)
    }

    // 回填数据并带结果返回上一页
    fun back2Previous() {
        // The inputs must be copied into the model before the model is put into the result intent,
        // or the edits would be lost.
        collectInputs()
        // COD is copied only while its field is shown, so a hidden field leaves the stored value
        // untouched.
        if (cod.visibility == View.VISIBLE) {
            mBatchData?.batchData?.data?.cod = cod.text.toString()
        }
        // The result carries the edited model, the speed checkbox state, and the "101" argument
        // passed straight back from the arguments.
        _mActivity.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("address_item_key", mBatchData)
            putExtra("key_speed_is_checked", v_batch_detail_speed.isChecked)
            putExtra("101", arguments?.getInt("101"))
        })
        _mActivity.finish()
    }

    /**
     * The common user takes precedence over the KA user. The callback gets true only when the
     * profile's beneficiary_enabled is exactly false. When the flag is true or missing, the
     * callback gets false and the AddInsuranceFragment screen is opened instead.
     */
    private fun checkInsuranceEnabled(enableCallback: EnableCallback) {
        val user = userCacheService.commonUser()
        val kaUser = userCacheService.kaUser()
        if (user != null) {
            if (user.profile?.beneficiary_enabled != null && user.profile?.beneficiary_enabled != true) {
                enableCallback.enable(true)
                return
            }
            enableCallback.enable(false)
            val bundle = Bundle()
            // The common-user path sends amount "2" with no kaType. The KA path below sends "1"
            // plus the profile's authentication_type.
            bundle.putString("amount", "2")
            startActivity<UserShellActivity>(
                "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
                "params" to bundle
            )
        } else {
            if (kaUser?.profile?.beneficiary_enabled != null && kaUser?.profile?.beneficiary_enabled != true) {
                enableCallback.enable(true)
                return
            }
            enableCallback.enable(false)
            val bundle = Bundle()
            bundle.putString("amount", "1")
            bundle.putInt("kaType", kaUser?.profile!!.authentication_type)
            startActivity<UserShellActivity>(
                "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
                "params" to bundle
            )
        }
    }

    /**
     * This builds a Retrofit service per call and posts the current region codes plus the typed
     * address. Depending on the answer, it either returns straight to the caller or shows a
     * picker. When the response is null or has a code other than 1, nothing happens and the page
     * stays open.
     */
    private fun requestAddressRecommend() {
        // This is a reference to the model's own address item. The dialog callback mutates it in
        // place, so a picked suggestion ends up in mBatchData without a reassignment.
        var addressTableItem = mBatchData!!.batchData.addressTableItem
        // The coroutine is tied to the fragment's lifecycle and runs only while the lifecycle is
        // at least CREATED.
        lifecycleScope.launchWhenCreated {
            try {
                // Clearing both ids first means a failed or skipped recommendation cannot send ids
                // from an earlier attempt.
                requestId = ""
                addrCoreId = null
                // The service uses the shared HTTP client from HttpClientProvider, a Gson
                // converter, and the base URL from fetchCallUrl().
                val index: AddressApi = Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(fetchCallUrl())
                    .build()
                    .create(AddressApi::class.java)
                // This suspends until the response arrives. A FlashErrorResponse thrown here is
                // caught below and treated like "no recommendation".
                val data: ResponseData<AddressRecommend>? = index.addressRecommend(
                    AddressRecommendBody(
                        addressTableItem!!.province_code,
                        addressTableItem!!.city_code,
                        addressTableItem!!.district_code,
                        addressTableItem!!.postal_code,
                        addressInput.text.toString(),
                        null,
                        "11"
                    )
                ).awaitFlashResponse(false, true, true)
                if (data != null && data.code == 1) {
                    val simpleInfo = data.data?.address_simple_info_list
                    requestId = data.data?.request_id
                    if (!simpleInfo.isNullOrEmpty()) {
                        // A single suggestion whose province, city, district and postal codes all
                        // equal the current ones leaves nothing to choose, so the entry is
                        // returned at once. For example, if only the postal code differs, the
                        // dialog shows two rows instead.
                        if (simpleInfo.size == 1 && addressTableItem?.province_code == simpleInfo[0].province_code && addressTableItem?.city_code == simpleInfo[0].city_code
                            && addressTableItem?.district_code == simpleInfo[0].district_code && addressTableItem?.postal_code == simpleInfo[0].postal_code
                        ) {
                            returnWithoutRecommend()
                        } else {
                            // Rows are district, city, province and postal code joined by tabs, in
                            // the same order as the initial zone label.
                            val addressList = ArrayList<String>()
                            addressList.addAll(simpleInfo.map {
                                it.district_name +
                                        '\t' +
                                        it.city_name +
                                        '\t' +
                                        it.province_name +
                                        '\t' +
                                        it.postal_code
                            })
                            // The current address is appended as the last row. With two
                            // suggestions, indices 0 and 1 pick a suggestion and index 2 keeps the
                            // current region, leaving addrCoreId null as cleared above.
                            addressList.add(
                                addressTableItem!!.district_name +
                                        '\t' +
                                        addressTableItem!!.city_name +
                                        '\t' +
                                        addressTableItem!!.province_name +
                                        '\t' +
                                        addressTableItem!!.postal_code
                            )
                            AddressSelectorDialog(_mActivity, addressList) { i ->
                                if (i < simpleInfo.size) {
                                    val item = simpleInfo[i]
                                    addrCoreId = item.addr_core_id
                                    addressTableItem?.let { address ->
                                        address.province_code = item.province_code
                                        address.province_name = item.province_name
                                        address.city_code = item.city_code
                                        address.city_name = item.city_name
                                        address.district_code = item.district_code
                                        address.district_name = item.district_name
                                        address.postal_code = item.postal_code
                                        // A null English province name is stored as "", while the
                                        // English city and district names are copied as they come.
                                        address.province_en_name = item.province_en_name ?: ""
                                        address.city_en_name = item.city_en_name
                                        address.district_en_name = item.district_en_name
                                    }
                                }
                                // Every choice, including keeping the current row, ends by hiding
                                // the keyboard and returning the result.
                                hideSoftInput()
                                back2Previous()
                            }
                        }
                    } else {
                        returnWithoutRecommend()
                    }
                }
            } catch (e: FlashErrorResponse) {
                // A server-side error returns the entry without a recommendation.
                returnWithoutRecommend()
            } catch (e: IOException) {
                // A network failure only prints the trace; the page stays open and the user gets
                // no message.
                e.printStackTrace()
            }
        }
    }

    /**
     * Only fields whose trimmed text is non-empty overwrite the model. An input of "   " for the
     * name keeps the stored name. request_id and addr_core_id are always written.
     */
    private fun collectInputs() {
        // 将修改的数据回填到集合中
        val mData = mBatchData ?: return
        // Without batch data or its inner data object nothing is copied, and back2Previous still
        // returns the model unchanged.
        val data = mData.batchData?.data ?: return
        if (!TextUtils.isEmpty(nameInput.text?.trim())) {
            data.name = nameInput.text!!.trim().toString()
        }
        if (!TextUtils.isEmpty(numberInput.text?.trim())) {
            data.tel = numberInput.text!!.trim().toString()
        }
        if (!TextUtils.isEmpty(addressInput.text?.trim())) {
            data.cleanaddr = addressInput.text!!.trim().toString()
        }
        if (!TextUtils.isEmpty(_remarks_input.text?.trim())) {
            data.remark = _remarks_input.text!!.trim().toString()
        }
        data.request_id = requestId ?: ""
        data.addr_core_id = addrCoreId
    }

    /**
     * When the COD field loses focus while the page is resumed, the common user's COD service is
     * not enabled, and the amount is non-zero in cents, the COD activation web page opens. For
     * example, "5" gives 500 and launches it, while "0.004" gives 0.4, truncated to 0, and does
     * not. The answer arrives in onActivityResult under REQUEST_CODE_WEB.
     */
    private fun onCodFocusChanged(user: UserData?, view: View, hasFocus: Boolean) {
        if (!hasFocus && 1 == resumeState && user != null) {
            if (user.profile?.cod_enabled == null || user.profile?.cod_enabled == false) {

                // 作为金额必须是 > 0 的
                if (!TextUtils.isEmpty(cod.text?.trim()) && (cod.text.toString().toDouble() * 100).toInt() != 0) {
                    // 激活COD服务并校验
                    startActivityForResult<FlashWebActivity>(
                        REQUEST_CODE_WEB,
                        FlashWebActivity.WEB_PARAM_URL to fetchCallUrl(false, "user_ui") + "start-cod",
                        FlashWebActivity.WEB_PARAM_TITLETEXT to ""
                    )
                }
            }
        }
    }

    /**
     * Only name, phone and address text are compared with the stored values. If all three are
     * unchanged, back2Previous returns RESULT_OK with the model. Otherwise a confirm dialog
     * appears, and its yes button finishes without setting a result, which discards the edits.
     */
    private fun onBackClicked(view: View) {
        val back: (SpeedSLAInfoAreaData?) -> Unit = { back2Previous() }
        var flag = false
        if (mBatchData == null) return
        if (nameInput.text.toString() == mBatchData?.batchData!!.data.name) {
            if (numberInput.text.toString() == mBatchData?.batchData!!.data.tel) {
                if (addressInput.text.toString() == mBatchData?.batchData!!.data.cleanaddr) {
                    flag = true
                }
            }
        }
        if (flag) {
            back(speedSlaInfoData)
        } else {
            val message = getString(R.string.will_undo_the_modification_after_return_confirm_return)
            alert(message, "") {
                yesButton {
                    hideSoftInput()
                    _mActivity.finish()
                }
                noButton { }
            }.show()
        }
    }

    /**
     * Checks run in this order: model present, address, name, then phone. The phone is optional,
     * but when given it needs at least 9 characters after trimming, so "12345678" is rejected.
     * Passing all checks starts the address recommendation.
     */
    private fun onConfirmClicked(v: View) {
        hideSoftInput()
        if (mBatchData == null) {
            ToastUtils.userToast(this, resources.getString(R.string.city_is_null))
            return
        }
        if (TextUtils.isEmpty(addressInput.text?.trim())) {
            ToastUtils.userToast(this, resources.getString(R.string.inputAddress))
            return
        }
        if (TextUtils.isEmpty(nameInput.text?.trim())) {
            ToastUtils.userToast(this, resources.getString(R.string.inputName))
            return
        }

        if (!TextUtils.isEmpty(numberInput.text?.trim())) {
            val length = numberInput.text?.trim()?.length ?: 0
            if (length < 9) {
                ToastUtils.userToast(this, R.string.phoneErorr)
                return
            }
        }

        if ("MY" == "TH" && !TextUtils.isEmpty(cod.text.toString())) {
            if (mBatchData?.batchData?.data?.order_item_info_list?.isEmpty() == true) {
                ToastUtils.userToast(this, R.string.please_input_item_detail)
                return
            }
        }
        // 非泰国或未填写COD时清空物品明细
        if ("MY" != "TH" || TextUtils.isEmpty(cod.text.toString())) {
            mBatchData?.batchData?.data?.order_item_info_list = null
        }
        saveToAddress()
    }

    /**
     * This marks the zone selector as selected and opens the address picker with request code 281,
     * which onActivityResult handles.
     */
    private fun onAddressZoneClicked(v: View) {
        lifecycleScope.launchWhenCreated {
            addressZoneSelector.isSelected = true
            startActivityForResult<AddressSelectActivity>(281)
        }
    }

    /**
     * 更新时时效显示
     */
    private fun updateSpeedInfo() {
        // 预测到达时间
        v_batch_detail_speed.mTvInfoOne.text  = String.format(getString(R.string.speed_predict_arrive_date_fmt), mBatchData?.speedSlaInfoData?.theoretical_finished_at_text ?: "")
        // 优先运输时间
        v_batch_detail_speed.mTvInfoTwo.text = String.format(getString(R.string.speed_priority_transport), "")
        // The second info line was just given the empty-cut-time text. It is hidden when there is
        // no cut time, and otherwise reformatted with the cut time and shown.
        if (mBatchData?.speedSlaInfoData?.speed_cut_time_text.isNullOrEmpty()) {
            v_batch_detail_speed.mTvInfoTwo.visibility = View.GONE
        } else {
            v_batch_detail_speed.mTvInfoTwo.visibility = View.VISIBLE
            v_batch_detail_speed.mTvInfoTwo.text = String.format(getString(R.string.speed_priority_transport), mBatchData?.speedSlaInfoData?.speed_cut_time_text ?: "")
        }
    }

    /**
     * This returns the entry with no recommended core id. The recommendation flow calls it when
     * there is nothing to pick or the server reports an error.
     */
    fun returnWithoutRecommend() {
        addrCoreId = null
        hideSoftInput()
        back2Previous()
    }

    override fun getLayoutRes(): Int {
        return R.layout.batch_detail
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, and they are routed by request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 修改地址;
                281 -> {
                    (data?.getSerializableExtra("address_item_key") as? AddressTableItem)?.let { addressItem ->
                        val oldAddress = mBatchData?.batchData?.addressTableItem

                        // Reflection compares every declared field of AddressTableItem between the
                        // old and new items. Both arrays come from the same class, so the indices
                        // line up. The loop stops at the first unequal value. Any reflection
                        // exception counts as a change, and a missing old address leaves same
                        // false, which also counts as a change.
                        var same = false
                        if (oldAddress != null) {
                            try {
                                val newFields = AddressTableItem::class.java.declaredFields
                                val oldFields = AddressTableItem::class.java.declaredFields
                                same = true
                                run loop@{
                                    newFields.forEachIndexed { index, field ->
                                        field.isAccessible = true
                                        oldFields[index].isAccessible = true
                                        if (field.get(addressItem) != oldFields[index].get(oldAddress)) {
                                            same = false
                                            return@loop
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                same = false
                            }
                        }

                        // 地址发生变化时更新
                        if (!same) {
                            // The picked item replaces the model's address item. The later
                            // recommendation request reads its codes from here.
                            mBatchData?.batchData?.addressTableItem = addressItem

                            // A second line with the English names is added only when the English
                            // province name is present.
                            addressZoneSelector.tvName.text =
                                if (addressItem.province_en_name.isNullOrEmpty()) {
                                    "${addressItem.district_name} ${addressItem.city_name} ${addressItem.province_name} ${addressItem.postal_code}"
                                } else {
                                    "${addressItem.district_name} ${addressItem.city_name} ${addressItem.province_name} ${addressItem.postal_code}" +
                                            "\n${addressItem.district_en_name} ${addressItem.city_en_name} ${addressItem.province_en_name} ${addressItem.postal_code}"
                                }
                            addressZoneSelector.tvName.setTextColor(resources.getColor(R.color.color_3130))

                            // 修改地址时地址编码需要修改
                            postalCode = addressItem.postal_code

                            // The SLA request is re-run with the new postalCode. The source codes
                            // stay the same.
                            requestSpeedSlaInfo() //修改地址以后重新调用时效
                            //增加超重件提示更新
                            if (restrictBiz.checkRestrictSwitch()) {
                                // getRuleMessage returns a message for the new postal and district
                                // code when a rule applies. A null result hides the hint.
                                restrictBiz.getRuleMessage(postalCode, addressItem.district_code)?.let {
                                    tvDetailHintForOverWeight.visibility = View.VISIBLE
                                    tvDetailHintForOverWeight.text = it
                                } ?: kotlin.run {
                                    tvDetailHintForOverWeight.visibility = View.GONE
                                }
                            } else {
                                tvDetailHintForOverWeight.visibility = View.GONE
                            }

                        }

                    }
                    // This clears the selected look set by onAddressZoneClicked once a result has
                    // come back.
                    addressZoneSelector.isSelected = false

                }
                // 激活COD;
                REQUEST_CODE_WEB -> {
                    // The activation page reports cod_enable. When it is true, the cached common
                    // user is marked COD-enabled and saved, so later focus changes do not reopen
                    // the page. When it is false, the COD field is emptied.
                    data?.let {
                        val codEnable = it.getBooleanExtra("cod_enable", false)
                        if (codEnable) {
                            // 修改Session中cod状态
                            val user = userCacheService.commonUser()
                            user?.let {
                                it.profile?.cod_enabled = true
                                userCacheService.saveUser(it)
                            }
                        } else {
                            cod.setText("")
                        }
                    }
                }

                // The item list comes back as CodItems JSON. It replaces the model's
                // order_item_info_list, and the first item's name is shown.
                ItemTypeListFragment.REQUEST_ITEM_TYPE_LIST -> {
                    val itemData = data?.getStringExtra("item_type_data")
                    if (!TextUtils.isEmpty(itemData)) {
                        val codItems = Gson().fromJson<CodItems>(itemData, CodItems::class.java)
                        mBatchData?.batchData?.data?.order_item_info_list = codItems.list
                        about_content.text = codItems.list?.get(0)?.item_name
                    }
                }
            }
        }
    }

    /**
     * Hardware back is routed through the title bar button, so it gets the same unchanged-check
     * and confirm dialog. Returning true consumes the event.
     */
    override fun onBackPressedSupport(): Boolean {
        titleBar.back.callOnClick()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * While paused, resumeState is 2, so a focus loss caused by leaving the page does not launch
     * COD activation in onCodFocusChanged.
     */
    override fun onPause() {
        super.onPause()
        resumeState = 2
    }

    override fun onResume() {
        super.onResume()
        resumeState = 1
    }

    /**
     * Setup runs in this order: COD input mode, argument data into fields and inputs, field
     * listeners, restriction hint, then speed state and the SLA observer. The "address_data"
     * argument must be a BatchCompData, because the cast does not allow anything else.
     */
    @SuppressLint("UseRequireInsteadOfGet", "ClickableViewAccessibility")
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // The common user's profile is used when present, otherwise the KA user's. A profile must
        // exist in either case.
        supportTwoDecimalCod = if (userCacheService.commonUser() != null) {
            userCacheService.commonUser()!!.profile!!.support_two_decimal_cod_enabled
        } else {
            userCacheService.kaUser()!!.profile!!.support_two_decimal_cod_enabled
        }

        if (supportTwoDecimalCod) {
            cod.filters = arrayOf<InputFilter>(DecimalInputFilter(2))
        } else {
            cod.inputType = (InputType.TYPE_CLASS_NUMBER)
        }
        // Without arguments, mBatchData stays null and none of the inputs or field listeners below
        // are set up.
        arguments?.apply {
            srcProvinceCode = getString(KEY_SRC_PROVINCE_CODE)
            srcCityCode = getString(KEY_SRC_CITY_CODE)
            srcDistrictCode = getString(KEY_SRC_DISTRICT_CODE)

            getString("title")?.let {
                titleBar.tvTitle.text = it
            }
            val batchData = getSerializable("address_data") as BatchCompData
            mBatchData = batchData
            speedSlaInfoData = batchData.speedSlaInfoData
            val data = batchData.batchData
            postalCode = data.addressTableItem.postal_code

            nameInput.setText(data.data.name)
            numberInput.setText(data.data.tel)
            _remarks_input.setText(data.data.remark)
            // This shows the remarks length as "n/300". The same format is kept up by the remarks
            // watcher added later.
            _remarks_input_num.text = "${_remarks_input.text.toString().length}/300"
            addressZoneSelector.tvName.setTextColor(resources.getColor(R.color.color_3130))
            addressZoneSelector.tvName.text =
                "${data.addressTableItem.district_name}\t${data.addressTableItem.city_name}\t${data.addressTableItem.province_name}\t${data.addressTableItem.postal_code}"
            // 详细地址
            addressInput.setText(data.data.cleanaddr.toString())
            val dataItem = data.data
            if (dataItem != null && dataItem.insured) {
                _insurance_layout.setParams(dataItem.insure_amount, dataItem.insure_declare_value, dataItem.other_article_desc)
            }
            // One watcher is shared by name, phone and address. Each edit sets the confirm
            // button's enabled state from the edited field's length alone, and always marks
            // nameInput. So clearing the phone disables confirm even when the name is filled.
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    checkStatus(s?.length != 0, nameInput)
                }

            }

            nameInput.addTextChangedListener(watcher)
            numberInput.addTextChangedListener(watcher)
            addressInput.addTextChangedListener(watcher)

            // 海外cod有可能显示
            val kaUser = userCacheService.kaUser()
            val user = userCacheService.commonUser()

            // A KA user takes precedence. The COD field shows for a KA user with cod_enabled, or
            // for a common user with register_cod_enabled. In either case it is pre-filled from
            // the stored cod value.
            if (kaUser != null) {
                if (kaUser.profile?.cod_enabled == true) {
                    cod.visibility = View.VISIBLE
                    cod.setText(data.data.cod.toString())
                } else {
                    cod.visibility = View.GONE
                }
            } else {
                if (user?.profile?.register_cod_enabled == true) {
                    cod.visibility = View.VISIBLE
                    cod.setText(data.data.cod.toString())
                } else {
                    cod.visibility = View.GONE
                }
            }

            if (!TextUtils.isEmpty(data.data.cod) && "MY" == "TH") {
                about_cod.visibility = View.VISIBLE
                about_content.text = data.data.order_item_info_list?.get(0)?.item_name
            } else {
                about_cod.visibility = View.GONE
            }

            // When codComPare returns true for the typed text against the configured maximum, a
            // toast is shown, the field is set to the maximum, and the cursor moves to the end.
            // Setting the text runs this watcher again with the new value.
            cod.addTextChangedListener(object : SimpleTextWatcher() {
                @SuppressLint("StringFormatInvalid")
                override fun afterTextChanged(s: Editable?) {
                    val maxValue = CodConfig().getCodMax()
                    val empty = TextUtils.isEmpty(s.toString())
                    if (!empty && MoneyUtils.codComPare(s.toString(), maxValue.toString())) {
                        // The maximum and the label "RM" fill the cod_tips format string.
                        val tips = String.format(resources.getString(R.string.cod_tips), maxValue, "RM")
                        ToastUtils.userToast(this@BatchDetailFragment, tips)
                        cod.setText(maxValue.toString())
                        cod.setSelection(cod.text?.length ?: 0)
                    }

                    // For a common user without COD enabled, a non-zero amount drops focus from
                    // the field. This fires the focus listener below, which opens the activation
                    // page.
                    if (user != null) {
                        if (!TextUtils.isEmpty(cod.text?.trim()) && (cod.text.toString().toDouble() * 100).toInt() != 0) {
                            if (user.profile?.cod_enabled == null || user.profile?.cod_enabled == false) {
                                cod.clearFocus()
                            }
                        }
                    }
                }
            })
            // The focus listener is set only for common users. KA users never reach the activation
            // flow.
            if (user != null) {
                cod.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    onCodFocusChanged(user, v, hasFocus)
                }
            }
            // 运费保险
            _freight_layout.setCheck(data.data?.freight_insure_enabled ?: false)
            // Turning freight insurance on goes through checkInsuranceEnabled, and the callback
            // decides the final state. Turning it off is applied directly. Both paths write into
            // the same model object and refresh the hint text.
            _freight_layout.setOnCheckedListener {
                if (it) {
                    checkInsuranceEnabled(object : EnableCallback {
                        override fun enable(enabled: Boolean) {
                            _freight_layout.setCheck(enabled)
                            data?.data?.freight_insure_enabled = enabled
                            whetherShowText()
                        }

                    })
                } else {
                    _freight_layout.setCheck(it)
                    data?.data?.freight_insure_enabled = it
                    whetherShowText()
                }
            }
            _packaging_insurance_layout.setCheck(data.data?.opd_insure_enabled ?: false)
            // Packaging insurance follows the same rules as freight insurance, but stores its
            // state in opd_insure_enabled.
            _packaging_insurance_layout.setOnCheckedListener {
                if (it) {
                    checkInsuranceEnabled(object : EnableCallback {
                        override fun enable(enabled: Boolean) {
                            _packaging_insurance_layout.setCheck(enabled)
                            data?.data?.opd_insure_enabled = enabled
                            whetherShowText()
                        }

                    })

                } else {
                    _packaging_insurance_layout.setCheck(it)
                    data?.data?.opd_insure_enabled = it
                    whetherShowText()
                }
            }

            _insurance_layout.setOpenInsuranceListener { amount, kaType ->
                openInsurance(amount, kaType)
            }
            // insured is true whenever declaredValue is not 0, so 0 turns insurance off. A null
            // value is stored as 0.
            _insurance_layout.setOnChangeListener { insuranceAmount, declaredValue, articleDesc ->
                mBatchData?.batchData?.data?.insured = declaredValue != 0
                mBatchData?.batchData?.data?.insure_declare_value = declaredValue ?: 0
                mBatchData?.batchData?.data?.insure_amount = insuranceAmount
                mBatchData?.batchData?.data?.other_article_desc = articleDesc
                _insurance_layout.setParams(insuranceAmount, declaredValue, articleDesc)
                whetherShowText()
            }

            // 外部回填
            mBatchData?.batchData?.data?.let {
                if (it.insured) {
                    _insurance_layout.setParams(it.insure_amount, it.insure_declare_value, it.other_article_desc)
                }
            }

            // 航空运输限制件数据
            restrictBiz.mData = getSerializable(KEY_RESTRICT_DATA) as? RestrictData
            //增加超重件提示
            if (restrictBiz.checkRestrictSwitch()) {
                // The hint shows only when the global switch is on, the data's own switch is not
                // explicitly false, a rule map exists, and a message is found for this postal and
                // district code.
                if (restrictBiz.mData?.restricted_switch_enabled == false) {
                    tvDetailHintForOverWeight.visibility = View.GONE
                } else {
                    if (restrictBiz.mData?.parcel_restricted_map != null) {
                        val ruleMessage = restrictBiz.getRuleMessage(postalCode, data.addressTableItem.district_code)
                        ruleMessage?.let {
                            tvDetailHintForOverWeight.visibility = View.VISIBLE
                            tvDetailHintForOverWeight.text = it
                        } ?: kotlin.run {
                            tvDetailHintForOverWeight.visibility = View.GONE
                        }
                    } else {
                        tvDetailHintForOverWeight.visibility = View.GONE
                    }
                }
            } else {
                tvDetailHintForOverWeight.visibility = View.GONE
            }

        }

        // Each agreement text opens its web page. The _mActivity?.let call skips this when the
        // host activity is null.
        _freight_layout.setClickTextAndEvent(_freight_layout.mTvInfoThree) {
            _mActivity?.let {
                ViewClickUtils.startWebActivity(it, BaseURL.freightAgreementUrl())
            }
        }

        _packaging_insurance_layout.setClickTextAndEvent(_packaging_insurance_layout.mTvInfoThree){
            _mActivity?.let {
                ViewClickUtils.startWebActivity(it, BaseURL.optInsureUrl())
            }
        }
        // The back button goes through the unchanged-check, confirm starts validation, and the
        // zone row opens the address picker.
        titleBar.back.setOnClickListener { onBackClicked(it) }

        _confirm.setOnClickListener { onConfirmClicked(it) }

        addressZoneSelector.setOnClickListener { onAddressZoneClicked(it) }
        //获取时效相关信息
        v_batch_detail_speed.post { updateSpeedInfo() }
        v_batch_detail_speed.setClickTextAndEvent(v_batch_detail_speed.mTvInfoThree) {
            _mActivity?.let {
                ViewClickUtils.startWebActivity(it, BaseURL.speedAgreementUrl())
            }
        }
        // Checking speed delivery is refused while speedErrorMsg is set: a toast is shown, the box
        // is unchecked, and the category goes back to COMMON. Otherwise the category becomes SPEED
        // and both info lines are shown. Unchecking hides them and restores COMMON.
        v_batch_detail_speed.setOnCheckedListener {  isChecked ->
            if (isChecked) {
                //1.速递若选中需要走选中逻辑失败提示toast温馨提示
                if (mBatchData?.speedErrorMsg != null) {
                    ToastUtils.userToast(this, mBatchData?.speedErrorMsg!!)
                    v_batch_detail_speed.setCheck(false)
                    mBatchData?.setExpressCategory(ExpressCategory.COMMON.value)
                    mBatchData?.speedIsChecked = false
                } else {
                    //2.选中速递 将speedIsChecked置为true 将速递类型设置为SPEED
                    mBatchData?.setExpressCategory(ExpressCategory.SPEED.value)
                    mBatchData?.speedIsChecked = true
                    v_batch_detail_speed.mTvInfoOne.visibility = View.VISIBLE
                    v_batch_detail_speed.mTvInfoTwo.visibility = View.VISIBLE
                }

            } else {
                //不选中速递 将speedIsChecked置为false，速递类型设置为普通件
                mBatchData?.speedIsChecked = false
                mBatchData?.setExpressCategory(ExpressCategory.COMMON.value)
                v_batch_detail_speed.mTvInfoOne.visibility = View.GONE
                v_batch_detail_speed.mTvInfoTwo.visibility = View.GONE
            }
        }
        // The checkbox starts from the model's stored choice. A missing value counts as unchecked.
        v_batch_detail_speed.setCheck(mBatchData?.speedIsChecked ?: false)
        // Successful SLA results go to SpeedSlaInfoUpdater. A failure or error calls reset, which
        // unchecks speed delivery.
        mSpeedViewModel.slaInfoAreaResult.observe(this@BatchDetailFragment, ResultObserver { it: SingleResult<SpeedSLAInfoAreaData> ->
            it.onSuccess(ResultBlock(SpeedSlaInfoUpdater(this@BatchDetailFragment))).onFail {
                reset()
            }.onError {
                reset()
            }
        })
        //首先看这里面有没有选中速递
        if(mBatchData?.speedErrorMsg != null) {
            // A stored speed error forces a common shipment without requesting SLA data.
            v_batch_detail_speed.setCheck(false)
            mBatchData?.setExpressCategory(ExpressCategory.COMMON.value)
            mBatchData?.speedIsChecked = false
        } else {
            // Cached SLA data is reused, and only the category is set from the checked flag. With
            // no cached data, a fresh request is made.
            if (mBatchData?.speedSlaInfoData != null) {
                mBatchData?.setExpressCategory(if (mBatchData?.speedIsChecked == true) ExpressCategory.SPEED.value else ExpressCategory.COMMON.value)
            } else {
                requestSpeedSlaInfo()
            }
        }
        tv_subject_explain.clickWithTrigger {
            // Toast提示
            ToastUtils.userToast(this, R.string.subject_explain_detail)
        }
        _remarks_input.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val length = s.toString().length
                _remarks_input_num.text = "$length/300"
            }
        })
        // The item type picker receives the current item list as CodItems JSON when it is
        // non-empty. Its answer is handled under REQUEST_CODE_WEB's neighbour,
        // REQUEST_ITEM_TYPE_LIST.
        about_cod.clickWithTrigger {
            startActivityForResult<ItemTypeActivity>(ItemTypeListFragment.REQUEST_ITEM_TYPE_LIST,
                "fragment_class_name" to ItemTypeListFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    mBatchData?.batchData?.data?.order_item_info_list?.let {
                        if (it.isNotEmpty()) putString("item_type_data", Gson().toJson(CodItems(it)))
                    }
                })
        }
    }

    //是否显示各种保险的示例文字
    private fun whetherShowText() {
        // The hint appears only when visibilitySwitch.flag is 1 and either the insurance layout is
        // enabled or packaging insurance is checked. The freight toggle does not affect it.
        tv_subject_explain.visibility =
                if (visibilitySwitch.flag == 1 &&
                        (_insurance_layout.getIsEnable() || _packaging_insurance_layout.isChecked))
                {
                    View.VISIBLE
                } else {
                    View.GONE
                }
    }

    /**
     * 设置输入框的状态
     */
    fun checkStatus(hasInput: Boolean, nameInput: AppCompatEditText) {
        // The field is marked selected when it is empty, and the confirm button is enabled only
        // when it is not empty.
        nameInput.isSelected = !hasInput
        _confirm.isEnabled = hasInput
    }

    //获取时效数据
    private fun requestSpeedSlaInfo() {
        // The district code is not required here. A missing province, city or postal code leaves
        // speed delivery unchecked, with an empty cut-time line.
        if (srcProvinceCode.isNullOrEmpty() || srcCityCode.isNullOrEmpty() || postalCode.isNullOrEmpty()) {//派件地址为空不请求
            v_batch_detail_speed.mTvInfoTwo.text = String.format(getString(R.string.speed_priority_transport), "")
            v_batch_detail_speed.setCheck(false)
            return
        }
        val commonUser = userCacheService.commonUser()
        val kaUser = userCacheService.kaUser()
        // The user type is 1 with a common user and 2 otherwise, with the matching profile id. The
        // timestamp is in whole seconds, so 1234567 ms becomes 1234.
        val body = SpeedSLAInfoAreaBody(
                if (commonUser != null) 1 else 2,
                if (commonUser != null) commonUser.profile!!.id.toString() else kaUser?.profile!!.id,
                srcProvinceCode,
                srcCityCode,
                srcDistrictCode,
                postalCode,
                System.currentTimeMillis() / 1000
        )
        // The answer arrives asynchronously through the slaInfoAreaResult observer registered in
        // onViewPrepared.
        mSpeedViewModel.slaInfoArea(body)
    }

    /**
     * 取消速递并恢复为普通件
     */
    fun reset() {
        // This unchecks the box and sets the category to COMMON, but leaves
        // mBatchData.speedIsChecked as it was.
        v_batch_detail_speed.setCheck(false)
        mBatchData?.setExpressCategory(ExpressCategory.COMMON.value)
    }

    /**
     * 打开保险
     */
    private fun openInsurance(amount: String, kaType: Int?) {
        // kaType is added only when the insurance layout supplies one.
        val bundle = Bundle()
        bundle.putString("amount", amount)
        if (kaType != null) {
            bundle.putInt("kaType", kaType)
        }

        startActivity<UserShellActivity>(
            "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
            "params" to bundle
        )
    }

    // 保存地址
    private fun saveToAddress() {
        // This only starts the recommendation request. Returning to the caller happens later, from
        // its outcome.
        requestAddressRecommend()
    }

    /**
     * The KEY_ constants are argument keys read in onViewPrepared. REQUEST_CODE_WEB ties the COD
     * activation launch to its branch in onActivityResult.
     */
    companion object {
        const val KEY_SRC_PROVINCE_CODE = "key_src_province_code"
        const val KEY_SRC_CITY_CODE = "key_src_city_code"
        const val KEY_SRC_DISTRICT_CODE = "key_src_district_code"
        const val KEY_RESTRICT_DATA = "key_restrict_data"
        const val REQUEST_CODE_WEB = 90
    }


}
