/*
 * Shows a bottom dialog in which the user turns one consent item on or off. It reports the switch
 * state through callback only when Save is pressed. The constructor inflates the layout, sets the
 * title, sets the initial switch state and tip, registers listeners and then shows itself, so
 * creating an instance is enough to display it. The tip text and colour follow the switch: one
 * string and colour when on, another when off. The same two branches appear in init and in the
 * change listener, and they must stay in step.
 */
package com.velmebex.express.settings

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import kotlinx.android.synthetic.main.dialog_limit_layout.view.*

class LimitDialog(context: Context, item: String, check: Boolean, private val callback: (Boolean) -> Unit, themeResId: Int = R.style.bootom_dialog) : Dialog(context, themeResId) {

    private val cancelButton: TextView
    private val saveButton: TextView
    private val titleView: TextView
    private val managerSwitch: Switch
    private val tipsView: TextView
    var mContext: Context? = context

    init {
        // The layout is inflated with a null parent. Its sizing comes from the window attributes
        // set in the overridden show.
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_limit_layout, null)
        cancelButton = contentView.dl_cancel
        saveButton = contentView.dl_save
        titleView = contentView.manager_title
        managerSwitch = contentView.switch_manager
        tipsView = contentView.dl_tips
        titleView.text = item
        // The initial state is applied before initListener runs. Setting isChecked here therefore
        // does not fire the change listener; the tip is set by hand instead.
        if (check) {
            managerSwitch.isChecked = true
            tipsView.text = context.getString(R.string.open_disagree_not_continue_service)
            tipsView.setTextColor(ContextCompat.getColor(context, R.color.color_606266))
        } else {
            managerSwitch.isChecked = false
            tipsView.text = context.getString(R.string.close_disagree_not_continue_service)
            tipsView.setTextColor(ContextCompat.getColor(context, R.color.color_e020))
        }
        initListener()
        setContentView(contentView)
        // show runs at the end of the constructor, after setContentView. This means the overridden
        // show styles a window that already has content.
        show()
    }

    private fun initListener() {
        cancelButton.clickWithTrigger {
            dismiss()
        }
        // Save dismisses the dialog and then passes the switch's current state. Cancel only
        // dismisses, so callback is never called and the caller sees no change.
        saveButton.clickWithTrigger {
            dismiss()
            callback(managerSwitch.isChecked)
        }

        managerSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                tipsView.text = context.getString(R.string.open_disagree_not_continue_service)
                tipsView.setTextColor(ContextCompat.getColor(context, R.color.color_606266))
            } else {
                tipsView.text = context.getString(R.string.close_disagree_not_continue_service)
                tipsView.setTextColor(ContextCompat.getColor(context, R.color.color_e020))
            }
        }
    }

    // Pins the window to the bottom at full width and content height, with a transparent
    // background and no decor padding. The edited params are written back before super.show. If
    // window is null, each step is skipped by the safe calls.
    override fun show() {
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = params
        super.show()
    }
}
