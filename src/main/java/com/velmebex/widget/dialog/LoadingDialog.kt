package com.velmebex.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.velmebex.express.my.R

/**
 * A small dialog with a spinning progress bar, shown while a request runs.
 */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_loading_widget)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
