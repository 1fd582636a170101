package com.velmebex.express.order

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.activity.delivery.PrintOrderActivity
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.KaTestSession
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.express.order.print.BPrintFinishFragment
import com.velmebex.express.order.print.BPrintOrderFragment
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl
import money.MoneyFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Job 16, a single label of an enterprise user with COD (BPrintOrderFragment in PrintOrderActivity, as
 * the deliver tab's print entry opens it): sender and receiver come from the receiver book, a COD
 * amount that is no number is refused with the page's message, a valid one is confirmed in the page's
 * alert, and the label order is created on the server with it; the finish page names the order.
 */
@RunWith(RobolectricTestRunner::class)
class PrintLabelCodJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        TestServer.server
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps [entry], picks [name] in the receiver book it opens and hands the pick back to [page]. */
    private fun pick(page: Activity, entry: Int, name: String) {
        tap(page, entry)
        val intent = shadowOf(app).nextStartedActivity!!
        assertEquals(UserShellActivity::class.java.name, intent.component?.className)
        val book = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        val list = book.findViewById<RecyclerView>(R.id.addressRecycleView)
        idleUntil("the receiver book did not load") { (list.adapter?.itemCount ?: 0) >= 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        val row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { r -> r.findViewsWithText(name) }
        row.performClick()
        shadowOf(page).receiveResult(intent, shadowOf(book).resultCode, shadowOf(book).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.findViewsWithText(text: String): Boolean =
        arrayListOf<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    @Test
    fun aLabelWithCodIsConfirmedAndCreated() {
        val session = KaTestSession("print-cod-" + System.nanoTime())
        // the account may collect COD, as its profile says after login
        synchronized(session.server.state) { session.server.state.find("accounts", "id", session.accountId).addProperty("cod_enabled", true) }
        // kept where the app keeps its signed-in enterprise user, as its login keeps it
        val cache = UserCacheService.getInstance()
        val user = cache.kaUser()!!.copy(profile = cache.kaUser()!!.profile!!.copy(cod_enabled = true))
        cache.saveKaUser(user)
        KAUserDataServiceFileImpl(app).saveUser(user)
        val book = session.service(ReceiverAddressApi::class.java)
        for ((name, address) in listOf("Subang Hub" to "Lot 5, Jalan Ampang", "Farid" to "12 Jalan Sungai")) {
            await {
                book.addReceiverAddress(AddReceiverAddressBody("MY14", "MY1401", "MY140101", address, "50450", name, "0131234567", null, null, null))
                    .awaitFlashResponse()
            }
        }

        // as DeliveryIndexFragment's print entry opens the enterprise label page
        val intent = Intent(app, PrintOrderActivity::class.java)
            .putExtra("fragment_class_name", BPrintOrderFragment::class.java.canonicalName)
        val activity = Robolectric.buildActivity(PrintOrderActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.codInputContainer).visibility)

        pick(activity, R.id.printReceipt, "Subang Hub")
        pick(activity, R.id.receiverAddressBook, "Farid")
        assertEquals("Farid", activity.findViewById<EditText>(R.id.receiverName).text.toString())
        val next = activity.findViewById<TextView>(R.id.nextOrder)
        idleUntil("the route was not priced") { next.isEnabled }

        // an amount that is no number is refused with the page's message, and nothing is created
        val cod = activity.findViewById<EditText>(R.id.codInput)
        cod.setText("25,50")
        tap(activity, R.id.nextOrder)
        assertEquals(app.getString(R.string.codNumberLess1), ShadowToast.getTextOfLatestToast())
        assertTrue(synchronized(session.server.state) { session.rows("parcels") }.isEmpty())

        // a valid amount is shown for confirmation, then the order is created with it
        cod.setText("25.50")
        tap(activity, R.id.nextOrder)
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.confirmCodAmount) + MoneyFormatter.getMoneyText(2550), shadowOf(confirm).message.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the label order was not created") { activity.isFinishing }
        val parcel = synchronized(session.server.state) { session.rows("parcels") }.single()
        assertEquals(listOf("Subang Hub", "Farid", "2550"), listOf("src_name", "dst_name", "cod_amount").map { parcel.get(it).asString })

        val finish = shadowOf(app).nextStartedActivity!!
        assertEquals(BPrintFinishFragment::class.java.canonicalName, finish.getStringExtra("fragment_class_name"))
        val done = Robolectric.buildActivity(UserShellActivity::class.java, finish).setup().get()
        assertEquals(app.getString(R.string.print_label_number, parcel.get("taskId").asString),
            done.findViewById<TextView>(R.id.printFinishNumber).text.toString())
    }
}
