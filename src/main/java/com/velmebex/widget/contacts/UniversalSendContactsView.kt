package com.velmebex.widget.contacts

import android.content.Context
import android.util.AttributeSet

/**
 * The sender card: name, phone, detail address and the region line under it.
 */
class UniversalSendContactsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseContactsView(context, attrs) {

    fun updateViews(name: String?, phone: String?, detailAddress: String?, region: String?) {
        show(name, phone, detailAddress, region)
    }

    /** [onCardClick] runs on a tap on the card, [onRightClick] on a tap on the right image. */
    fun setClickLister(onCardClick: () -> Unit, onRightClick: () -> Unit) {
        setOnClickListener { onCardClick() }
        mContactRight.setOnClickListener { onRightClick() }
    }
}
