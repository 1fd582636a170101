package com.velmebex.enterpriseuser

import com.velmebex.enterpriseuser.KaTestSession.Companion.parcel
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.enterpriseuser.record.CancelReasonFragment
import com.velmebex.enterpriseuser.record.OrderTaskDetailFragment
import com.velmebex.enterpriseuser.record.ParcelTaskDetailFragment
import com.velmebex.enterpriseuser.record.RecordListIndexFragment
import com.velmebex.enterpriseuser.record.adapter.OrderListAdapter
import com.velmebex.enterpriseuser.record.adapter.RecordListAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.idleUntil
import com.velmebex.express.network.postToServer
import money.MoneyFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The KA task list as BHomeFragment and the success page open it (RecordListIndexFragment
 * under the app's own DI component): the account's tasks are listed newest first, a task's cancel
 * opens the cancel screen for it and a tap opens its parcel list; its modify opens the parcel list
 * to change, where a parcel is taken out after the code's question and the last one is refused with
 * the code's hint; a parcel of the task's plain list opens its order information; a task a courier has
 * collected opens its parcel list (ParcelTaskDetailFragment) with the total, whose parcel opens its parcel
 * detail; asking for more on the last page is refused with the code's message.
 */
@RunWith(RobolectricTestRunner::class)
class RecordListScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Lays the list out as the screen shows it and taps its row at [position]. */
    private fun tapRow(rows: RecyclerView, position: Int) {
        rows.measure(1080, 1920)
        rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun theTasksAreListedAndOpened() {
        val session = KaTestSession("records-screen-" + System.nanoTime()).saveIn(app)
        for (names in listOf(listOf("Ivan", "Jo"), listOf("Farid"), listOf("Gina", "Hana"))) {
            session.submitTask(names.map { parcel(it) })
        }
        val taskIds = session.rows("orders").map { it.get("id").asString }
        synchronized(session.server.state) { session.rows("orders")[0].addProperty("status", 2) } // a courier collected the oldest

        // as BHomeFragment.startRecordListFragment and SuccessFragment's link
        val screen = Robolectric.buildActivity(
            UserShellActivity::class.java,
            Intent(app, UserShellActivity::class.java).putExtra("fragment_class_name", RecordListIndexFragment::class.java.canonicalName)
        ).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerRecordView)
        val adapter = list.adapter as RecordListAdapter
        idleUntil("the task list did not load") { adapter.items.size == 3 }
        assertEquals(taskIds.reversed(), adapter.items.map { it.id })
        assertEquals(listOf(2, 1, 2), adapter.items.map { it.parcel_number })
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)

        while (shadowOf(screen).nextStartedActivity != null) Unit
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvCancelTask).performClick()
        val cancel = shadowOf(screen).nextStartedActivity
        assertEquals(CancelReasonFragment::class.java.canonicalName, cancel.getStringExtra("fragment_class_name"))
        assertEquals(taskIds[2], cancel.getBundleExtra("params")!!.getString(CancelReasonFragment.TASK_ID_KEY))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(OrderTaskDetailFragment::class.java.canonicalName, detail.getStringExtra("fragment_class_name"))
        assertEquals(taskIds[1], detail.getBundleExtra("params")!!.getString("TaskId"))
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val collected = shadowOf(screen).nextStartedActivity
        assertEquals(ParcelTaskDetailFragment::class.java.canonicalName, collected.getStringExtra("fragment_class_name"))

        // the newer task's parcels, to change: one is taken out after the code's question, the last one is kept
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvModify).performClick()
        val modify = shadowOf(screen).nextStartedActivity
        assertEquals(OrderTaskDetailFragment::class.java.canonicalName, modify.getStringExtra("fragment_class_name"))
        assertEquals(true, modify.getBundleExtra("params")!!.getBoolean("isModify"))
        val parcelsScreen = Robolectric.buildActivity(UserShellActivity::class.java, modify).setup().get()
        val parcels = parcelsScreen.findViewById<RecyclerView>(R.id.recyclerRecordView)
        val parcelRows = parcels.adapter as OrderListAdapter
        idleUntil("the parcels did not load") { parcelRows.items.size == 2 }
        assertEquals(listOf("Gina", "Hana"), parcelRows.items.map { it.dst_name })
        assertEquals(String.format(app.getString(R.string.total_pieces), "2"),
            parcelsScreen.findViewById<TextView>(R.id.tv_sub_count).text.toString())
        fun deleteRow(row: Int): android.app.Dialog {
            parcels.measure(1080, 1920)
            parcels.layout(0, 0, 1080, 1920)
            parcels.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.delelteParcel).performClick()
            return ShadowDialog.getLatestDialog()
        }
        val question = deleteRow(1)
        assertEquals(app.getString(R.string.deleteConfirm), question.findViewById<TextView>(R.id.tvHint).text.toString())
        question.findViewById<View>(R.id.tvConfirm).performClick()
        idleUntil("not taken out") { parcelRows.items.size == 1 }
        assertEquals(listOf("Gina"), session.rows("parcels").filter { it.get("order_id").asString == taskIds[2] }.map { it.get("dst_name").asString })
        val refusal = deleteRow(0)
        assertEquals(app.getString(R.string.hintTaskLess1), refusal.findViewById<TextView>(R.id.tvHint).text.toString())
        assertEquals(1, parcelRows.items.size)
        refusal.findViewById<View>(R.id.tvConfirm).performClick()

        // the older task's parcel list (not to change): its parcel opens its order information
        val viewScreen = Robolectric.buildActivity(UserShellActivity::class.java, detail).setup().get()
        val viewRows = viewScreen.findViewById<RecyclerView>(R.id.recyclerRecordView)
        idleUntil("the parcel did not load") { (viewRows.adapter as OrderListAdapter).items.size == 1 }
        tapRow(viewRows, 0)
        idleUntil("the order information did not load") {
            viewScreen.findViewById<TextView>(R.id.tvSrcName)?.text?.toString() == app.getString(R.string.sender_) + " Aina"
        }

        // the collected task's parcels with their total; a parcel opens its parcel detail
        val collectedScreen = Robolectric.buildActivity(UserShellActivity::class.java, collected).setup().get()
        val collectedRows = collectedScreen.findViewById<RecyclerView>(R.id.recyclerRecordView)
        val collectedItems = (collectedRows.adapter as OrderListAdapter).items
        idleUntil("the collected parcels did not load") { collectedItems.size == 2 }
        assertEquals(listOf("Ivan", "Jo"), collectedItems.map { it.dst_name })
        assertEquals(String.format(app.getString(R.string.total_pieces), "2"),
            collectedScreen.findViewById<TextView>(R.id.tv_sub_count).text.toString())
        val collectedParcels = session.rows("parcels").filter { it.get("order_id").asString == taskIds[0] }
        assertEquals(MoneyFormatter.getMoneyText(collectedParcels.sumOf { it.get("total_amount").asLong }).toString(),
            collectedScreen.findViewById<TextView>(R.id.tv_price_all).text.toString())
        tapRow(collectedRows, 1)
        idleUntil("the parcel detail did not open") {
            collectedScreen.findViewById<TextView>(R.id.pnoText)?.text?.toString() == app.getString(R.string.parcelNo) + " " + collectedItems[1].pno
        }

        // a pull up past the end on the last page
        val refresh = screen.findViewById<BGARefreshLayout>(R.id.rl_refresh)
        val now = SystemClock.uptimeMillis()
        refresh.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500f, 900f, 0))
        refresh.onInterceptTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500f, 300f, 0))
        assertEquals(app.getString(R.string.hintNoMoreData), ShadowToast.getTextOfLatestToast())
        assertEquals(3, adapter.items.size)
    }

    // A task's Modify list opened once a courier has picked its parcel up, which the courier then delivers (the
    // list not yet reloaded): the parcel detail shows the parcel's state from its own inquiry, not the row's.
    @Test
    fun aPickedUpParcelOpensFromTheModifyList() {
        val session = KaTestSession("records-pickup-" + System.nanoTime()).saveIn(app)
        session.submitTask(listOf(parcel("Kim")))
        val pno = session.rows("parcels").single().get("pno").asString
        postToServer("courier/pickup?pno=$pno", "")

        val params = Bundle().apply { putString("TaskId", session.rows("orders").single().get("id").asString); putBoolean("isModify", true) }
        val screen = Robolectric.buildActivity(UserShellActivity::class.java, Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", OrderTaskDetailFragment::class.java.canonicalName).putExtra("params", params)).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerRecordView)
        idleUntil("the parcel did not load") { (rows.adapter as OrderListAdapter).items.size == 1 }
        postToServer("courier/deliver?pno=$pno", "")
        tapRow(rows, 0)
        idleUntil("the parcel detail did not open") {
            screen.findViewById<TextView>(R.id.pnoText)?.text?.toString() == app.getString(R.string.parcelNo) + " " + pno
        }
        idleUntil("the detail shows the handed row's state, not its inquiry's") { screen.findViewById<TextView>(R.id.tvStatus).text.toString() == "Signed" }
    }
}
