/*
 * Shows a non-cancelable dialog where the user enters a declared value and an item name and must
 * tick an agreement before confirming an insurance fee. Each valid edit of the value field starts
 * a price quote through insureCoroutine, and InsurePriceHandler writes the returned fee back into
 * mInsuranceValue and the fee label. setParams should be called before the dialog is shown,
 * because onStart prefills the fields from the values it stores. Confirm and Cancel both dismiss
 * the dialog and report through mCallback, with Cancel passing nulls for all three values.
 */
package com.velmebex.express.freight

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import com.velmebex.express.core.BaseURL
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.isNumber
import com.velmebex.express.placeorder.multiplyCod
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.widget.input.MaxValueTextWatcher
import toast.userToast
import org.jetbrains.anko.alert
import money.MoneyFormatter

class InsuranceDialog : DialogFragment() {
    var rootView: View? = null
    /**
     * Quoted fee, or null while no quote for the current text has arrived; refreshEnable keeps
     * Confirm disabled while it is null or not positive.
     */
    var mInsuranceValue: Int? = null
    var mDeclaredValue: Int? = null
    var mItemName: String? = null
    /**
     * These starting bounds are replaced from the app profile in onViewPrepared and again in
     * onStart.
     */
    var maxInsure = 50000L
    var minInsure = 1L
    var mCallback: PriceCallback? = null
    private var insureJob: Job? = null

    interface PriceCallback {
        /**
         * Cancel calls this with three nulls, so a null fee means the user backed out.
         */
        fun callPrice(insuranceValue: Int?, declaredValue: Int?, itemName: String? = null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system (after a rotation) it has lost what its caller set: it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_insurance, null)
        onViewPrepared()
        // The dialog is made non-cancelable, so back presses and outside touches are ignored and
        // only Confirm or Cancel close it.
        return (requireActivity().alert {
            customView = rootView!!
        }.build() as Dialog).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onStart() {
        super.onStart()
        val mInsure = profile.AppProfileUtils.getCustomAppProfile("max_insure")
        // A missing profile value falls back to 50000000 for the maximum (and 100 for the minimum
        // below) before MoneyUtils.getNumNormal adjusts it.
        maxInsure = if (!TextUtils.isEmpty(mInsure)) mInsure.toLong() else 50000000L
        maxInsure = MoneyUtils.getNumNormal(maxInsure)
        val insure = profile.AppProfileUtils.getCustomAppProfile("min_insure")
        minInsure = if (!TextUtils.isEmpty(insure)) insure.toLong() else 100L
        minInsure = MoneyUtils.getNumNormal(minInsure)
        val isMyAndroid = "MY" == "MY"
        if (isMyAndroid) {
            rootView?.findViewById<AppCompatEditText>(R.id._edit)?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        } else {
            rootView?.findViewById<AppCompatEditText>(R.id._edit)?.inputType = InputType.TYPE_CLASS_NUMBER
        }
        // The hint takes the bounds in order, minimum first and maximum second.
        rootView?.findViewById<AppCompatEditText>(R.id._edit)?.hint = String.format(resources.getString(R.string.new_only_input_1_50000), minInsure, maxInsure)
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val attr = attributes
            attr.gravity = Gravity.CENTER
            attributes = attr
        }
        if (mInsuranceValue != null) {
            // The prefill below re-quotes the value, which clears mInsuranceValue until that quote
            // lands, so the fee shown meanwhile is the one kept here.
            val insuranceValue = mInsuranceValue
            val isMy = "MY" == "MY"
            if (isMy) {
                rootView?.findViewById<AppCompatEditText>(R.id._edit)?.setText(MoneyFormatter.getFeeText(mDeclaredValue.toString()))
            } else {
                // This branch treats the stored declared value as hundredths, so 150000 is shown
                // as 1500.
                rootView?.findViewById<AppCompatEditText>(R.id._edit)?.setText((mDeclaredValue?.div(100)).toString())
            }
            val fee: Spanned = Html.fromHtml(getString(R.string.value_insurance_feeincluding_vat_) + ":" + "<font color='red'>" + MoneyFormatter.getMoneyText(insuranceValue ?: 0) + "</font>" + resources.getString(R.string.country_money_text))
            rootView?.findViewById<TextView>(R.id._fee)?.text = fee
            rootView?.findViewById<AppCompatEditText>(R.id._edit)?.setSelection(rootView?.findViewById<AppCompatEditText>(R.id._edit)?.text?.length ?: 0)
        } else {
            rootView?.findViewById<TextView>(R.id._fee)?.text = ""
        }

