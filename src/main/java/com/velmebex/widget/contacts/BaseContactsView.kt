package com.velmebex.widget.contacts

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velmebex.express.my.R

/**
 * What the contact cards share: a name and phone line (its hint, contacts_hint, while no contact is chosen), the address, an extra line under it
 * (region or remarks, hidden while empty) and an image on the right (the contact book).
 */
abstract class BaseContactsView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    val mContactName: TextView
    val mContactPhone: TextView
    val mContactAddress: TextView
    val mContactExtra: TextView
    val mContactRight: ImageView

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_contacts_widget, this, true)
        mContactName = requireViewById(R.id.contacts_name)
        mContactPhone = requireViewById(R.id.contacts_phone)
        mContactAddress = requireViewById(R.id.contacts_address)
        mContactExtra = requireViewById(R.id.contacts_extra)
        mContactRight = requireViewById(R.id.contacts_right)
        val array = context.obtainStyledAttributes(attrs, R.styleable.BaseContactsView)
        mContactName.hint = array.getText(R.styleable.BaseContactsView_contacts_hint)
        array.recycle()
    }

    /** Fills the card; every occurrence of [keyword] in name, phone and address is highlighted. */
    protected fun show(name: String?, phone: String?, address: String?, extra: String?, keyword: String? = null) {
        mContactName.text = highlight(name, keyword)
        mContactPhone.text = highlight(phone, keyword)
        mContactAddress.text = highlight(address, keyword)
        mContactExtra.text = extra
        mContactExtra.visibility = if (extra.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun highlight(text: String?, keyword: String?): CharSequence? {
        if (text.isNullOrEmpty() || keyword.isNullOrEmpty()) return text
        val spannable = SpannableString(text)
        val colour = ContextCompat.getColor(context, R.color.contacts_keyword_widget)
        var start = text.indexOf(keyword, ignoreCase = true)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(colour), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(keyword, start + keyword.length, ignoreCase = true)
        }
        return spannable
    }
}
