/*
 * Shows a dialog for entering a declared insured value and reports the result through
 * ConfirmCallback. The caller sets the preset text, an optional maximum and mCallback before the
 * dialog is created. onCreateDialog inflates the layout, then onViewPrepared wires the edit box
 * and both buttons and the result is wrapped in an anko alert. Confirm rejects empty or unparsable
 * text and values below the "cogs_min_insure" minimum, then hands the raw text to the callback.
 * Cancel hands over an empty string. A DecimalTextWatcher caps typing at declaredValue, else the
 * "cogs_max_insure" profile value, else 50000.
 */
package com.velmebex.express.placeorder

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import com.velmebex.express.my.R
import com.velmebex.widget.input.DecimalTextWatcher
import toast.ToastUtils
import org.jetbrains.anko.alert
import profile.AppProfileUtils

class DeclarationDialog :DialogFragment() {
    /**
     * Holds the inflated layout; every view lookup in the listeners and in clearStatus goes
     * through it.
     */
    var rootView: View? = null
    /**
     * Preset text for the edit box; a confirmed value is saved here too, so a dialog created again
     * opens with it.
     */
    private var code = ""
    /**
     * When set, it replaces the profile maximum as the input cap.
     */
    private var declaredValue:Double? = null
    var mCallback: ConfirmCallback? = null
    /**
     * Must run before the dialog is created, because onViewPrepared reads both values only at that
     * point.
     */
    fun setParams(code: String,insureDeclareValue:Double? = null) {
        this.code = code
        this.declaredValue = insureDeclareValue
    }

    fun clearStatus(){
        code = ""
        rootView?.findViewById<AppCompatEditText>(R.id._edit)?.setText("")
    }

    /**
     * Anything Double.parseDouble accepts passes, e.g. "1e3", " 12 " or "NaN".
     */
    fun isNumber(text: String): Boolean {
        return try {
            text.toDouble()
            true
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system (after a rotation) it has lost what its caller set: it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        // Inflated with no parent, so the root layout params are not applied; onStart sets the
        // window size instead.
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_declaration_value, null as ViewGroup?)
        onViewPrepared()


        return requireActivity().alert {
            customView = rootView!!
        }.build() as Dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Runs once the window exists: full width, content height, transparent background,
        // centered.
        dialog?.takeIf { it.window != null }
            ?.apply {
                window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val params = window?.attributes
                params?.gravity = Gravity.CENTER
                window?.attributes = params
            }
    }

    fun onViewPrepared() {
        rootView?.run {
            findViewById<AppCompatEditText>(R.id._edit)?.run {
                // Confirm is enabled only while there is text; the watcher is attached before
                // setText(code) so the preset value sets the button state.
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        this@DeclarationDialog.rootView?.findViewById<Button>(R.id._confirm)?.isEnabled = !s?.toString().isNullOrEmpty()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            }
        }

        rootView?.run {
            findViewById<AppCompatEditText>(R.id._edit)?.run {
                setText(code)
            }
        }


        rootView?.run {
            findViewById<Button>(R.id._confirm)?.run {
                setOnClickListener {
                    val value = this@DeclarationDialog.rootView?.findViewById<AppCompatEditText>(R.id._edit)?.text?.toString() ?: ""
                    if (TextUtils.isEmpty(value)) {
                        ToastUtils.userToast(this@DeclarationDialog,
                            getString(R.string.please_input_declared_value))
                        return@setOnClickListener
                    }
                    // Unparsable text is ignored without a toast.
                    if(!isNumber(value)){
                        return@setOnClickListener
                    }
                    val cogsMinInsure = AppProfileUtils.getCustomAppProfile("cogs_min_insure")
                    // If the profile entry is empty the minimum is 1, so "0.5" shows the toast and
                    // the box is reset to "1".
                    val cogsMinInsureValue = if (!TextUtils.isEmpty(cogsMinInsure)) {
                        CogsValidator.divideCod(cogsMinInsure)
                    } else {
                        1L
                    }
                    // 保价最低金额
                    if (!TextUtils.isEmpty(value) && isNumber(value) && value.toDouble() < cogsMinInsureValue) {
                        ToastUtils.userToast(this@DeclarationDialog,
                            String.format(getString(R.string.money_not_less_x), cogsMinInsureValue.toString()))
                        // The box is set to the minimum and the user must press confirm again.
                        this@DeclarationDialog.rootView?.findViewById<AppCompatEditText>(R.id._edit)?.setText(cogsMinInsureValue.toString())
                        return@setOnClickListener
                    }
                    code = value
                    mCallback?.onConfirm(value)
                    this@DeclarationDialog.dismiss()
                }
            }
        }
        rootView?.run {
            findViewById<TextView>(R.id._cancel)?.run {
                setOnClickListener {
                    // Confirm never passes an empty string, so "" tells the callback the dialog
                    // was cancelled.
                    this@DeclarationDialog.dismiss()
                    mCallback?.onConfirm("")
                }
            }
        }

        //保价保留两位小数
        val cogsMaxInsure = AppProfileUtils.getCustomAppProfile("cogs_max_insure")
        // The cap is declaredValue if given, else the profile value converted by
        // CogsValidator.divideCod, else 50000.0.
        var maxValue = 50000.0
        if(declaredValue != null){
            maxValue = declaredValue!!
        }else{
            if (!TextUtils.isEmpty(cogsMaxInsure)) {
                maxValue = CogsValidator.divideCod(cogsMaxInsure).toDouble()
            }
        }
            // This watcher is added after the preset setText, so the preset text is not checked
            // against the cap.
            rootView?.findViewById<AppCompatEditText>(R.id._edit)?.addTextChangedListener(DecimalTextWatcher(rootView!!.findViewById(R.id._edit),
                5,
                2,
                getString(R.string.declared_value_cannot_exceed_50000),
                maxValue
            ){})

    }

    /**
     * Receives the raw confirmed text, or "" on cancel.
     */
    interface ConfirmCallback {
        fun onConfirm(value: String)
    }

}
