/*
 * Two Robolectric tests of the enterprise main screen, each with a new KaTestSession saved into
 * the app. The first adds two receivers through the receiver address API. It then taps entries on
 * the home, deliver and mine tabs and checks each started intent's host activity and fragment
 * name. Next it runs the address book built from the last intent: a search and its cancel, an edit
 * refused for a short phone and then saved, and a delete confirmed in a dialog. After each change
 * it checks the server's ka_receivers rows. The second test opens the ID code page and checks the
 * number it shows against codes computed from the account's otp_token just before and after.
 */
package com.velmebex.enterpriseuser

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.activity.delivery.BatchPrintOrderActivity
import com.velmebex.common.activity.delivery.OrderHistoryActivity
import com.velmebex.common.activity.delivery.PrintOrderActivity
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.google.android.apps.authenticator.a_2
import com.velmebex.enterpriseuser.main.BDeliveryFragment
import com.velmebex.enterpriseuser.main.BIDBarcodeFragment
import com.velmebex.enterpriseuser.receiveradderess.BAddressBookFragment
import com.velmebex.enterpriseuser.receiveradderess.UpdateReceiverAddressFragment
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.enterpriseuser.record.RecordListIndexFragment
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.BMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.express.order.batch.BBatchPrintFragment
import com.velmebex.express.order.print.BPrintOrderFragment
import com.velmebex.express.placeorder.FillOrderActivity
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.widget.titlebar.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import otp.GmsOtpGenerator

/**
 * From the enterprise main screen (BMainActivity): the home tab's pickup complaint entry (task records)
 * and the deliver tab open the enterprise pages (order entry, label and batch printing, task records),
 * not the consumer ones, and the mine tab opens the
 * receiver address book with the account's receivers, where one is found by search, one changed on
 * UpdateReceiverAddressFragment (a short phone is refused with the code's message) and one deleted.
 */
@RunWith(RobolectricTestRunner::class)
class EnterpriseTabEntriesJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theTabsOpenTheEnterprisePagesAndTheReceiverBook() {
        val session = KaTestSession("tab-entries-" + System.nanoTime()).saveIn(app)
        // The two receivers are added through the API before the main screen opens, so the address
        // book finds them on its first load; each call carries its own request id.
        await {
            val api = session.service(ReceiverAddressApi::class.java)
            for ((name, request) in listOf("Badrul" to "req-t1", "Chandra" to "req-t2")) {
                api.addReceiverAddress(
                    AddReceiverAddressBody("MY14", "MY1401", "MY140101", "8 Lorong Bukit", "47500", name, "0198765432", null, request, null)
                ).awaitFlashResponse()
            }
        }
        // Granted before the main screen is set up, so its start-up runs with these permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val main = Robolectric.buildActivity(BMainActivity::class.java, Intent(app, BMainActivity::class.java)).setup().get()
        // opens taps an entry and returns the intent it started after checking the target activity
        // and the fragment_class_name extra; the loop first drains intents left by earlier taps,
        // so only this tap's intent is read.
        fun opens(entry: Int, host: Class<*>, page: Class<*>): Intent {
            while (shadowOf(main).nextStartedActivity != null) Unit
            main.findViewById<View>(entry).performClick()
            idleUntil("tap") { true }
            val started = shadowOf(main).nextStartedActivity
            assertEquals(host.name to page.canonicalName, started.component!!.className to started.getStringExtra("fragment_class_name"))
            return started
        }
        // The home tab is shown on start, so its pickup complaint entry can be tapped before any
        // tab switch.
        opens(R.id.pickupComplaint, UserShellActivity::class.java, RecordListIndexFragment::class.java)
        // The deliver tab's four entries can be tapped only after switching to that tab.
        main.findViewById<View>(R.id.tab_deliver).performClick()
        idleUntil("tab") { true }
        opens(R.id.inputOrder, FillOrderActivity::class.java, BDeliveryFragment::class.java)
        opens(R.id.printOrder, PrintOrderActivity::class.java, BPrintOrderFragment::class.java)
        opens(R.id.batchOrder, BatchPrintOrderActivity::class.java, BBatchPrintFragment::class.java)
        opens(R.id.orderRecord, OrderHistoryActivity::class.java, RecordListIndexFragment::class.java)

        main.findViewById<View>(R.id.tab_mine).performClick()
        idleUntil("tab") { true }
        // The address book is built from the exact intent the mine tab started, so it gets the
        // same fragment and extras.
        val book = Robolectric.buildActivity(
            UserShellActivity::class.java, opens(R.id.kaMineAddressBook, UserShellActivity::class.java, BAddressBookFragment::class.java)
        ).setup().get()
        val list = book.findViewById<RecyclerView>(R.id.addressRecycleView)
        // Two rows: the receivers added at the start.
        idleUntil("the book did not load") { list.adapter!!.itemCount == 2 }

