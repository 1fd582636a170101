/*
 * Collects invoice recipient details in either a company form or a personal form, checks them, and
 * submits an invoice request through InvoiceTitleViewModel. A form can be filled by hand, through
 * the address pickers, or from a saved title. The default title is requested during setup, and a
 * title picked in InvoiceTitleFragment comes back through onActivityResult and is fetched by id;
 * both results land in showRiseDetail. Two address fields hold the chosen AddressTableItem for
 * each form and are shared by the pickers, showRiseDetail, validation and showConfirmDialog.
 * Submitting runs validation, then the confirm dialog, then createInvoice, whose result
 * createInvoiceResult observes.
 */
package com.velmebex.common.invoice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.invoice.view.InvoiceView
import com.velmebex.common.invoice.viewmodel.InvoiceTitleViewModel
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.invoice.InvoiceData
import com.velmebex.express.invoice.data.model.InvoiceRiseDetail
import com.velmebex.express.invoice.data.model.InvoiceTitleDataItem
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.fragment_invoice_apply.*
import money.MoneyFormatter
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import result.onSuccess
import postal.TrackingTextHelper as HKStringUtil
import toast.ToastUtils

/**
 * Hilt injection; the annotation argument makes InvoiceBaseFragment the effective superclass,
 * which supplies getLayoutRes, onViewPrepared and _mActivity.
 */
@AndroidEntryPoint(InvoiceBaseFragment::class)
open class InvoiceApplyFragment : Hilt_InvoiceApplyFragment() {

    /**
     * Scoped to this fragment, so every observer below and every request goes through the same
     * view model instance.
     */
    protected val mViewModel by viewModels<InvoiceTitleViewModel>()

    /**
     * Ids read from the "invoice_ids" argument in onViewPrepared and passed unchanged into
     * InvoiceData.
     */
    var stringArrayList: kotlin.collections.List<String>? = null
    /**
     * Replaced by the "invoice_amount" argument, which becomes null when the fragment has no
     * arguments; the display falls back to 0 and the confirm dialog receives the raw value.
     */
    var amount: Int? = 0
    override fun getLayoutRes(): Int {
        return R.layout.fragment_invoice_apply
    }

