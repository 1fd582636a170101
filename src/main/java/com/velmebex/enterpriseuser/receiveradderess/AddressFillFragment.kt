/*
 * Collects a receiver's address in a form with name, main phone, optional second phone,
 * administrative zone, postal code and detail text, then either returns it to the calling activity
 * or saves it on the server first. The form can be filled in three ways: from an address passed in
 * the arguments (edit mode), from clipboard text parsed through the child AddressParseFragment and
 * AddressIntelligentParser, or from the zone picker activity's result. Each of these sets
 * mAddressTableItem, the shared zone state that validation checks and the save path dereferences.
 * The title bar's right button validates the fields, then runs requestAddressRecommend or goes
 * straight to saveToAddress, which ends in submitAddress and back2Previous. After each zone
 * change, checkIslands asks the prompt view model for a notice, and the observer in onViewPrepared
 * shows or hides one of two notice rows.
 */
package com.velmebex.enterpriseuser.receiveradderess

import com.velmebex.core.fragment.BaseFragment
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.express.addrbooks.data.AddressRecommendBody
import com.velmebex.express.addrbooks.data.AddressRequestBody
import com.velmebex.express.address.AddressIntelligentParser
import com.velmebex.express.address.AddressReporter
import com.velmebex.express.address.AddressTextWatcher
import com.velmebex.express.address_lib.AddressSelectActivity as AddressZoneSelectActivity
import com.velmebex.express.address.addressdialog.AddressSelectorDialog
import com.velmebex.express.address.parse.AddressParseFragment
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.order.biz.PrintOrderBiz
import com.velmebex.express.printer.log.ReportIdCache
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.express.utils.SpannableUtils
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.startActivity
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.velmebex.express.my.R as ViewIds
import api.AddressApi
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.regex.Pattern
import toast.ToastUtils
import result.ResultHandler

/**
 * Form fragment whose state lives in the fields below and in the views of fragment_address.
 * mAddressTableItem must be non-null before any save path runs, because buildAddressData,
 * requestAddressRecommend and submitAddress dereference it with !!.
 */
