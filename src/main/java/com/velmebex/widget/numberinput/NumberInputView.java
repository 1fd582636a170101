package com.velmebex.widget.numberinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmebex.express.my.R;
import com.velmebex.widget.input.SimpleTextWatcher;

import java.math.BigDecimal;

/**
 * A number field between a minus and a plus button. The buttons step the number by 1; the number
 * is kept between the minimum and the maximum, and takes at most two decimal places.
 */
public class NumberInputView extends LinearLayout {

    private final TextView mMinus;
    private final EditText mInput;
    private final TextView mPlus;
    private double mMinNumber = 0;
    private double mMaxNumber = Double.MAX_VALUE;

    public NumberInputView(Context context) {
        this(context, null);
    }

    public NumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_number_input_widget, this, true);
        mMinus = findViewById(R.id.number_input_minus);
        mInput = findViewById(R.id.number_input_edit);
        mPlus = findViewById(R.id.number_input_plus);
        mInput.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        mMinus.setOnClickListener(v -> setInputNumber(getInputNumber() - 1));
        mPlus.setOnClickListener(v -> setInputNumber(getInputNumber() + 1));
        mInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                double number = getInputNumber();
                // Typing above the maximum is brought back to the maximum at once; a number below
                // the minimum is left for the caller to reject, since it may be half typed.
                if (number > mMaxNumber) {
                    setInputNumber(mMaxNumber);
                }
                refreshButtons();
            }
        });
        setInputNumber(mMinNumber);
    }

    /** The number in the field; an empty or unreadable field counts as 0. */
    public double getInputNumber() {
        try {
            return Double.parseDouble(mInput.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Shows [number], brought within the minimum and the maximum. */
    public void setInputNumber(double number) {
        double shown = Math.max(mMinNumber, Math.min(mMaxNumber, number));
        String text = new BigDecimal(String.valueOf(shown)).stripTrailingZeros().toPlainString();
        if (!text.equals(mInput.getText().toString())) {
            mInput.setText(text);
            mInput.setSelection(text.length());
        }
        refreshButtons();
    }

    public void setMinNUmber(double min) {
        mMinNumber = min;
        refreshButtons();
    }

    /** A maximum below the number shown brings the number down to it. */
    public void setMaxNUmber(double max) {
        mMaxNumber = max;
        if (getInputNumber() > max) {
            setInputNumber(max);
        }
        refreshButtons();
    }

    private void refreshButtons() {
        double number = getInputNumber();
        mMinus.setEnabled(number > mMinNumber);
        mPlus.setEnabled(number < mMaxNumber);
    }
}
