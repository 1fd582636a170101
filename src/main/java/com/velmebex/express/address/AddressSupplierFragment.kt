/*
 * Collects one shipping address in a form: name, a main phone, an optional second phone, the
 * detail text and a zone row from the local address table, with that row's postal code shown
 * beside it. Values arrive from the fragment arguments, from clipboard text given to
 * AddressIntelligentParser, from the system contact picker or from AddressSelectorActivity. Every
 * path writes into the same input views and into mAddressTableItem, which onConfirmClick needs
 * before it builds an AddressRequestBody. A confirmed address either goes through
 * confirmButtonClick to be saved first, or straight to back2Previous, which returns it as the
 * activity result and finishes. Postal codes also go to checkIslands, and the observer set up in
 * onViewPrepared shows the returned prompt under the form.
 */
package com.velmebex.express.address

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.velmebex.core.app.AppUrls
import com.velmebex.core.fragment.BaseFragment as BaseViewFragment
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.addrbooks.data.AddressRequestBody
import com.velmebex.express.address.parse.AddressParseFragment
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.address_lib.AddressSelectActivity as AddressSelectorActivity
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.Prompt
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.order.biz.PrintOrderBiz
import com.velmebex.express.printer.log.ReportIdCache
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.utils.SpannableUtils
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar

import dagger.hilt.android.AndroidEntryPoint

import toast.ToastUtils

import result.onSuccess

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.selector
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.supportFragmentUiThread

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

import java.util.regex.Pattern

import javax.inject.Inject

import com.velmebex.express.my.R.id as ViewIds

/**
 * Hilt injects userCacheService into this fragment, and for that the declared superclass has to be
 * the Hilt_ class paired with BaseViewFragment.
 */
@AndroidEntryPoint(BaseViewFragment::class)
open class AddressSupplierFragment : Hilt_AddressSupplierFragment() {
    /**
     * Holds the last view flagged with isSelected as needing input. resetInputs and onConfirmClick
     * clear the flag on this one view only, so any earlier flagged views keep theirs.
     */
    private var pendingFocusView: View? = null
    /**
     * Comes from TYPE_FROM_KEY. Zero turns off the prompt lookup in checkIslands, 1 sends the code
     * as postal_code, and any other non-zero value sends it as src_postal_code.
     */
    private var typeFrom = 0
    /**
     * onViewPrepared overwrites this from "with_extra_phone" whenever arguments exist, and it
     * decides whether cellOtherInput is shown.
     */
    protected var isWithExtraPhone = true
    /**
     * Only read in onViewPrepared. If it is true before that runs, the phone field is prefilled
     * with the cached user's mobile.
     */
    protected var isDeliveryAddressPage = false

    /**
     * Read from "address_type" and sent as address_type. A value of 1 shows the default-sender
     * toggle and 2 shows the default-receiver toggle.
     */
    protected var mAddressType = 0
    /**
     * Set to the source the parser reports in its last callback, or to 2 after a pick in
     * AddressSelectorActivity.
     */
    var mAdministrativeDivisionFrom: Int? = null

    /**
     * The child fragment declared in the layout. Its parseAction calls back into
     * afterCopyFromClipboard, and onResume uses its mPrintOrderBiz, so this must be assigned
     * before either runs.
     */
    protected lateinit var mAddressParseFragment: AddressParseFragment
    /**
     * Scoped to this fragment. Its prompt LiveData carries the results that checkIslands asks for.
     */
    private val configViewModel by viewModels<MaterialViewModel>()
    /**
     * From PROMPT_TYPES_KEY and sent as a one-element list. While it is null, checkIslands sends
     * nothing.
     */
    private var promptTypes: String? = null

    /**
     * Created near the end of onViewPrepared. Until then the ?. calls in afterCopyFromClipboard do
     * nothing.
     */
    private var intelligentParser: AddressIntelligentParser? = null

    @Inject
    lateinit var userCacheService: UserCacheService

    /**
     * Asks for prompts for a postal code and returns at once; the answer arrives later through
     * configViewModel.prompt. For example, typeFrom 1 with promptTypes "p" sends
     * PromptBody(postal_code = code, prompt_types = ["p"]).
     */
    fun checkIslands(postalCode: String?) {
        if (typeFrom != 0) {
            promptTypes?.let {
                val promptTypes = listOf(it)
                val typeFromValue = if (typeFrom == 1) {
                    PromptBody(
                        postal_code = postalCode,
                        prompt_types = promptTypes
                    )

                } else {
                    PromptBody(
                        src_postal_code = postalCode,
                        prompt_types = promptTypes
                    )
                }
                configViewModel.prompt(typeFromValue)
            }
        }
    }

