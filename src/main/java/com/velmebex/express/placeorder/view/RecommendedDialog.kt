/*
 * Shows a centered confirmation dialog with a message and two estimated prices as soon as it is
 * built, and runs the callback when the user purchases. The constructor inflates the layout, fills
 * in the text, wires the buttons and then calls show. The show override stretches the window to
 * full width with no background padding.
 */
package com.velmebex.express.placeorder.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.view.WindowManager
import com.velmebex.express.my.R
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.utils.clickWithTrigger
import kotlinx.android.synthetic.main.dialog_recommended_layout.view.*

/**
 *@Description 推荐弹窗
 */
class RecommendedDialog(
    context: Activity?,
    content: String,
    price1: Long,
    price2: Long,
    callback: () -> Unit
) : Dialog(context!!, R.style.bootom_dialog) {

    // 下单弹框内容
    private val contentText: TextView
    private val standPriceText: TextView
    private val happyPriceText: TextView
    private val cancelView: TextView
    private val purchaseView: TextView

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_recommended_layout, null)
        // 下单弹框内容
        contentText = view.dialog_rl_content
        standPriceText = view.dialog_rl_stand_price
        happyPriceText = view.dialog_rl_happy_price
        cancelView = view.dialog_rl_cancel
        purchaseView = view.dialog_rl_purchase
        contentText.text = content
        // Each price goes through MoneyUtils.getMoneyText and gets an Est.RM prefix, so a money
        // text of 12.50 displays as Est.RM12.50.
        val priceStand = String.format("Est.%s%s", "RM", MoneyUtils.getMoneyText(price1))

        standPriceText.text = priceStand
        val priceHappy = String.format("Est.%s%s", "RM", MoneyUtils.getMoneyText(price2))
        happyPriceText.text = priceHappy
        initListener(callback)
        // The dialog displays itself here, so callers never need to call show.
        show()
        setContentView(view)
        this.setCanceledOnTouchOutside(true)
    }

    private fun initListener(callback: () -> Unit) {
        cancelView.clickWithTrigger {
            dismiss()
        }
        purchaseView.clickWithTrigger {
            // Closing before the callback means the callback runs with this dialog already gone.
            dismiss()
            callback()
        }
    }

    override fun show() {
        super.show()
        val window = this.window
        val lp = window?.attributes
        lp?.gravity = Gravity.CENTER
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        //去掉dialog自带的padding
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The transparent background plus zero decor padding lets the layout span the full screen
        // width.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = lp
    }

}
