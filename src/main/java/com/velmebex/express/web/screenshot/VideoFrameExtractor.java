/*
 * Grabs one frame from a video at a URL and delivers it as a Bitmap through a callback. A weakly
 * held shared instance is set up by chained calls: setType, then setDataSource (a new
 * MediaMetadataRetriever parked in static fields), setListener, then start, which runs a FrameTask
 * on a new thread. The task takes the parked retriever when built, decodes according to mode,
 * calls the listener and releases the retriever.
 */
package com.velmebex.express.web.screenshot;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoFrameExtractor {
    public static final int MODE_DURATION_FRAME = 3;
    public static final int MODE_FRAME = 1;
    public static final int MODE_FRAME_AT_TIME = 2;
    public static final int TYPE_SIMPLE = 1;
    public static final int TYPE_WITH_HEADERS = 2;
    /**
     * Weak, so the shared instance and its listener can be collected between uses; ensureInstance
     * then builds a fresh one with type and mode back at 0.
     */
    private static Reference<VideoFrameExtractor> instanceRef;
    /**
     * A later setDataSource replaces the retriever; each running task keeps the one it started with.
     */
    private static Reference<MediaMetadataRetriever> retrieverRef;
    /**
     * Strong reference to the latest retriever; each FrameTask copies it in its constructor, so
     * start must follow setDataSource.
     */
    private static MediaMetadataRetriever pendingRetriever;
    private FrameListener listener;
    private int mode;
    private int type;

    public interface FrameListener {
        void onDecodeFrame(Bitmap frame);
    }

    private static boolean hasInstance() {
        Reference<VideoFrameExtractor> reference = instanceRef;
        return reference != null && reference.get() != null;
    }

    private static VideoFrameExtractor ensureInstance() {
        if (!hasInstance()) {
            instanceRef = new WeakReference(new VideoFrameExtractor());
        }
        return instanceRef.get();
    }

    public static VideoFrameExtractor create() {
        return ensureInstance();
    }

    public VideoFrameExtractor setDataSource(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        pendingRetriever = retriever;
        retrieverRef = new WeakReference(retriever);
        // Type 1 opens the URL plainly, type 2 with an empty header map; with any other type,
        // including the default 0, nothing is opened, so setType must come first.
        int i = this.type;
        if (i == 1) {
            retriever.setDataSource(url);
        } else if (i == 2) {
            retriever.setDataSource(url, new HashMap());
        }
        return ensureInstance();
    }

    public VideoFrameExtractor setListener(FrameListener frameListener) {
        instanceRef.get().listener = frameListener;
        return ensureInstance();
    }

    public VideoFrameExtractor setType(int type2) {
        this.type = type2;
        return ensureInstance();
    }

    public void start(int mode2, int... val) {
        this.mode = mode2;
        new Thread(new FrameTask(val)).start();
    }

    class FrameTask implements Runnable {
        private int timeSeconds;
        private final MediaMetadataRetriever retriever;

        /**
         * Mode 2 with no time argument is switched to mode 1 on the outer object: start(2) decodes
         * with getFrameAtTime(), while start(2, 5) sets timeSeconds to 5 and passes 5000.
         */
        FrameTask(int... val) {
            this.retriever = VideoFrameExtractor.pendingRetriever;
            if (VideoFrameExtractor.this.mode == 2) {
                if (val.length == 0) {
                    VideoFrameExtractor.this.mode = 1;
                } else {
                    this.timeSeconds = val[0];
                }
            }
        }

        @Override // java.lang.Runnable
        public void run() {
            try {
                try {
                    int i = VideoFrameExtractor.this.mode;
                    Bitmap bitmap = null;
                    if (i != 2) {
                        if (i != 3) {
                            bitmap = this.retriever.getFrameAtTime();
                        } else {
                            // Mode 3 seeks to the video's duration (metadata key 9)
                            this.timeSeconds = Integer.parseInt(this.retriever.extractMetadata(9));
                            bitmap = this.retriever.getFrameAtTime(((long) this.timeSeconds) * 1000, 3);
                        }
                    } else {
                        bitmap = this.retriever.getFrameAtTime(((long) this.timeSeconds) * 1000, 3);
                    }
                    // The listener is looked up only after decoding, and it is called on the
                    // worker thread; a null frame is passed on as is.
                    if (VideoFrameExtractor.this.listener != null) {
                        VideoFrameExtractor.this.listener.onDecodeFrame(bitmap);
                    }
                } catch (IllegalArgumentException ex) {
                    // This also catches NumberFormatException, so missing or non-numeric duration
                    // metadata in mode 3 just prints a trace and skips the callback.
                    ex.printStackTrace();
                }
            } catch (Throwable th) {
                // Any other throwable still releases the retriever before it is rethrown.
                if (this.retriever != null) {
                    try {
                        this.retriever.release();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                throw th;
            }
            if (this.retriever != null) {
                try {
                    this.retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
