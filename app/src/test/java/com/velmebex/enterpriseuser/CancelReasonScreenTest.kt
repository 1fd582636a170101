/*
 * Opens a pickup task's cancel screen in UserShellActivity, with its reasons read from a
 * configuration file written into the app's files directory. A task is first submitted through
 * KaTestSession, so the server holds one order for the session's account. The test selects the
 * last reason, which shows a text input and keeps confirm disabled. It then picks another reason,
 * confirms, waits for the screen to finish and checks the stored order.
 */
package com.velmebex.enterpriseuser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.configuration.AppConfiguration
import com.velmebex.enterpriseuser.record.CancelReasonFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The cancel screen of a pickup task, as RecordListFragment opens it: the configured reasons are
 * listed, the last one ("other") needs a written reason before it can be sent, and a chosen reason
 * cancels the task on the server and closes the screen with RESULT_OK.
 */
@RunWith(RobolectricTestRunner::class)
class CancelReasonScreenTest {

    @Test
    fun aChosenReasonCancelsTheTask() {
        // nanoTime keeps each run's account name distinct; saveIn stores the session in the app so
        // requests go out as that account.
        val session = KaTestSession("cancel-screen-" + System.nanoTime()).saveIn(RuntimeEnvironment.getApplication())
        val taskId = submitTask(session)
        // Written before the screen is built; the list holds the three cancel_pickup_category
        // entries, not the two complaint ones, as the item count below checks.
        File(RuntimeEnvironment.getApplication().filesDir, AppConfiguration.CONFIG_FILE).writeText(
            """{"cancel_pickup_category":[{"code":2,"name":"Changed my plans"},{"code":3,"name":"Wrong address"},
               {"code":5,"name":"Other reason"}],
               "cancel_pickup_complaint_category":[{"code":1,"name":"Rude courier"},{"code":4,"name":"Other complaint"}]}"""
        )

        // UserShellActivity hosts the fragment named by fragment_class_name and gives it the
        // params bundle holding the task id.
        val intent = Intent(RuntimeEnvironment.getApplication(), UserShellActivity::class.java)
            .putExtra("fragment_class_name", CancelReasonFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply { putString(CancelReasonFragment.TASK_ID_KEY, taskId) })
        val activity = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        val reasons = activity.findViewById<RecyclerView>(R.id.reasonRecyclerView)
        // The raw ints are MeasureSpecs in UNSPECIFIED mode; measuring and laying out makes the
        // list create view holders, which findViewHolderForAdapterPosition needs.
        reasons.measure(1080, 1920)
        reasons.layout(0, 0, 1080, 1920)
        assertEquals(3, reasons.adapter!!.itemCount)
        val confirm = activity.findViewById<Button>(R.id.confirmBtn)

        // "other": a written reason is needed first
        reasons.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<EditText>(R.id.otherReasonInput).visibility)
        assertFalse(confirm.isEnabled)

        // Laid out again before position 1 is read, since the click on position 2 changed the
        // screen.
        reasons.measure(1080, 1920)
        reasons.layout(0, 0, 1080, 1920)
        // Position 1 is the reason with code 3, which the stored order must record.
        reasons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        val end = System.currentTimeMillis() + 10_000
        // The screen finishes only after the cancel request answers; the loop drains the looper
        // and fails after ten seconds.
        while (!activity.isFinishing) {
            assertTrue("the task was not cancelled", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val task = session.rows("orders").single()
        // The status and cancel_reason come from the order row as the server stored it; 3 is the
        // chosen reason's code.
        assertEquals(4, task.get("status").asInt)
        assertEquals(3, task.get("cancel_reason").asInt)
    }

    /** A task with one parcel from a new warehouse; returns its id. */
    private fun submitTask(session: KaTestSession): String {
        session.submitTask(listOf(KaTestSession.parcel("Farid", grams = 800L)))
        return session.rows("orders").single().get("id").asString
    }
}
