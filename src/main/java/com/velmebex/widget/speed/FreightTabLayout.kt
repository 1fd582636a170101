package com.velmebex.widget.speed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.velmebex.express.my.R

/**
 * An optional service of a parcel (freight insurance, packaging insurance, speed delivery): a check
 * box with its name (freight_tab_name), up to three info lines and a text on the right (the service's amount).
 */
class FreightTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    val mCheckBox: CheckBox
    val mTvInfoOne: TextView
    val mTvInfoTwo: TextView
    val mTvInfoThree: TextView
    private val mTvRight: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_freight_tab_widget, this, true)
        mCheckBox = requireViewById(R.id.freight_tab_check)
        mTvInfoOne = requireViewById(R.id.freight_tab_info_one)
        mTvInfoTwo = requireViewById(R.id.freight_tab_info_two)
        mTvInfoThree = requireViewById(R.id.freight_tab_info_three)
        mTvRight = requireViewById(R.id.freight_tab_right)
        val array = context.obtainStyledAttributes(attrs, R.styleable.FreightTabLayout)
        mCheckBox.text = array.getText(R.styleable.FreightTabLayout_freight_tab_name)
        array.recycle()
    }

    val isChecked: Boolean
        get() = mCheckBox.isChecked

    fun setCheck(checked: Boolean) {
        mCheckBox.isChecked = checked
    }

    /** [listener] gets each change of the check box, whether from a tap or from setCheck. */
    fun setOnCheckedListener(listener: (Boolean) -> Unit) {
        mCheckBox.setOnCheckedChangeListener { _, isChecked -> listener(isChecked) }
    }

    /** Makes [textView] (one of the info lines) a link that runs [event]. */
    fun setClickTextAndEvent(textView: TextView, event: () -> Unit) {
        textView.setOnClickListener { event() }
    }

    fun setRightText(text: CharSequence?) {
        mTvRight.text = text
    }
}
