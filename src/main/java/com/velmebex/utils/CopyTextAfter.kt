package com.velmebex.utils

import com.velmebex.widget.copytext.CopyTextView

/** The same as view.setDefCopyAfter(copyText), in the two-argument form the list adapters call. */
fun setDefCopyAfter(view: CopyTextView, copyText: String) = view.setDefCopyAfter(copyText)
