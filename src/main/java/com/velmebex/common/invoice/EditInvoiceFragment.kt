/*
 * Lets the user create, edit or delete an invoice title, either for a company (type 1) or for a
 * person (type 2). When the arguments carry an InvoiceTitleDataItem, onViewPrepared shows the
 * delete button, selects the stored type and asks the view model for the full detail. The detail
 * observer fills both groups of fields and seeds companyAddress and personAddress. Addresses
 * picked in AddressSelectActivity return through onActivityResult, and saving validates the
 * visible group before calling edit or create. Success observers set RESULT_OK on the host
 * activity and finish it.
 */
package com.velmebex.common.invoice

import com.velmebex.core.fragment.BaseFragment
import android.annotation.SuppressLint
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
import com.velmebex.express.address_lib.AddressSelectActivity
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.invoice.data.model.InvoiceRiseDetailBody
import com.velmebex.express.invoice.data.model.InvoiceTitleDataItem
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_edit_invoice_layout.*
import org.jetbrains.anko.alert
import result.onSuccess
import toast.ToastUtils
import java.util.regex.Pattern

/**
 * Extends the generated Hilt_EditInvoiceFragment, which in turn extends BaseFragment as named in
 * the annotation, so members such as _mActivity, getLayoutRes and onViewPrepared come from
 * BaseFragment.
 */
@AndroidEntryPoint(BaseFragment::class)
class EditInvoiceFragment : Hilt_EditInvoiceFragment() {
    /**
     * Read from the arguments in onViewPrepared; non-null means an existing title is being edited.
     * loadInvoiceDetail and the delete confirmation both dereference it with !!, and both are
     * reached only on the edit path, where it has been checked or the delete button is visible.
     */
    private var titleData: InvoiceTitleDataItem? = null

    companion object {
        /**
         * Argument key under which callers pass the serializable InvoiceTitleDataItem to open the
         * screen in edit mode.
         */
        const val INVOICE_TITLE_DATA_KEY = "InvoiceTitleData"
    }

    private val mViewModel by viewModels<InvoiceTitleViewModel>()
    /**
     * Only called from onViewPrepared after titleData was checked non-null; the result arrives
     * through the invoiceRiseDetail observer.
     */
    private fun loadInvoiceDetail() {
        mViewModel.invoiceRiseDetail(titleData!!.id)
    }

    /**
     * Last address chosen for each group, set either from the loaded detail or from the picker
     * result. Save refuses to continue while the selected group's address is null, which is what
     * makes the later !! reads in the request body hold.
     */
    private var companyAddress: AddressTableItem? = null
    private var personAddress: AddressTableItem? = null

