/*
 * Calls the top-level functions checkParcelException, reportParcelException and
 * showProcessingResults against the stub server. A bare Fragment attached to a Robolectric
 * FragmentActivity hosts their UI. Results are read back through Robolectric's latest dialog,
 * toast and alert shadows, so each assertion must follow its own call. The first check lists the
 * ways to handle the parcel and the report picks one. The second check then shows one result
 * entry, whose listener hands back the pno before showProcessingResults shows the text.
 */
package com.velmebex.express.record

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.velmebex.core.app.ExpressApplication
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.checkParcelException
import com.velmebex.enterpriseuser.record.reportParcelException
import com.velmebex.enterpriseuser.record.showProcessingResults
import com.velmebex.express.network.await
import com.velmebex.express.operation.ProcessingStatusDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * "Get payment" on a signed parcel of the sender's lists (MyParcelListFragment, PackageSearchFragment):
 * the exception check lists the ways to handle it, a chosen way is reported, then only its processing
 * result is offered and shown; a parcel not signed yet is refused with the server's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class ParcelExceptionJobTest {

    @Test
    fun aSignedParcelsExceptionIsReportedAndItsResultShown() {
        val session = CTestSession("0123330071")
        // The nanoTime-based suffix keeps pnos distinct from those other tests leave in the shared
        // server state.
        val signed = "VBX" + System.nanoTime() % 1_000_000
        // parcel() returns the same JsonObject it added to the table, so setting state 5
        // afterwards marks the stored parcel as signed.
        session.parcel(signed, "0111000071").addProperty("state", 5)
        val waiting = "VBW" + System.nanoTime() % 1_000_000
        // Has no state property, so this parcel counts as not signed.
        session.parcel(waiting, "0111000072")
        // setup() takes the activity through to resumed, so a fragment can be committed to it.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        // commitNow attaches the fragment at once, so it has a host before the functions use it.
        activity.supportFragmentManager.beginTransaction().add(fragment, "list").commitNow()

        await { checkParcelException(OrderListData(id = "1", pno = signed, state = 5), fragment) { } }
        val ways = ShadowDialog.getLatestDialog() as ProcessingStatusDialog
        assertEquals(listOf("Parcel damaged", "Items missing from the parcel", "Parcel not received"), ways.data!!.map { it.text })

        // Index 1 is "Items missing from the parcel", the way whose result is checked below.
        await { reportParcelException(signed, ways.data!![1], fragment) }
        assertEquals("Submitted, the platform will process it", ShadowToast.getTextOfLatestToast())

        var resultsOf: String? = null
        // This callback stores its argument so the listener call can be checked.
        await { checkParcelException(OrderListData(id = "1", pno = signed, state = 5), fragment) { resultsOf = it } }
        val results = ShadowDialog.getLatestDialog() as ProcessingStatusDialog
        // Calls the listener as a tap on the row would. The second argument is whether the entry's
        // code is SPECIAL_CODE.
        results.listener!!.operation(results.data!!.single(), ProcessingStatusDialog.SPECIAL_CODE == results.data!!.single().code)
        assertEquals(signed, resultsOf)
        await { showProcessingResults(signed, fragment) }
        // The alert joins the chosen way with its processing status.
        assertEquals("Items missing from the parcel: The platform is processing it",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        // The OrderListData carries no state, and the unsigned parcel is refused with a toast
        // instead of a dialog.
        await { checkParcelException(OrderListData(id = "2", pno = waiting), fragment) { } }
        assertEquals("Only a signed parcel can report an exception", ShadowToast.getTextOfLatestToast())
    }
}
