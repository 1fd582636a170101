package com.velmebex.widget.tabview

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velmebex.express.my.R
import com.velmebex.widget.input.SimpleTextWatcher

/**
 * A form row: a name on the left (app:user_tab_name) with an optional tag ([tvUrl]) after it, the value
 * ([tvMiddle]) and an arrow ([ivRight]) on the right, and two note lines under the row
 * ([requestInfo], [deliverInfo]) that show only when they have text.
 */
class UserTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val tvName: TextView
    val tvUrl: TextView
    val tvMiddle: TextView
    val ivRight: ImageView
    val requestInfo: TextView
    val deliverInfo: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_user_tab_widget, this, true)
        tvName = requireViewById(R.id.user_tab_name)
        tvUrl = requireViewById(R.id.user_tab_url)
        tvMiddle = requireViewById(R.id.user_tab_middle)
        ivRight = requireViewById(R.id.user_tab_right)
        requestInfo = requireViewById(R.id.user_tab_request_info)
        deliverInfo = requireViewById(R.id.user_tab_deliver_info)
        // app:user_tab_name is the row's name.
        val array = context.obtainStyledAttributes(attrs, R.styleable.UserTabView)
        tvName.text = array.getText(R.styleable.UserTabView_user_tab_name)
        array.recycle()
        showWhenText(requestInfo)
        showWhenText(deliverInfo)
    }

    private fun showWhenText(note: TextView) {
        note.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                note.visibility = if (s.isNullOrEmpty()) GONE else VISIBLE
            }
        })
    }
}
