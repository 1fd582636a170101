package com.velmebex.express.order

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.idleUntil
import com.velmebex.express.operation.MoreOperationDialog
import com.velmebex.express.record.CTestSession
import com.velmebex.express.record.CUserMyParcelListFragment
import com.velmebex.express.record.UpdateParcelFragment
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.common.UserDataServiceFileImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * J12, the "more operations" sheet (MoreOperationDialog) of a parcel on its way, as the sender's parcel
 * list opens it from a row's operation button (MyParcelListFragment.preParcel): urging the delivery
 * tells the server's answer, the change entry shows only while the parcel may still be changed and
 * opens the change page with the parcel, and a parcel delivered meanwhile is refused (the code shows no
 * message for a refused urge: the sheet just stays).
 */
@RunWith(RobolectricTestRunner::class)
class ParcelMoreOperationJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Taps the operation button of [pno]'s row and returns the sheet it opens. */
    private fun openSheet(list: RecyclerView, pno: String): MoreOperationDialog {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        val row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { arrayListOf<View>().apply { it.findViewsWithText(this, pno, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        val before = ShadowDialog.getLatestDialog()
        row.findViewById<View>(R.id._operation).performClick()
        idleUntil("no sheet") { ShadowDialog.getLatestDialog().let { it !== before && it is MoreOperationDialog } }
        return ShadowDialog.getLatestDialog() as MoreOperationDialog
    }

    @Test
    fun urgesAParcelAndOpensItsChangeAndARefusedUrgeKeepsTheSheet() {
        val session = CTestSession("0123330777")
        // kept where the app keeps its signed-in user, as the login keeps it
        UserDataServiceFileImpl(app).saveUser(UserCacheService.getInstance().commonUser()!!)
        val waiting = "VBMO" + System.nanoTime() % 1_000_000
        session.parcel(waiting, "0111000771").addProperty("state", 1)
        val onTheWay = "VBMP" + System.nanoTime() % 1_000_000
        session.parcel(onTheWay, "0111000772").addProperty("state", 2)

        // the sender's list of parcels on their way
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", CUserMyParcelListFragment::class.java.canonicalName)
            .putExtra("params", Bundle())
        val activity = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.parcelRecyclerView)
        idleUntil("the list did not load") { (list.adapter?.itemCount ?: 0) >= 2 }

        // not picked up yet: the change entry shows; urging tells the server's answer and closes the sheet
        val first = openSheet(list, waiting)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id._update_parcel_msg).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id._revision_time).visibility)
        val before = ShadowAlertDialog.getLatestAlertDialog()
        first.findViewById<View>(R.id._reminder).performClick()
        idleUntil("no answer") { ShadowAlertDialog.getLatestAlertDialog() !== before }
        assertFalse(first.isShowing)
        assertEquals("The courier has been urged to deliver parcel $waiting",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString())
        assertEquals(1, synchronized(session.server.state) { session.server.state.table("reminders").count { it.get("pno").asString == waiting } })

        // picked up: no change entry; delivered meanwhile, the urge is refused and the sheet stays
        val second = openSheet(list, onTheWay)
        assertEquals(View.GONE, second.findViewById<View>(R.id._update_parcel_msg).visibility)
        synchronized(session.server.state) { session.server.state.find("parcels", "pno", onTheWay).addProperty("state", 5) }
        val beforeRefusal = ShadowAlertDialog.getLatestAlertDialog()
        second.findViewById<View>(R.id._reminder).performClick()
        // the sheet is held while the urge runs; the refusal (code 3002) closes nothing and tells nothing
        assertFalse(shadowOf(second).isCancelable)
        val end = System.currentTimeMillis() + 1_500
        idleUntil("the sheet closed") { System.currentTimeMillis() > end }
        assertTrue(second.isShowing)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === beforeRefusal)
        assertEquals(0, synchronized(session.server.state) { session.server.state.table("reminders").count { it.get("pno").asString == onTheWay } })
        second.findViewById<View>(R.id.bt_dmo_cancel).performClick()

        // the change entry opens the change page with the parcel
        val third = openSheet(list, waiting)
        while (shadowOf(app).nextStartedActivity != null) Unit
        third.findViewById<View>(R.id._update_parcel_msg).performClick()
        assertFalse(third.isShowing)
        val change = shadowOf(app).nextStartedActivity!!
        assertEquals(UpdateParcelFragment::class.java.canonicalName, change.getStringExtra("fragment_class_name"))
        assertEquals(waiting, (change.getBundleExtra("params")!!.getSerializable("parcelData") as OrderListData).pno)
    }

    // The change page opens the receiver page (ReceiverAddressFragment, joined to the app's
    // component); the receiver it hands back is saved as the parcel's new one.
    @Test
    fun aParcelsReceiverIsChangedOnTheReceiverPage() {
        val session = CTestSession("0123330733")
        UserDataServiceFileImpl(app).saveUser(UserCacheService.getInstance().commonUser()!!)
        val pno = "VBMR" + System.nanoTime() % 1_000_000
        session.parcel(pno, "0123456788").apply {
            addProperty("state", 1); addProperty("dst_name", "Bina"); addProperty("dst_detail_address", "Lot 5 Jalan Ampang")
            listOf("province" to "MY10", "city" to "MY1001", "district" to "MY100101").forEach { (level, code) ->
                addProperty("dst_${level}_code", code); addProperty("dst_${level}_name", code)
            }
            addProperty("dst_country_code", "MY"); addProperty("dst_postal_code", "47400")
        }
        val lists = Robolectric.buildActivity(UserShellActivity::class.java, Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", CUserMyParcelListFragment::class.java.canonicalName).putExtra("params", Bundle())).setup().get()
        val list = lists.findViewById<RecyclerView>(R.id.parcelRecyclerView)
        idleUntil("the list did not load") { (list.adapter?.itemCount ?: 0) >= 1 }
        while (shadowOf(app).nextStartedActivity != null) Unit
        openSheet(list, pno).findViewById<View>(R.id._update_parcel_msg).performClick()
        val change = Robolectric.buildActivity(UserShellActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idleUntil("the parcel did not load") { change.findViewById<View>(R.id.receiverContact).findViewById<TextView>(R.id.contacts_name).text == "Bina" }

        change.findViewById<View>(R.id.receiverContact).performClick()
        val pick = shadowOf(change).nextStartedActivityForResult.intent
        // the receiver's zone, as the address library the app downloads holds it
        flashAppDatabaseAddress.addressDao().replaceAll(listOf(
            AddressTableItem("Malaysia", "MY", "Selangor", "MY10", "Petaling Jaya", "MY1001", "Damansara", "MY100101", "47400")))
        val receiver = Robolectric.buildActivity(UserShellActivity::class.java, pick).setup().get()
        receiver.findViewById<ClearImageEditText>(R.id.nameInput).setText("Dina")
        receiver.findViewById<View>(R.id.confirmBtn).performClick()
        idleUntil("the receiver page did not answer") { receiver.isFinishing }
        shadowOf(change).receiveResult(pick, shadowOf(receiver).resultCode, shadowOf(receiver).resultIntent)
        val before = ShadowAlertDialog.getLatestAlertDialog()
        change.findViewById<View>(R.id.title_bar_right).performClick()
        idleUntil("no question") { ShadowAlertDialog.getLatestAlertDialog() !== before }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the parcel was not changed") { change.isFinishing }
        assertEquals("Dina", synchronized(session.server.state) { session.server.state.find("parcels", "pno", pno).get("dst_name").asString })
    }
}
