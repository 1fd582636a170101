/*
 * Runs a courier pickup form that collects a name, phone, door number, package count, remarks,
 * materials and a located address, and enables the submit button only once checkInput passes. On
 * submit it resolves the address's postal code to an AddressTableItem, requests the nearby store
 * list for the address coordinates, and then either submits a CallBody directly through
 * callCourier or hands it to ServicePointFragment. The address search, remarks, material and
 * address-item screens report back through onFragmentResult and onActivityResult, which update the
 * fields that getCallBody later reads. Prompt requests go out through configViewModel.prompt, and
 * their answers arrive through the observers registered at the end of onViewPrepared.
 */
package com.velmebex.common.call

import android.app.Activity.RESULT_OK
import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.velmebex.configuration.api.data.MaterialData
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.task.FormattedAddressData
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.deliver.MaterialFragment
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.deliver.SettlementType
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.operation.CdcDialog
import com.velmebex.express.placeorder.GoogleMapsData
import com.velmebex.express.placeorder.GoogleMapsTotal
import com.velmebex.express.placeorder.MapSubDatas
import com.velmebex.express.placeorder.MapsApiTotals
import com.velmebex.express.placeorder.MapsPlaceDetail
import com.velmebex.express.placeorder.MapsSearchData
import com.velmebex.express.remarks.RemarksFragment
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.addClickSpannable
import com.velmebex.express.utils.addRegisterClickSpannable
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.express.web.WebViewFragment
import com.velmebex.utils.clickWithTrigger
import com.velmebex.utils.safeDismiss
import com.velmebex.widget.input.SimpleTextWatcher
import com.velmebex.widget.wheelview.WheelAdapter
import dagger.hilt.android.AndroidEntryPoint
import mapservice.MapServiceAvailability
import toast.userToast
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_call_courier.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import result.onSuccess
import org.jetbrains.anko.support.v4.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.selector
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import profile.AppProfileUtils
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@AndroidEntryPoint(com.velmebex.core.fragment.BaseFragment::class)
class CallCourierFragment : Hilt_CallCourierFragment() {

    /**
     * Companion fields belong to the class rather than to an instance, so the door number and last
     * submitted body written by queryStoreList outlive this fragment and are shared by every
     * instance.
     */
    companion object {
        var mDoorNumber: String? = null
        var mQuickCallData: CallBody? = null
        const val REQUEST_CODE_REMARKS = 274
        const val REQUEST_CODE_ADDRESS = 275
    }

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /**
     * Set to the prompt type most recently requested: checkInput sets the _01 key and submit sets
     * the _02 key.
     */
    internal var islandsFlag: String? = null // 判断离岛标识

    override fun getLayoutRes(): Int {
        return R.layout.fragment_call_courier
    }

    private val mMaterialList = ArrayList<MaterialData>()
    /**
     * Zero makes the material row show its hint text instead of the joined material list.
     */
    private var mTotalMaterialMoney: Int = 0

