package com.velmebex.widget.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmebex.express.my.R;

/**
 * The bar at the top of a screen: a back text on the left, the title in the middle and an optional
 * text on the right. The screens set the texts and the click listeners themselves.
 */
public class TitleBar extends RelativeLayout {

    private final TextView mBack;
    private final TextView mTvTitle;
    private final TextView mTvRight;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar_widget, this, true);
        mBack = findViewById(R.id.title_bar_back);
        mTvTitle = findViewById(R.id.title_bar_title);
        mTvRight = findViewById(R.id.title_bar_right);
    }

    public TextView getBack() {
        return mBack;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvRight() {
        return mTvRight;
    }
}