        // the book's search, edit (a wrong phone refused with the code's message) and delete
        val page = book.supportFragmentManager.fragments.filterIsInstance<BAddressBookFragment>().single()
        // names reads the fragment's own data list, while the adapter count checks what the list
        // shows; several waits check both.
        fun names() = page.mAddressDataList.map { it.name }
        // Lays the list out with UNSPECIFIED MeasureSpecs so the holder exists, then returns row
        // i's view.
        fun row(i: Int): View {
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // Searching "chan" through the IME search action must leave only Chandra.
        book.findViewById<EditText>(R.id.searchView).apply { setText("chan") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil("no search") { names() == listOf("Chandra") && list.adapter!!.itemCount == 1 }
        // Cancelling the search brings both names back in their first order.
        book.findViewById<View>(R.id.cancelSearch).performClick()
        idleUntil("the search was not cancelled") { names() == listOf("Badrul", "Chandra") }

        // The local address table gets one area whose codes match the receivers' MY14, MY1401 and
        // MY140101, so the edit page's zone lookup finds it.
        flashAppDatabaseAddress.addressDao().replaceAll(listOf(
            AddressTableItem("Malaysia", "MY", "Selangor", "MY14", "Petaling", "MY1401", "Subang Jaya", "MY140101", "47500")
        ))
        row(0).findViewById<View>(R.id.editAddress).performClick()
        idleUntil("no edit page") { book.supportFragmentManager.fragments.any { it is UpdateReceiverAddressFragment } }
        // The latest dialog is the one shown while the edit page looks up the zone; it closing
        // means the lookup is done.
        val lookup = ShadowDialog.getLatestDialog()
        idleUntil("the zone was not looked up") { !lookup.isShowing }
        val edit = book.supportFragmentManager.fragments.filterIsInstance<UpdateReceiverAddressFragment>().single().requireView()
        // The title bar must carry the update title, and its right text serves as the save button.
        val save = edit.findViewById<TitleBar>(R.id.titleBar).apply {
            assertEquals(app.getString(R.string.update_address_info), tvTitle.text.toString())
        }.tvRight
        // A five-digit phone is refused with the phoneErorr toast, and the page stays open.
        edit.findViewById<EditText>(R.id.numberInput).setText("01987")
        save.performClick()
        assertEquals(app.getString(R.string.phoneErorr), ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.nameInput).setText("Badrul Hisham")
        edit.findViewById<EditText>(R.id.numberInput).setText("0191112222")
        Thread.sleep(650) // the save button ignores taps within 600 ms of the last one
        save.performClick()
        // After the save the book reloads with the changed name first; the server rows hold the
        // new name and phone, while Chandra's stay as added.
        idleUntil("the book was not reloaded") { names() == listOf("Badrul Hisham", "Chandra") }
        assertEquals(listOf("Badrul Hisham" to "0191112222", "Chandra" to "0198765432"),
            session.rows("ka_receivers").map { it.get("name").asString to it.get("phone").asString })

        // Row 1 is Chandra; the delete asks first in an alert whose hint text is checked.
        row(1).findViewById<View>(R.id.deleteAddress).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.hintDeletAddress), ask.findViewById<TextView>(R.id.tvHint).text.toString())
        ask.findViewById<View>(R.id.tvConfirm).performClick()
        // Confirming removes Chandra from both the shown list and the server table.
        idleUntil("not deleted") { names() == listOf("Badrul Hisham") && list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Badrul Hisham"), session.rows("ka_receivers").map { it.get("name").asString })
    }

    /** The home tab's ID code entry opens the KA ID page (BIDBarcodeFragment): the code of the KA user's own otp_token. */
    @Test
    fun theIdCodeShowsTheCodeOfTheKaUsersOtpToken() {
        val session = KaTestSession("id-code-" + System.nanoTime()).saveIn(app)
        // The otp_token saved with the session's KA user is the input code() below works from.
        val token = UserCacheService.getInstance().kaUser()!!.profile!!.otp_token!!
        // code() passes the token to GmsOtpGenerator.generateIDNumber, passes that result with 2
        // and the account id's digits as a Long to a_2.generateIDNumber, and puts that output in
        // front of the first result.
        fun code() = GmsOtpGenerator.generateIDNumber(token, app).let { a_2.generateIDNumber(2, session.accountId.filter(Char::isDigit).toLong(), it) + it }
        val main = Robolectric.buildActivity(BMainActivity::class.java, Intent(app, BMainActivity::class.java)).setup().get()
        main.findViewById<View>(R.id.idCodeView).performClick()
        idleUntil("tap") { true }
        val started = shadowOf(main).nextStartedActivity
        assertEquals(BIDBarcodeFragment::class.java.canonicalName, started.getStringExtra("fragment_class_name"))
        // The expected code can change between two computations, so one is taken before the page
        // opens and one after, and the shown code must match either.
        val before = code()
        val barcode = Robolectric.buildActivity(UserShellActivity::class.java, started).setup().get().findViewById<TextView>(R.id.barcodeNumber)
        idleUntil("no code shown") { barcode.text.isNotEmpty() }
        // The page may split the number with double spaces, which are removed before comparing.
        assertTrue(barcode.text.toString(), barcode.text.toString().replace("  ", "") in setOf(before, code()))
    }
}