    private val configViewModel  by viewModels<MaterialViewModel>()
    protected var mGoogleMapsTotal: GoogleMapsTotal? = null
    protected var mGoogleMapsData: GoogleMapsData? = null
    var mAddress: FormattedAddressData? = null
    private lateinit var mWheelAdapter: WheelAdapter<Any>
    internal var mAddressTableItem: AddressTableItem? = null
    /**
     * Sent into the remarks screen, replaced by its result, and put at the front of the remark in
     * getCallBody.
     */
    private var mRemarkText: String = ""
    protected var mSettlementTypeList: MutableList<SettlementType>? = null
    /**
     * The current choice is passed to CdcDialog as the preselected entry, and its code becomes the
     * settlement field of CallBody.
     */
    internal var mSettlementType: SettlementType? = null

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Collects map usage counters across every address search made while this view exists, and
        // is attached to the submitted body as flash_maps.
        mGoogleMapsData = GoogleMapsData("ticket")
        titleBar.back.setOnClickListener { _mActivity.finish() }
        // A flag of 4 links both the service and privacy agreements, and any other value links
        // only the service agreement.
        if (visibilitySwitch.flag == 4) {
            val tips = getString(R.string.readProtocol) + getString(R.string.serviceAgreement) + " & " + getString(R.string.privacy_agreement)
            addRegisterClickSpannable(agreement, tips, getString(R.string.serviceAgreement), {
                // 服务协议
                start(WebViewFragment().configureServiceAgreement)
            }, getString(R.string.privacy_agreement), {
                // 隐私协议
                start(WebViewFragment().configurePrivacyAgreement)
            })
        } else {
            val agreementTips = getString(R.string.readProtocol) + getString(R.string.serviceAgreement)
            addClickSpannable(agreement, agreementTips, getString(R.string.serviceAgreement)) {
                start(WebViewFragment().configureAgreement)
            }
        }
        // The settlement type row is shown only when the flag is exactly 3.
        if (visibilitySwitch.flag == 3) {
            _cdc_type.visibility = View.VISIBLE
        } else {
            _cdc_type.visibility = View.GONE
        }
        // Starts checked only when there is a ka user and no common user; in every other case the
        // user must tick it before checkInput enables submitting.
        agreementCheck.isChecked = userCacheService.commonUser() == null && userCacheService.kaUser() != null
        agreementCheck.setOnCheckedChangeListener { _, _ -> checkInput() }
        searchLocation.clickWithTrigger {
            // Uses the default search screen when GMS is available or HMS is not, and the Hw
            // variant only when GMS is missing and HMS is present; onFragmentResult uses the same
            // test.
            val fragment = if (MapServiceAvailability.isGmsAvailable() || !MapServiceAvailability.isHmsAvailable())
                SearchLocationFragment()
            else SearchLocationFragmentHw()
            fragment.arguments = bundleOf(
                "source" to "app_android_ticket",
                "sourceType" to "4"
            )
            // 搜索地点
            startForResult(fragment, REQUEST_CODE_ADDRESS)
            closeInputMethodPanel(roomNumber)
        }
        pickupRemark.setOnClickListener {
            // 备注页面
            val bundle = Bundle().apply {
                putString("remarks_text_key", mRemarkText)
            }
            startActivityForResult<UserShellActivity>(
                REQUEST_CODE_REMARKS,
                "fragment_class_name" to RemarksFragment::class.java.canonicalName,
                "params" to bundle
            )
        }
        pickupNumber.setOnClickListener {
            // 包裹数量
            hideSoftInput()
            // Each tap toggles the package-count wheel between shown and hidden.
            pickupNumberWheelView.visibility = if (pickupNumberWheelView.isGone) View.VISIBLE else View.GONE
        }
        mWheelAdapter = newWheelAdapter()
        pickupNumberWheelView.adapter = mWheelAdapter
        pickupNumberWheelView.setOnItemSelectedListener { _, item: Any? ->
            pickupNumber?.tvMiddle?.text = item.toString()
        }
        // Seeds the label from the wheel's current item, so the label matches the value
        // getCallBody reads even if the user never scrolls.
        pickupNumber.tvMiddle.text = mWheelAdapter.getItem(pickupNumberWheelView.currentItem).toString()
        pickupName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                checkInput()
            }
        })
        pickupPhone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                checkInput()
            }
        })
        // Phone checks run in order: empty shows one message and fewer than 9 characters shows
        // another; only a passing phone goes on to address resolution.
        callCourier.setOnClickListener {
            if (pickupPhone.text.isNullOrEmpty()) {
                userToast(this, resources.getString(R.string.inputNumber))
                // 请输入手机号
                return@setOnClickListener
            }
            if (pickupPhone.text.toString().length < 9) {
                userToast(this, R.string.phoneErorr)
                return@setOnClickListener
            }
            val mAddresss = mAddress
            // TextUtils.isEmpty returns true for null, so the else branch runs only with a
            // non-empty postal code, which the !! below relies on.
            if (mAddresss == null || TextUtils.isEmpty(mAddresss.mPostalCode)) {
                lifecycleScope.launchWhenCreated { searchAddressByLocation(this@CallCourierFragment) }
            } else {
                queryAddressItem(mAddresss.mPostalCode!!)
            }
        }
        fragment_call_courier_material.clickWithTrigger {
            val bundle = Bundle().apply {
                putSerializable(MaterialFragment.CHOOSEDMATERIALLIST, mMaterialList)
                putInt(MaterialFragment.TOTOALMATERIALMONEY, mTotalMaterialMoney)
            }
            // 选择物品
            startActivityForResult<UserShellActivity>(
                111,
                "fragment_class_name" to MaterialFragment::class.java.canonicalName,
                "params" to bundle
            )
        }
        // The dialog opens only for a non-null, non-empty settlement list; otherwise the tap does
        // nothing.
        _cdc_type.clickWithTrigger {
            // cdc 费用 dialog
            mSettlementTypeList?.takeIf { it.isNotEmpty() }?.let {
                CdcDialog(_mActivity, it, onSettlementSelected(this@CallCourierFragment), mSettlementType)
            }
        }

        // initView may restore a saved address and call checkInput, which sends a prompt request
        // before the two observers below are attached.
        initView()
        fruitTips()
        configViewModel.prompt.observe(this, ResultObserver { result ->
            result.onSuccess(handlePromptSuccess(this@CallCourierFragment))
        })
        configViewModel.config.observe(this, ResultObserver { result ->
            result.onSuccess(handleConfigSuccess(this@CallCourierFragment))
        })
    }

    /**
     * Restores the last saved form for the signed-in user. The lookup key is the common user's
     * mobile, or the ka user's id when there is no common user. With neither user it returns
     * before calling checkInput, so the button keeps its layout state.
     */
    override fun initView() {
        val commonUser = userCacheService.commonUser()
        val kaUser = userCacheService.kaUser()
        if (commonUser == null && kaUser == null) {
            return
        }
        val key = if (commonUser != null) commonUser.profile!!.mobile else kaUser!!.profile!!.id
        val saveInfo = AppProfileUtils.getAnyObject(key.orEmpty(), SaveInfo::class.java)
        if (saveInfo != null) {
            // A null coordinate gives a null string through ?. and fails isNullOrEmpty, so fields
            // are restored only when both latitude and longitude are present.
            if (!saveInfo.address?.mLatitude?.toString().isNullOrEmpty() && !saveInfo.address?.mLongitude?.toString().isNullOrEmpty()) {
                pickupName.setText(saveInfo.srcName)
                pickupPhone.setText(saveInfo.srcPhone)
                roomNumber.setText(saveInfo.doorNumber)
                searchLocation.text = saveInfo.address?.formattedAddress ?: ""
                mAddress = saveInfo.address
            }
        }
        checkInput()
    }

    /**
     * Marks the _02 stage and requests that prompt for the chosen item's postal code; the answer
     * is handled by the prompt observer registered in onViewPrepared.
     */
    internal fun submit(item: AddressTableItem) {
        // 点击确定按钮
        islandsFlag = "APP_FAST_CALL_COURIER_02"
        checkIslands(item.postal_code, "APP_FAST_CALL_COURIER_02")
    }

    /**
     * Makes the text between the first '{' and the first '}' clickable, opening the branch finder
     * page; for "see {branches} here" the link text is "branches". Text without both braces is
     * shown as plain text.
     */
    internal fun addIslandsData(string: String) {
        val pattern: Pattern = Pattern.compile("\\{")
        val pattern2: Pattern = Pattern.compile("\\}")
        val m: Matcher = pattern.matcher(string)
        val m2: Matcher = pattern2.matcher(string)
        if (m.find() && m2.find()) {
            val content: String = string.substring(m.start() + 1, m2.start())
            addClickSpannable(_islands_tips, string, content) {
                // 查询网点
                startActivity<FlashWebActivity>(
                    FlashWebActivity.WEB_PARAM_URL to fetchCallUrl(false, "findBranch").toString()
                )
            }
        } else {
            _islands_tips.text = string
        }
    }

    /**
     * Enabled only when the agreement is ticked, an address is set, the trimmed name is non-empty
     * and the trimmed phone has at least 9 characters; for example, " 12345678 " trims to 8
     * characters and keeps the button disabled.
     */
    private fun checkInput() {
        callCourier.isEnabled = if (agreementCheck.isChecked && mAddress != null) {
            if (pickupName.text?.trim().isNullOrEmpty()) {
                false
            } else {
                if (pickupPhone.text?.trim().isNullOrEmpty()) {
                    false
                } else
                    pickupPhone.text!!.trim().length >= 9
            }
        } else {
            false
        }
        // Runs on every call with an address, including each keystroke in the name or phone field:
        // it hides the tips and sends a fresh _01 prompt request.
        mAddress?.let { address ->
            _islands_tips.visibility = View.GONE
            islandsFlag = "APP_FAST_CALL_COURIER_01"
            checkIslands(address.mPostalCode, "APP_FAST_CALL_COURIER_01")
        }
    }

    private fun checkIslands(postal_code: String?, key: String) {
        // Without a postal code no request is sent.
        if (postal_code == null) return
        val body = PromptBody(
            postal_code = postal_code,
            prompt_types = listOf(key)
        )
        configViewModel.prompt(body)
    }

    /**
     * Asks for this prompt type without a postal code, once per onViewPrepared.
     */
    private fun fruitTips() {
        configViewModel.prompt(PromptBody(
            prompt_types = listOf("APP_FRUIT_FAST_CALL_COURIER_Y")))
    }

    /**
     * For a successful address search, the search's counters are appended as a sub record and
     * added into the running totals; for example, a running api_total of 3 plus a new 2 gives 5.
     * Missing counters count as 0.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        when (requestCode) {
            REQUEST_CODE_ADDRESS -> {
                if (resultCode == RESULT_OK) {
                    mGoogleMapsTotal = data?.getSerializable("maps_size") as? GoogleMapsTotal
                    mGoogleMapsData?.map_sub_datas?.add(
                        MapSubDatas().apply {
                            map = MapsApiTotals(
                                api_total = mGoogleMapsTotal?.api_total ?: 0
                            )
                            search = MapsSearchData(
                                session_total = mGoogleMapsTotal?.session_total ?: 0,
                                place_detail = MapsPlaceDetail(mGoogleMapsTotal?.place_detail_total ?: 0)
                            )
                            search_session_token = mGoogleMapsTotal?.search_session_token
                        }
                    )
                    mGoogleMapsData?.map = MapsApiTotals(
                        api_total = (mGoogleMapsData?.map?.api_total
                            ?: 0) + (mGoogleMapsTotal?.api_total ?: 0)
                    )
                    mGoogleMapsData?.search = MapsSearchData(
                        session_total = (mGoogleMapsData?.search?.session_total
                            ?: 0) + (mGoogleMapsTotal?.session_total ?: 0),
                        place_detail = MapsPlaceDetail(
                            api_total = (mGoogleMapsData?.search?.place_detail?.api_total
                                ?: 0) + (mGoogleMapsTotal?.place_detail_total ?: 0)
                        )
                    )
                    // A null bundle compares as null rather than false, so no address is taken; a
                    // true "only_maps_size" updates the counters only.
                    if (data?.getBoolean("only_maps_size", false) == false) {
                        val selectedAddress: FormattedAddressData
                        if (MapServiceAvailability.isGmsAvailable() || !MapServiceAvailability.isHmsAvailable()) {
                            selectedAddress = data?.getSerializable("selected_address") as? FormattedAddressData ?: return
                        } else {
                            selectedAddress = data?.getSerializable("selected_address") as? FormattedAddressData ?: return
                        }
                        // 更新地址
                        mAddress = selectedAddress
                        searchLocation.text = mAddress?.formattedAddress
                        searchLocation.setTextColor(Color.BLACK)
                        checkInput()
                    }
                }
            }
        }
        super.onFragmentResult(requestCode, resultCode, data)
    }

    /**
     * Only RESULT_OK results are handled. For the material request, false for "abandon" copies the
     * returned total and list, true clears both, and a null intent changes neither. The label is
     * recomputed in all three cases.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_REMARKS -> {
                    mRemarkText = data?.getStringExtra("remarks_text_key") ?: ""
                    pickupRemark.tvMiddle.text = mRemarkText
                }
                111 -> {
                    val abandon: Boolean? = data?.getBooleanExtra(MaterialFragment.ABANDON, false)
                    if (abandon == false) {
                        mTotalMaterialMoney = data?.getIntExtra(MaterialFragment.TOTOALMATERIALMONEY, 0)!!
                        data.extras?.run {
                            get(MaterialFragment.CHOOSEDMATERIALLIST)?.also {
                                mMaterialList.run {
                                    // Cleared before addAll, so the returned list replaces the
                                    // earlier selection.
                                    clear()
                                    addAll(it as ArrayList<MaterialData>)
                                }
                            }
                        }
                    }
                    if (abandon == true) {
                        mMaterialList.clear()
                        mTotalMaterialMoney = 0
                    }
                    fragment_call_courier_material.tvMiddle.text =
                        if (mTotalMaterialMoney > 0) getMaterialString() else getString(R.string.materialHint)
                }
                // Only an AddressTableItem extra is accepted; it is stored and submitted like a
                // single postal code match.
                281 -> {
                    val item = data?.getSerializableExtra("address_item_key")
                    if (item is AddressTableItem) {
                        mAddressTableItem = item
                        submit(item)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Joins the materials with "；" and removes the last separator, so Box×2 and Tape×1 give
     * "Box(x2)；Tape(x1)", and an empty list gives "".
     */
    private fun getMaterialString(): String {
        val stringBuffer = StringBuffer()
        mMaterialList.forEach {
            val materails = it.materialText
            val number = String.format("(x%s)", it.materialNumber)
            stringBuffer.append(materails + number + "；")
        }
        return if (!TextUtils.isEmpty(stringBuffer)) stringBuffer.substring(
            0, stringBuffer.length - 1
        ) else ""
    }

    /**
     * Looks up matching address items off the main thread and then dismisses the progress dialog.
     * Exactly one match is submitted at once. Several matches open a selector listing district,
     * city, province and postal code, and the dialog is passed to its callback. A null or empty
     * result goes to handleEmptyAddressResult.
     */
    private fun queryAddressItem(postCode: String) {
        val progressDialog = indeterminateProgressDialog("", null)
        lifecycleScope.launchWhenCreated {
            val localList = withContext(Dispatchers.Default) { fetchAddressTableItems(postCode) }
            progressDialog.dismiss()
            if (!localList.isNullOrEmpty()) {
                if (localList.size == 1) {
                    mAddressTableItem = localList[0]
                    mAddressTableItem?.let {
                        submit(it)
                    }
                } else {
                    // 选择邮编
                    val title = "\"$postCode\"" + resources.getString(R.string.selectRegion)
                    selector(
                        title,
                        localList.map {
                            "${it.district_name}\t${it.city_name}\t${it.province_name}\t${it.postal_code}"
                        },
                        selectAddress(this@CallCourierFragment,localList, progressDialog)
                    )
                }
            } else {
                lifecycleScope.launchWhenCreated { handleEmptyAddressResult(this@CallCourierFragment) }
            }
        }
    }

    /**
     * Without both coordinates it only shows a toast. Otherwise it builds a Retrofit service for
     * each call against fetchCallUrl and requests stores near the address. Only a response with
     * code 1 goes further: if create_enabled is set the body is submitted here, otherwise
     * ServicePointFragment receives the body, the store list and a snapshot of the form.
     */
    internal fun queryStoreList(item: AddressTableItem) {
        if (mAddress?.mLatitude != null && mAddress?.mLongitude != null) {
            val dialog = indeterminateProgressDialog("", null)
            lifecycleScope.launchWhenCreated {
                val response = Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(fetchCallUrl())
                    .build()
                    .create(CallService::class.java)
                    .getStoreList(mAddress?.mLatitude.toString(), mAddress?.mLongitude.toString())
                    .awaitFlashResponse()

                dialog.safeDismiss()
                // The synthetic view property is null once the view has been destroyed, so the
                // result is dropped if the user has left the screen.
                if (roomNumber == null) return@launchWhenCreated
                mDoorNumber = roomNumber.text.toString()
                if (response?.code == 1) {
                    val pickup_store_id = ""
                    val submitData = getCallBody(pickup_store_id, item)
                    submitData.flash_maps = mGoogleMapsData
                    if (response.data.create_enabled) {
                        callCourier(submitData)
                        // Assigned after callCourier is called, so mQuickCallData holds the most
                        // recently sent body.
                        mQuickCallData = submitData
                    } else {
                        start(
                            ServicePointFragment().apply {
                                arguments = Bundle().apply {
                                    putSerializable("call_body_value", submitData)
                                    putParcelableArrayList("store_list_value", response.data.store_list)
                                    // The SaveInfo snapshot is added only when an address is set.
                                    this@CallCourierFragment.mAddress?.apply {
                                        putSerializable(
                                            "saveInfo",
                                            SaveInfo(
                                                this,
                                                this@CallCourierFragment.pickupName.text.toString(),
                                                this@CallCourierFragment.pickupPhone.text.toString(),
                                                this@CallCourierFragment.roomNumber.text.toString()
                                            )
                                        )
                                    }
                                }
                            }
                        )
                    }
                }
            }
        } else {
            userToast(this, R.string.notInService)
        }
    }

    /**
     * Values are passed to CallBody by position, so their order must match its constructor.
     * srcAddress puts the door number first, so door "12B" and address "Main St 5" give
     * "(12B),Main St 5". A remark of "fragile" with materials "Box(x2)" gives "fragile；Box(x2)".
     * pkg_num is read from the wheel's current item.
     */
    private fun getCallBody(pickup_store_id: String, addressTableItem: AddressTableItem): CallBody {
        val srcName = pickupName.text.toString()
        val srcPhone = pickupPhone.text.toString()
        val country_code = addressTableItem.country_code
        val province_code = addressTableItem.province_code
        val city_code = addressTableItem.city_code
        val district_code = addressTableItem.district_code
        val srcAddress = StringBuilder()
            .append(if (roomNumber.text.isNullOrEmpty()) "" else "(${roomNumber.text}),")
            .append(mAddress?.formattedAddress).toString()
        val postal_code = addressTableItem.postal_code
        val latitude = mAddress?.mLatitude.toString()
        val longitude = mAddress?.mLongitude.toString()
        val pkg_num = mWheelAdapter.getItem(pickupNumberWheelView.currentItem).toString()
        var reamrk = if (!TextUtils.isEmpty(mRemarkText)) mRemarkText + "；" else ""
        reamrk += getMaterialString()

        val settlementType = mSettlementType?.code
        return CallBody(
            pickup_store_id,
            srcName,
            srcPhone,
            country_code,
            province_code,
            city_code,
            district_code,
            srcAddress,
            postal_code,
            latitude,
            longitude,
            pkg_num,
            reamrk,
            settlementType
        )
    }

    /**
     * Shows a progress dialog and hands both the body and the dialog to sendCallCourier, run in
     * lifecycleScope.
     */
    private fun callCourier(body: CallBody) {
        val dialog = indeterminateProgressDialog("", null)
        lifecycleScope.launchWhenCreated {
            sendCallCourier(body, dialog, this@CallCourierFragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
