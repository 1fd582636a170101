/*
 * Fills an Anko alert builder with the change-package-info view, reusing the modify-dialog layout
 * with a package-info title and picture; the close button dismisses the dialog held by the shared
 * Ref.
 */
package com.velmebex.common

import android.content.DialogInterface
import android.view.View
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.my.R
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.view_modify_dialog_layout.view.*
import org.jetbrains.anko.AlertBuilder

class PackageInfoDialogBuilder(
    private val fragment: HomeFragment,
    private val dialog: Ref.ObjectRef<DialogInterface>
) :
    (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        val activity =
            ExpressApplication.InstanceHolder.instance().mTopActivity
        // Inflated against the app's top activity, which must be set or activity!! throws.
        val view =
            View.inflate(activity!!, R.layout.view_modify_dialog_layout, null)
        view.modify_title.text = fragment.resources.getString(
            R.string.change_package_info_operate
        )
        view.bg_modify_picture
            .setImageResource(R.drawable.modify_package_info_picture)
        view.btn_close.also {
            it.setOnClickListener {
                // Works only after the caller stores the shown dialog in the Ref; before that it
                // is a no-op.
                dialog.element?.dismiss()
            }
        }
        p1.customView = view

    }
}
