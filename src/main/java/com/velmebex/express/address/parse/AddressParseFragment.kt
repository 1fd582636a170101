/*
 * Holds a text box where an address is pasted and hands the parsing to whoever sets parseAction.
 * Each edit updates the clear button, the confirm button and a character counter. Confirming hides
 * the keyboard and runs parseAction, but only when there is text. copyFromClipboard runs only when
 * a TrackingTextHelper flag is set. It fills the box through mPrintOrderBiz and clicks confirm, so
 * mPrintOrderBiz must be assigned before that call. The parse callback reads the text back through
 * addressFromClipboard.
 */
package com.velmebex.express.address.parse

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.order.biz.PrintOrderBiz
import kotlinx.android.synthetic.main.fragment_address_parse.*
import postal.TrackingTextHelper

class AddressParseFragment : BaseFragment() {

    /**
     * Lateinit, so reading it before it is assigned throws; only copyFromClipboard uses it.
     */
    lateinit var mPrintOrderBiz: PrintOrderBiz


    var parseAction: (() -> Unit)? = null
    override fun getLayoutRes(): Int {
        return R.layout.fragment_address_parse
    }

    override fun initListener() {
        cleanInput.setOnClickListener {
            clearAddressInput(it)
        }


        address_copied.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                cleanInput.visibility =
                    if (TextUtils.isEmpty(address_copied.text)) View.INVISIBLE else View.VISIBLE
                confirmResolve.isEnabled = address_copied.text.isNotEmpty()
                // Shows the current length against 300, for example 12 characters reads "12/300".
                address_copied_num.text = "${s.toString().length}/300"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        confirmResolve.setOnClickListener {
            onConfirmResolve(it)
        }
    }

    override fun initView() {
        view?.let { TrackingTextHelper.viewStatus(it) }
    }

    private fun clearAddressInput(view: View) {
        address_copied.setText("")
    }

    private fun onConfirmResolve(view: View) {
        // performClick from copyFromClipboard reaches this method even while the button is
        // disabled, so an empty box still returns here without parsing.
        if (address_copied.text.isNullOrEmpty()) {
            return
        }
        closeInputMethodPanel(address_copied)
        parseAction?.invoke()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    fun cleanData() {
        address_copied.setText("")
    }

    fun copyFromClipboard() {
        if (!TrackingTextHelper.copyFromClipboard) {
            return
        }
        // the pasted text is put into the input and parsed right away
        mPrintOrderBiz.copyFromClipboard(context, {
            // The callback may run after the view is gone; the synthetic lookups then give null
            // and both calls are skipped.
            address_copied?.setText(it)
            confirmResolve?.performClick()
        })
    }

    val addressFromClipboard: String get() {
        // Trimmed, so for example "  Main St 5 \n" is returned as "Main St 5".
        return address_copied.text.toString().trim()
    }
}