    /**
     * Wires the views, requests the default title and registers observers in one pass.
     * createInvoiceResult is registered before any submission can happen.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        titleBar.back.setOnClickListener { _mActivity.finish() }
        // Switches which form group is visible. In company mode the subsidiary number field
        // reappears only while _company_type.checkIndex is false, matching the _company_type
        // listener below.
        _invoice_type.setRadioListener(object : InvoiceView.IndexSelectListener {
            override fun selectIndex(isCompany: Boolean) {
                if (isCompany) {
                    _person_group.visibility = View.GONE
                    _company_group.visibility = View.VISIBLE
                    if (!_company_type.checkIndex) {
                        _company_subsidiary_no.visibility = View.VISIBLE
                    }
                } else {
                    _person_group.visibility = View.VISIBLE
                    _company_group.visibility = View.GONE
                    _company_subsidiary_no.visibility = View.GONE
                }
            }
        })
        // Both title buttons open the same shell activity, which hosts InvoiceTitleFragment by its
        // canonical class name. The result returns under REQUEST_CODE_INVOICE_TITLE.
        to_com_invoice_title.setOnClickListener {
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    UserShellActivity::class.java,
                    arrayOf("fragment_class_name" to InvoiceTitleFragment::class.java.canonicalName)
                ),
                REQUEST_CODE_INVOICE_TITLE
            )
        }

        to_per_invoice_title.setOnClickListener {
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    UserShellActivity::class.java,
                    arrayOf("fragment_class_name" to InvoiceTitleFragment::class.java.canonicalName)
                ),
                REQUEST_CODE_INVOICE_TITLE
            )
        }

        // Digits only, at most 5 characters, so a typed sixth digit is dropped by the filter.
        _company_subsidiary_no.mEdit.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            filters = arrayOf(InputFilter.LengthFilter(5))
        }
        _company_name.mEdit.hint =
            getString(R.string.please_fill_in_the_legal_company_name)
        // Digits only and capped at 13 characters; emptiness is the only other check applied
        // before submission.
        _company_tax_no.mEdit.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            filters = arrayOf(InputFilter.LengthFilter(13))
        }
        _company_tax_no.mEdit.hint =
            getString(R.string.please_fill_in_the_tax_registration_numbe)
        _company_phone.mEdit.hint =
            getString(R.string.please_fill_in_the_phone_number)
        _company_email.mEdit.hint = getString(R.string.please_fill_in_e_mail)
        _personal_name.mEdit.hint = getString(R.string.please_fill_in_name)
        _personal_identity_no.mEdit.hint =
            getString(R.string.please_fill_in_the_id_number)
        _personal_phone.mEdit.hint =
            getString(R.string.please_fill_in_the_phone_number)
        _personal_email.mEdit.hint =
            getString(R.string.please_fill_in_e_mail)
        // Initial selection of the invoice type; a loaded title later overrides it in
        // showRiseDetail.
        _invoice_type.setCheck(1)
        // The subsidiary number is hidden when the callback reports true and shown otherwise.
        // Validation requires it only when _company_type.checkId is 2.
        _company_type.setRadioListener(object : InvoiceView.IndexSelectListener {
            override fun selectIndex(isCompany: Boolean) {
                if (isCompany) {
                    _company_subsidiary_no.visibility = View.GONE
                } else {
                    _company_subsidiary_no.visibility = View.VISIBLE
                }
            }
        })
        _company_type.setCheck(1)

        // The coroutine suspends until the picker returns. The current selection is passed in, and
        // a null result leaves the previous address and labels untouched.
        _company_address_selector.setOnClickListener {
            lifecycleScope.launchWhenCreated {
                val addressItem = DMAddressPickerDialogHelper.selectAddressTable(
                    childFragmentManager,
                    mAddressTableItem_company
                )
                if (addressItem != null) {
                    mAddressTableItem_company = addressItem
                    // Shows district, city and province separated by tabs, and copies the picked
                    // postal code into the read-only post code row.
                    _company_address_selector.tvName.setText(
                        "${addressItem.district_name}\t${addressItem.city_name}\t${addressItem.province_name}"
                    )
                    _company_address_selector.tvName.setTextColor(resources.getColor(R.color.color_3130))
                    _company_post_code.tvName.setTextColor(resources.getColor(R.color.color_3130))
                    _company_post_code.tvName.text = addressItem.postal_code
                }
            }
        }

        // Same flow as the company picker, but it writes only the personal address field and
        // labels.
        _person_address_selector.setOnClickListener {
            lifecycleScope.launchWhenCreated {
                val addressItem = DMAddressPickerDialogHelper.selectAddressTable(
                    childFragmentManager,
                    mAddressTableItem_personal
                )
                if (addressItem != null) {
                    mAddressTableItem_personal = addressItem
                    _person_address_selector.tvName.setText(
                        "${addressItem.district_name}\t${addressItem.city_name}\t${addressItem.province_name}"
                    )
                    _person_address_selector.tvName.setTextColor(resources.getColor(R.color.color_3130))
                    _person_post_code.tvName.setTextColor(resources.getColor(R.color.color_3130))
                    _person_post_code.tvName.text = addressItem.postal_code
                }
            }
        }

        // Registered here so a successful create always triggers the success alert, unless a
        // subclass overrides it.
        createInvoiceResult()

        // Fires the default-title request; its result and any later title fetched by id both go
        // through showRiseDetail.
        mViewModel.defaultInvoiceRiseDetail()
        mViewModel.getDefaultInvoiceRiseDetail().observe(this, ResultObserver {
            onSuccess(it) { showRiseDetail(it) }
        })

        mViewModel.getInvoiceRiseDetail().observe(this, ResultObserver {
            onSuccess(it) { showRiseDetail(it) }
        })

        // Checks run in order and stop at the first failure with a toast; showConfirmDialog is
        // reached only when every check for the selected form passes. The company form is chosen
        // when _invoice_type.checkId is 1.
        _next.clickWithTrigger {
            if (_invoice_type.checkId == 1) {
                if (TextUtils.isEmpty(_company_name.text)) {
                    ToastUtils.userToast(
                        this,
                        getString(R.string.please_fill_in_the_name_of_company)
                    )
                    return@clickWithTrigger
                }
                // The address counts as filled only when a picked or loaded AddressTableItem
                // exists and the free-text detail address is non-empty.
                if (mAddressTableItem_company == null || TextUtils.isEmpty(_company_detail_address.text.toString())) {
                    ToastUtils.userToast(
                        this,
                        getString(R.string.please_fill_in_the_address)
                    )
                    return@clickWithTrigger
                }
                if (TextUtils.isEmpty(_company_tax_no.text)) {
                    ToastUtils.userToast(
                        this,
                        getString(R.string.please_fill_in_the_tax_registration_numbe)
                    )
                    return@clickWithTrigger
                }
                if (TextUtils.isEmpty(_company_phone.text)) {
                    ToastUtils.userToast(
                        this,
                        getString(R.string.please_fill_in_the_phone_number)
                    )
                    return@clickWithTrigger
                }
                // Accepts lengths from 9 to 15 inclusive. For example, 8 characters is rejected
                // and 15 passes. Only length is checked here, not content.
                if (_company_phone.text.length < 9||_company_phone.text.length>15) {
                    ToastUtils.userToast(
                        this,
                        getString(R.string.phone_number_should_be_9)
                    )
                    return@clickWithTrigger
                }
                if (TextUtils.isEmpty(_company_email.text)) {
                    ToastUtils.userToast(this, getString(R.string.please_fill_in_e_mail))
                    return@clickWithTrigger
                }
                // Whitespace is trimmed before the format check; the same trimmed text is what
                // showConfirmDialog submits.
                if (!isEmail(_company_email.text.trim().toString())) {
                    ToastUtils.userToast(this, getString(R.string.email_format_wrong))
                    return@clickWithTrigger
                }
                // An empty subsidiary number is an error only for company type 2, which is also
                // the only case where showConfirmDialog sends it.
                if (TextUtils.isEmpty(_company_subsidiary_no.text)) {
                    if (_company_type.checkId == 2) {
                        ToastUtils.userToast(this, getString(R.string.please_fill_in_the_branch_number))
                        return@clickWithTrigger
                    }
                }
            } else {
                if (TextUtils.isEmpty(_personal_name.text)) {
                    ToastUtils.userToast(this, getString(R.string.please_fill_in_name))
                    return@clickWithTrigger
                }
                // Same rule as the company branch: both the picked address and the typed detail
                // are required.
                if (mAddressTableItem_personal == null || TextUtils.isEmpty(_person_detail_address.text.toString())) {
                    ToastUtils.userToast(this, getString(R.string.please_fill_in_the_address))
                    return@clickWithTrigger
                }
                if (TextUtils.isEmpty(_personal_identity_no.text)) {
                    ToastUtils.userToast(this,
                        getString(R.string.please_fill_in_the_id_number)
                    )
                    return@clickWithTrigger
                }
                if (TextUtils.isEmpty(_personal_phone.text)) {
                    ToastUtils.userToast(this,
                        getString(R.string.please_fill_in_the_phone_number)
                    )
                    return@clickWithTrigger
                }
                if (_personal_phone.text.length < 9||_personal_phone.text.length>15) {
                    ToastUtils.userToast(
                        this,
                        getString(R.string.phone_number_should_be_9)
                    )
                    return@clickWithTrigger
                }
                if (TextUtils.isEmpty(_personal_email.text)) {
                    ToastUtils.userToast(this, getString(R.string.please_fill_in_e_mail))
                    return@clickWithTrigger
                }
                if (!isEmail(_personal_email.text.trim().toString())) {
                    ToastUtils.userToast(this, getString(R.string.email_format_wrong))
                    return@clickWithTrigger
                }
            }
            showConfirmDialog()
        }

        // Read after the views are wired. getInt yields 0 when the key is missing but the bundle
        // exists.
        stringArrayList = arguments?.getStringArrayList("invoice_ids")
        amount = arguments?.getInt("invoice_amount")
        _amount.text = HKStringUtil.moneyText(MoneyFormatter.getMoneyText(amount ?: 0))
    }

    /**
     * Fills one form from a saved title, choosing the form by invoice_title_type (1 means
     * company). It also rebuilds that form's AddressTableItem from the detail, with null parts
     * replaced by empty strings, so the address check can pass without reopening the picker.
     */
    fun showRiseDetail(riseDetail: InvoiceRiseDetail) {
        if (TextUtils.isEmpty(riseDetail.city_name)) {
            riseDetail.city_name = ""
        }
        _invoice_type.setCheck(riseDetail.invoice_title_type)
        if (riseDetail.invoice_title_type == 1) {
            _company_name.mEdit.setText(riseDetail.name)
            _company_phone.mEdit.setText(riseDetail.phone)
            _company_type.setCheck(riseDetail.company_type)
            // The subsidiary number is restored only when checkIndex is false after the company
            // type is set; otherwise the field is cleared so stale text is not carried over.
            if (!_company_type.checkIndex) {
                _company_subsidiary_no.mEdit.setText(riseDetail.company_subsidiary_no)
            } else {
                _company_subsidiary_no.mEdit.setText("")
            }
            _company_detail_address.setText(riseDetail.detail_address)
            _company_tax_no.mEdit.setText(riseDetail.company_tax_no)
            _company_email.mEdit.setText(riseDetail.email)
            _company_address_selector.tvName.setText(
                "${riseDetail.district_name ?: ""}\t${riseDetail.city_name ?: ""}\t${riseDetail.province_name ?: ""}"
            )
            _company_address_selector.tvName.setTextColor(resources.getColor(R.color.color_3130))
            _company_post_code.tvName.setTextColor(resources.getColor(R.color.color_3130))
            _company_post_code.tvName.text = riseDetail.postal_code

            mAddressTableItem_company = AddressTableItem(
                "",
                riseDetail.country_code ?: "",
                riseDetail.province_name ?: "",
                riseDetail.province_code ?: "",
                riseDetail.city_name ?: "",
                riseDetail.city_code ?: "",
                riseDetail.district_name ?: "",
                riseDetail.district_code ?: "",
                riseDetail.postal_code ?: ""
            )
        } else {
            _personal_name.mEdit.setText(riseDetail.name)
            _personal_phone.mEdit.setText(riseDetail.phone)
            _person_detail_address.setText(riseDetail.detail_address)
            _personal_identity_no.mEdit.setText(riseDetail.personal_identity_no)
            _personal_email.mEdit.setText(riseDetail.email)
            _person_address_selector.tvName.setText(
                "${riseDetail.district_name ?: ""}\t${riseDetail.city_name ?: ""}\t${riseDetail.province_name ?: ""}"
            )
            _person_address_selector.tvName.setTextColor(resources.getColor(R.color.color_3130))
            _person_post_code.tvName.setTextColor(resources.getColor(R.color.color_3130))
            _person_post_code.tvName.text = riseDetail.postal_code

            mAddressTableItem_personal = AddressTableItem(
                "",
                riseDetail.country_code ?: "",
                riseDetail.province_name ?: "",
                riseDetail.province_code ?: "",
                riseDetail.city_name ?: "",
                riseDetail.city_code ?: "",
                riseDetail.district_name ?: "",
                riseDetail.district_code ?: "",
                riseDetail.postal_code ?: ""
            )
        }
    }

