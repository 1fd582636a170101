/*
 * Supplies the custom view for a one-button "cannot modify" hint dialog. It inflates the hint
 * layout, sets the hint and confirm texts, and hides the cancel button and divider.
 */
package com.velmebex.enterpriseuser.fill

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.velmebex.express.my.R
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder
import com.velmebex.express.my.R.id as ViewIds

/**
 * 不可修改时展示的弹窗
 */
internal class OnViewPreparedHintAlert(private val fragment: BaseFillFragment, private val dialog: Ref.ObjectRef<DialogInterface?>) : Function1<AlertBuilder<DialogInterface>, Unit> {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        @Suppress("all")
        val view = LayoutInflater.from(fragment.context).inflate(R.layout.hint_onebtn, null)
        view.findViewById<TextView>(ViewIds.tvHint).text = "${fragment.getString(R.string.cannotModify)}!"
        view.findViewById<TextView>(ViewIds.tvConfirm).text = fragment.getString(R.string.confirm)
        view.findViewById<TextView>(ViewIds.tvCancel).visibility = View.GONE
        view.findViewById<View>(ViewIds.line).visibility = View.GONE
        // The dialog reference is read at click time, so the caller must store the shown dialog in
        // it; while it is still null, the click does nothing.
        view.findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener {
            dialog.element?.dismiss()
        }
        alert.customView = view
    }
}
