/*
 * Opens the order-list preview inside UserShellActivity with two parcels held locally and a rate
 * request for the same receivers, then waits for the server's rate answer before asserting
 * anything. open() packs both into the "params" bundle, starts the activity and pumps the main
 * looper until the latest dialog has appeared and closed. Each test first saves a fresh
 * KaTestSession in the application, so the screen's requests run as that account. The first test
 * reads the totals line, deletes the top row through its confirm dialog and reads the activity
 * result. The second gives no sender province and reads the toast.
 */
package com.velmebex.enterpriseuser

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.enterpriseuser.main.OrderListPreviewFragment
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.NewRateOrderListBody
import com.velmebex.express.placeorder.OrderAmount
import com.velmebex.express.placeorder.ParcelBody
import com.velmebex.express.placeorder.PlaceOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The parcel preview of enterprise order entry, as BUserDeliveryFragment opens it after the sender
 * changed: the parcels are re-priced for the new sender on the server, the totals line sums the
 * parcels' total amounts, a deleted parcel leaves the list handed back to the order screen; a sender
 * the server cannot price is refused with its message, which the screen toasts.
 */
@RunWith(RobolectricTestRunner::class)
class OrderListPreviewScreenTest {

    /**
     * Each parcel carries one TOTAL_AMOUNT entry. The asserted "20.00" equals 1200 + 800 read in
     * hundredths, and the later "8.00" is Gina's 800 alone.
     */
    private fun parcel(name: String, total: Long) = PlaceOrder().apply {
        this.name = name
        phone = "0131234567"
        detail_address = "12 Jalan Sungai"
        mReceiverAddressTableItem = AddressTableItem(
            "MY", "MY", "Pulau Pinang", "MY07", "George Town", "MY0701", "Georgetown", "MY070101", "10200"
        )
        mWeightValue = 1.0
        order_amounts = listOf(OrderAmount(total, "MYR", false, "TOTAL_AMOUNT", "Total"))
    }

    /**
     * The rate request's form of a parcel. It has the same receiver phone, region codes, postcode
     * and detail address as parcel(), so the server prices the rows the screen lists; only the
     * name and the grams vary.
     */
    private fun rateParcel(name: String, grams: Long) = ParcelBody(
        name, "0131234567", null, "MY", "MY07", "MY0701", "MY070101", "10200", "12 Jalan Sungai",
        1L, grams, null, null, null, 1, null, null, false, null, false, false, false, 0L, 0, null, null, null, null
    )

    /**
     * The sender province is the fourth field of the rate body. Passing null is how the second
     * test gets the refusal.
     */
    private fun open(senderProvince: String?): Activity {
        val body = NewRateOrderListBody(
            "Aina", "0123456789", "MY", senderProvince, "MY1401", "MY140101", "47500", "Lot 5",
            listOf(rateParcel("Farid", 1000L), rateParcel("Gina", 1000L))
        )
        // UserShellActivity hosts the fragment named by "fragment_class_name" and hands it the
        // "params" bundle. That bundle holds the parcels under "parcels_new" and the rate body
        // under RATE_LIST_KEY.
        val intent = Intent(RuntimeEnvironment.getApplication(), UserShellActivity::class.java)
            .putExtra("fragment_class_name", OrderListPreviewFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply {
                // Farid is first and Gina second. The first test deletes adapter position 0, which
                // must therefore be Farid.
                putSerializable("parcels_new", arrayListOf(parcel("Farid", 1200L), parcel("Gina", 800L)))
                putSerializable(OrderListPreviewFragment.RATE_LIST_KEY, body)
            })
        // setup() runs create, start and resume, which is where the screen shows its progress
        // dialog and sends the rate request.
        val activity = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        // the rate request is answered once its progress dialog is closed
        val end = System.currentTimeMillis() + 10_000
        // The 5 ms sleep lets the request's thread answer between looper idles. The loop gives up
        // after ten seconds. It keeps going while no dialog exists yet, because null is not false,
        // so it ends only once a dialog has been shown and closed.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
            assertTrue("no rate answer", System.currentTimeMillis() < end)
        } while (ShadowDialog.getLatestDialog()?.isShowing != false)
        return activity
    }

    @Test
    fun parcelsArePricedForTheSenderAndADeletedParcelLeavesTheList() {
        // A nanoTime suffix gives each run its own account, so rows from other runs do not mix
        // into this one.
        KaTestSession("preview-" + System.nanoTime()).saveIn(RuntimeEnvironment.getApplication())
        val activity = open("MY14")
        // No toast means the rate request was accepted for province "MY14".
        assertNull(ShadowToast.getTextOfLatestToast())
        val totals = activity.findViewById<TextView>(R.id.tvDetial)
        assertEquals("Total 2 parcels   Total fee 20.00", totals.text.toString())

        val list = activity.findViewById<RecyclerView>(R.id.recyclerParcelList)
        // RecyclerView binds no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)
        // The delete icon on row 0 opens a confirm dialog. The deletion happens only after its
        // tvConfirm is clicked, on the next line.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.ivDelete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<TextView>(R.id.tvConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Total 1 parcels   Total fee 8.00", totals.text.toString())
        // The result is read from the shadow without finishing the activity. This shows that the
        // delete alone sets RESULT_OK with the remaining list.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("UNCHECKED_CAST")
        val returned = shadowOf(activity).resultIntent
            .getSerializableExtra(OrderListPreviewFragment.RETURN_PARCEL_KEY) as ArrayList<PlaceOrder>
        // Only Gina is left after Farid's row was removed.
        assertEquals(listOf("Gina"), returned.map { it.name })
    }

    @Test
    fun aSenderWithoutRegionIsRefused() {
        KaTestSession("preview-refused-" + System.nanoTime()).saveIn(RuntimeEnvironment.getApplication())
        // Null province: the refusal is checked through the latest toast alone.
        open(null)
        assertEquals("Please fill in the sender's address", ShadowToast.getTextOfLatestToast())
    }
}
