// Stand-in for the Huawei scan kit's RemoteView (a device SDK). There is no camera here: once the view
// is started and resumed it hands its result callback the code a run has set with setNextCode (the
// setting velmebex.scan.code when nothing was set), then forgets it.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    private static String nextCode;

    /** The code the next scanning view reads; null reads nothing. */
    public static synchronized void setNextCode(String code) {
        nextCode = code;
    }

    private static synchronized String takeCode() {
        String code = nextCode != null ? nextCode : System.getProperty("velmebex.scan.code");
        nextCode = null;
        return code;
    }

    private OnResultCallback callback;
    private boolean resumed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    RemoteView(Context context) {
        super(context);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        handler.post(this::deliver);
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }

    private void deliver() {
        if (!resumed || callback == null) {
            return;
        }
        String code = takeCode();
        if (code != null) {
            callback.onResult(new HmsScan[]{new HmsScan(code)});
        }
    }

    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** The scanning band; the stand-in reads the whole view. */
        public Builder setBoundingBox(Rect boundingBox) {
            return this;
        }

        /** The code formats to read; the stand-in reads any. */
        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context);
        }
    }
}
