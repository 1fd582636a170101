// Stand-in for cn.bingoogolapple.refreshlayout (BGARefreshLayout library), written from this app's calls.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps one scrolling content view (its child in the layout). Pulling down while the content is at
 * its top, past the header's full height, begins refreshing; reaching the bottom of the content
 * (by scrolling, or dragging up when it cannot scroll) begins loading more. Both call the delegate;
 * the app ends them with endRefreshing / endLoadingMore. Without a delegate neither starts.
 */
public class BGARefreshLayout extends LinearLayout {

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** Returns true when loading more has started; the layout then waits for endLoadingMore. */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private final int touchSlop;
    private BGARefreshLayoutDelegate delegate;
    private BGAMoocStyleRefreshViewHolder holder;
    private View header;
    private View footer;
    private View content;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    /** Whether this drag has already asked for more (one ask per drag, as a finger at the end gives). */
    private boolean askedMore;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    /** Adds the holder's header above the content and, with load-more enabled, its footer below. */
    public void setRefreshViewHolder(BGAMoocStyleRefreshViewHolder holder) {
        if (header != null) {
            removeView(header);
        }
        if (footer != null) {
            removeView(footer);
        }
        content = getChildCount() > 0 ? getChildAt(0) : null;
        this.holder = holder;
        header = holder.headerView();
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        footer = null;
        if (holder.loadingMoreEnabled) {
            footer = holder.footerView();
            footer.setVisibility(GONE);
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (content != null) {
                LayoutParams params = (LayoutParams) content.getLayoutParams();
                params.height = 0;
                params.weight = 1;
                content.setLayoutParams(params);
                content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                    if (y != oldY && !v.canScrollVertically(1)) {
                        beginLoadingMore();
                    }
                });
            }
        }
        loadingMore = false;
    }

    /** Shows the header and calls the delegate, unless a refresh is already running. */
    public void beginRefreshing() {
        if (refreshing || delegate == null) {
            return;
        }
        refreshing = true;
        if (holder != null) {
            showHeader(holder.refreshHeight());
            holder.onRefreshing();
        }
        delegate.onBGARefreshLayoutBeginRefreshing(this);
    }

    public void endRefreshing() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    public void endLoadingMore() {
        loadingMore = false;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    private void beginLoadingMore() {
        if (loadingMore || refreshing || delegate == null || footer == null) {
            return;
        }
        if (delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            loadingMore = true;
            footer.setVisibility(VISIBLE);
        }
    }

    private void showHeader(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
        header.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            askedMore = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && content != null && delegate != null) {
            float dy = event.getY() - downY;
            if (dy > touchSlop && !refreshing && holder != null && !content.canScrollVertically(-1)) {
                return true;
            }
            if (dy < -touchSlop && !askedMore && !content.canScrollVertically(1)) {
                askedMore = true;
                beginLoadingMore();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (holder == null || refreshing) {
            return super.onTouchEvent(event);
        }
        float pulled = (event.getY() - downY) / 2f;
        int full = holder.refreshHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                showHeader((int) Math.max(0, Math.min(pulled, full)));
                holder.onPulled(Math.max(0f, Math.min(1f, pulled / full)));
                return true;
            case MotionEvent.ACTION_UP:
                if (pulled >= full) {
                    beginRefreshing();
                } else {
                    header.setVisibility(GONE);
                }
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                header.setVisibility(GONE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