    private fun showConfirmDialog() {
        // Both branches send every field of both forms. They differ only in which email field is
        // used, chosen by _invoice_type.checkIndex. The subsidiary number is included only for
        // company type 2, else null.
        val data = if (_invoice_type.checkIndex) {
            InvoiceData(
                _invoice_type.checkId, _company_name.text,
                _company_phone.text, _company_type.checkId,
                if (_company_type.checkId == 2) _company_subsidiary_no.text else null,
                _company_detail_address.text.toString(),
                mAddressTableItem_company?.district_code,
                mAddressTableItem_company?.postal_code,
                _company_tax_no.text, _personal_phone.text,
                _company_email.text.trim().toString(), _personal_name.text,
                _person_detail_address.text.toString(),
                mAddressTableItem_personal?.district_code, mAddressTableItem_personal?.postal_code,
                _personal_identity_no.text, stringArrayList
            )
        } else {
            InvoiceData(
                _invoice_type.checkId, _company_name.text,
                _company_phone.text, _company_type.checkId,
                if (_company_type.checkId == 2) _company_subsidiary_no.text else null,
                _company_detail_address.text.toString(),
                mAddressTableItem_company?.district_code,
                mAddressTableItem_company?.postal_code,
                _company_tax_no.text, _personal_phone.text,
                _personal_email.text.trim().toString(), _personal_name.text,
                _person_detail_address.text.toString(),
                mAddressTableItem_personal?.district_code, mAddressTableItem_personal?.postal_code,
                _personal_identity_no.text, stringArrayList
            )
        }
        // The dialog gets the amount and the address of the form selected by checkId, which are
        // shown alongside the data.
        val dialog = InvoiceConfirmDialog()
        dialog.mInvoiceData = data
        dialog.mAmount = amount
        dialog.mAddress = if (_invoice_type.checkId == 1) mAddressTableItem_company else mAddressTableItem_personal
        // Confirming dismisses the dialog first, then submits whatever data the dialog still
        // holds; nothing is sent if that data was cleared.
        dialog.mConfirmCallback = {
            dialog.dismiss()
            dialog.mInvoiceData?.let { invoiceData -> createInvoice(invoiceData) }
        }
        dialog.show(_mActivity.supportFragmentManager, "dialog_fragment")
    }

