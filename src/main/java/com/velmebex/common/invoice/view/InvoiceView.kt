/*
 * A labelled form row that inflates its own layout and, based on XML attributes, shows either a
 * two-choice radio group or a text field, never both. The mode, required mark, length limit and
 * accepted characters are fixed during construction. Afterwards, callers read state through
 * checkId, checkIndex and text, preselect with setCheck, and observe choices through
 * setRadioListener.
 */
package com.velmebex.common.invoice.view

import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmebex.express.my.R
import com.velmebex.widget.input.InvoiceClearImageEditText

class InvoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /*必选标识tips   单选框中  名称  输入框*/
    lateinit var mTvName: TextView
    lateinit var mTips: TextView
    lateinit var mRadioGroup: RadioGroup
    lateinit var mFirstButton: RadioButton
    lateinit var mSecondButton: RadioButton
    lateinit var mEdit: InvoiceClearImageEditText
    /**
     * Preselection read from the attributes. Only 1 or 2 checks a button, so the default 0 leaves
     * both unchecked.
     */
    var mCheckInt = 0
    /**
     * True shows the radio group and hides the text field; false does the reverse.
     */
    var isCheckLayout = false
    var isShowMustFill = false
    var mNameText = ""

    init {
        initView(context, attrs, defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Attaching to this view (third argument true) makes the inflated views its children, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.invoice_tabview, this, true)
        mTvName = findViewById(R.id._tv_name)
        mTips = findViewById(R.id._tips)
        mRadioGroup = findViewById(R.id._radio_group)
        mEdit = findViewById(R.id._edit)
        mFirstButton = findViewById(R.id._first_button)
        mSecondButton = findViewById(R.id._second_button)
        // The numeric indexes below are positions in the InvoiceView styleable array and must stay
        // in step with that declaration.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.InvoiceView)
        // A missing attribute leaves the label empty.
        mNameText = attributes.getString(2) ?: ""   //名称
        mFirstButton.text = attributes.getString(1) ?: ""   //第一个选择文字
        mSecondButton.text = attributes.getString(7) ?: ""   //第二个选择文字
        mCheckInt = attributes.getInt(0, 0) //选择index
        isShowMustFill = attributes.getBoolean(4, true) //是否必填
        isCheckLayout = attributes.getBoolean(3, false)   //是否显示选择 还是输入框  默认显示输入框
        mEdit.isEnabled = attributes.getBoolean(9, true)
        //是否显示外框线
        if (!attributes.getBoolean(5, true)) {
            findViewById<View>(R.id.rootView).setBackgroundResource(0)
        }
        // Zero means no limit, so no filter is installed; for example, 6 stops input at six
        // characters.
        if (attributes.getInteger(6, 0) != 0) {
            mEdit.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(attributes.getInteger(6, 0))
            )
        }
        val keyList = attributes.getString(8)  //邮编输入限定
        // When set, only the characters in this string can be typed; for example, "0123456789"
        // allows digits only.
        if (!TextUtils.isEmpty(keyList)) {
            mEdit.keyListener = DigitsKeyListener.getInstance("${attributes.getString(8)}")
        }
        mTvName.text = mNameText
        mTips.visibility = if (isShowMustFill) View.VISIBLE else View.GONE
        mRadioGroup.visibility = if (isCheckLayout) View.VISIBLE else View.GONE
        // Runs even when the group is hidden, so a preselection is kept in text-field mode.
        setCheck(mCheckInt)
        mEdit.visibility = if (isCheckLayout) View.GONE else View.VISIBLE
        attributes.recycle()
    }

    /**
     * 获取当前选项id
     */
    val checkId: Int get() {
        // Uses the same 1 and 2 numbering that setCheck accepts. No selection gives 0.
        return when (mRadioGroup.checkedRadioButtonId) {
            mFirstButton.id -> 1
            mSecondButton.id -> 2
            else -> 0
        }
    }

    /**
     * 获取当前选项index
     */
    val checkIndex: Boolean get() {
        // True only when the first button is checked, so an empty selection reads the same as the
        // second button.
        return when (mRadioGroup.checkedRadioButtonId) {
            mFirstButton.id -> true
            mSecondButton.id -> false
            else -> false
        }
    }

    /**
     * 获取当前输入框文字
     */
    val text: String get() {
        return mEdit?.text.toString()
    }

    /**
     * Checking one button unchecks the other through the group. Other values leave the current
     * selection unchanged.
     */
    fun setCheck(index: Int) {
        when (index) {
            1 -> {
                mFirstButton.isChecked = true
            }
            2 -> {
                mSecondButton.isChecked = true
            }
        }
    }

    interface IndexSelectListener {
        fun selectIndex(isFirst: Boolean)
    }

    /**
     * Replaces any earlier listener on the group. A cleared selection matches neither id, so the
     * listener is not called.
     */
    fun setRadioListener(listener: IndexSelectListener) {
        mRadioGroup?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    mFirstButton.id -> {
                        listener.selectIndex(true)
                    }
                    mSecondButton.id -> {
                        listener.selectIndex(false)
                    }
                }
            }
        })
    }

    fun setText(s: String?) {
        mEdit.setText(s)
        // Every call also forces the color_333 text color, overriding the field's own color.
        mEdit.setTextColor(resources.getColor(R.color.color_333))
    }
}
