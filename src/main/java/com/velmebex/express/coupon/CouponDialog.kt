/*
 * Shows a dialog for entering a coupon code, built from an inflated layout inside an Anko alert.
 * It is laid out full width and centred on a transparent background. The caller sets mCallback and
 * preloads a code with setParams before the view is built. onViewPrepared then fills the input
 * with that code and wires the buttons. Confirm reports the typed code and keeps it for the next
 * showing. Cancel reports an empty string, and both buttons close the dialog.
 */
package com.velmebex.express.coupon

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.velmebex.express.my.R
import kotlinx.android.synthetic.main.fragment_coupon.view.*
import org.jetbrains.anko.alert

class CouponDialog : DialogFragment() {

    var rootView: View? = null
    var mCallback: OnConfirmListener? = null
    /**
     * Put into the input each time the view is built; it is set by setParams and by confirm, and
     * cleared by clearStatus.
     */
    private var couponCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system (after a rotation) it has lost what its caller set: it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        rootView =
            LayoutInflater.from(activity).inflate(R.layout.fragment_coupon, null)
        onViewPrepared()
        // rootView!! holds here because rootView was assigned two lines above.
        return requireActivity().alert { customView = rootView!! }.build() as Dialog
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Continues only when the dialog has a window. It then sets the window to screen width and
        // transparent, so only the layout's own drawing shows, centred.
        dialog?.run { if (window != null) this else null }
            ?.let { dialog ->
                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val params = dialog.window?.attributes
                params?.run {
                    gravity = Gravity.CENTER
                }
                dialog.window?.attributes = params
            }
    }

    private fun handleConfirm(it: View) {
        val code = rootView?._edit?.text?.toString() ?: ""
        mCallback?.onConfirm(code)
        // Kept so that the next showing starts with this code.
        couponCode = code
        dismiss()
    }

    private fun handleCancel(it: View) {
        dismiss()
        // The empty code tells the listener that the coupon was cancelled; CouponLayout then shows
        // it as empty.
        mCallback?.onConfirm("")
    }

    interface OnConfirmListener {
        fun onConfirm(code: String)
    }

    fun onViewPrepared() {
        rootView?._edit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                rootView?._confirm?.isEnabled = !s?.toString().isNullOrEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The watcher is added first, so this setText also sets the confirm button: enabled for a
        // preloaded code, disabled for an empty one.
        rootView?._edit?.setText(couponCode)
        rootView?._confirm?.setOnClickListener {
            handleConfirm(it)
        }
        rootView?._cancel?.setOnClickListener {
            handleCancel(it)
        }

    }

    fun clearStatus() {
        couponCode = ""
        // Clears the input only if the view exists; otherwise only the stored code is reset.
        rootView?._edit?.setText("")
    }

    fun setParams(code: String) {
        // Takes effect when onViewPrepared next builds the input.
        couponCode = code
    }
}