@AndroidEntryPoint(BaseFragment::class)
open class AddressFillFragment : Hilt_AddressFillFragment() {
    /**
     * Currently selected zone (province, city, district, postal code and codes). Null means no
     * zone chosen, and the save button then stops at its first check. resetAddressFields sets it
     * back to null.
     */
    protected var mAddressTableItem: AddressTableItem? = null
    /**
     * Where the current zone came from: 2 after the manual picker in onActivityResult, or the
     * value given by the parser's match callback. back2Previous passes it to AddressReporter when
     * reporting is enabled.
     */
    var mAdministrativeDivisionFrom: Int? = null
    /**
     * Assigned first thing in onViewPrepared. onResume reads it, so onResume depends on
     * onViewPrepared having run for this view.
     */
    private lateinit var mAddressParseFragment: AddressParseFragment
    /**
     * Id of the address being edited, taken from the address_data argument. It stays an empty
     * string for a new address or when that id is null.
     */
    var addressId: String = ""
    /**
     * Decides whether the second phone input is visible. It is only applied when an address_data
     * argument is present, and it keeps its default of true otherwise.
     */
    protected var isWithExtraPhone: Boolean = true
    /**
     * Built in onViewPrepared with the host activity. It is used through safe calls, so clipboard
     * parsing does nothing while it is null.
     */
    private var addressParser: AddressIntelligentParser? = null
    @JvmField
    var promptTypes: String? = null
    /**
     * Selects the prompt variant. 0 turns checkIslands off. 1 uses the building row and puts the
     * postal code in the fifth PromptBody slot. Any other value uses the islands row and the tenth
     * slot.
     */
    private var promptType = 0
    /**
     * When true, back2Previous reports the new address before returning.
     */
    var mReportAddressFrom: Boolean = false
    /**
     * Chooses what the save button does after validation: ask the server for recommendations
     * first, or save directly.
     */
    protected var addressRecommend: Boolean = false
    /**
     * Fragment-scoped view model. Its prompt LiveData carries the answers to checkIslands
     * requests.
     */
    private val configViewModel: MaterialViewModel by viewModels()
    /**
     * Request id from the latest recommendation response. It is copied into the returned
     * AddressData and the submit body. It is reset to an empty string at the start of each
     * recommendation request and may become null if the response has no data.
     */
    protected var recommendRequestId: String? = ""
    /**
     * addr_id of the recommendation the user picked. It is null when the user keeps their own
     * input, when the only result equals the chosen zone, or when the recommendation call fails
     * with a server error.
     */
    protected var addr_core_id: String? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_address
    }

    /**
     * Field last marked as missing or invalid. Each save attempt and resetAddressFields clear its
     * selected state, so the previous mark does not linger next to a new one.
     */
    private var lastFocusedView: View? = null
    /**
     * Wires the clipboard parser, pre-fills the form from the arguments, installs the back, save
     * and zone-picker listeners, and observes the prompt results. Every view lookup goes through
     * requireView, so this must run while the view exists.
     */
    override fun onViewPrepared(viewArg: View?, savedInstanceState: Bundle?) {
        mAddressParseFragment = childFragmentManager
            .findFragmentById(R.id.fragment_address_parse) as AddressParseFragment
        // A fresh PrintOrderBiz is attached each time the view is prepared. onResume later calls
        // its onResume with the child's copyFromClipboard as callback.
        mAddressParseFragment.mPrintOrderBiz = PrintOrderBiz()
        // Called by the child fragment. It reads the text the child took from the clipboard and
        // feeds it into afterCopyFromClipboard.
        mAddressParseFragment.parseAction = {
            val addressFromClipboard = mAddressParseFragment.addressFromClipboard
            afterCopyFromClipboard(addressFromClipboard)
        }

        val arguments = arguments
        // Without arguments the form starts empty and the prompt features stay off, because
        // promptType is 0 and promptTypes is null.
        if (arguments != null) {
            val title = arguments.getString("title")
            if (title != null) {
                requireView().findViewById<TitleBar>(ViewIds.id.titleBar).tvTitle.text = title
            }
            // A missing key leaves promptTypes null, which stops checkIslands from sending
            // anything.
            promptTypes = arguments.getString("prompt_types", null)
            promptType = arguments.getInt("type_from", 0)
            mReportAddressFrom = arguments.getBoolean("report_address_from", false)
            addressRecommend = arguments.getBoolean("addressRecommend")
            // An address_data entry means edit mode: the visible fields are filled at once, and
            // the zone item is looked up asynchronously by loadSelectedAddress.
            val addressData = arguments.getSerializable("address_data") as AddressData?
            if (addressData != null) {
                // A null id becomes an empty string, the same value a new address has.
                addressId = addressData.id ?: ""
                requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).setText(addressData.name)
                requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).setText(addressData.phone)
                // A missing with_extra_phone key yields false, which hides the second phone input
                // in edit mode.
                isWithExtraPhone = arguments.getBoolean("with_extra_phone")
                requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).setText(
                    if (addressData.phone2.isNullOrEmpty()) "" else addressData.phone2
                )
                requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).visibility = if (isWithExtraPhone) View.VISIBLE else View.GONE
                // Edit mode shows the zone as "province city district" with spaces. The picker and
                // parser paths show district first instead.
                requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName.setTextColor(resources.getColor(R.color.color_3130))
                requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName.text =
                    "${addressData.province_name} ${addressData.city_name} ${addressData.district_name}"
                requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).tvName.setTextColor(resources.getColor(R.color.color_3130))
                // Postal code is written into the selector label. getAddressData and submitAddress
                // later read it back from this label rather than from mAddressTableItem.
                requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).tvName.text = addressData.postal_code.toString()
                requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).setText(addressData.detail_address)
                // Places the cursor after the detail text, or at 0 when the detail is null.
                requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).setSelection(addressData.detail_address?.length ?: 0)
                // mAddressTableItem remains null until this lookup returns. A save tapped earlier
                // fails the zone check.
                loadSelectedAddress(addressData)
            }
        }
        // Both back paths clear ReportIdCache.report_id. The fragment pops itself when a previous
        // fragment exists and otherwise finishes the activity.
        requireView().findViewById<TitleBar>(ViewIds.id.titleBar).back.setOnClickListener {
            ReportIdCache.report_id = null
            if (preFragment != null) {
                pop()
            } else {
                _mActivity.finish()
            }
        }
        // Checks run in a fixed order: zone, detail address, name, at least one phone, main phone
        // length, second phone length. The first failure marks that view as selected, focuses it,
        // remembers it in lastFocusedView, shows a toast and stops.
        requireView().findViewById<TitleBar>(ViewIds.id.titleBar).tvRight.clickWithTrigger {
            hideSoftInput()
            lastFocusedView?.isSelected = false
            // Zone is checked first, because all later save steps read mAddressTableItem.
            if (mAddressTableItem == null) {
                requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).isSelected = true
                requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).requestFocus()
                lastFocusedView = requireView().findViewById(ViewIds.id.addressZoneSelector)
                val text = resources.getString(R.string.city_is_null)
                ToastUtils.userToast(this, text)
                return@clickWithTrigger
            }
            // Detail address counts as empty if it is only whitespace.
            if (TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).text?.trim())) {
                requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).isSelected = true
                requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).requestFocus()
                lastFocusedView = requireView().findViewById(ViewIds.id.addressInput)
                val text = resources.getString(R.string.inputAddress)
                ToastUtils.userToast(this, text)
                return@clickWithTrigger
            }
            if (TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).text?.trim())) {
                requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).isSelected = true
                requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).requestFocus()
                lastFocusedView = requireView().findViewById(ViewIds.id.nameInput)
                val text = resources.getString(R.string.inputName)
                ToastUtils.userToast(this, text)
                return@clickWithTrigger
            }
            // Only fails when both phone fields are blank after trimming; one number is enough.
            if (TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).text?.trim())
                && TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).text?.trim())
    ) {
                requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).isSelected = true
                requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).requestFocus()
                lastFocusedView = requireView().findViewById(ViewIds.id.numberInput)
                val text = resources.getString(R.string.inputNumber)
                ToastUtils.userToast(this, text)
                return@clickWithTrigger
            }
            // A nonblank main phone shorter than 9 trimmed characters is rejected. For example,
            // "12345678" (8 characters) fails and "123456789" passes. Only length is checked.
            if (!TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).text?.trim()) &&
                requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).text?.trim()?.length
                    ?.let { it < 9 } == true) {
                requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).isSelected = true
                requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).requestFocus()
                lastFocusedView = requireView().findViewById(ViewIds.id.numberInput)
                ToastUtils.userToast(this, R.string.phoneErorr)
                return@clickWithTrigger
            }
            // The second phone follows the same 9-character minimum, but only when it is filled
            // in.
            if (!TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).text?.trim()) &&
                requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).text?.trim()?.length
                    ?.let { it < 9 } == true) {
                requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).isSelected = true
                requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).requestFocus()
                lastFocusedView = requireView().findViewById(ViewIds.id.cellOtherInput)
                ToastUtils.userToast(this, R.string.phone2Erorr)
                return@clickWithTrigger
            }
            // With recommendations on, requestAddressRecommend calls saveToAddress on its own
            // outcomes. Otherwise the form is saved immediately.
            if (addressRecommend) {
                requestAddressRecommend()
            } else {
                saveToAddress()
            }
        }
        // Opens the zone picker with request code 281, the same code that onActivityResult
        // accepts.
        requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).setOnClickListener {
            lifecycleScope.launchWhenCreated {
                // the chosen zone comes back in onActivityResult
                startActivityForResult(Intent(_mActivity, AddressZoneSelectActivity::class.java), 281)
            }
        }

        // The parser has to exist before afterCopyFromClipboard runs, or clipboard text is
        // ignored.
        addressParser = AddressIntelligentParser(_mActivity)
        // Text watchers go on name, main phone, detail address and the zone label. The second
        // phone input gets none.
        watchTextChanges(requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput))
        watchTextChanges(requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput))
        watchTextChanges(requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput))
        watchTextChanges(requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName)

        // Only the first item of a successful prompt result is used. With promptType 1 it drives
        // the building row; otherwise it drives the islands row. The row is shown only when that
        // item's prompt_type equals promptTypes and hidden when it differs. An empty result or a
        // null promptTypes hides the row for the current promptType.
        configViewModel.prompt.observe(this, ResultObserver { result ->
            ResultHandler.onSuccess(
                result,
                {
                    if (promptTypes != null && it.isNotEmpty()) {
                        if (promptType == 1) {
                            // The building row shows the item's message directly, while the
                            // islands row sends its message through addIslandsData.
                            requireView().findViewById<UserTabView>(ViewIds.id._mark_buildings).requestInfo.
                            text = it[0].message
                            if (promptTypes == it[0].prompt_type) {
                                if (!requireView().findViewById<UserTabView>(ViewIds.id._mark_buildings).isVisible)
                                    requireView().findViewById<UserTabView>(ViewIds.id._mark_buildings).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<UserTabView>(ViewIds.id._mark_buildings).visibility = View.GONE
                            }
                            // append_message is written even when the row has just been hidden.
                            requireView().findViewById<UserTabView>(ViewIds.id._mark_buildings).deliverInfo.text = it[0].append_message
                        } else {
                            // A null message becomes an empty string, which addIslandsData shows
                            // as plain empty text.
                            addIslandsData(it[0].message ?: "")
                            if (promptTypes == it[0].prompt_type) {
                                if (!requireView().findViewById<UserTabView>(ViewIds.id._tv_islands).isVisible)
                                    requireView().findViewById<UserTabView>(ViewIds.id._tv_islands).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<UserTabView>(ViewIds.id._tv_islands).visibility = View.GONE
                            }
                            requireView().findViewById<UserTabView>(ViewIds.id._tv_islands).deliverInfo.text = it[0].append_message
                        }
                    } else {
                        if (promptType == 1) {
                            requireView().findViewById<UserTabView>(ViewIds.id._mark_buildings).visibility = View.GONE
                        } else {
                            requireView().findViewById<UserTabView>(ViewIds.id._tv_islands).visibility = View.GONE
                        }
                    }
                }
            )
        })
    }

    /**
     * Fills the form from clipboard text. It clears the form, then hands the text to the parser
     * with four callbacks. The first callback writes all three fields and marks the empty ones.
     * The second writes only non-empty values, marks the missing ones, and also marks the zone
     * when province or city is missing. The third resets the zone label to its hint and shows an
     * alert. The fourth fills from a matched zone item and records its source.
     */
    private fun afterCopyFromClipboard(addressFromClipboard: String?) {
        // TextUtils.isEmpty is true for null too, which the !! below depends on. Empty clipboard
        // text leaves the form untouched.
        if (TextUtils.isEmpty(addressFromClipboard)) return
        // Clearing first keeps earlier input from mixing with parsed values. It also sets
        // mAddressTableItem to null, so the zone must come back from the parser or the picker.
        resetAddressFields()
        addressParser?.dealWithAddressParse(
            _mActivity, this,
            addressFromClipboard!!,
            { number: String?, name: String?, address: String? ->
                requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).setText(number ?: "")
                // isSelected = true flags each field the parser could not fill.
                requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).isSelected = TextUtils.isEmpty(number)
                requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).setText(name ?: "")
                requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).isSelected = TextUtils.isEmpty(name)
                requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).setText(address ?: "")
                requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).isSelected = TextUtils.isEmpty(address)
            },
            { number: String?, name: String?, address: String?, province: String?, city: String? ->
                if (number == null || number.isEmpty()) {
                    requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).isSelected = true
                    lastFocusedView = requireView().findViewById(ViewIds.id.numberInput)
                } else requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).setText(number)
                if (name == null || name.isEmpty()) {
                    requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).isSelected = true
                    lastFocusedView = requireView().findViewById(ViewIds.id.nameInput)
                } else requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).setText(name)
                if (address == null || address.isEmpty()) {
                    requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).isSelected = true
                    lastFocusedView = requireView().findViewById(ViewIds.id.addressInput)
                } else requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).setText(address)
                // A missing province or city only marks the zone selector; its label keeps the
                // hint text set by resetAddressFields.
                if (province == null || province.isEmpty() || city == null || city.isEmpty()) {
                    requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).isSelected = true
                    lastFocusedView = requireView().findViewById(ViewIds.id.addressZoneSelector)
                }
            },
            {
                // Restores the hint text and color, then asks the user to pick the region
                // manually.
                requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName.text = resources.getString(R.string.selectZoneHint)
                requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName
                    .setTextColor(resources.getColor(R.color.color_9898))
                requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).isSelected = true
                val string = getString(R.string.selectRegion)
                requireActivity().alert(string, null) {
                    positiveButton(resources.getString(R.string.confirm)) { }
                }.show()
            },
            { userData: BatchUserData, item: AddressTableItem, from: Int ->
                fillAddressFromItem(userData, item)
                // Source value handed over by the parser, later sent by AddressReporter.
                mAdministrativeDivisionFrom = from
            }
        )
        // Anchors the parser's tip on the zone selector.
        addressParser?.popTip(requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector))
    }

    /**
     * Returns the form to its empty state. Zone and postal code labels get their hint text and
     * hint color, all inputs are cleared, the save-address checkbox is unchecked, and
     * mAddressTableItem becomes null. That null blocks saving until a zone is chosen again.
     */
    private fun resetAddressFields() {
        requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName.text = getString(R.string.selectZoneHint)
        requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName.setTextColor(
            resources.getColor(R.color.color_9898)
        )
        requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).tvName.text = getString(R.string.selectPostCodeHint)
        requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).tvName.setTextColor(
            resources.getColor(R.color.color_9898)
        )
        requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).setText("")
        requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).setText("")
        requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).setText("")
        requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).setText("")
        requireView().findViewById<CheckBox>(ViewIds.id.saveReceiverAddress).isChecked = false
        mAddressTableItem = null
        lastFocusedView?.isSelected = false
    }

    /**
     * Shows the zone as "district<TAB>city<TAB>province" and stores the item, which also starts a
     * prompt check. The name, phone and cleaned address from BatchUserData then overwrite the text
     * fields.
     */
    private fun fillAddressFromItem(buildAddr: BatchUserData, item: AddressTableItem) {
        requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName.text = "${item.district_name}\t${item.city_name}\t${item.province_name}"
        requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName.setTextColor(
            resources.getColor(R.color.color_3130)
        )
        requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).tvName.text = item.postal_code
        requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).tvName.setTextColor(
                    resources.getColor(R.color.color_3130))
        mAddressTableItem = item
        // Prompt check starts before the text fields are filled. Its result arrives later through
        // the observer.
        checkIslands(item.postal_code)
        requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).setText(buildAddr.cleanaddr)
        requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).setText(buildAddr.name)
        requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).setText(buildAddr.tel)
    }

    /**
     * Requests the notice for a postal code. It does nothing when promptType is 0 or promptTypes
     * is null. The two bodies differ only in where the postal code sits. For example, promptType 1
     * puts it fifth, and promptType 2 puts it tenth. Either way the list holds promptTypes as its
     * single element.
     */
    private fun checkIslands(postCode: String?) {
        if (promptType != 0 && promptTypes != null) {
            val body = if (promptType == 1) PromptBody(
                null,
                null,
                null,
                null,
                postCode,
                null,
                null,
                null,
                null,
                null,
                listOf(
                    promptTypes!!
                )
            ) else PromptBody(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                postCode,
                listOf(
                    promptTypes!!
                )
            )
            // The answer is delivered through configViewModel.prompt, which onViewPrepared
            // observes.
            configViewModel.prompt(body)
        }
    }

    /**
     * Handles the zone picker result. Only request code 281 with RESULT_OK is processed, and only
     * when the extra is an AddressTableItem. super is always called afterwards.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 281 && resultCode == Activity.RESULT_OK) {
            var addressTableItem: AddressTableItem?= null
            // The type test drops a missing intent, a missing extra and any other serializable
            // type; all of these leave the current zone unchanged.
            when (val addressData = data?.getSerializableExtra("address_item_key")) {
                is AddressTableItem -> addressTableItem = addressData
            }
            if (addressTableItem != null) {
                this.mAddressTableItem = addressTableItem
                showPostalCode(addressTableItem.postal_code)
                // With English names present the label has two lines, for example "D C P" on the
                // first line and the English "D C P" on the second. Without them it has only the
                // first line.
                requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName.text =
                    if (addressTableItem.province_en_name.isNullOrEmpty())
                        "${addressTableItem.district_name} ${addressTableItem.city_name} ${addressTableItem.province_name}"
                    else "${addressTableItem.district_name} ${addressTableItem.city_name} ${addressTableItem.province_name}\n" +
                        "${addressTableItem.district_en_name} ${addressTableItem.city_en_name} ${addressTableItem.province_en_name}"
                requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).tvName.setTextColor(
                            resources.getColor(R.color.color_3130))
                // Clears the missing-zone mark left by validation or by the parser.
                requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).isSelected = false
                // 2 marks a zone chosen in the picker, as opposed to one supplied by the parser
                // callback.
                mAdministrativeDivisionFrom = 2
                checkIslands(addressTableItem.postal_code)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A null postal code leaves the label unchanged, whether it holds the hint or an earlier
     * value.
     */
    private fun showPostalCode(postal_code: String?) {
        if (postal_code != null) {
            requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).tvName.setTextColor(
                resources.getColor(R.color.color_3130))
            requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).tvName.text = postal_code
        }
    }

    /**
     * Looks up the zone item for an edited address. A non-cancelable progress dialog blocks the
     * form while the lookup runs on the IO dispatcher. The coroutine only proceeds while the
     * fragment is resumed.
     */
    private fun loadSelectedAddress(addressData: AddressData) {
        val progressDialog = requireActivity().indeterminateProgressDialog("", null) {
            setCancelable(false)
        }
        lifecycleScope.launchWhenResumed {
            mAddressTableItem = withContext(Dispatchers.IO) {
                findAddressTableItem(addressData)
            }
            progressDialog?.dismiss()
            // If no item is found the zone stays unset. The label still shows the names from the
            // passed address, but saving requires picking the zone again.
            if (mAddressTableItem == null) return@launchWhenResumed
            showPostalCode(mAddressTableItem?.postal_code)
            // The prompt check runs only once a zone item exists, with that item's postal code.
            mAddressTableItem?.let { checkIslands(it.postal_code) }
        }
    }

    private fun watchTextChanges(textView: TextView) {
        textView.addTextChangedListener(AddressTextWatcher(textView))
    }

    /**
     * Optionally reports the address, builds AddressData from the form, and returns it to the
     * activity under "address_data" with RESULT_OK before finishing. It requires
     * mAddressTableItem, because buildAddressData dereferences it.
     */
    protected fun back2Previous() {
        if (mReportAddressFrom) {
            AddressReporter.reportNewAddress("recipient_addr_new_app", mAdministrativeDivisionFrom)
        }
        // request_id is set on the result from recommendRequestId, the id stored by the last
        // recommendation response.
        val data = buildAddressData(getAddressData())
        data.request_id = recommendRequestId
        _mActivity.setResult(Activity.RESULT_OK, Intent().putExtra("address_data", data))
        _mActivity.finish()
    }

    /**
     * Combines the form values with the zone item. Country code and the province, city and
     * district names come from mAddressTableItem, while codes, phones, detail and postal code come
     * from the request body.
     */
    private fun buildAddressData(addressInfo: AddressRequestBody): AddressData {
        return AddressData(
            addressInfo.name, addressInfo.phone, addressInfo.phone2,
            mAddressTableItem!!.country_code, addressInfo.province_code,
            addressInfo.city_code, addressInfo.district_code,
            mAddressTableItem!!.province_name, mAddressTableItem!!.city_name,
            mAddressTableItem!!.district_name, addressInfo.detail_address,
            addressInfo.postal_code, addressInfo.dst_default,
            addressInfo.src_default, request_id = recommendRequestId,
            addr_core_id = addr_core_id
        )
    }

    /**
     * Reads the form into a request body. The main phone is the trimmed main input, or the trimmed
     * second input when the main one is blank. The backup phone is the second input only when both
     * are filled. For example, main "" and second "123456789" give phone "123456789" and backup
     * null. Postal code is the trimmed selector label. The country code falls back to
     * R.string.country when no zone is set.
     */
    protected open fun getAddressData(): AddressRequestBody {
        val mobilePhone = if (TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).text?.trim()))
            requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).text?.trim() ?: ""
        else requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).text?.trim()
        val phoneBackup = if (!TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).text?.trim())
            && !TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).text?.trim()))
            // The backup is taken from the raw text of the second input, without trimming.
            requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).text.toString() else null
        return AddressRequestBody(
            (requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).text?.trim() ?: "").toString(), mobilePhone.toString(),
            phoneBackup, mAddressTableItem?.province_code ?: "", mAddressTableItem?.city_code ?: "",
            (requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).text?.trim() ?: "").toString(),
            false, false,
            mAddressTableItem?.district_code ?: "",
            requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).tvName.text.trim().toString(),
            0, country_code = mAddressTableItem?.country_code ?: getString(R.string.country),
        )
    }

    /**
     * System back clears the cached report id, the same as the title bar back button.
     */
    override fun onBackPressedSupport(): Boolean {
        ReportIdCache.report_id = null
        return super.onBackPressedSupport()
    }

    /**
     * Asks the server for up to 10 recommended addresses for the chosen zone and detail text, and
     * decides whether to save directly or let the user choose. Only a response with code 1 leads
     * anywhere. With that code, one exact match or an empty list saves with no addr_core_id, and
     * several results open a chooser dialog. A FlashErrorResponse still saves with the user's own
     * input. An IOException is only printed, so nothing is saved and the form stays open.
     */
    private fun requestAddressRecommend() {
        lifecycleScope.launchWhenCreated {
            try {
                // Clears the id from an earlier attempt so it is not sent again when this response
                // lacks one.
                recommendRequestId = ""
                // A new Retrofit service is built on every call, using the shared HTTP client and
                // the base URL from AppUrls.
                val apiService = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl()).build()
                    .create(AddressApi::class.java)
                val recommendBody = apiService.addressRecommend(
                    AddressRecommendBody(
                        mAddressTableItem!!.province_code,
                        mAddressTableItem!!.city_code,
                        mAddressTableItem!!.district_code,
                        mAddressTableItem!!.postal_code,
                        requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).text.toString(),
                        rows = "10"
                    )
                ).awaitFlashResponse(false, true, true)
                if (recommendBody != null && recommendBody.code == 1) {
                    val list = recommendBody.data?.address_simple_info_list
                    recommendRequestId = recommendBody.data?.request_id
                    if (!list.isNullOrEmpty()) {
                        // One result equal to the chosen zone on province, city, district and
                        // postal code leaves nothing to choose, so the address is saved as typed.
                        if (list.size == 1 && mAddressTableItem?.province_code == list[0].province_code
                            && mAddressTableItem?.city_code == list[0].city_code
                            && mAddressTableItem?.district_code == list[0].district_code
                            && mAddressTableItem?.postal_code == list[0].postal_code
                        ) {
                            addr_core_id = null
                            saveToAddress()
                            return@launchWhenCreated
                        }
                        // The dialog rows are the recommendations in their original order,
                        // followed by the user's own zone. List indexes therefore match list,
                        // which onAddrSelect reads.
                        val addressList = arrayListOf<String>().apply {
                            addAll(list.map {
                                "${it.district_name}\t${it.city_name}\t${it.province_name}\t${it.postal_code}"
                            })
                            with(mAddressTableItem!!) {
                                add("${district_name}\t${city_name}\t${province_name}\t${postal_code}")
                            }
                        }
                        AddressSelectorDialog(_mActivity, addressList, object : AddressRecommendCallback {
                            override fun onAddrSelect(position: Int) {
                                // Stores the picked recommendation's id; submitAddress sends it to
                                // the server.
                                addr_core_id = list[position].addr_id
                                saveToAddress()
                            }

                            override fun onInputAddressSelect() {
                                addr_core_id = null
                                saveToAddress()
                            }
                        })
                    } else {
                        addr_core_id = null
                        saveToAddress()
                    }
                }
            } catch (e: FlashErrorResponse) {
                addr_core_id = null
                saveToAddress()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Hides the keyboard, then either submits to the server when the save-address checkbox is
     * checked or returns the data to the caller directly. Subclasses may override this step.
     */
    open fun saveToAddress() {
        hideSoftInput()
        if (view?.findViewById<CheckBox>(ViewIds.id.saveReceiverAddress)?.isChecked == true) {
            submitAddress()
        } else {
            back2Previous()
        }
    }

    /**
     * Saves the address on the server, then returns it to the caller on success. The main phone is
     * the main input as typed when it is nonblank, otherwise the trimmed second input. The backup
     * is the second input only when both are filled. Recommendation ids from
     * requestAddressRecommend go with the body. A response without code 1 keeps the form open.
     */
    protected open fun submitAddress() {
        val mobilePhone = (if (!TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).text?.trim()))
            requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).text else requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).text?.trim() ?: "").toString()
        var phoneBackup: String? = null
        if (!TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.numberInput).text?.trim())) {
            if (!TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).text?.trim()))
                phoneBackup = requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).text.toString()
        }
        lifecycleScope.launchWhenCreated {
            val apiService = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl()).build().
                create(ReceiverAddressApi::class.java)
            val saveResponse = apiService.addReceiverAddress(
                AddReceiverAddressBody(
                    mAddressTableItem!!.province_code,
                    mAddressTableItem!!.city_code,
                    mAddressTableItem!!.district_code,
                    (requireView().findViewById<ClearImageEditText>(ViewIds.id.addressInput).text?.trim() ?: "").toString(),
                    requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).tvName.text.toString(),
                    requireView().findViewById<ClearImageEditText>(ViewIds.id.nameInput).text?.trim().toString(),
                    mobilePhone,
                    phoneBackup,
                    recommendRequestId,
                    addr_core_id
                )
            ).awaitFlashResponse()
            if (saveResponse != null && saveResponse.code == 1) {
                // The view may be gone after the network wait. back2Previous uses requireView, so
                // it only runs while the view still exists.
                if (view?.findViewById<UserTabView>(ViewIds.id.districtCodeSelector) != null) {
                    back2Previous()
                }
            }
        }
    }

    /**
     * Turns the text between the first "{" and the first "}" into a clickable span that opens the
     * findBranch web page. For example, "see {branches} here" gives the flag "branches". Text
     * without both braces is shown as plain text.
     */
    private fun addIslandsData(content: String) {
        val matcherStart = Pattern.compile("\\{").matcher(content)
        val matcherEnd = Pattern.compile("\\}").matcher(content)
        if (matcherStart.find() && matcherEnd.find()) {
            val flag = content.substring(matcherStart.start() + 1, matcherEnd.start())
            SpannableUtils.addClickSpannable(requireView().findViewById<TextView>(ViewIds.id._islands_tips), content, flag) {
                startActivity<FlashWebActivity>(
                    FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(false, "findBranch").toString()
                )
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.id._islands_tips).text = content
        }
    }

    /**
     * Each resume passes the child's copyFromClipboard to PrintOrderBiz.onResume, so returning to
     * this screen can trigger another clipboard check.
     */
    override fun onResume() {
        super.onResume()
        mAddressParseFragment.mPrintOrderBiz.onResume(
            requireActivity()
        ) { mAddressParseFragment.copyFromClipboard() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
