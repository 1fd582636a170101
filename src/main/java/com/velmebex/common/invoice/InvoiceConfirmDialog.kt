/*
 * Shows a confirmation sheet for an invoice request, filled only from the fields its caller sets
 * before it is shown. onCreateDialog inflates the layout and wires the close button through
 * onViewPrepared. It then fills either the company rows or the personal rows from mInvoiceData,
 * the postal rows from mAddress, and the amount. The next button closes the sheet and reports true
 * through mConfirmCallback, and onStart pins the window to the bottom at full width.
 */
package com.velmebex.common.invoice

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.invoice.InvoiceData
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import kotlinx.android.synthetic.main.fragment_invoice_apply_pop.view.*
import money.MoneyFormatter
import org.jetbrains.anko.alert

class InvoiceConfirmDialog : DialogFragment() {

    lateinit var rootView: View

    /**
     * Invoked only with true, after dismiss, when next is tapped; closing through _close never
     * invokes it.
     */
    var mConfirmCallback: ((Boolean)->Unit)? = null

    var mInvoiceData: InvoiceData? = null
    var mAddress : AddressTableItem? = null
    var mDetailAddress: String? = null

    /**
     * A null amount is shown as 0 and prefixed with "RM".
     */
    var mAmount: Int? = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system (after a rotation) it has lost what its caller set: it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()

        val builder = LayoutInflater.from(activity).inflate(R.layout.fragment_invoice_apply_pop, null)
        rootView = builder
        // Must run after rootView is assigned, since the close listener is attached through it.
        onViewPrepared()

        rootView.apply {
            // invoice_type 1 selects the company rows; any other value, including a null
            // mInvoiceData, falls through to the personal rows.
            if(mInvoiceData?.invoice_type == 1){
                _invoice_type.setText(getString(R.string.company))
                _person_group.visibility = View.GONE
                _company_name.setText(mInvoiceData?.company_name)
                // company_type 1 shows headquarter, and every other value, null included, shows
                // branch.
                _company_type.setText(getString(if(mInvoiceData?.company_type == 1) R.string.headquarter else R.string.branch))
                if(mInvoiceData?.company_type == 1){
                    _company_code.visibility = View.GONE
                }else{
                    _company_code.visibility = View.VISIBLE
                }
                _company_code.setText(mInvoiceData?.company_subsidiary_no)
                // Only branch companies with a subsidiary number show the code field
                _company_code.visibility =
                    if((mInvoiceData?.company_type == 2) && !TextUtils.isEmpty(mInvoiceData?.company_subsidiary_no)) View.VISIBLE else View.GONE
                _company_detail_address.setText(mInvoiceData?.company_address)
                _tax_code.setText(mInvoiceData?.company_tax_no)
                _phone.setText(mInvoiceData?.company_phone)
                _email.setText(mInvoiceData?.email)
            }else{
                _person_group.visibility = View.VISIBLE
                _company_group.visibility = View.GONE
                _invoice_type.setText(getString(R.string.personal))
                _company_detail_address.setText(mInvoiceData?.personal_address)
                _name.setText(mInvoiceData?.personal_name)
                _id_number.setText(mInvoiceData?.personal_identity_no)
                _phone.setText(mInvoiceData?.personal_phone)
                _email.setText(mInvoiceData?.email)
            }
            mAddress?.let{
                // The address is joined with tabs in district, city, province order; with a null
                // mAddress these rows keep their layout text.
                _company_address_selector.setText(it.district_name + "\t" + it.city_name + "\t" + it.province_name )
                _company_post_code.setText(it.postal_code)
            }
            _amount.setText("RM" + MoneyFormatter.getMoneyText(mAmount?:0))



           _next?.clickWithTrigger {
                dismiss()
                mConfirmCallback?.invoke(true)

           }
        }

        // The Anko alert wraps rootView as its custom view, and the built dialog is returned for
        // the fragment to host.
        return requireActivity().alert {
            this.customView = rootView
        }.build() as Dialog

    }

    override fun onStart() {
        super.onStart()
        // The window is only restyled once the dialog exists, making it transparent and
        // bottom-anchored so the layout's own background shows.
        dialog?.takeIf { it.window != null }?.also {
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val wlp: WindowManager.LayoutParams? = it.window?.attributes
            wlp?.gravity = Gravity.BOTTOM
            it.window?.attributes = wlp
        }
    }


    fun onViewPrepared() {
        rootView._close.setOnClickListener {
            dismiss()
        }
    }

}
