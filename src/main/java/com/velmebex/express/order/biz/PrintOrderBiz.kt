/*
 * Groups stateless UI helpers for order screens: a tooltip popup, clipboard-paste confirmation,
 * rendering a receipt view into a bitmap, a focus-based resume hook, a printer restriction alert
 * and launching an upload task. Each method receives its context, activity or lifecycle owner as a
 * parameter. The methods that take a nullable context return early when it is null. The receipt
 * width depends on the name of the connected VelmeBexPrinter device.
 */
package com.velmebex.express.order.biz

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.velmebex.enterpriseuser.task.MeowResData
import com.velmebex.express.my.R
import com.velmebex.express.order.AlisonReceiptPreviewView
import com.velmebex.express.order.AlisonReceiptPreviewView576
import com.velmebex.express.order.VelmeBexPrinter
import org.jetbrains.anko.alert

class PrintOrderBiz {

    /**
     * 弹出显示信息复制过来的 泡泡
     */
    fun afterCopyPopTip(context: Context?, view: View): PopupWindow? {
        if (context == null) {
            return null
        }
        val msgTv = TextView(context).apply {
            text = context.resources.getString(R.string.check_receiver_info)
            background = context.resources.getDrawable(R.drawable.red_paopao)
        }.also {
            // Measuring with UNSPECIFIED yields the text's natural size, which then sets the
            // popup's width, height and vertical offset.
            it.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        return PopupWindow(msgTv, msgTv.measuredWidth, msgTv.measuredHeight, true)
            .apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isOutsideTouchable = true
                isTouchable = true
                // Shifting up by the anchor height plus the tip height puts the tip above the
                // anchor rather than below it; e.g. a 48px anchor and a 30px tip give yoff -78.
                showAsDropDown(view, 0, -view.height - msgTv.measuredHeight)
            }
    }

    /**
     * 收件人信息粘贴代码块
     * @param context:上下文对象
     * @param block:点击粘贴后的回调
     * @param positiveTextRes:交互按钮显示文字
     * @param clearClipboard:复制过后是否清理
     */
    fun copyFromClipboard(
        context: Context?,
        block: (content: String) -> Unit,
        @StringRes positiveTextRes: Int = R.string.paste,
        clearClipboard: Boolean = true
    ) {
        if (context == null) {
            return
        }
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (!clipboardManager.hasPrimaryClip()) {//剪切板中无数据
            return
        }
        // Only the first clip item's text is used; a non-text clip gives null, and the method
        // returns without showing anything.
        val clipContent = clipboardManager.primaryClip?.getItemAt(0)?.text
        if (TextUtils.isEmpty(clipContent)) {
            return
        }
        val resources = context.resources
        // The message reads the clipboard text again rather than using clipContent, and the title
        // is the pasteContent string.
        context.alert(
            clipboardManager.primaryClip?.getItemAt(0)?.text.toString(), resources.getString(R.string.pasteContent),
            CopyFromClipboardAlert(resources, positiveTextRes, block, clipContent)
        )
            .show()
        // Clearing runs right after show() without waiting for a button press, so from then on the
        // pasted text lives only in the clipContent held by the alert.
        if (clearClipboard) {
            clipboardManager.text = ""
        }
    }

    fun getPrintTemplateBitmap(context: Context?, meowResData: MeowResData): Bitmap? {
        if (context == null) {
            return null
        }
        val printer = VelmeBexPrinter.connectedDeviceName
        // A printer whose name contains PeriPage+ or starts with FlashToy-F2 gets the
        // 576-pixel-wide layout, and all others get 384. The height is unconstrained, so the
        // receipt grows to fit its content.
        val view: LinearLayout = if (printer.contains("PeriPage+") || printer.startsWith("FlashToy-F2")) {
            AlisonReceiptPreviewView576(context).also {
                it.updateViews(meowResData)
                it.measure(
                    View.MeasureSpec.makeMeasureSpec(576, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
            }
        } else {
            AlisonReceiptPreviewView(context).also {
                it.updateViews(meowResData)
                it.measure(
                    View.MeasureSpec.makeMeasureSpec(384, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
            }
        }
        // layout() must follow measure() so the view has bounds before it draws. The bitmap
        // matches the measured size, e.g. 384 by the content height, and a zero measured height
        // makes createBitmap throw.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * 页面 onResume()方法代理
     * @param activity 目标 Activity 对象
     * @param action 目标方法体
     */
    fun onResume(activity: Activity, action: () -> Unit) {
        // Each call registers a separate WindowFocusChangeListener holding the action and
        // activity, so two calls add two listeners.
        activity.window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(
                WindowFocusChangeListener(
                        action,
                        activity
                )
        )
    }

    fun showRestrictPeriPageAlert(context: Context?): Boolean {
        if (context == null) {
            // The method returns true both when the alert is shown and when the context is null,
            // so callers treat a missing context the same as a restricted printer.
            return true
        }
        if (VelmeBexPrinter.getRestrictPeriPageStatus()) {
            context.alert(RestrictPeriPageAlert(context)).show()
            return true
        }
        return false
    }

    fun uploadContent(lifecycleOwner: LifecycleOwner, address: String, ifSelected: Boolean = true) {
        // launchWhenCreated holds the task until the owner is at least CREATED, and ifSelected
        // defaults to true.
        lifecycleOwner.lifecycleScope.launchWhenCreated(UploadContentTask(address, ifSelected))
    }
}