    /**
     * A null code leaves the selector unchanged. Otherwise the code replaces the label and the
     * text takes color_3130 in place of color_9898, the color resetInputs pairs with hint text.
     */
    fun showPostalCode(postalCode: String?) {
        postalCode?.let {
            val districtCodeSelector = view?.findViewById<UserTabView>(ViewIds.districtCodeSelector)
            districtCodeSelector?.tvName?.apply {
                setTextColor(resources.getColor(R.color.color_3130))
                text = it
            }
        }
    }

    /**
     * Turns the text between the first '{' and the first '}' into a link that opens the
     * "findBranch" page in FlashWebActivity. For "see {branches} here" the open brace is at index
     * 4, so the substring runs from 5 to the close brace at 13 and gives "branches".
     */
    fun addIslandsData(msg: String) {
        var matcher = Pattern.compile("\\{").matcher(msg)
        var matcher2 = Pattern.compile("\\}").matcher(msg)
        // A link is only built when both braces are found. Otherwise the message is shown as plain
        // text.
        if (matcher.find() && matcher2.find()) {
            var text = msg.substring((matcher.start() + 1), matcher2.start())
            SpannableUtils.addClickSpannable(
                requireView().findViewById<TextView>(ViewIds._islands_tips),
                msg,
                text
            ) {
                startActivity<FlashWebActivity>(
                    FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(false, "findBranch").toString()
                )
            }
        } else {
            requireView().findViewById<TextView>(ViewIds._islands_tips).text = msg
        }
    }

    /**
     * The chosen zone row. Null means no zone is chosen, and onConfirmClick blocks on that.
     * getAddressData and back2Previous dereference it with !!, so they rely on that check having
     * passed. loadSelectedAddress also assigns it from a background thread.
     */
    protected var mAddressTableItem: AddressTableItem? = null

