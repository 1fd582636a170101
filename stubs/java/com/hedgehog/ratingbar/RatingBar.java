// Stand-in for com.hedgehog.ratingbar (RatingBar library), written from this app's calls.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A row of five stars. Tapping a star rates that many and tells the listener, unless taps are turned off. */
public class RatingBar extends LinearLayout {
    private static final int STARS = 5;

    public interface OnRatingChangeListener {
        void onRatingChange(float RatingCount);
    }

    private OnRatingChangeListener listener;
    private boolean clickable = true;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int index = 0; index < STARS; index++) {
            ImageView star = new ImageView(context);
            final int count = index + 1;
            star.setOnClickListener(v -> {
                if (clickable) {
                    setStar((float) count);
                    if (listener != null) {
                        listener.onRatingChange(count);
                    }
                }
            });
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setStar(0f);
    }

    /** Fills the first star count stars (rounded to whole stars). */
    public void setStar(float starCount) {
        int filled = Math.round(starCount);
        for (int index = 0; index < getChildCount(); index++) {
            ((ImageView) getChildAt(index)).setImageResource(index < filled
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    /** For a whole-star level. */
    public void setStar(int starCount) {
        setStar((float) starCount);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /** false turns tapping off, so the rating only shows. */
    public void setmClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
