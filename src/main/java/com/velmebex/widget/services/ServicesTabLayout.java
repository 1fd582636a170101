package com.velmebex.widget.services;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.velmebex.express.my.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A paid service of the order form (insurance and the like): a title, an info image, the
 * service's amount and a check box. It also keeps the insurance fee and declared value last set
 * with setParams.
 */
public class ServicesTabLayout extends RelativeLayout {

    public TextView mServicesTitle;
    public TextView mServicesAmount;
    public TextView mServicesDeclared;
    public AppCompatCheckBox mServicesCheck;
    public ImageView mServicesInfo;
    private final boolean mShowDeclared;
    private Integer mInsuranceValue;
    private long mDeclaredValue;

    public ServicesTabLayout(Context context) {
        this(context, null);
    }

    public ServicesTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_services_tab_layout, this, true);
        mServicesTitle = findViewById(R.id.service_title);
        mServicesAmount = findViewById(R.id.service_amount);
        mServicesDeclared = findViewById(R.id.service_declared);
        mServicesCheck = findViewById(R.id.service_check);
        mServicesInfo = findViewById(R.id.service_info);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ServicesTabLayoutStyle);
        mServicesAmount.setTextColor(a.getColor(R.styleable.ServicesTabLayoutStyle_stl_amount_color,
                mServicesAmount.getCurrentTextColor()));
        mServicesAmount.setHint(a.getString(R.styleable.ServicesTabLayoutStyle_stl_amount_hint));
        if (a.hasValue(R.styleable.ServicesTabLayoutStyle_stl_amount_size)) {
            mServicesAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimensionPixelSize(R.styleable.ServicesTabLayoutStyle_stl_amount_size, 0));
        }
        mServicesCheck.setVisibility(a.getBoolean(R.styleable.ServicesTabLayoutStyle_stl_check_show, true)
                ? VISIBLE : GONE);
        mShowDeclared = a.getBoolean(R.styleable.ServicesTabLayoutStyle_stl_declared_show, false);
        if (a.getBoolean(R.styleable.ServicesTabLayoutStyle_stl_info_show, false)) {
            mServicesInfo.setVisibility(VISIBLE);
            int info = a.getResourceId(R.styleable.ServicesTabLayoutStyle_stl_info_src, 0);
            if (info != 0) mServicesInfo.setBackgroundResource(info);
        } else {
            mServicesInfo.setVisibility(GONE);
        }
        mServicesTitle.setText(a.getString(R.styleable.ServicesTabLayoutStyle_stl_title));
        if (a.getBoolean(R.styleable.ServicesTabLayoutStyle_stl_title_bold, false)) {
            mServicesTitle.setTypeface(Typeface.DEFAULT_BOLD);
        }
        mServicesTitle.setTextColor(a.getColor(R.styleable.ServicesTabLayoutStyle_stl_title_color,
                mServicesTitle.getCurrentTextColor()));
        if (a.hasValue(R.styleable.ServicesTabLayoutStyle_stl_title_size)) {
            mServicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimensionPixelSize(R.styleable.ServicesTabLayoutStyle_stl_title_size, 0));
        }
        a.recycle();
    }

    public boolean isChecked() {
        return mServicesCheck.isChecked();
    }

    public void setCheck(boolean checked) {
        mServicesCheck.setChecked(checked);
    }

    /** Shows the service's amount; an empty amount clears it. */
    public void setAmount(CharSequence amount) {
        mServicesAmount.setText(amount);
        mServicesDeclared.setText("");
        mServicesDeclared.setVisibility(GONE);
    }

    /** Shows the amount and, where this tab shows it, the declared value it was priced on. */
    public void setAmount(CharSequence amount, CharSequence declared) {
        mServicesAmount.setText(amount);
        mServicesDeclared.setText(declared);
        boolean show = mShowDeclared && !TextUtils.isEmpty(declared);
        mServicesDeclared.setVisibility(show ? VISIBLE : GONE);
    }

    /** Keeps the insurance fee and the declared value; a null declared value counts as 0. */
    public void setParams(Integer insuranceValue, Long declaredValue) {
        mInsuranceValue = insuranceValue;
        mDeclaredValue = declaredValue == null ? 0 : declaredValue;
    }

    public Integer getInsuranceValue() {
        return mInsuranceValue;
    }

    public long getDeclaredValue() {
        return mDeclaredValue;
    }

    /** Hides the tab, unchecked and with its amount and kept values cleared. */
    public void hideView() {
        setCheck(false);
        setAmount("");
        setParams(0, 0L);
        setVisibility(GONE);
    }

    /**
     * [onTitleClick] runs on a tap on the title (the service's terms), [onCheck] with each change
     * of the check box, [onInfoClick] on a tap on the info image.
     */
    public void setClickAndCheck(Function0<Unit> onTitleClick, Function1<Boolean, Unit> onCheck,
                                 Function0<Unit> onInfoClick) {
        mServicesTitle.setOnClickListener(v -> onTitleClick.invoke());
        mServicesCheck.setOnCheckedChangeListener((button, checked) -> onCheck.invoke(checked));
        mServicesInfo.setOnClickListener(v -> onInfoClick.invoke());
    }
}
