package com.velmebex.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * A dialog that sits at the bottom of the screen, full width, around the content view it is given.
 */
class BottomDialog(context: Context) : Dialog(context) {

    override fun setContentView(view: View) {
        super.setContentView(view)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
