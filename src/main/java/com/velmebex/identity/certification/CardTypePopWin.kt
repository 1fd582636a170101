/*
 * Creates a full-width, content-high popup from pop_card_type that takes focus. It prepares the
 * list's layout manager, so callers only need to attach an adapter to card_type_rv.
 */
package com.velmebex.identity.certification

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.my.R

/** The bottom sheet listing the document types (its list is card_type_rv). */
class CardTypePopWin(activity: Activity) : PopupWindow(
    LayoutInflater.from(activity).inflate(R.layout.pop_card_type, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    /**
     * Null when the layout lacks card_type_rv, which leaves nothing to set up.
     */
    val card_type_rv: RecyclerView? = contentView.findViewById<RecyclerView>(R.id.card_type_rv)?.apply {
        layoutManager = LinearLayoutManager(activity)
    }

    init {
        // A background drawable is set so that outside taps can dismiss the window on older
        // Android releases.
        setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        isOutsideTouchable = true
    }
}
