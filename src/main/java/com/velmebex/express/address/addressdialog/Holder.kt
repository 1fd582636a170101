package com.velmebex.express.address.addressdialog

import android.widget.ImageView
import android.widget.TextView

/** The views of one row of a NamedItemAdapter, kept in the row's tag. */
class Holder {
    var textView: TextView? = null
    var imageViewCheckMark: ImageView? = null
}
