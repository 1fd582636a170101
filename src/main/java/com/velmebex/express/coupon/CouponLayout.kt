/*
 * Shows the chosen coupon code in a clickable row that opens CouponDialog to change it. A click
 * first calls openDialogClick, which can return true to stop the dialog from opening. Otherwise
 * the dialog is shown on the top SupportActivity, preloaded with the current code. The dialog's
 * result, empty on cancel, replaces the shown code and is passed on to confirmCallback.
 */
package com.velmebex.express.coupon

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.my.R
import kotlinx.android.synthetic.main.view_discount_coupon.view.*
import me.yokeyword.fragmentation.SupportActivity

class CouponLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    var confirmCallback: ((String) -> Unit)? = null
    /**
     * A single instance is reused for every opening, so the code it stores carries over between
     * openings.
     */
    private var dialog: CouponDialog? = null

    var openDialogClick: (() -> Boolean)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_discount_coupon, this, true)
        initDialog()
    }

    fun setCouponCode(code: String) {
        tv_coupon.text = code
    }

    fun getCouponCode(): String {
        return tv_coupon.text.toString()
    }

    private fun initDialog() {
        dialog = CouponDialog()
        dialog?.mCallback = object : CouponDialog.OnConfirmListener {
            override fun onConfirm(couponCode: String) {
                setCouponCode(couponCode)
                confirmCallback?.invoke(couponCode)
            }
        }
        _coupon_layout.setOnClickListener {
            if(openDialogClick?.invoke()==true){
                return@setOnClickListener
            }
            showDialog()
            // show commits its fragment transaction without running it at once, so this code is
            // set before onCreateDialog reads it.
            dialog?.setParams(tv_coupon.text.toString())
        }
    }


    private fun showDialog() {
        // If the top activity is missing or is not a SupportActivity, nothing is shown.
        val activity = ExpressApplication.instance().mTopActivity as? SupportActivity
        activity?.supportFragmentManager?.run {
            dialog?.show(this, "coupon_dialog_fragment")
        }
    }
}
