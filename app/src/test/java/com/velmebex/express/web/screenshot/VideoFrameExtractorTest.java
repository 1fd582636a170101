/*
 * Checks which frame VideoFrameExtractor delivers in its two modes, using frames registered with
 * Robolectric's MediaMetadataRetriever shadow. The frames are keyed by time in microseconds and
 * told apart only by their widths (1, 2 and 3). The frame helper registers a listener and starts
 * the extractor, then blocks until the first bitmap arrives.
 */
package com.velmebex.express.web.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VideoFrameExtractorTest {
    private static final String VIDEO = "file:///video.mp4";

    /**
     * The latch is counted down on the first bitmap; if none comes within five seconds the assert
     * fails, and otherwise that bitmap is returned.
     */
    private Bitmap frame(VideoFrameExtractor extractor, int mode, int... val) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Bitmap> got = new AtomicReference<>();
        extractor.setListener(bitmap -> { got.set(bitmap); done.countDown(); });
        extractor.start(mode, val);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return got.get();
    }

    @Test
    public void durationModeTakesTheFrameAtTheEndAndFrameAtTimeSeeksInMilliseconds() throws Exception {
        Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap last = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap middle = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        // The duration is given in milliseconds: 5000 ms is 5,000,000 µs, the time key of the last
        // frame.
        ShadowMediaMetadataRetriever.addMetadata(VIDEO, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(VIDEO, 5_000_000L, last);
        ShadowMediaMetadataRetriever.addFrame(VIDEO, 2_000_000L, middle);
        // The -1 entry gives the shadow a frame for a lookup with no particular time, so choosing
        // it is seen as width 1, not as a missing frame.
        ShadowMediaMetadataRetriever.addFrame(VIDEO, -1L, first);

        VideoFrameExtractor extractor = VideoFrameExtractor.create().setType(VideoFrameExtractor.TYPE_SIMPLE);
        extractor.setDataSource(VIDEO);
        // Width 2 shows that duration mode asked for the frame at 5000 ms × 1000 = 5,000,000 µs.
        assertEquals(2, frame(extractor, VideoFrameExtractor.MODE_DURATION_FRAME).getWidth());
        // The data source is set again before each start.
        extractor.setDataSource(VIDEO);
        // A time of 2000 ms becomes 2,000,000 µs, which matches the middle frame of width 3.
        assertEquals(3, frame(extractor, VideoFrameExtractor.MODE_FRAME_AT_TIME, 2000).getWidth());
    }
}
