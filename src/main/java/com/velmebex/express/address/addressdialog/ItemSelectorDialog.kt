/*
 * Provides a full-width dialog anchored to the bottom of the screen with a fixed height of 350 dp,
 * applied by every constructor through setupWindow. The companion show() puts a
 * ThreeListItemSelector's view in as content, wires its selection callback and displays the
 * dialog.
 */
package com.velmebex.express.address.addressdialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.ViewGroup
import com.velmebex.configuration.api.data.NamedItemData
import com.velmebex.express.my.R

class ItemSelectorDialog: Dialog {

    constructor(context: Context) : super(context, R.style.bootom_dialog){
        setupWindow(context)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId){
        setupWindow(context)
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener){
        setupWindow(context)
    }

    private fun setupWindow(context: Context){
        window!!.let {
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Converts 350 dp to pixels and rounds up, so a density of 2.75 gives 962.5, which
            // becomes 963 px.
            params.height = Math.ceil((350 * context.resources.displayMetrics.density).toDouble()).toInt()
            it.attributes = params
            it.setGravity(Gravity.BOTTOM)
        }
    }

    companion object {

        /**
         * The selector's listener is overwritten on every call, so a selector reused across
         * dialogs only reports to the latest caller; the dialog is already showing when it is
         * returned.
         */
        fun <F : NamedItemData, S : NamedItemData, T : NamedItemData> show(
            context: Context,
            selector: ThreeListItemSelector<F, S, T>,
            onItemSelectedListener: ((F?, S?, T?) -> Unit)?
        ): ItemSelectorDialog {
            // create dialog
            val dialog = ItemSelectorDialog(context, R.style.bootom_dialog)
            // set dialog content
            selector.onItemSelectedListener = onItemSelectedListener
            dialog.setContentView(selector.view)
            dialog.show()
            return dialog
        }
    }
}
