package com.velmebex.enterpriseuser

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.activity.delivery.BatchPrintOrderActivity
import com.velmebex.common.activity.delivery.OrderHistoryActivity
import com.velmebex.common.activity.delivery.PrintOrderActivity
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.main.BDeliveryFragment
import com.velmebex.enterpriseuser.receiveradderess.BAddressBookFragment
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.enterpriseuser.record.RecordListIndexFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.BMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.express.order.batch.BBatchPrintFragment
import com.velmebex.express.order.print.BPrintOrderFragment
import com.velmebex.express.placeorder.FillOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * From the enterprise main screen (BMainActivity): the deliver tab opens the enterprise pages (order
 * entry, label and batch printing, task records), not the consumer ones, and the mine tab opens the
 * receiver address book with the account's receivers.
 */
@RunWith(RobolectricTestRunner::class)
class EnterpriseTabEntriesJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theTabsOpenTheEnterprisePagesAndTheReceiverBook() {
        val session = KaTestSession("tab-entries-" + System.nanoTime()).saveIn(app)
        await {
            val api = session.service(ReceiverAddressApi::class.java)
            for ((name, request) in listOf("Badrul" to "req-t1", "Chandra" to "req-t2")) {
                api.addReceiverAddress(
                    AddReceiverAddressBody("MY14", "MY1401", "MY140101", "8 Lorong Bukit", "47500", name, "0198765432", null, request, null)
                ).awaitFlashResponse()
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val main = Robolectric.buildActivity(BMainActivity::class.java, Intent(app, BMainActivity::class.java)).setup().get()
        fun opens(entry: Int, host: Class<*>, page: Class<*>): Intent {
            while (shadowOf(main).nextStartedActivity != null) Unit
            main.findViewById<View>(entry).performClick()
            idleUntil("tap") { true }
            val started = shadowOf(main).nextStartedActivity
            assertEquals(host.name to page.canonicalName, started.component!!.className to started.getStringExtra("fragment_class_name"))
            return started
        }
        main.findViewById<View>(R.id.tab_deliver).performClick()
        idleUntil("tab") { true }
        opens(R.id.inputOrder, FillOrderActivity::class.java, BDeliveryFragment::class.java)
        opens(R.id.printOrder, PrintOrderActivity::class.java, BPrintOrderFragment::class.java)
        opens(R.id.batchOrder, BatchPrintOrderActivity::class.java, BBatchPrintFragment::class.java)
        opens(R.id.orderRecord, OrderHistoryActivity::class.java, RecordListIndexFragment::class.java)

        main.findViewById<View>(R.id.tab_mine).performClick()
        idleUntil("tab") { true }
        val book = Robolectric.buildActivity(
            UserShellActivity::class.java, opens(R.id.kaMineAddressBook, UserShellActivity::class.java, BAddressBookFragment::class.java)
        ).setup().get()
        val list = book.findViewById<RecyclerView>(R.id.addressRecycleView)
        idleUntil("the book did not load") { list.adapter!!.itemCount == 2 }
    }
}
