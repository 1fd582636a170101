// Stand-in for cn.bingoogolapple.refreshlayout (BGARefreshLayout library), written from this app's calls.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views a BGARefreshLayout shows: a header with an image that grows as the list is pulled down
 * and is backed by the ultimate colour while refreshing, and (when load-more is enabled) a footer
 * with a spinner and the loading-more text.
 */
public class BGAMoocStyleRefreshViewHolder {
    private final Context context;
    final boolean loadingMoreEnabled;
    private int originalImageRes;
    private int ultimateColorRes;
    private String loadingMoreText = "";
    private FrameLayout header;
    private ImageView headerImage;
    private LinearLayout footer;

    public BGAMoocStyleRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        this.context = context;
        this.loadingMoreEnabled = isLoadingMoreEnabled;
    }

    /** The drawable shown in the header. */
    public void setOriginalImage(int drawableRes) {
        originalImageRes = drawableRes;
        if (headerImage != null) {
            headerImage.setImageResource(drawableRes);
        }
    }

    /** The colour resource behind the header while refreshing. */
    public void setUltimateColor(int colorRes) {
        ultimateColorRes = colorRes;
    }

    public void setLoadingMoreText(String text) {
        loadingMoreText = text;
    }

    View headerView() {
        if (header == null) {
            header = new FrameLayout(context);
            headerImage = new ImageView(context);
            headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (originalImageRes != 0) {
                headerImage.setImageResource(originalImageRes);
            }
            int size = dp(40);
            header.addView(headerImage, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        return header;
    }

    View footerView() {
        if (footer == null) {
            footer = new LinearLayout(context);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, dp(8), 0, dp(8));
            int size = dp(20);
            footer.addView(new ProgressBar(context), new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(context);
            text.setPadding(dp(8), 0, 0, 0);
            footer.addView(text);
        }
        ((TextView) footer.getChildAt(1)).setText(loadingMoreText);
        return footer;
    }

    /** Full header height, the pull distance that starts a refresh. */
    int refreshHeight() {
        return dp(60);
    }

    /** The header is pulled to a fraction (0 to 1) of its full height. */
    void onPulled(float fraction) {
        headerImage.setScaleX(fraction);
        headerImage.setScaleY(fraction);
        header.setBackgroundColor(0);
    }

    void onRefreshing() {
        headerImage.setScaleX(1f);
        headerImage.setScaleY(1f);
        if (ultimateColorRes != 0) {
            header.setBackgroundColor(context.getResources().getColor(ultimateColorRes, context.getTheme()));
        }
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