    private fun observeViewModel() {
        // Create and edit success both show the save toast, set RESULT_OK with an empty Intent so
        // the calling screen can tell something changed, and finish the host activity;
        // ResultObserver and onSuccess appear to pass only successful results into the block.
        mViewModel.createInvoiceRise.observe(this, ResultObserver {
            onSuccess(it) { _, _, _ ->
                ToastUtils.userToast(this, R.string.save_success)
                _mActivity.setResult(Activity.RESULT_OK, Intent())
                _mActivity.finish()
            }
        })
        mViewModel.editInvoiceRise.observe(this, ResultObserver {
            onSuccess(it) { _, _, _ ->
                ToastUtils.userToast(this, R.string.save_success)
                _mActivity.setResult(Activity.RESULT_OK, Intent())
                _mActivity.finish()
            }
        })
        // Delete success finishes the same way but shows no toast.
        mViewModel.deleteInvoiceRise.observe(this, ResultObserver {
            onSuccess(it) { _, _, _ ->
                _mActivity.setResult(Activity.RESULT_OK, Intent())
                _mActivity.finish()
            }
        })
        // Fills the form from the server copy of the title, showing only the group that matches
        // invoice_title_type but filling address fields in both groups.
        mViewModel.invoiceRiseDetail.observe(this, ResultObserver {
            onSuccess(it) { _, _, result ->

                if (TextUtils.isEmpty(result.city_name))
                    result.city_name = ""

                _company_email_edit.mEdit.setText(result.email)

                // The default flag is shared by both title types, as is the email field set just
                // above.
                _default.isChecked = result.default_title
                // Type 1 is the company layout; every other value falls through to the personal
                // layout in the else branch.
                if (result.invoice_title_type == 1) {
                    _company_group_edit.visibility = View.VISIBLE
                    _person_group_edit.visibility = View.GONE

                    _company_name_edit.mEdit.setText(result.name)
                    // The label is district, city and province separated by tabs, for example
                    // district "D1", city "C1" and province "P1" give "D1\tC1\tP1". The same
                    // format is used by onActivityResult.
                    _company_address_selector_edit.tvName.text =
                        "${result.district_name}\t${result.city_name ?: ""}\t${result.province_name}"
                    _company_address_selector_edit.tvName.setTextColor(
                        resources.getColor(R.color.color_3130)
                    )
                    _company_post_code_edit.tvName.setTextColor(
                        resources.getColor(R.color.color_3130)
                    )
                    _company_post_code_edit.tvName.text = result.postal_code
                    _company_detail_address_edit.setText(result.detail_address)
                    _company_tax_no_edit.mEdit.setText(result.company_tax_no)
                    _company_phone_edit.mEdit.setText(result.phone)
                    // setCheck is skipped when company_type is null, leaving the selector as set
                    // by onViewPrepared.
                    result.company_type?.let { _company_type_edit.setCheck(it) }
                    // Company type 1 has no branch number; any other value, including null, shows
                    // the field and fills it.
                    if (result.company_type == 1) {
                        _company_subsidiary_no_edit.visibility = View.GONE
                    } else {
                        _company_subsidiary_no_edit.visibility = View.VISIBLE
                        _company_subsidiary_no_edit.mEdit.setText(result.company_subsidiary_no)
                    }

                    // Both addresses are built from the same stored values, so if the user
                    // switches between company and personal before saving, the newly shown group
                    // still passes the address check and submits the same codes.
                    companyAddress = AddressTableItem(
                        "",
                        result.country_code,
                        result.province_name,
                        result.province_code,
                        result.city_name ?: "",
                        result.city_code,
                        result.district_name,
                        result.district_code,
                        result.postal_code
                    )
                    personAddress = AddressTableItem(
                        "",
                        result.country_code,
                        result.province_name,
                        result.province_code,
                        result.city_name ?: "",
                        result.city_code,
                        result.district_name,
                        result.district_code,
                        result.postal_code
                    )

                    _person_address_selector_edit.tvName.text =
                        "${result.district_name}\t${result.city_name ?: ""}\t${result.province_name}"
                    _person_address_selector_edit.tvName.setTextColor(
                        resources.getColor(R.color.color_3130)
                    )
                    _person_post_code_edit.tvName.setTextColor(
                        resources.getColor(R.color.color_3130)
                    )
                    _person_post_code_edit.tvName.text = result.postal_code
                    _person_detail_address_edit.setText(result.detail_address)
                    _personal_phone_edit.mEdit.setText(result.phone)
                } else {
                    // Personal titles mirror the company branch: the personal fields are filled
                    // from the result, and the company address, post code, detail address and
                    // phone are also pre-filled so a switch to company keeps them.
                    _company_group_edit.visibility = View.GONE
                    _person_group_edit.visibility = View.VISIBLE
                    _personal_name_edit.mEdit.setText(result.name)
                    _person_detail_address_edit.setText(result.detail_address)
                    _personal_identity_no_edit.mEdit.setText(result.personal_identity_no)
                    _personal_phone_edit.mEdit.setText(result.phone)
                    _person_address_selector_edit.tvName.text =
                        "${result.district_name}\t${result.city_name ?: ""}\t${result.province_name}"
                    _person_address_selector_edit.tvName.setTextColor(
                        resources.getColor(R.color.color_3130)
                    )
                    _person_post_code_edit.tvName.setTextColor(
                        resources.getColor(R.color.color_3130)
                    )
                    _person_post_code_edit.tvName.text = result.postal_code
                    companyAddress = AddressTableItem(
                        "",
                        result.country_code,
                        result.province_name,
                        result.province_code,
                        result.city_name ?: "",
                        result.city_code,
                        result.district_name,
                        result.district_code,
                        result.postal_code
                    )
                    personAddress = AddressTableItem(
                        "",
                        result.country_code,
                        result.province_name,
                        result.province_code,
                        result.city_name ?: "",
                        result.city_code,
                        result.district_name,
                        result.district_code,
                        result.postal_code
                    )
                    _company_address_selector_edit.tvName.text =
                        "${result.district_name}\t${result.city_name ?: ""}\t${result.province_name}"
                    _company_address_selector_edit.tvName.setTextColor(
                        resources.getColor(
                            R.color.color_3130
                        )
                    )
                    _company_post_code_edit.tvName.setTextColor(
                        resources.getColor(R.color.color_3130)
                    )
                    _company_post_code_edit.tvName.text = result.postal_code
                    _company_detail_address_edit.setText(result.detail_address)
                    _company_phone_edit.mEdit.setText(result.phone)
                }
            }
        })
    }

