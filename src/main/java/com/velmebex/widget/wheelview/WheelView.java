/*
 * Draws adapter items in rows of fixed height and turns touch gestures into one scroll offset,
 * mOffset. Drags from the GestureDetector change that offset directly. Flings are handed to an
 * OverScroller, which computeScroll steps each frame. Once motion stops, settle() snaps the offset
 * to a whole row, updates mCurrentItem and reports the item to both listener kinds. setAdapter and
 * setCurrentItem move the wheel without reporting anything.
 */
package com.velmebex.widget.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

/**
 * A vertical wheel of items: dragging or flinging it moves the items, and the item that comes to
 * rest in the middle row becomes the current item and is reported to the listeners.
 */
public class WheelView extends View {

    /** Told the wheel and the item it settles on. */
    public interface OnItemPickedListener {
        void onItemPicked(WheelView view, Object item);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRowHeight;
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    private WheelAdapter<?> mAdapter;
    private int mCurrentItem;
    /** How far the wheel is scrolled, in pixels; item i sits in the middle at i * mRowHeight. */
    private float mOffset;
    private OnItemSelectedListener mOnItemSelectedListener;
    private OnItemPickedListener mOnItemPickedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.LTGRAY);
        // Row height follows the text size: 16sp on a density-1 screen is 16px, so a row is 40px
        // and five rows ask for 200px.
        mRowHeight = textSize * 2.5f;
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling so the wheel stays under the finger.
                // Returning true makes onTouchEvent claim ACTION_DOWN, so the view gets the rest
                // of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the distance since the last event and is positive when the finger moves
                // up, so dragging up brings later items to the middle. Clamping keeps the first
                // and last items from passing it.
                mOffset = clampOffset(mOffset + dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated because an upward fling has a negative vy but should
                // raise the offset. The fling is bounded to 0..maxOffset, and computeScroll drives
                // it from here.
                mScroller.fling(0, (int) mOffset, 0, (int) -vy, 0, 0, 0, (int) maxOffset());
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public WheelAdapter<?> getAdapter() {
        return mAdapter;
    }

    /** Shows these items from the first one, without reporting a selection. */
    public void setAdapter(WheelAdapter<?> adapter) {
        mAdapter = adapter;
        mScroller.forceFinished(true);
        mCurrentItem = 0;
        mOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        mScroller.forceFinished(true);
        // An out-of-range index is clamped. With no items, max(0, -1) gives 0.
        mCurrentItem = Math.max(0, Math.min(index, itemCount() - 1));
        mOffset = mCurrentItem * mRowHeight;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnItemSelectedListener(OnItemPickedListener listener) {
        mOnItemPickedListener = listener;
    }

    private int itemCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private float maxOffset() {
        return Math.max(0, (itemCount() - 1) * mRowHeight);
    }

    private float clampOffset(float offset) {
        return Math.max(0, Math.min(offset, maxOffset()));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Settle on release only when no fling is running. A fling that this same UP event started
        // through onFling is settled later in computeScroll.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            settle();
        }
        // While a gesture is in progress, the parent is asked not to intercept, so an enclosing
        // scroller or pager cannot take the vertical drag. Release or cancel hands control back.
        getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffset = clampOffset(mScroller.getCurrY());
            // A finished fling snaps to a row; otherwise another frame is requested so that this
            // method runs again.
            if (mScroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /** Snaps to the nearest item and reports it if it changed. */
    private void settle() {
        if (itemCount() == 0) return;
        // Rounds to the nearest row. With 40px rows, an offset of 95 gives 2.375, so index 2 and
        // offset 80. An offset of 100 gives 2.5, which rounds up to 3.
        int index = Math.round(mOffset / mRowHeight);
        index = Math.max(0, Math.min(index, itemCount() - 1));
        mOffset = index * mRowHeight;
        invalidate();
        // Only a real change is reported, so settling back on the same item calls no listener.
        if (index != mCurrentItem) {
            mCurrentItem = index;
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(index);
            }
            if (mOnItemPickedListener != null) {
                mOnItemPickedListener.onItemPicked(this, mAdapter.getItem(index));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (mRowHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreY = getHeight() / 2f;
        float centreX = getWidth() / 2f;
        canvas.drawLine(0, centreY - mRowHeight / 2, getWidth(), centreY - mRowHeight / 2, mLinePaint);
        canvas.drawLine(0, centreY + mRowHeight / 2, getWidth(), centreY + mRowHeight / 2, mLinePaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Ascent is negative, so this shift puts the middle of the text's ascent–descent span on
        // each row's y.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < itemCount(); i++) {
            float y = centreY + i * mRowHeight - mOffset;
            if (y < -mRowHeight || y > getHeight() + mRowHeight) continue;
            // Distance from the centre as a fraction of half the height, capped at 1. In a 200px
            // view, black needs less than 0.1, that is within 10px. Alpha falls to 76 at the
            // edges.
            float distance = Math.min(1f, Math.abs(y - centreY) / (getHeight() / 2f));
            mTextPaint.setColor(distance < 0.5f / VISIBLE_ROWS ? Color.BLACK : Color.GRAY);
            // Alpha is set after setColor, which would otherwise replace it.
            mTextPaint.setAlpha((int) (255 * (1 - distance * 0.7f)));
            canvas.drawText(String.valueOf(mAdapter.getItem(i)), centreX, y + baselineShift, mTextPaint);
        }
    }
}