        if ("MY" == "MY") {
            rootView?.findViewById<Group>(R.id.item_name_group)?.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(mItemName))
                rootView?.findViewById<AppCompatEditText>(R.id.item_name_value)?.setText(mItemName.toString())
        } else {
            rootView?.findViewById<Group>(R.id.item_name_group)?.visibility = View.GONE
        }
    }

    open fun onViewPrepared() {
        val textAll = getString(R.string.check_this_box_to_indicate_that_i_have_read_and_agreed)
        val textAgreement = getString(R.string.value_insurance_agreement)
        if (rootView?.findViewById<TextView>(R.id._agreement) != null) {
            val spannable = SpannableString(textAll)
            // Only the agreement phrase inside the sentence is clickable, and it opens the
            // agreement page in a web activity.
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    val contexts = context
                    if (contexts != null) WebActivityLauncher.startWebActivity(contexts, BaseURL.insuranceAgreementUrl())
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.color_0e91)
                    ds.isUnderlineText = false
                }
            }
            spannable.setSpan(clickableSpan, textAll.indexOf(textAgreement), textAll.indexOf(textAgreement) + textAgreement.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            rootView?.findViewById<TextView>(R.id._agreement)?.text = spannable
        }
        // A transparent highlight hides the press color, and LinkMovementMethod is what routes
        // taps to the ClickableSpan.
        rootView?.findViewById<TextView>(R.id._agreement)?.highlightColor = Color.parseColor("#00FFFFFF")
        rootView?.findViewById<TextView>(R.id._agreement)?.movementMethod = LinkMovementMethod.getInstance()
        // The bounds are read here as well as in onStart because the watcher below is built during
        // onCreateDialog, before onStart runs, and it needs maxInsure now.
        val mInsure = profile.AppProfileUtils.getCustomAppProfile("max_insure")
        maxInsure = if (!TextUtils.isEmpty(mInsure)) mInsure.toLong() else 50000000L
        maxInsure = MoneyUtils.getNumNormal(maxInsure)
        val insure = profile.AppProfileUtils.getCustomAppProfile("min_insure")
        minInsure = if (!TextUtils.isEmpty(insure)) insure.toLong() else 100L
        minInsure = MoneyUtils.getNumNormal(minInsure)
        // The input is limited to as many characters as maxInsure has digits, for example 5 for
        // 50000.
        rootView?.findViewById<AppCompatEditText>(R.id._edit)?.addTextChangedListener(MaxValueTextWatcher(rootView?.findViewById<AppCompatEditText>(R.id._edit)!!, maxInsure.toString().length, 2, getString(R.string.declared_value_cannot_exceed_50000), maxInsure) {
            val declaredText = rootView?.findViewById<AppCompatEditText>(R.id._edit)?.text?.toString()
            // Empty, non-numeric, zero or too-large text clears the fee and requests no quote. For
            // example, "0" parses to 0.0 and takes this branch.
            if (declaredText.isNullOrEmpty() || !isNumber(declaredText) || declaredText.toDouble() == 0.0 || declaredText.toDouble() > maxInsure) {
                rootView?.findViewById<TextView>(R.id._fee)?.text = ""
                refreshEnable()
            } else {
                mDeclaredValue = multiplyCod(declaredText).toInt()
                // The earlier quote is cancelled so that only the quote for the latest text can
                // set the fee. Clearing mInsuranceValue disables Confirm until that quote arrives.
                insureJob?.cancel()
                mInsuranceValue = null
                refreshEnable()
                // The job runs in the activity's lifecycle scope and only while that activity is
                // started.
                insureJob = activity?.lifecycleScope?.launchWhenStarted(insureCoroutine(InsurePriceHandler(this)))
            }
        })
        rootView?.findViewById<AppCompatEditText>(R.id.item_name_value)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Blank input is stored as null, so onConfirmClicked treats whitespace-only names
                // as missing.
                mItemName = if (TextUtils.isEmpty(p0.toString().trim())) null else p0.toString().trim()
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        rootView?.findViewById<TextView>(R.id._confirm)?.setOnClickListener { onConfirmClicked(it) }
        rootView?.findViewById<TextView>(R.id._cancel)?.setOnClickListener { onCancelClicked(it) }
        rootView?.findViewById<TextView>(R.id.money_tips)?.text = "RM"
        rootView?.findViewById<CheckBox>(R.id._checkbox)?.setOnCheckedChangeListener { buttonView, isChecked -> onAgreementCheckedChanged(buttonView, isChecked) }
    }

    private fun onConfirmClicked(view: View) {
        if ("MY" == "MY" && TextUtils.isEmpty(mItemName)) {
            userToast(R.string.please_input_item_name_d)
            return
        }
        val declaredText = rootView?.findViewById<AppCompatEditText>(R.id._edit)?.text?.toString()
        // When the value is below the minimum or not valid, the dialog stays open and the field is
        // reset to minInsure. For example, with a minimum of 1, "0.5" becomes "1". That text
        // change fires the watcher, which requests a new quote.
        if (declaredText.isNullOrEmpty() || !isNumber(declaredText) || declaredText.toDouble() == 0.0 || declaredText
                .toDouble() < minInsure) {
            rootView?.findViewById<AppCompatEditText>(R.id._edit)?.setText(minInsure.toString())
        } else {
            dismiss()
            // The dialog is dismissed before the callback runs, and the callback receives the last
            // quoted fee, which may still be null.
            mCallback?.callPrice(mInsuranceValue, mDeclaredValue, mItemName)
        }
    }

    private fun onCancelClicked(view: View) {
        dismiss()
        mCallback?.callPrice(null, null, null)
    }

    private fun onAgreementCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checking the box enables Confirm directly, without the fee and text checks that
        // refreshEnable applies.
        rootView?.findViewById<TextView>(R.id._confirm)?.isEnabled = isChecked
        rootView?.findViewById<TextView>(R.id._confirm)?.setTextColor(Color.parseColor(if (isChecked) "#0190FD" else "#666666"))
    }

    fun clearStatus() {
        mInsuranceValue = null
        mDeclaredValue = null
        mItemName = null
        // Emptying the field fires the watcher's invalid branch, which also clears the fee label
        // and disables Confirm.
        rootView?.findViewById<AppCompatEditText>(R.id._edit)?.setText("")
    }

    fun refreshEnable() {
        // The button is enabled only when a positive fee is known, the field is not empty and the
        // agreement is checked.
        rootView?.findViewById<TextView>(R.id._confirm)?.isEnabled = ((mInsuranceValue ?: 0) > 0) && (!TextUtils.isEmpty(rootView?.findViewById<AppCompatEditText>(R.id._edit)?.text.toString())) && (rootView?.findViewById<CheckBox>(R.id._checkbox)?.isChecked == true)
    }

    fun setParams(insuranceValue: Int?, declaredValue: Int?, itemName: String? = null) {
        // The values are stored only here. onStart reads them later to prefill the value, the fee
        // and the item name.
        this.mInsuranceValue = insuranceValue
        this.mDeclaredValue = declaredValue
        this.mItemName = itemName
    }
}