    private fun isEmail(strEmail: String?): Boolean {
        if (strEmail == null || strEmail == "") {
            return false
        }
        var strPattern = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$"
        val p = Pattern.compile(strPattern)
        val m = p.matcher(strEmail)
        return m.matches()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_edit_invoice_layout
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 281 is the request code both address selectors pass to startActivityForResult; other
        // codes are ignored.
        when (requestCode) {
            // Address picked for the invoice title
            281 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The safe cast yields null for a missing or differently typed extra, in which
                    // case neither group changes.
                    val address = data?.getSerializableExtra("address_item_key") as? AddressTableItem
                    if (address != null) {
                        // The target group is decided by the type selector at the moment the
                        // result arrives, not by which selector was tapped.
                        if (_invoice_type_edit.checkId == 1) {
                            companyAddress = address
                            _company_address_selector_edit.tvName.text =
                                "${address.district_name}\t${address.city_name ?: ""}\t${address.province_name}"
                            _company_address_selector_edit.tvName.setTextColor(
                                resources.getColor(
                                    R.color.color_3130
                                )
                            )
                            _company_post_code_edit.tvName.setTextColor(
                                resources.getColor(
                                    R.color.color_3130
                                )
                            )
                            _company_post_code_edit.tvName.text = address.postal_code
                        } else {
                            personAddress = address
                            _person_address_selector_edit.tvName.text =
                                "${address.district_name}\t${address.city_name ?: ""}\t${address.province_name}"
                            _person_address_selector_edit.tvName.setTextColor(
                                resources.getColor(R.color.color_3130)
                            )
                            _person_post_code_edit.tvName.setTextColor(
                                resources.getColor(R.color.color_3130)
                            )
                            _person_post_code_edit.tvName.text = address.postal_code
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs once the layout exists. It configures the inputs, picks add or edit mode from the
     * arguments, wires the listeners, registers the observers and installs the save handler.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        arguments?.apply {
            titleData = getSerializable(INVOICE_TITLE_DATA_KEY) as? InvoiceTitleDataItem
        }
        // Branch numbers are limited to digits and at most 5 characters; the tax number below is
        // limited to digits and at most 13.
        _company_subsidiary_no_edit.mEdit.inputType = InputType.TYPE_CLASS_NUMBER
        val filters1 = arrayOfNulls<InputFilter>(1)
        filters1[0] = InputFilter.LengthFilter(5)
        _company_subsidiary_no_edit.mEdit.filters = filters1
        _company_name_edit.mEdit.hint = getString(R.string.please_fill_in_the_legal_company_name)
        _company_subsidiary_no_edit.mEdit.hint = getString(R.string.please_fill_in_the_branch_number)
        _company_tax_no_edit.mEdit.hint = getString(R.string.please_fill_in_the_tax_registration_numbe)
        _company_phone_edit.mEdit.hint = getString(R.string.please_fill_in_the_phone_number)
        _company_email_edit.mEdit.hint = getString(R.string.please_fill_in_e_mail)
        _personal_name_edit.mEdit.hint = getString(R.string.please_fill_in_name)
        _personal_identity_no_edit.mEdit.hint = getString(R.string.please_fill_in_the_id_number)
        _personal_phone_edit.mEdit.hint = getString(R.string.please_fill_in_the_phone_number)
        _company_tax_no_edit.mEdit.inputType = InputType.TYPE_CLASS_NUMBER
        val filters = arrayOfNulls<InputFilter>(1)
        filters[0] = InputFilter.LengthFilter(13)
        _company_tax_no_edit.mEdit.filters = filters
        // Edit mode: the delete button is shown, the header uses the edit title and the stored
        // type is selected before the detail request starts. Add mode hides delete and starts with
        // the company type.
        if (titleData != null) {
            _delete.visibility = View.VISIBLE
            _edit_invoice_title.tvTitle.text = resources.getString(R.string.edit_invoice_rise)
            _invoice_type_edit.setCheck(titleData!!.invoice_title_type)
            loadInvoiceDetail()
        } else {
            _delete.visibility = View.GONE
            _edit_invoice_title.tvTitle.text = resources.getString(R.string.add_invoice_rise)
            _invoice_type_edit.setCheck(1)
        }
        _edit_invoice_title.back.clickWithTrigger {
            _mActivity.finish()
        }

        _delete.clickWithTrigger {
            requireActivity().alert(
                getString(R.string.sure_delete_invoice_rise),
                null
            ) {
                // Deleting needs the positive button of the alert; the view model call then
                // reports back through the deleteInvoiceRise observer.
                positiveButton(
                    resources.getString(R.string.confirm)
                ) {
                    mViewModel.deleteInvoiceRise(titleData!!.id)
                }
            }.show()
        }
        // true selects the company layout. The branch field reappears only when the company type
        // selector's checkIndex is false, matching the rule applied in the company type listener
        // and at save.
        _invoice_type_edit.setRadioListener(object : InvoiceView.IndexSelectListener {
            override fun selectIndex(checkId: Boolean) {
                if (checkId) {
                    _person_group_edit.visibility = View.GONE
                    _company_group_edit.visibility = View.VISIBLE
                    if (!_company_type_edit.checkIndex) {
                        _company_subsidiary_no_edit.visibility = View.VISIBLE
                    }
                } else {
                    _person_group_edit.visibility = View.VISIBLE
                    _company_group_edit.visibility = View.GONE
                    // The branch number belongs only to companies, so it is hidden whenever the
                    // personal layout is shown.
                    _company_subsidiary_no_edit.visibility = View.GONE
                }
            }
        })
        _company_type_edit.setRadioListener(object : InvoiceView.IndexSelectListener {
            override fun selectIndex(checkId: Boolean) {
                // checkIndex true hides the branch field, and the save body then sends
                // company_subsidiary_no as null.
                if (checkId) {
                    _company_subsidiary_no_edit.visibility = View.GONE
                } else {
                    _company_subsidiary_no_edit.visibility = View.VISIBLE
                }
            }
        })
        _company_address_selector_edit.clickWithTrigger {
            // launchWhenCreated runs the launch once the lifecycle is at least CREATED; the chosen
            // address comes back to onActivityResult under request code 281.
            lifecycleScope.launchWhenCreated {
                startActivityForResult(Intent(requireContext(), AddressSelectActivity::class.java), 281)
            }
        }

        _person_address_selector_edit.setOnClickListener {
            lifecycleScope.launchWhenCreated {
                startActivityForResult(Intent(requireContext(), AddressSelectActivity::class.java), 281)
            }
        }
        // Observers are registered after loadInvoiceDetail has already been called, so receiving
        // the detail depends on the observed source handing its latest value to an observer
        // attached later.
        observeViewModel()
        // Sets company type 1 as the starting choice for the company selector; in edit mode the
        // detail observer sets the stored company_type when it runs.
        _company_type_edit.setCheck(1)

        // Save validates in a fixed order and stops at the first failure with a toast, so only one
        // message shows at a time. The company branch checks name, address, tax number, phone and
        // branch number; the personal branch checks name, address, ID number and phone. Both then
        // check the shared email.
        _edit_invoice_title.tvRight.clickWithTrigger {
            if (_invoice_type_edit.checkId == 1) {
                if (TextUtils.isEmpty(_company_name_edit.text)) {
                    ToastUtils.userToast(
                        this@EditInvoiceFragment,
                        getString(R.string.please_fill_in_the_name_of_company)
                    )
                    return@clickWithTrigger
                }
                // An address counts only when a region was chosen and the free-text detail line is
                // non-empty.
                if (companyAddress == null || TextUtils.isEmpty(_company_detail_address_edit.text.toString())) {
                    ToastUtils.userToast(this@EditInvoiceFragment, getString(R.string.please_fill_in_the_address))
                    return@clickWithTrigger
                }
                if (TextUtils.isEmpty(_company_tax_no_edit.text)) {
                    ToastUtils.userToast(
                        this@EditInvoiceFragment,
                        getString(R.string.please_fill_in_the_tax_registration_numbe)
                    )
                    return@clickWithTrigger
                }
                if (TextUtils.isEmpty(_company_phone_edit.text)) {
                    ToastUtils.userToast(
                        this@EditInvoiceFragment,
                        getString(R.string.please_fill_in_the_phone_number)
                    )
                    return@clickWithTrigger
                }
                // Lengths 9 to 15 inclusive pass: an 8-character number is rejected and a
                // 15-character one accepted.
                if (_company_phone_edit.text.length < 9 || _company_phone_edit.text.length > 15) {
                    ToastUtils.userToast(this@EditInvoiceFragment, getString(R.string.phone_number_should_be_9))
                    return@clickWithTrigger
                }
                // The branch number is required only when the company selector's checkId is 2.
                if (TextUtils.isEmpty(_company_subsidiary_no_edit.text) && _company_type_edit.checkId == 2) {
                    ToastUtils.userToast(
                        this@EditInvoiceFragment,
                        getString(R.string.please_fill_in_the_branch_number)
                    )
                    return@clickWithTrigger
                }
            } else {
                if (TextUtils.isEmpty(_personal_name_edit.text)) {
                    ToastUtils.userToast(
                        this@EditInvoiceFragment,
                        getString(R.string.please_fill_in_name)
                    )
                    return@clickWithTrigger
                }

                if (personAddress == null || TextUtils.isEmpty(_person_detail_address_edit.text.toString())) {
                    ToastUtils.userToast(this@EditInvoiceFragment, getString(R.string.please_fill_in_the_address))
                    return@clickWithTrigger
                }

                if (TextUtils.isEmpty(_personal_identity_no_edit.text)) {
                    ToastUtils.userToast(this@EditInvoiceFragment, getString(R.string.please_fill_in_the_id_number))
                    return@clickWithTrigger
                }
                if (TextUtils.isEmpty(_personal_phone_edit.text)) {
                    ToastUtils.userToast(
                        this@EditInvoiceFragment,
                        getString(R.string.please_fill_in_the_phone_number)
                    )
                    return@clickWithTrigger
                }

                if (_personal_phone_edit.text.length < 9 || _personal_phone_edit.text.length > 15) {
                    ToastUtils.userToast(this@EditInvoiceFragment, getString(R.string.phone_number_should_be_9))
                    return@clickWithTrigger
                }
            }
            // The email field sits outside both groups and is required for company and personal
            // titles alike.
            if (TextUtils.isEmpty(_company_email_edit.text)) {
                ToastUtils.userToast(this@EditInvoiceFragment, getString(R.string.please_fill_in_e_mail))
                return@clickWithTrigger
            }
            // The check runs on trimmed text, so leading or trailing spaces do not fail the
            // pattern.
            if (!isEmail(_company_email_edit.text.trim().toString())) {
                ToastUtils.userToast(this@EditInvoiceFragment, getString(R.string.email_format_wrong))
                return@clickWithTrigger
            }
            // The body follows the selected type: company fields and companyAddress codes for type
            // 1; name, ID number and personAddress codes for type 2. Fields not passed are left at
            // the constructor defaults of InvoiceRiseDetailBody. The !! reads rely on the address
            // checks above having passed.
            val editInvoice =
                if (_invoice_type_edit.checkId == 1) {
                    InvoiceRiseDetailBody(
                        id = titleData?.id,
                        invoice_title_type = 1,
                        company_type = _company_type_edit.checkId,
                        company_subsidiary_no = if (_company_type_edit.checkIndex) null else _company_subsidiary_no_edit.text,
                        name = _company_name_edit.text,
                        email = _company_email_edit.text,
                        phone = _company_phone_edit.text,
                        company_tax_no = _company_tax_no_edit.text,
                        country_code = companyAddress!!.country_code,
                        province_code = companyAddress!!.province_code,
                        city_code = companyAddress!!.city_code,
                        district_code = companyAddress!!.district_code,
                        detail_address = _company_detail_address_edit.text.toString(),
                        default_title = _default.isChecked,
                        postal_code = companyAddress!!.postal_code
                    )
                } else {
                    InvoiceRiseDetailBody(
                        id = titleData?.id,
                        invoice_title_type = 2,
                        name = _personal_name_edit.text,
                        email = _company_email_edit.text,
                        phone = _personal_phone_edit.text,
                        personal_identity_no = _personal_identity_no_edit.text,
                        country_code = personAddress!!.country_code,
                        province_code = personAddress!!.province_code,
                        city_code = personAddress!!.city_code,
                        district_code = personAddress!!.district_code,
                        detail_address = _person_detail_address_edit.text.toString(),
                        default_title = _default.isChecked,
                        postal_code = personAddress!!.postal_code
                    )
                }
            // An existing id means the title is being edited, otherwise a new one is created
            if (editInvoice.id != null) {
                mViewModel.editInvoiceRise(editInvoice)
            } else {
                mViewModel.createInvoiceRise(editInvoice)
            }
        }
    }

}
