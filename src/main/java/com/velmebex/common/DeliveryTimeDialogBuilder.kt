/*
 * Fills an Anko alert builder with the change-delivery-time view: the modify-dialog layout gets
 * its title from the fragment's resources and a delivery-time picture, and its close button
 * dismisses the dialog.
 */
package com.velmebex.common

import android.content.DialogInterface
import android.view.View
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.my.R
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.view_modify_dialog_layout.view.*
import org.jetbrains.anko.AlertBuilder

class DeliveryTimeDialogBuilder(
    private val fragment: HomeFragment,
    private val dialog: Ref.ObjectRef<DialogInterface>
) :
    (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        // Inflation uses the app's current top activity; the activity!! below throws if none is
        // recorded.
        val activity =
            ExpressApplication.InstanceHolder.instance().mTopActivity
        View.inflate(
            activity!!,
            R.layout.view_modify_dialog_layout, null
        ).also { it ->
            it.modify_title.text = fragment.resources.getString(
                R.string.change_delivery_time_operate
            )
            it.bg_modify_picture
                .setImageResource(R.drawable.modify_delivery_time_picture)
            it.btn_close.also { remindNowView ->
                remindNowView.setOnClickListener {
                    // The caller must put the shown dialog into this Ref; until then the click
                    // does nothing.
                    dialog.element?.dismiss()
                }
            }
            p1.customView = it
        }
    }
}
