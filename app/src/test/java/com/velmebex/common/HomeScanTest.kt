package com.velmebex.common

import android.app.Activity
import com.velmebex.core.app.ExpressApplication
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The scanning screen hands the first code it reads back to its caller; an empty read keeps it open. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeScanTest {

    @Test
    fun scannedCodeGoesBackToTheCaller() {
        RemoteView.setNextCode("TH47021NN9B1A")
        val activity = Robolectric.buildActivity(DefinedActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val scan = shadowOf(activity).resultIntent.getParcelableExtra<HmsScan>("SCAN_RESULT")
        assertEquals("TH47021NN9B1A", scan!!.originalValue)
    }

    @Test
    fun emptyReadKeepsScanning() {
        RemoteView.setNextCode("")
        val activity = Robolectric.buildActivity(DefinedActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        assertFalse(activity.isFinishing)
    }
}
