/*
 * Restricts a numeric EditText to a range and reports each edit. setRegion switches the input type
 * to numbers and stores the two bounds. setTextWatcher adds a watcher that clamps every change
 * against those bounds. The watcher also removes a leading zero before passing the text to the
 * caller's listener.
 */
package com.velmebex.express.freight

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.velmebex.express.my.R
import toast.ToastUtils

/**
 * The secondary constructors pass straight to AppCompatEditText, so the bounds stay 0 until
 * setRegion is called.
 */
class RegionNumberEditText :AppCompatEditText{
    private var minValue=0
    private var maxValue=0
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    //第一个参数为上限，第二个参数为下限
    fun setRegion(min:Int,max:Int) {
        // As the comment above says, the code compares against min as the upper bound and max as
        // the lower bound.
        inputType= InputType.TYPE_CLASS_NUMBER
        minValue = min
        maxValue=max
    }
    /**
     * The last in-range value, which is restored when input goes over the upper bound.
     */
    var maxLast=0
    /**
     * Each call adds another watcher rather than replacing an earlier one.
     */
    fun setTextWatcher(textListener: ((s: String) -> Unit)?)  {
        addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (start<0)return
                // A bound of -1 turns clamping off, as does an empty text.
                if(maxValue==-1 || minValue==-1)return
                if(s.isEmpty())return
                var sValue=s
                try {
                    val curValue=s.toString().toInt()
                    // With setRegion(50000, 1), typing 60000 after 5000 restores 5000 and shows a
                    // toast with 50000, while typing 0 sets the text to 1; setText calls this
                    // watcher again with the value now in range.
                    if(curValue>minValue) {
                        sValue=maxLast.toString()
                        setText(sValue)
                        ToastUtils.userToast(context,String.format(context.getString(R.string.declared_value_cannot_exceed_50000), minValue))
                    }else if (curValue<maxValue)
                    {
                        sValue=maxValue.toString()
                        setText(sValue)
                    }
                    setSelection(sValue.length)
                }catch (e:NumberFormatException){e.printStackTrace()}
                // Text that does not parse, such as a number too large for an Int, leaves maxLast
                // unchanged.
                maxLast=sValue.toString().toIntOrNull() ?: maxLast
            }

            override fun afterTextChanged(editable: Editable) {
                val stringBuffer = editable.toString()
                if (editable.toString().length > 1) {
                    if (stringBuffer.startsWith("0")) {//不允许0开头
                        // Only one zero is removed here, but the replace notifies this watcher
                        // again, so the next leading zero is removed in turn.
                        editable.replace(0, 1, "")//如果第一个字符是0，替换为""
                    }
                }
                textListener?.invoke(editable.toString())
            }

        })
    }


}