    /**
     * Null or empty text returns early and leaves the form as it is. Otherwise the form is cleared
     * first, so values from an earlier address cannot mix with the parsed ones.
     */
    private fun afterCopyFromClipboard(clipboardText: String?) {
        if (TextUtils.isEmpty(clipboardText)) {
            return
        }
        // Clearing here also drops mAddressTableItem, so a zone has to come back from the parser
        // or be picked again before confirm passes.
        resetInputs()
        // The !! below holds because TextUtils.isEmpty returned false, which rules out null. The
        // first callback writes all three values and flags each empty one. The second writes only
        // non-empty values and flags the empty ones, together with the zone when ddc or zone is
        // empty. The third resets the zone and shows an alert. The fourth fills the whole form
        // from a matched row.
        intelligentParser?.dealWithAddressParse(
            _mActivity,
            this,
            clipboardText!!,
            { phone, name, address ->
                requireView().findViewById<ClearImageEditText>(ViewIds.numberInput)
                    .setText(phone ?: "")
                requireView().findViewById<ClearImageEditText>(ViewIds.numberInput)
                    .isSelected = TextUtils.isEmpty(phone)
                requireView().findViewById<ClearImageEditText>(ViewIds.nameInput)
                    .setText(name ?: "")
                requireView().findViewById<ClearImageEditText>(ViewIds.nameInput)
                    .isSelected = TextUtils.isEmpty(name)
                requireView().findViewById<ClearImageEditText>(ViewIds.addressInput)
                    .setText(address ?: "")
                requireView().findViewById<ClearImageEditText>(ViewIds.addressInput)
                    .isSelected = TextUtils.isEmpty(address)
            },
            { phone, name, address, ddc, zone ->
                if (TextUtils.isEmpty(phone)) {
                    requireView().findViewById<ClearImageEditText>(ViewIds.numberInput)
                        .isSelected = true
                    // The checks run in the order phone, name, address, zone, so pendingFocusView
                    // ends on the last field in that order that was flagged.
                    pendingFocusView =
                        requireView().findViewById<ClearImageEditText>(ViewIds.numberInput)
                } else {
                    requireView().findViewById<ClearImageEditText>(ViewIds.numberInput)
                        .setText(phone)
                }
                if (TextUtils.isEmpty(name)) {
                    requireView().findViewById<ClearImageEditText>(ViewIds.nameInput)
                        .isSelected = true
                    pendingFocusView =
                        requireView().findViewById<ClearImageEditText>(ViewIds.nameInput)
                } else {
                    requireView().findViewById<ClearImageEditText>(ViewIds.nameInput)
                        .setText(name)
                }
                if (TextUtils.isEmpty(address)) {
                    requireView().findViewById<ClearImageEditText>(ViewIds.addressInput)
                        .isSelected = true
                    pendingFocusView =
                        requireView().findViewById<ClearImageEditText>(ViewIds.addressInput)
                } else {
                    requireView().findViewById<ClearImageEditText>(ViewIds.addressInput)
                        .setText(address)
                }
                if (TextUtils.isEmpty(ddc) || TextUtils.isEmpty(zone)) {
                    requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector)
                        .isSelected = true
                    pendingFocusView =
                        requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector)
                }
            },
            {
                // Puts the zone selector back to its hint and hint color before the alert asks the
                // user to pick a region.
                requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector)
                    .tvName.text = resources.getString(R.string.selectZoneHint)
                requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector)
                    .tvName.setTextColor(resources.getColor(R.color.color_9898))
                requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector)
                    .isSelected = true
                val title = getString(R.string.selectRegion)
                alert(title) {
                    positiveButton(
                        this@AddressSupplierFragment.resources.getString(R.string.confirm)
                    ) { }
                }.show()
            },
            { user, item, from ->
                fillFromUserData(user, item)
                // Records where the parser found the zone; the zone picker path stores 2 here
                // instead.
                mAdministrativeDivisionFrom = from
            }
        )
        // Runs after dealWithAddressParse returns, anchored to the zone selector, whichever
        // callback that call used.
        intelligentParser?.popTip(requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector))
    }

    override fun onResume() {
        super.onResume()
        // Hands the activity and a callback that re-reads the clipboard to PrintOrderBiz; that
        // class decides when the callback runs.
        mAddressParseFragment.mPrintOrderBiz.onResume(requireActivity()) {
            mAddressParseFragment.copyFromClipboard()
        }
    }

    /**
     * Puts both selectors back to hint text and hint color, empties the four text inputs and drops
     * the zone row. It leaves mAdministrativeDivisionFrom and the save and default toggles as they
     * are.
     */
    private fun resetInputs() {
        requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector)
            .tvName.text = getString(R.string.selectZoneHint)
        requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector)
            .tvName.setTextColor(resources.getColor(R.color.color_9898))

        requireView().findViewById<UserTabView>(ViewIds.districtCodeSelector)
            .tvName.text = getString(R.string.selectPostCodeHint)
        requireView().findViewById<UserTabView>(ViewIds.districtCodeSelector)
            .tvName.setTextColor(resources.getColor(R.color.color_9898))

        requireView().findViewById<ClearImageEditText>(ViewIds.addressInput).setText("")

        requireView().findViewById<ClearImageEditText>(ViewIds.nameInput).setText("")

        requireView().findViewById<ClearImageEditText>(ViewIds.numberInput).setText("")

        requireView().findViewById<ClearImageEditText>(ViewIds.cellOtherInput).setText("")

        mAddressTableItem = null

        pendingFocusView?.isSelected = false
    }

    /**
     * Fills the form from a parsed match. The zone label here is separated by tabs, while the
     * other paths use spaces. Setting mAddressTableItem before checkIslands lets confirm pass the
     * zone check.
     */
    private fun fillFromUserData(userData: BatchUserData, item: AddressTableItem) {
        requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector).apply {
            tvName.text = "${item.district_name}\t${item.city_name}\t${item.province_name}"
            tvName.setTextColor(resources.getColor(R.color.color_3130))
        }
        requireView().findViewById<UserTabView>(ViewIds.districtCodeSelector).apply {
            tvName.text = item.postal_code
            tvName.setTextColor(resources.getColor(R.color.color_3130))
        }
        mAddressTableItem = item
        // The prompt lookup runs before the text fields are filled, since it depends only on the
        // postal code.
        checkIslands(item.postal_code)

        requireView().findViewById<ClearImageEditText>(ViewIds.addressInput)
            .setText(userData.cleanaddr)
        requireView().findViewById<ClearImageEditText>(ViewIds.nameInput).setText(userData.name)
        requireView().findViewById<ClearImageEditText>(ViewIds.numberInput).setText(userData.tel)
    }

    /**
     * Finds the table row for an address passed in the arguments. The progress dialog ignores
     * touches outside it while the database is read on a background thread.
     */
    private fun loadSelectedAddress(addressData: AddressData) {
        val progressDialog = indeterminateProgressDialog(
            message = "",
            title = null
        ) {
            setCanceledOnTouchOutside(false)
        }
        doAsync {
            val addrDao = flashAppDatabaseAddress.addressDao()
            // Assigned on the background thread; the UI only learns of it through later reads of
            // the field.
            mAddressTableItem = when {
                // If either code is empty, the lookup uses the postal code alone; otherwise it
                // uses the postal and district codes. In both cases the first row is taken, and an
                // empty or null list gives null.
                TextUtils.isEmpty(addressData.district_code) || TextUtils.isEmpty(addressData.postal_code) -> {
                    addrDao.queryByPostalCode(addressData.postal_code)?.let {
                        if (it.isNotEmpty()) it.first() else null
                    }
                }
                else -> {
                    addrDao.queryByCode(addressData.postal_code, addressData.district_code)?.let {
                        if (it.isNotEmpty()) it.first() else null
                    }
                }
            }
            // The dialog is dismissed on the UI thread after the lookup, whether or not a row was
            // found.
            supportFragmentUiThread {
                progressDialog.dismiss()
            }
        }
    }


    /**
     * Checks the fields in order: name, at least one phone, main phone length, second phone
     * length, address, zone. The first failure flags its view, focuses it, stores it in
     * pendingFocusView, shows a message and returns, so only one problem is reported per tap.
     */
    private fun onConfirmClick() {
        // Clears the flag left by the previous failed check before checking again.
        pendingFocusView?.isSelected = false
        requireView().findViewById<ClearImageEditText>(ViewIds.nameInput).apply {
            if (TextUtils.isEmpty(text?.trim())) {
                isSelected = true
                requestFocus()
                pendingFocusView = this
                ToastUtils.userToast(
                    this@AddressSupplierFragment,
                    resources.getString(R.string.inputName)
                )
                return
            }
        }

        // 手机号
        requireView().findViewById<ClearImageEditText>(ViewIds.numberInput).apply {
            // Either phone will do. An empty main phone with a second phone "987654321" passes
            // this check.
            if (TextUtils.isEmpty(text?.trim()) && TextUtils.isEmpty(
                    requireView().findViewById<ClearImageEditText>(ViewIds.cellOtherInput).text?.trim()
                )
            ) {
                isSelected = true
                requestFocus()
                pendingFocusView = this
                ToastUtils.userToast(
                    this@AddressSupplierFragment,
                    resources.getString(R.string.inputNumber)
                )
                return
            }
            // Lengths are counted after trimming, and the minimum is 9 characters. "12345678"
            // fails with phoneErorr, and this code adds no maximum or digit check.
            if (!TextUtils.isEmpty(text?.trim()) && this.text!!.trim().length < 9) {
                isSelected = true
                requestFocus()
                pendingFocusView = this
                Toast.makeText(requireActivity(), R.string.phoneErorr, Toast.LENGTH_SHORT).show()
                return
            }
        }

        // 第二个手机号不为空时校验长度
        requireView().findViewById<ClearImageEditText>(ViewIds.cellOtherInput).apply {
            if (!TextUtils.isEmpty(text?.trim())) {
                if (this.text!!.trim().length < 9) {
                    isSelected = true
                    requestFocus()
                    pendingFocusView = this
                    Toast.makeText(requireActivity(), R.string.phone2Erorr, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
            }
        }

        // 地址不能为空
        requireView().findViewById<ClearImageEditText>(ViewIds.addressInput).apply {
            if (TextUtils.isEmpty(text?.trim())) {
                isSelected = true
                requestFocus()
                pendingFocusView = this
                ToastUtils.userToast(
                    this@AddressSupplierFragment,
                    resources.getString(R.string.inputAddress)
                )
                return
            }
        }

        // 选择地址不能为空
        if (mAddressTableItem == null) {
            // Checked last, because getAddressData reads mAddressTableItem with !!.
            requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector).apply {
                isSelected = true
                requestFocus()
                pendingFocusView = this
                ToastUtils.userToast(
                    this@AddressSupplierFragment,
                    resources.getString(R.string.city_is_null)
                )
                return
            }
        }

        // Only reached after every check above has passed, so the zone row is non-null here.
        val addressRequestBody = getAddressData()
        // onViewPrepared selects this toggle and hides it, so in this class's own flow the save
        // branch is taken.
        val isSaveToAddrBook =
            requireView().findViewById<UserTabView>(ViewIds.saveToAddrBook).isSelected

        if (isSaveToAddrBook)
            confirmButtonClick(addressRequestBody)
        else
            back2Previous(addressRequestBody)
    }

    /**
     * The base version stamps the request id, keeps the address in the book and, once the server
     * took it, returns the address. The progress dialog stays while the address is sent.
     */
    protected open fun confirmButtonClick(addressRequestBody: AddressRequestBody) {
        // Both confirm paths copy recommendRequestId into the body before using it.
        addressRequestBody.request_id = recommendRequestId
        val progressDialog =
            indeterminateProgressDialog(
                message = "",
                title = null,
                init = null
            )
        progressDialog.setCanceledOnTouchOutside(false)
        // The block waits until the lifecycle is at least CREATED before it runs, then suspends on
        // the save.
        lifecycleScope.launchWhenCreated {
            val saved = submitAddress(addressRequestBody, this@AddressSupplierFragment)
            progressDialog.dismiss()
            // When the save reports false, the dialog is gone and the form stays open for another
            // attempt.
            if (saved) back2Previous(addressRequestBody)
        }
    }


    /**
     * Builds the request from the inputs and the zone row. The main phone goes into phone when it
     * is non-empty, otherwise the second phone does. phone2 is set only when both are filled. For
     * example, main "" and second "987654321" give phone "987654321" and phone2 null.
     */
    protected open fun getAddressData(): AddressRequestBody {
        val snum = when {
            !TextUtils.isEmpty(
                requireView().findViewById<ClearImageEditText>(ViewIds.numberInput)
                    .text?.trim()
            ) -> requireView().findViewById<ClearImageEditText>(ViewIds.numberInput).text?.trim()
            else -> requireView().findViewById<ClearImageEditText>(ViewIds.cellOtherInput).text?.trim()
                ?: ""
        }.toString()


        val spnum2 = when {
            !TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.numberInput).text?.trim()) -> when {
                !TextUtils.isEmpty(
                    requireView().findViewById<ClearImageEditText>(
                        ViewIds.cellOtherInput
                    ).text?.trim()
                ) -> requireView().findViewById<ClearImageEditText>(ViewIds.cellOtherInput).text?.trim()
                    .toString()
                else -> null
            }
            else -> null
        }

        val addressRequestBody = AddressRequestBody(
            name = (requireView().findViewById<ClearImageEditText>(ViewIds.nameInput).text?.trim()
                ?: "").toString(),
            phone = snum,
            phone2 = spnum2,
            province_code = mAddressTableItem!!.province_code,
            city_code = mAddressTableItem!!.city_code,
            detail_address = (requireView().findViewById<ClearImageEditText>(ViewIds.addressInput).text?.trim()
                ?: "").toString(),
            dst_default = isDefaultDstAddress(),
            src_default = isDefaultSrcAddress(),
            district_code = mAddressTableItem!!.district_code,
            postal_code = requireView().findViewById<UserTabView>(ViewIds.districtCodeSelector).tvName.text.toString(),
            address_type = mAddressType,
            country_code = mAddressTableItem!!.country_code
        )

        return addressRequestBody
    }

    /**
     * Copied into request_id by confirmButtonClick and back2Previous; this class only reads it.
     */
    protected var recommendRequestId: String? = null
    /**
     * Reads the default-sender toggle, which is visible only when mAddressType is 1.
     */
    open fun isDefaultSrcAddress(): Boolean {
        return requireView().findViewById<UserTabView>(ViewIds.saveAsDefaultDeliver)
            .isSelected
    }

    /**
     * Reads the default-receiver toggle, which is visible only when mAddressType is 2.
     */
    open fun isDefaultDstAddress(): Boolean {
        return requireView().findViewById<UserTabView>(ViewIds.saveAsDefaultReceiver)
            .isSelected
    }


    /**
     * A null body returns without finishing. Otherwise it merges the body with the province, city,
     * district and country names from mAddressTableItem into an AddressData.
     */
    protected open fun back2Previous(addressRequestBody: AddressRequestBody?) {
        if (addressRequestBody == null) {
            return
        }
        addressRequestBody.request_id = recommendRequestId
        // dst_default goes into isSelectAddress and src_default into currentIsDeliveryAddress.
        val addressData = AddressData(
            name = addressRequestBody.name,
            phone = addressRequestBody.phone,
            phone2 = addressRequestBody.phone2,
            country_code = mAddressTableItem!!.country_code,
            province_code = addressRequestBody.province_code,
            city_code = addressRequestBody.city_code,
            district_code = addressRequestBody.district_code,
            province_name = mAddressTableItem!!.province_name,
            city_name = mAddressTableItem!!.city_name,
            district_name = mAddressTableItem!!.district_name,
            detail_address = addressRequestBody.detail_address,
            postal_code = addressRequestBody.postal_code,
            isSelectAddress = addressRequestBody.dst_default,
            currentIsDeliveryAddress = addressRequestBody.src_default,
            request_id = addressRequestBody.request_id,
            addr_core_id = addressRequestBody.addr_core_id
        )
        // The toggles are read again here, not taken from the body, and a selected one stores this
        // address as the matching default in DefaultAddressSupplier.
        if (isDefaultSrcAddress()) {
            DefaultAddressSupplier.setDefaultDeliverAddress(addressData)
        }
        if (isDefaultDstAddress()) {
            DefaultAddressSupplier.setDefaultReceiverAddress(addressData)
        }
        // The caller gets the address under ADDRESS_DATA_KEY with RESULT_OK, and the host activity
        // then finishes.
        _mActivity.setResult(Activity.RESULT_OK, Intent().apply {
            this.putExtra(ADDRESS_DATA_KEY, addressData)

        })
        _mActivity.finish()
    }

    /**
     * Clears the cached report id before the base back handling, matching what the title-bar back
     * button does.
     */
    override fun onBackPressedSupport(): Boolean {
        ReportIdCache.report_id = null
        return super.onBackPressedSupport()
    }

    private fun onBackClick() {
        // 清除订单号
        ReportIdCache.report_id = null
        // Pops back to the previous fragment if there is one; otherwise it closes the host
        // activity.
        if (preFragment != null) {
            pop()
        } else {
            _mActivity.finish()
        }
    }

    /**
     * While either default toggle is selected, this toggle stays selected. Otherwise each tap
     * flips it. With the deliver default on and the book toggle on, a tap gives true || false, so
     * it stays on.
     */
    private fun onSaveToAddrBookClick() {
        requireView().findViewById<UserTabView>(ViewIds.saveToAddrBook).let {

            val isDefault =
                requireView().findViewById<UserTabView>(ViewIds.saveAsDefaultDeliver).isSelected
                        || requireView().findViewById<UserTabView>(ViewIds.saveAsDefaultReceiver).isSelected

            it.isSelected = isDefault || !it.isSelected

        }
    }

    private fun onSaveAsDefaultDeliverClick() {
        requireView().findViewById<UserTabView>(ViewIds.saveAsDefaultDeliver).let {
            // Turning a default on also selects saving to the address book; turning it off leaves
            // that toggle as it is.
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                requireView().findViewById<UserTabView>(ViewIds.saveToAddrBook).isSelected = true
            }
        }
    }

    private fun onSaveAsDefaultReceiverClick() {
        requireView().findViewById<UserTabView>(ViewIds.saveAsDefaultReceiver).let {
            // Same rule as the default-sender toggle: a default address is always also saved to
            // the book.
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                requireView().findViewById<UserTabView>(ViewIds.saveToAddrBook).isSelected = true
            }
        }
    }

    private fun onAddressZoneClick() {
        // Starts the zone picker only once the lifecycle reaches CREATED. Request code 281 is
        // handled in onActivityResult.
        lifecycleScope.launchWhenCreated {
            // 省市区
            val intent = Intent(requireActivity(), AddressSelectorActivity::class.java)
            startActivityForResult(intent, 281)
        }
    }

    private fun onContactPickClick() {
        // ActivityNotFoundException is raised when no app handles ACTION_PICK on contacts. It is
        // only logged, and the user sees nothing.
        try {
            startActivityForResult(
                Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                CONTACT_PICK_REQUEST_CODE
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun addTextWatcher(ed: TextView) {
        // Each watched view gets its own AddressTextWatcher bound to it.
        ed.addTextChangedListener(AddressTextWatcher(ed))
    }


    override fun getLayoutRes(): Int {
        return R.layout.fragment_address_supplier
    }

    /**
     * Runs in order: reads the prompt settings, wires the parse child fragment, prefills from the
     * arguments, sets visibility and click handlers, creates the parser, adds the text watchers
     * and observes prompts.
     */
    override fun onViewPrepared(view: View?, bundle: Bundle?) {
        arguments?.let {
            promptTypes = it.getString(PROMPT_TYPES_KEY, null)
            typeFrom = it.getInt(TYPE_FROM_KEY, 0)
        }

        mAddressParseFragment =
            childFragmentManager.findFragmentById(R.id.fragment_address_parse) as AddressParseFragment
        // onResume uses this PrintOrderBiz, so it has to be assigned here first.
        mAddressParseFragment.mPrintOrderBiz = PrintOrderBiz()
        mAddressParseFragment.parseAction = {
            afterCopyFromClipboard(mAddressParseFragment.addressFromClipboard)
        }
        arguments?.let {
            it.getString("title")?.let { title ->
                requireView().findViewById<TitleBar>(ViewIds.titleBar).tvTitle.text = title
            }

            mAddressType = it.getInt("address_type", 0)
            // Bundle.getBoolean returns false when the key is absent, which turns off the true
            // default whenever arguments exist.
            isWithExtraPhone = it.getBoolean("with_extra_phone")
            // The mobile set here is overwritten below when the arguments also carry an address
            // with a phone.
            if (isDeliveryAddressPage) {
                requireView().findViewById<ClearImageEditText>(ViewIds.numberInput)
                    .setText(
                        userCacheService.commonUser()
                            ?.profile?.mobile
                    )
            }
            // Shows the passed address at once, zone names and postal code included, while
            // loadSelectedAddress fetches the matching table row in the background.
            it.getSerializable(ADDRESS_DATA_KEY)?.let { addressDataF ->
                val addressData = addressDataF as AddressData
                requireView().findViewById<ClearImageEditText>(ViewIds.nameInput)
                    .setText(addressData.name)

                requireView().findViewById<ClearImageEditText>(ViewIds.numberInput)
                    .setText(addressData.phone)

                requireView().findViewById<ClearImageEditText>(ViewIds.cellOtherInput)
                    .setText(if (TextUtils.isEmpty(addressData.phone2)) "" else addressData.phone2)

                requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector).tvName.let {
                    it.setTextColor(resources.getColor(R.color.color_3130))
                    it.text =
                        "${addressData.district_name} ${addressData.city_name} ${addressData.province_name}"
                }
                requireView().findViewById<UserTabView>(ViewIds.districtCodeSelector).tvName.let {
                    it.setTextColor(resources.getColor(R.color.color_3130))
                    it.text = "${addressData.postal_code}"
                }
                requireView().findViewById<ClearImageEditText>(ViewIds.addressInput).apply {
                    this.setText(addressData.detail_address)
                    // Puts the cursor at the end of the detail text; a null detail places it at 0.
                    this.setSelection(addressData.detail_address?.length ?: 0)
                }

                loadSelectedAddress(addressData)
            }
        }

        // The save-to-book toggle is forced on and hidden, so onConfirmClick always takes the save
        // branch unless a subclass changes it.
        requireView().findViewById<UserTabView>(ViewIds.saveToAddrBook).isSelected = true
        requireView().findViewById<UserTabView>(ViewIds.saveToAddrBook).visibility = View.GONE
        requireView().findViewById<ClearImageEditText>(ViewIds.cellOtherInput).visibility =
            if (isWithExtraPhone) View.VISIBLE else View.GONE
        requireView().findViewById<TitleBar>(ViewIds.titleBar).back.setOnClickListener {
            onBackClick()
        }

        requireView().findViewById<UserTabView>(ViewIds.saveToAddrBook)
            .setOnClickListener { onSaveToAddrBookClick() }
        requireView().findViewById<UserTabView>(ViewIds.saveAsDefaultDeliver)
            .setOnClickListener {
                onSaveAsDefaultDeliverClick()
            }
        requireView().findViewById<UserTabView>(ViewIds.saveAsDefaultReceiver)
            .setOnClickListener {
                onSaveAsDefaultReceiverClick()
            }

        // Each default toggle is shown only for its own address type. For any other type both stay
        // hidden and unselected.
        requireView().findViewById<UserTabView>(ViewIds.saveAsDefaultDeliver).visibility =
            if (mAddressType == 1) View.VISIBLE else View.GONE
        requireView().findViewById<UserTabView>(ViewIds.saveAsDefaultReceiver).visibility =
            if (mAddressType == 2) View.VISIBLE else View.GONE
        requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector)
            .setOnClickListener { onAddressZoneClick() }
        requireView().findViewById<TextView>(ViewIds.userFromContact)
            .setOnClickListener { onContactPickClick() }
        requireView().findViewById<Button>(ViewIds.confirmBtn)
            .setOnClickListener { onConfirmClick() }
        // Created after the handlers are set, so clipboard parsing works from here on.
        intelligentParser = AddressIntelligentParser(_mActivity)

        addTextWatcher(requireView().findViewById<ClearImageEditText>(ViewIds.nameInput))
        addTextWatcher(requireView().findViewById<ClearImageEditText>(ViewIds.numberInput))
        addTextWatcher(requireView().findViewById<ClearImageEditText>(ViewIds.addressInput))
        addTextWatcher(requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector).tvName)

        // Shows the first prompt's message. An empty list or a null message clears the tips. Only
        // success is handled, so a failed request leaves the earlier text.
        configViewModel.prompt.observe(
            viewLifecycleOwner,
            ResultObserver { result: SingleResult<List<Prompt>> ->
                result.onSuccess { prompts ->
                    val prompt = if (prompts.isNotEmpty()) prompts[0].message else null
                    if (prompt != null) {
                        addIslandsData(prompt)
                    } else {
                        requireView().findViewById<TextView>(ViewIds._islands_tips).text = null
                    }
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * The permission-check wrapper called from onActivityResult runs this once READ_CONTACTS is
     * granted. It reads the display name, the has-phone flag and the id from the first row of the
     * picked contact.
     */
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    fun getPhoneContacts(uri: Uri) {
        val contactNameCursor = _mActivity.contentResolver.query(uri, null, null, null, null)
        var contactData = ContactData()
        if (contactNameCursor != null) {
            if (contactNameCursor.moveToFirst()) {
                contactData.contactName =
                    contactNameCursor.getString(contactNameCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                val hasPhone =
                    contactNameCursor.getString(contactNameCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))
                val contactID =
                    contactNameCursor.getString(contactNameCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))

                // Numbers are only queried when the has-phone column holds "1", and the query
                // matches phone rows by that contact id.
                if (hasPhone == "1") {
                    val contactPhones = ArrayList<String>()
                    val contactPhoneCursor = _mActivity.contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactID,
                        null,
                        null
                    )
                    while (contactPhoneCursor?.moveToNext() == true) {
                        val phoneNumber =
                            contactPhoneCursor.getString(contactPhoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                        contactPhones.add(phoneNumber)
                    }
                    contactPhoneCursor?.close()
                    contactData.contactPhones = contactPhones
                }
            }
            contactNameCursor.close()
        }

        // The name is set even if no row was read, in which case it is null.
        requireView().findViewById<ClearImageEditText>(ViewIds.nameInput)
            .setText(contactData.contactName)

        // 如果有两个或以上的电话，显示弹框供用户选择
        if (contactData.contactPhones != null) {
            // With two or more numbers the user picks one; otherwise the first is used. Spaces are
            // removed, so "555 0100 200" becomes "5550100200".
            if (contactData.contactPhones!!.size > 1) {
                selector(
                    contactData.contactName,
                    contactData.contactPhones!!
                ) { _, ind ->
                    requireView().findViewById<ClearImageEditText>(ViewIds.numberInput)
                        .setText(contactData.contactPhones!![ind].replace(" ", ""))
                }
            } else {
                requireView().findViewById<ClearImageEditText>(ViewIds.numberInput)
                    .setText(contactData.contactPhones!![0].replace(" ", ""))

            }
        }

    }

    /**
     * A result code of -1 equals Activity.RESULT_OK. A picked contact goes through the
     * permission-checked wrapper. A zone pick stores the row, shows its postal code, and writes
     * the label with the English names on a second line when province_en_name is non-empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == CONTACT_PICK_REQUEST_CODE && resultCode == -1 -> {
                getPhoneContactsWithPermissionCheck(data!!.data!!)
            }
            // 省市区选择结果
            requestCode == 281 && resultCode == -1 -> {
                val item = data?.getSerializableExtra("address_item_key") as? AddressTableItem
                if (item != null) {
                    mAddressTableItem = item
                    showPostalCode(item.postal_code)
                    requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector).tvName.let { tv ->
                        tv.text = if (TextUtils.isEmpty(item.province_en_name)) {
                            "${item.district_name} ${item.city_name} ${item.province_name}"
                        } else {
                            "${item.district_name} ${item.city_name} ${item.province_name}\n${item.district_en_name} ${item.city_en_name} ${item.province_en_name}"
                        }
                        tv.setTextColor(resources.getColor(R.color.color_3130))
                    }
                    requireView().findViewById<UserTabView>(ViewIds.addressZoneSelector)
                        .isSelected = false
                    // Marks the zone as picked by hand, as opposed to the source value the parser
                    // reports.
                    mAdministrativeDivisionFrom = 2
                    checkIslands(item.postal_code)
                }
            }
        }
        // super runs for every request code, after the cases handled here.
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val ADDRESS_DATA_KEY = "address_data"
        const val REPORT_ID_KEY = "report_id"
        /**
         * The contact picker uses this code, while the zone picker uses the literal 281.
         */
        const val CONTACT_PICK_REQUEST_CODE = 273
        const val PROMPT_TYPES_KEY = "prompt_types"
        const val TYPE_FROM_KEY = "type_from"
    }

}
