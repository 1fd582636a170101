package com.velmebex.widget.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmebex.express.my.R;

/**
 * The bar at the top of a screen: a back text on the left, the title in the middle and an optional
 * text on the right, as the layout gives them; the screens set the click listeners (and a title of their own).
 */
public class TitleBar extends RelativeLayout {

    private final TextView mBack;
    private final TextView mTvTitle;
    private final TextView mTvRight;
    private final ImageView mImageRight;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar_widget, this, true);
        mBack = findViewById(R.id.title_bar_back);
        mTvTitle = findViewById(R.id.title_bar_title);
        mTvRight = findViewById(R.id.title_bar_right);
        mImageRight = findViewById(R.id.title_bar_image_right);
        // app:title_bar_title is the title; app:title_bar_right_text shows a text at the right (the
        // screen's action), app:title_bar_right_image an image button there (e.g. a calendar).
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTvTitle.setText(array.getText(R.styleable.TitleBar_title_bar_title));
        CharSequence right = array.getText(R.styleable.TitleBar_title_bar_right_text);
        int image = array.getResourceId(R.styleable.TitleBar_title_bar_right_image, 0);
        array.recycle();
        if (right != null) {
            mTvRight.setText(right);
            mTvRight.setVisibility(View.VISIBLE);
        }
        if (image != 0) {
            mImageRight.setImageResource(image);
            mImageRight.setVisibility(View.VISIBLE);
        }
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

    public ImageView getImageRight() {
        return mImageRight;
    }
}