    /**
     * Overridable so subclasses can redirect submission; the base version only forwards to the
     * view model.
     */
    open fun createInvoice(invoiceData: InvoiceData) {
        mViewModel.createInvoice(invoiceData)
    }

    /**
     * Overridable together with createInvoice. The base version shows CommitSuccessAlert on
     * success, whose confirm button finishes the activity.
     */
    open fun createInvoiceResult() {
        mViewModel.getCreateInvoice().observe(this, ResultObserver {
            onSuccess(it) {
                val build = requireActivity().alert(CommitSuccessAlert(this@InvoiceApplyFragment))
                build.show()
            }
        })
    }

    /**
     * Null until an address is picked or a title is loaded; a null value blocks validation for
     * that form.
     */
    protected var mAddressTableItem_company: AddressTableItem? = null
    protected var mAddressTableItem_personal: AddressTableItem? = null
    /**
     * Requires a local part of letters, digits, underscore, dot or hyphen, then @, then one or
     * more domain labels, and a last dot-separated part of 2 to 6 letters or digits. A value with
     * no dot after the @ fails, and so does an empty or null value.
     */
    fun isEmail(email: String?): Boolean {
        if (email == null || "" == email) return false
        // The pattern is compiled again on every call.
        val regex = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$"
        return Pattern.compile(regex).matcher(email).matches()
    }

