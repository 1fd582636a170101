/*
 * Shows a full-screen barcode scanner built on the Scan Kit RemoteView and returns the first
 * non-empty scan to its caller. onCreate builds the RemoteView with a scan band centred vertically
 * on the screen, registers a result callback and adds the view to the container layout. The
 * callback stores the scan in the result intent and finishes the activity. Each later lifecycle
 * callback is forwarded to the same RemoteView, which exists only after onCreate; Android always
 * calls onCreate first.
 */
package com.velmebex.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.velmebex.express.my.R;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

public class DefinedActivity extends Activity{

    /** 扫码结果的键 */
    public static final String SCAN_RESULT_KEY = "scanResult";
    private static final String TAG = "DefinedActivity";

    /** 扫描视图区域的容器布局 */
    private FrameLayout container;
    /** 本地化SDK提供的扫描控件 */
    private RemoteView remoteView;
    /**
     * Screen size in pixels, captured in onCreate and used only to build the scan box.
     */
    int screenWidth;
    int screenHeight;
    // Set the size of the scanning area,自定义扫描边框大小。
    final int scanSize = 240;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call precedes
        // setContentView; requesting one later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defined);
        container = findViewById(R.id.rim);
        float mDensity = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // The scan box spans the full screen width and is a band scanSize dp tall, centred
        // vertically. For example, density 3 and a height of 2340 px give a 720 px band, so top is
        // 1170 - 360 = 810 and bottom is 1530. The cast comes before the halving, so an odd pixel
        // height is rounded down.
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = screenWidth;
        rect.top = screenHeight / 2 - (int) (mDensity * scanSize) / 2;
        rect.bottom = screenHeight / 2 + (int) (mDensity * scanSize) / 2;
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect)  .setFormat(0).build();
        // 扫描结果回调。
        remoteView.setOnResultCallback(new OnResultCallback() {
            // Ignores a null or empty array, a null first entry and a first entry with an empty
            // original value, so scanning keeps running until a readable code arrives. Only
            // results[0] is returned, under the extra key SCAN_RESULT with RESULT_OK.
            @Override
            public void onResult(HmsScan[] results) {
                //check result
                if (results != null && results.length > 0 && results[0] != null && !TextUtils.isEmpty(results[0].getOriginalValue())) {
                    Intent intent = new Intent();
                    intent.putExtra("SCAN_RESULT", results[0]);
                    setResult(RESULT_OK, intent);
                    DefinedActivity.this.finish();
                }
            }
        });

        // 将自定义框扫描视图加载到布局中。Add the defined RemoteView to the corresponding container.
        remoteView.onCreate(savedInstanceState);
        // The RemoteView gets onCreate with the saved state before it is attached, and it fills
        // the whole container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(remoteView, params);
        remoteView.animate().start();
    }

    /**
     * This override and the ones below call the superclass first, then forward the same event to
     * remoteView, which was created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }
}
