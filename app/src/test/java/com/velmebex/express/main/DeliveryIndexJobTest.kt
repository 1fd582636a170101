/*
 * Drives the consumer's deliver tab through the ConsumerMainScreen helpers: each test signs in its
 * own mobile number, opens the tab, taps entries and checks the Intent each tap starts by its
 * activity class, its fragment_class_name extra and, for some entries, values in its "params"
 * bundle. Feature switches are written straight into the stub server's feature_config entry under
 * that state's lock, and the hub is made to read them again by pausing and resuming the main
 * activity. The permission test answers the activity's Bluetooth request itself, so no system
 * dialog or settings screen takes part.
 */
package com.velmebex.express.main

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.velmebex.common.activity.delivery.BatchPrintOrderActivity
import com.velmebex.common.activity.delivery.CallCourierActivity
import com.velmebex.common.activity.delivery.IssueOrderActivity
import com.velmebex.common.activity.delivery.OrderHistoryActivity
import com.velmebex.common.activity.delivery.PrintOrderActivity
import com.velmebex.common.call.CallCourierFragment
import com.velmebex.express.main.ConsumerMainScreen.open
import com.velmebex.express.main.ConsumerMainScreen.page
import com.velmebex.express.main.ConsumerMainScreen.started
import com.velmebex.express.main.ConsumerMainScreen.tap
import com.velmebex.express.main.ConsumerMainScreen.waitUntil
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.order.batch.CBatchPrintFragment
import com.velmebex.express.order.print.CPrintOrderFragment
import com.velmebex.express.placeorder.CUserDeliveryFragment
import com.velmebex.express.placeorder.FillOrderActivity
import com.velmebex.express.problematic.OrderVerificationFragment
import com.velmebex.express.record.CRecordListIndexFragment
import com.velmebex.express.user.api.UserCacheService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The send hub (the consumer's deliver tab, CDeliveryIndexFragment) from the main screen: each entry
 * opens its order flow, the feature switches of the signed-in user hide or show the bulky and fruit
 * entries, and a refused Bluetooth permission gives the code's settings hint.
 */
@RunWith(RobolectricTestRunner::class)
class DeliveryIndexJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Opens the main screen and taps the deliver tab before looking the page up; page uses
     * single(), so it throws unless exactly one CDeliveryIndexFragment is attached at that point.
     */
    private fun hub(mobile: String): DeliveryIndexFragment {
        val main = open(mobile)
        tap(main.findViewById(R.id.tab_deliver))
        return page<CDeliveryIndexFragment>(main)
    }

    /**
     * Searches only the fragment's own view; requireView throws if the fragment has no view yet.
     */
    private fun DeliveryIndexFragment.view(id: Int): View = requireView().findViewById(id)

    /**
     * The entry is found by kind "C", not by account, and the server lives for the whole test JVM,
     * so whatever the last call wrote stays in place for every later test that reads it; the lock
     * keeps the edit from interleaving with other code synchronizing on the same state.
     */
    private fun switches(homeDespatch: Boolean, fruit: Boolean) = synchronized(TestServer.server.state) {
        TestServer.server.state.find("feature_config", "kind", "C").apply {
            addProperty("flash_home_despatch_enable", homeDespatch)
            addProperty("panda_fruit_enable", fruit)
        }
    }

    @Test
    fun eachEntryOpensItsOrderFlow() {
        // Granted up front so tapping printOrder starts its screen straight away; without the
        // grant the tap asks for these two permissions instead, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val hub = hub("0813600001")
        tap(hub.view(R.id.inputOrder))
        // started takes the next queued Intent, so each check pairs with the tap just before it; a
        // tap that started nothing, or started two screens, would shift every later check.
        started(FillOrderActivity::class.java.name, CUserDeliveryFragment::class.java.canonicalName)
        tap(hub.view(R.id.printOrder))
        started(PrintOrderActivity::class.java.name, CPrintOrderFragment::class.java.canonicalName)
        tap(hub.view(R.id.callCourier))
        started(CallCourierActivity::class.java.name, CallCourierFragment::class.java.canonicalName)
        tap(hub.view(R.id.batchOrder))
        started(BatchPrintOrderActivity::class.java.name, CBatchPrintFragment::class.java.canonicalName)
        tap(hub.view(R.id.orderRecord))
        started(OrderHistoryActivity::class.java.name, CRecordListIndexFragment::class.java.canonicalName)
        // The app's switch (flag 4) shows the two seller entries, not the problem-parcel entry and its count.
        assertEquals(View.VISIBLE, hub.view(R.id.group_seller).visibility)
        assertEquals(View.GONE, hub.view(R.id.group_problematic).visibility)
        assertEquals(View.GONE, hub.view(R.id.group_material).visibility)
        // Both seller entries open the same activity and fragment and differ only by Seller_Type
        // in the params bundle: the return list must carry 1, self resolve 2.
        listOf(R.id.return_parcel_list to 1, R.id.problem_self_resolve to 2).forEach { (entry, sellerType) ->
            tap(hub.view(entry))
            val next = started(IssueOrderActivity::class.java.name, OrderVerificationFragment::class.java.canonicalName)
            // The !! fails the test at once if the Intent has no "params" bundle.
            assertEquals(sellerType, next.getBundleExtra("params")!!.getInt("Seller_Type"))
        }
    }

    @Test
    fun theUsersSwitchesShowOrHideTheBulkyAndFruitEntries() {
        // Written before the screen opens, so the hub's first read already finds both switches
        // off.
        switches(homeDespatch = false, fruit = false)
        val screen = ConsumerMainScreen.openController("0813600002")
        tap(screen.get().findViewById(R.id.tab_deliver))
        val hub = page<CDeliveryIndexFragment>(screen.get())
        // The switches come from a server call, so visibility changes some looper turns after the
        // tab shows; with both off the bulky group becomes visible.
        waitUntil("switches not applied") { hub.view(R.id._group_delivery_big_deal).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, hub.view(R.id.group_fruit_fill).visibility)
        // Tapping the bulky entry must start the order form with bulky_enter_enabled true, and the
        // fruit entry with fruit_enter_enabled true.
        tap(hub.view(R.id._delivery_big_deal))
        assertTrue(started(FillOrderActivity::class.java.name, CUserDeliveryFragment::class.java.canonicalName)
            .getBundleExtra("params")!!.getBoolean("bulky_enter_enabled"))
        tap(hub.view(R.id.fruit_fill))
        assertTrue(started(FillOrderActivity::class.java.name, CUserDeliveryFragment::class.java.canonicalName)
            .getBundleExtra("params")!!.getBoolean("fruit_enter_enabled"))

        // Switched on at the server (home despatch, fruit): the hub hides both when it shows again.
        switches(homeDespatch = true, fruit = true)
        // The same activity, hub and views are kept; only the lifecycle is driven, and the resume
        // is what makes the hub read the switches again.
        screen.pause().resume()
        waitUntil("switches not applied") { hub.view(R.id._group_delivery_big_deal).visibility == View.GONE }
        assertEquals(View.GONE, hub.view(R.id.group_fruit_fill).visibility)
        // Checks that the refresh also stored bulky_enable false in the cached profile once
        // flash_home_despatch_enable is true.
        assertEquals(false, UserCacheService.getInstance().commonUser()!!.profile!!.bulky_enable)
    }

    @Test
    fun aRefusedBluetoothPermissionShowsTheSettingsHint() {
        // No permissions are granted here, so tapping print must ask for both Bluetooth
        // permissions, in this order.
        val hub = hub("0813600004")
        tap(hub.view(R.id.printOrder))
        val request = shadowOf(hub.requireActivity()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
        // Calls the activity's result callback directly with both permissions denied, as if the
        // user had refused them.
        hub.requireActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // The hint dialog is posted from the callback, so the looper must run before the latest
        // alert is read.
        ConsumerMainScreen.idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.bluetooth_tips), shadowOf(alert).message.toString())
        // The refusal must leave nothing started: neither the print flow nor the settings screen.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
