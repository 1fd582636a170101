/*
 * Runs a KA task through RecordService against a per-test server session. A task of two parcels is
 * submitted first, and its id is read from the session's order rows. Then its parcel list, one
 * order's detail, a change of parcel, and a cancel are each checked on the service's answer and on
 * the stored rows. The second test checks that cancelling refuses a complaint that is too short
 * and refuses a task that is already cancelled.
 */
package com.velmebex.enterpriseuser

import com.velmebex.enterpriseuser.KaTestSession.Companion.parcel
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.network.await
import com.velmebex.enterpriseuser.record.AlterSubmitBody
import com.velmebex.enterpriseuser.record.CancelReasonBody
import com.velmebex.enterpriseuser.record.RecordService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Task records: a submitted task lists its parcels (OrderTaskDetailFragment), shows an order's detail
 * (OrderInfoFragment), takes a change of parcel (AlterParcelFragment) and is cancelled with a reason
 * (CancelReasonFragment); a cancelled task can't be cancelled again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class TaskRecordJobTest {


    /** A task with two parcels from a new warehouse; returns its id. */
    private fun submitTask(session: KaTestSession): String {
        // The weights (800 g and 1500 g) are checked later in the order detail and after the
        // change.
        session.submitTask(listOf(parcel("Farid", grams = 800L), parcel("Gina", grams = 1500L)))
        // single() fails unless the submit stored exactly one order row.
        return session.rows("orders").single().get("id").asString
    }

    @Test
    fun aTaskIsListedDetailedChangedAndCancelled() {
        val session = KaTestSession("records")
        val taskId = submitTask(session)
        val records = session.service(RecordService::class.java)

        val orders = await { records.getOrderList(taskId).awaitFlashResponse() }!!.data!!
        assertEquals(listOf("Farid", "Gina"), orders.map { it.dst_name })
        // Every new parcel starts in state 1, with a positive estimated amount and a tracking
        // number beginning "VB".
        assertTrue(orders.all { it.state == 1 && it.estimate_total_amount > 0 && it.pno!!.startsWith("VB") })

        // The sender name is not set in this test; it comes from the task that the session
        // submits.
        val detail = await { records.getOrderDetail(orders[0].id).awaitFlashResponse() }!!.data!!
        assertEquals("Aina", detail.src_name)
        assertEquals(800L, detail.weight)

        val altered = await {
            // Only the receiver name "Hana" and the weight of 2000 among these positional fields
            // are checked afterwards, on the list reread below.
            records.alterParcelInfo(
                orders[0].id,
                AlterSubmitBody("Hana", "0139998888", null, "MY", "MY10", "MY1001", "MY100101", "3 Jalan Baru", "47400",
                    2000L, false, null, false, 0, 1, 1, 0L, null, 10, 10, 10, false, null, null, null, false, null, 0, null, null)
            ).awaitFlashResponse()
        }!!
        assertEquals(1, altered.code)
        val changed = await { records.getOrderList(taskId).awaitFlashResponse() }!!.data!!
        // The change lands on the first parcel only; the list keeps its order after the change.
        assertEquals("Hana", changed[0].dst_name)
        assertEquals(2000L, changed[0].weight)

        val cancelled = await { records.cancelTask(taskId, CancelReasonBody(2, "Changed plans", listOf(1), "")).awaitFlashResponse() }!!
        assertEquals(1, cancelled.code)
        // A cancel sets the order row's status to 4, and the parcels read back below take the same
        // state.
        assertEquals(4, session.rows("orders").single().get("status").asInt)
        assertTrue(await { records.getOrderList(taskId).awaitFlashResponse() }!!.data!!.all { it.state == 4 })
    }

    @Test
    fun aShortComplaintAndASecondCancelAreRefused() {
        val session = KaTestSession("cancel")
        val taskId = submitTask(session)
        val records = session.service(RecordService::class.java)

        // "too late" has 8 characters, under the 10 that a complaint of reason type 3 needs.
        val short = await { records.cancelTask(taskId, CancelReasonBody(3, "", listOf(4), "too late")).awaitFlashResponse() }!!
        assertEquals("Please describe the complaint in at least 10 characters", short.message)

        // A 22-character complaint passes, so this first cancel succeeds.
        assertEquals(1, await { records.cancelTask(taskId, CancelReasonBody(3, "", listOf(4), "The courier never came")).awaitFlashResponse() }!!.code)
        // Once the task is cancelled, a further cancel is refused, even with an empty reason list.
        val again = await { records.cancelTask(taskId, CancelReasonBody(3, "", emptyList(), "")).awaitFlashResponse() }!!
        assertEquals("This task can no longer be cancelled", again.message)
    }
}
