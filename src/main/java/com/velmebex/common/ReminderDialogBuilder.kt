/*
 * Fills an Anko alert builder with the reminder view: its own reminder layout gets a title from
 * the fragment's resources, a reminder picture and a close button that dismisses the dialog
 * through the shared Ref.
 */
package com.velmebex.common

import android.content.DialogInterface
import android.view.View
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.my.R
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.view_reminder_dialog_layout.view.*
import org.jetbrains.anko.AlertBuilder

class ReminderDialogBuilder(
    private val fragment: HomeFragment,
    private val dialog: Ref.ObjectRef<DialogInterface>
) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        val activity =
            ExpressApplication.InstanceHolder.instance().mTopActivity

        // Inflated against the app's top activity; a null activity throws at activity!!.
        val dialogFragment =
            View.inflate(activity!!, R.layout.view_reminder_dialog_layout, null)

        dialogFragment.reminder_title.text =
            fragment.resources.getString(R.string.change_reminder_operate)

        dialogFragment.bg_reminder_picture
            .setImageResource(R.drawable.reminder_picture)

        dialogFragment.btn_close.also {
            it.setOnClickListener {
                // Dismisses nothing until the caller has stored the shown dialog in the Ref.
                dialog.element?.dismiss()
            }
        }
        p1.customView = dialogFragment
    }
}
