/*
 * Helpers for views, dialogs and the clipboard. Click throttling keeps two values in each view's
 * tags, a delay and the last trigger time. click, clickWithTrigger and withTrigger set the
 * listener or the delay, and every listener checks isTriggerReady before it runs its block.
 */
@file:JvmName("ExtendKt")

package com.velmebex.utils

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.velmebex.common.HomeLogReporter
import com.velmebex.widget.copytext.CopyTextView
import com.hedgehog.ratingbar.RatingBar
import toast.ToastUtils
import java.lang.reflect.Field

/**
 * 点击事件
 */
fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener {
    // Without a set delay the tag reads as -1, so any elapsed time passes.
    if (isTriggerReady) {
        block(it as T)
    }
}

/**
 * 使用 Extensions [withTrigger] 函数设置触发时长
 * 开启延时触发的点击事件
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    // The delay is kept in a view tag, so a later call on the same view replaces it.
    triggerDelay = time
    setOnClickListener {
        if (isTriggerReady) {
            block(it as T)
        }
    }
}
/**
 * Same throttling for a RatingBar, which passes the new rating to the block.
 */
fun <T : RatingBar> T.clickWithTrigger(time: Long = 600, block: (Float) -> Unit) {
    triggerDelay = time
    //点击条的等级
    setOnRatingChangeListener {
        if (isTriggerReady) {
            block(it)
        }
    }

}


/**
 * Extension [View] 执行延迟触发 [delay]
 * @param delay Delay in milliseconds, default 600ms
 */
fun <T : View> T.withTrigger(delay: Long = 600): T {
    triggerDelay = delay
    return this
}

/**
 * Extension [View] Only available
 * for triggering click events between [triggerDelay]
 */
private val <T : View> T.isTriggerReady: Boolean
    get() {
        // The current time is stored even when a tap is rejected, so taps keep extending the
        // window. With a delay of 600 and the last trigger at 1000, taps at 1500 and 2000 both
        // fail. A first tap passes because the last time starts at 0.
        System.currentTimeMillis().also {
            return (it - triggerLastTime >= triggerDelay).also { _ ->
                triggerLastTime = it
            }
        }
    }

/**
 * Set trigger delay
 */
private var <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else -1
    set(value) {
        setTag(1123461123, value)
    }


/**
 * get the last trigger time
 */
private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(1123460103) != null) getTag(1123460103) as Long else 0
    set(value) {
        setTag(1123460103, value)
    }

/**
 * 逐个比较两个对象声明字段的值是否相等
 */
infix fun <T : Any> T.compareObj(to: T?): Boolean {
    // Fields are paired by index from getDeclaredFields, so inherited fields are skipped and
    // values are compared with equals.
    if (to == null) return false
    try {
        val fields: Array<Field> = this.javaClass.getDeclaredFields()
        val fields1 = to.javaClass.declaredFields
        for (i in fields.indices) {
            fields[i].isAccessible = true
            fields1[i].isAccessible = true
            // Extra fields on the argument are ignored, while fewer fields throw an index error
            // that the catch turns into false.
            if (fields[i].get(this) != fields1[i].get(to)) {
                return false
            }
        }
        return true
    } catch (e: Exception) {
        return false
    }
}


/**
 * Safe dialog dismiss
 */
fun Dialog.safeDismiss(): Unit {
    // Any exception from dismiss is printed and swallowed.
    try {
        if (this.isShowing) this.dismiss()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
fun CopyTextView.setDefCopyAfter(copyText: String){
    // Replaces any existing copyCallback. The text is fixed at call time, and each copy reports a
    // log event and shows a toast.
    copyCallback = {
        val cm: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("copy text", copyText)
        cm.setPrimaryClip(clip)
        HomeLogReporter.report("A0001_copybtn_click")
        ToastUtils.userToast(context,context.getString(com.velmebex.express.my.R.string.copy_success))
    }
}

//带你到系统应用设置页面
fun  toSelfSetting(context: Context){
    val intent = Intent()
    // Required when starting an activity from a context that is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // Builds the package URI naming this app, which the details-settings action reads.
    intent.data = Uri.fromParts("package", context.getPackageName(), null);
    context.startActivity(intent)
}