    /**
     * Handles two kinds of result. An AddressTableItem extra updates the form selected by
     * _invoice_type.checkId. A picked title only triggers a fetch by id, and the fetched detail
     * arrives through the getInvoiceRiseDetail observer. Results without the expected extra type
     * are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 281 && resultCode == Activity.RESULT_OK) {
            val item = data?.getSerializableExtra("address_item_key")
            if (item is AddressTableItem) {
                if (_invoice_type.checkId == 1) {
                    mAddressTableItem_company = item
                    _company_address_selector.tvName.setText(
                        "${item.district_name}\t${item.city_name}\t${item.province_name}"
                    )
                    _company_address_selector.tvName.setTextColor(resources.getColor(R.color.color_3130))
                    _company_post_code.tvName.setTextColor(resources.getColor(R.color.color_3130))
                    _company_post_code.tvName.text = item.postal_code
                } else {
                    mAddressTableItem_personal = item
                    _person_address_selector.tvName.setText(
                        "${item.district_name}\t${item.city_name}\t${item.province_name}"
                    )
                    _person_address_selector.tvName.setTextColor(resources.getColor(R.color.color_3130))
                    _person_post_code.tvName.setTextColor(resources.getColor(R.color.color_3130))
                    _person_post_code.tvName.text = item.postal_code
                }
            }
        } else if (requestCode == REQUEST_CODE_INVOICE_TITLE && resultCode == Activity.RESULT_OK) {
            val title = data?.getSerializableExtra("invoiceTitleData")
            if (title is InvoiceTitleDataItem) {
                mViewModel.invoiceRiseDetail(title.id)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Shared by both title buttons and matched in onActivityResult; it must stay distinct from
         * the other request code handled there.
         */
        const val REQUEST_CODE_INVOICE_TITLE = 10
    }
}
