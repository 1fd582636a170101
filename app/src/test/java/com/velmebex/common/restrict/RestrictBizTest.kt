package com.velmebex.common.restrict

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.network.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The weight restrictions of the shared order screens (common.DeliveryFragment, the batch screens):
 * BaseRestrictBiz / SndRestrictBiz load them for their scene from the server stand-in when the screen
 * starts them (initInterface), then give the over-weight hint for parcels and areas.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class RestrictBizTest {

    @Before
    fun startServer() {
        TestServer.server
        HttpClientProvider.getClientInstance().connectionPool.evictAll()
    }

    // The order screen's rules give the hint for two areas and for two restricted parcels; the batch
    // screens load their own scene; a parcel without a maximum weight gets no hint.
    @Test
    fun overWeightHintsForAreasAndParcels() {
        val delivery = load(BaseRestrictBiz())
        assertTrue(delivery.checkRestrictSwitch())
        assertEquals("Parcels to this area must weigh from 0 kg to 30 kg", delivery.getRuleMessage("87000", "1201"))
        assertEquals("Parcels to this area must weigh from 0.1 kg to 20 kg", delivery.getRuleMessage("07000", null))
        assertNull(delivery.getRuleMessage("50000", "1401"))
        assertEquals("Parcels to this area must weigh from 1 kg to 2.5 kg", delivery.getMessage(1000L, 2500L))
        assertEquals("Parcels to this area must weigh from 0 kg to 15 kg", delivery.getMessage(null, 15000L))

        val batch = load(SndRestrictBiz())
        assertEquals("Parcels to this area must weigh from 0 kg to 20 kg", batch.getRuleMessage("87000", null))
        assertNull(batch.getRuleMessage("07000", null))

        assertNull(delivery.getMessage(500L, null))
        assertFalse(BaseRestrictBiz().checkRestrictSwitch())
    }

    /** Starts the biz as a screen does and waits for its rules. */
    private fun <T : BaseRestrictBiz> load(biz: T): T {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "screen").commitNow()
        var loaded = false
        biz.mDataCallback = { loaded = true }
        biz.initInterface(fragment, fragment, activity)
        val end = System.currentTimeMillis() + 10_000
        while (!loaded) {
            assertTrue("no answer", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return biz
    }
}
