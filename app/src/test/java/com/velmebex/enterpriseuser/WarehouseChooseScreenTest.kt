package com.velmebex.enterpriseuser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.network.await
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import com.velmebex.enterpriseuser.warehouse.WarehouseChooseFragment
import com.velmebex.enterpriseuser.warehouse.data.WarehouseAddressData
import com.velmebex.enterpriseuser.warehouse.data.WarehouseSubmitBody
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The warehouse chooser of the order screen lists the user's warehouses and hands back the tapped one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class WarehouseChooseScreenTest {

    @Test
    fun theTappedWarehouseIsHandedBack() {
        val session = KaTestSession("choose")
        val api = session.service(WarehouseApi::class.java)
        for ((name, contact) in listOf("Subang Hub" to "Aina", "Klang Store" to "Badrul")) {
            await {
                api.addWarehouseAddress(
                    WarehouseSubmitBody(null, name, "0123456789", "MY14", "MY1401", "MY140101", "Lot 5", "47500", contact)
                ).awaitFlashResponse()
            }
        }

        // as BDeliveryFragment.openWarehouseChooser
        val intent = Intent(RuntimeEnvironment.getApplication(), UserShellActivity::class.java)
            .putExtra("fragment_class_name", WarehouseChooseFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply { putBoolean("isChoose", true) })
        val activity = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.addressRecycleView)
        val end = System.currentTimeMillis() + 10_000
        while ((list.adapter?.itemCount ?: 0) < 2) {
            assertTrue("the list did not load", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Klang Store", (result.getSerializableExtra("warehouseData") as WarehouseAddressData).name)
    }
}
