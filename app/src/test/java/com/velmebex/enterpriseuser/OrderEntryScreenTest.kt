package com.velmebex.enterpriseuser

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.maps.model.LatLng
import com.velmebex.common.TypeAndWeightFragment
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.fill.ExtraData
import com.velmebex.enterpriseuser.fill.FillFragment
import com.velmebex.enterpriseuser.fill.SuccessFragment
import com.velmebex.enterpriseuser.main.BDeliveryFragment
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment
import com.velmebex.enterpriseuser.record.RecordListIndexFragment
import com.velmebex.enterpriseuser.record.adapter.RecordListAdapter
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import com.velmebex.enterpriseuser.warehouse.WarehouseChooseFragment
import com.velmebex.enterpriseuser.warehouse.data.WarehouseSubmitBody
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.location.LocationConfirmFragmentHw
import com.velmebex.express.my.R
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.utils.ExpressCategory
import com.velmebex.widget.contacts.NewContactsView
import com.velmebex.widget.speed.FreightTabLayout
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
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
import org.robolectric.shadows.ShadowToast

/**
 * Enterprise order entry on BDeliveryFragment under the app's own DI component: without a
 * warehouse the order is refused with the code's own message; then the warehouse comes from the
 * warehouse chooser, the sender from the receiver chooser and two parcels, one filled in the parcel form
 * itself (receiver from the receiver book, type and weight, its alerts: speed and bulky replacing each
 * other, the delivery method the server offers with its note, the receiver fixed once set); an
 * answer of the location screen without a location is refused by the server, one with a location
 * submits the task, and the success page shows the courier and links to the task list, which lists
 * the new task. Nothing in the app opens BDeliveryFragment, so it is opened in UserShellActivity,
 * the shell its own screens use.
 */
@RunWith(RobolectricTestRunner::class)
class OrderEntryScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun parcel(name: String, grams: Long) = ParcelItem(
        1, "Documents", 0, false, name, "0131234567", null, 1, null, false, grams, "MY", "MY07", "Pulau Pinang",
        "MY0701", "George Town", "MY070101", "Georgetown", "10200", "12 Jalan Sungai"
    )

    private fun open(intent: Intent): FragmentActivity =
        Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get().also { idleUntil("open") { true } }

    /** Taps [view] and returns the intent of the screen it starts. */
    private fun <A : Activity> tapAndOpen(activity: A, view: View): Intent {
        while (shadowOf(activity).nextStartedActivity != null) Unit
        view.performClick()
        var started: Intent? = null
        idleUntil("nothing was started") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** Opens the screen [intent] names, taps row [row] of its list [listId] once loaded, and returns its result. */
    private fun pickFrom(intent: Intent, listId: Int, row: Int): Intent {
        val screen = open(intent)
        val list = screen.findViewById<RecyclerView>(listId)
        idleUntil("the list did not load") { (list.adapter?.itemCount ?: 0) > row }
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        assertTrue(screen.isFinishing)
        return shadowOf(screen).resultIntent
    }

    @Test
    fun aTaskIsEnteredSubmittedAndShownOnTheSuccessPage() {
        val session = KaTestSession("entry-screen-" + System.nanoTime()).saveIn(app)
        await {
            val warehouses = session.service(WarehouseApi::class.java)
            for (name in listOf("Subang Hub", "Klang Store")) {
                warehouses.addWarehouseAddress(
                    WarehouseSubmitBody(null, name, "0123456789", "MY14", "MY1401", "MY140101", "Lot 5", "47500", "Aina")
                ).awaitFlashResponse()
            }
            val book = session.service(ReceiverAddressApi::class.java)
            book.addReceiverAddress(
                AddReceiverAddressBody("MY14", "MY1401", "MY140101", "Lot 5, Jalan Industri", "47500", "Aina", "0123456789", null, "req-9", null)
            ).awaitFlashResponse()
            book.addReceiverAddress(
                AddReceiverAddressBody("MY10", "MY1001", "MY100101", "12 Jalan Sungai", "47400", "Farid", "0131234567", null, "req-10", null)
            ).awaitFlashResponse()
        }

        val shell = open(
            Intent(app, UserShellActivity::class.java)
                .putExtra("fragment_class_name", BDeliveryFragment::class.java.canonicalName)
                .putExtra("params", Bundle())
        )
        val page = shell.supportFragmentManager.fragments.filterIsInstance<BDeliveryFragment>().single()

        // no warehouse yet: refused with the code's message
        shell.findViewById<View>(R.id.submitOrder).performClick()
        assertEquals(app.getString(R.string.chooseWarehouse), ShadowToast.getTextOfLatestToast())

        // the warehouse chooser (request 114)
        val chooser = tapAndOpen(shell, shell.findViewById(R.id.deliveryInfo))
        assertEquals(WarehouseChooseFragment::class.java.canonicalName, chooser.getStringExtra("fragment_class_name"))
        shadowOf(shell).receiveResult(chooser, Activity.RESULT_OK, pickFrom(chooser, R.id.addressRecycleView, 1))
        idleUntil("warehouse") { true }
        assertEquals("Klang Store", shell.findViewById<UserTabView>(R.id.deliveryInfo).tvMiddle.text.toString())

        // the sender from the receiver chooser (request 122)
        val receivers = tapAndOpen(shell, shell.findViewById<NewContactsView>(R.id.deliverContact).mContactRight)
        assertEquals(BChooseReceiverFragment::class.java.canonicalName, receivers.getStringExtra("fragment_class_name"))
        shadowOf(shell).receiveResult(receivers, Activity.RESULT_OK, pickFrom(receivers, R.id.addressRecycleView, 0))
        idleUntil("sender") { true }

        // two parcels (request 112): Farid's through the form itself, Gina's as the form hands one back;
        // the new form has no receiver yet, so its save is refused with the code's message
        for (p in listOf(parcel("Farid", 800L), parcel("Gina", 1500L))) {
            val form = tapAndOpen(shell, shell.findViewById(R.id.start_fill))
            assertEquals(FillFragment::class.java.canonicalName, form.getStringExtra("fragment_class_name"))
            if (p.dst_name == "Farid") {
                // the form's request code, kept now: Robolectric keeps one request code per intent
                // filter, and the screens the form opens (same filter) replace it
                val formCode = generateSequence { shadowOf(shell).nextStartedActivityForResult }.last().requestCode
                val fill = open(form)
                fill.findViewById<TitleBar>(R.id.fill_title).tvRight.performClick()
                assertEquals(app.getString(R.string.fill_receiver_missing), ShadowToast.getTextOfLatestToast())
                assertTrue(!fill.isFinishing)
                // the form's alerts: speed and bulky replace each other
                fun alert() = ShadowAlertDialog.getLatestAlertDialog()
                val fillPage = fill.supportFragmentManager.fragments.filterIsInstance<FillFragment>().single()
                val speed = fill.findViewById<FreightTabLayout>(R.id.v_fragment_fill_speed).mCheckBox
                val bulky = fill.findViewById<FreightTabLayout>(R.id._big_deal_layout).mCheckBox
                bulky.performClick()
                for ((tap, text, after) in listOf(Triple(speed, R.string.big_change_speed, ExpressCategory.SPEED), Triple(bulky, R.string.speed_change_big, ExpressCategory.BULKY))) {
                    tap.performClick()
                    assertEquals(app.getString(text), shadowOf(alert()).message.toString())
                    alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                    idleUntil("not confirmed") { !alert().isShowing }
                    assertEquals(after, fillPage.mExpressCategory)
                    assertEquals(tap === speed, speed.isChecked)
                    assertEquals(tap === bulky, bulky.isChecked)
                }
                // the delivery method of no receiver: the one method the server offers, with its note as given
                fill.findViewById<View>(R.id._delivery_method).performClick()
                val note = fill.findViewById<TextView>(R.id.tvHint_delivery)
                idleUntil("no delivery method") { note.visibility == View.VISIBLE }
                assertEquals("Only home delivery is offered in this region", note.text.toString())
                assertEquals("Home delivery", fill.findViewById<UserTabView>(R.id._delivery_method).tvMiddle.text.toString())
                // the receiver from the receiver book (the card's right icon); once set it cannot be changed
                val card = fill.findViewById<NewContactsView>(R.id.receiverContact)
                val book = tapAndOpen(fill, card.mContactRight)
                assertEquals(BChooseReceiverFragment::class.java.canonicalName, book.getStringExtra("fragment_class_name"))
                shadowOf(fill).receiveResult(book, Activity.RESULT_OK, pickFrom(book, R.id.addressRecycleView, 1))
                idleUntil("receiver") { fillPage.mReceiverAddressData != null }
                assertEquals("Farid", card.mContactName.text.toString())
                card.performClick()
                assertEquals(app.getString(R.string.cannotModify) + "!", alert().findViewById<TextView>(R.id.tvHint).text.toString())
                alert().findViewById<View>(R.id.tvConfirm).performClick()
                assertTrue(!alert().isShowing)
                // type and weight from their screen, then the save hands the parcel back
                val typeWeight = tapAndOpen(fill, fill.findViewById(R.id.typeAndWeight))
                assertEquals(TypeAndWeightFragment::class.java.canonicalName, typeWeight.getStringExtra("fragment_class_name"))
                shadowOf(fill).receiveResult(typeWeight, Activity.RESULT_OK, Intent().putExtra(TypeAndWeightFragment.TYPE_WEIGHT_DATA_KEY,
                    TypeAndWeightFragment.TypeWeightData(ConfigItem(1L, "Documents"), 2.3, 0, null, null, null)))
                Thread.sleep(600) // the save button takes one tap in 600 ms (clickWithTrigger)
                fill.findViewById<TitleBar>(R.id.fill_title).tvRight.performClick()
                idleUntil("not saved") { fill.isFinishing }
                shadowOf(shell).callOnActivityResult(formCode, Activity.RESULT_OK, shadowOf(fill).resultIntent)
                idleUntil("parcel") { true }
                assertEquals("1", shell.findViewById<TextView>(R.id.tvparcelNumber).text.toString())
                continue
            }
            shadowOf(shell).receiveResult(form, Activity.RESULT_OK, Intent().putExtra("business_parcel", p).putExtra("position", 0))
            idleUntil("parcel") { true }
        }
        assertEquals("2", shell.findViewById<TextView>(R.id.tvparcelNumber).text.toString())

        // the location confirm screen's answer (request 106) submits the task; without a location
        // the server refuses it and the code shows the server's message as given
        ShadowToast.reset()
        page.onActivityResult(106, Activity.RESULT_OK, Intent())
        idleUntil("no refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The pickup location is not in a service area", ShadowToast.getTextOfLatestToast())
        assertTrue(session.rows("orders").isEmpty())
        while (shadowOf(shell).nextStartedActivity != null) Unit
        page.onActivityResult(106, Activity.RESULT_OK, Intent().putExtra(LocationConfirmFragmentHw.USER_LOCATION, LatLng(3.0738, 101.5183)))
        var success: Intent? = null
        idleUntil("no success page") { shadowOf(shell).nextStartedActivity?.also { success = it } != null }
        assertEquals(SuccessFragment::class.java.canonicalName, success!!.getStringExtra("fragment_class_name"))
        val order = session.rows("orders").single()
        val klang = session.rows("warehouses").single { it.get("name").asString == "Klang Store" }
        assertEquals(klang.get("id").asString, order.get("warehouse_id").asString)
        assertEquals(listOf("Farid" to 2300L, "Gina" to 1500L), session.rows("parcels").map { it.get("dst_name").asString to it.get("weight").asLong }.sortedBy { it.first })
        // the order screen is cleared for the next task
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.reciverDisplay).visibility)

        // the success page: the courier the task went to, its tips, and the way to the task list
        val done = open(success!!)
        val couriers = synchronized(TestServer.server.state) { TestServer.server.state.table("couriers").map { it.get("name").asString } }
        assertTrue(done.findViewById<TextView>(R.id.tv_courier).text.toString() in couriers)
        val tips = done.findViewById<RecyclerView>(R.id.tips_info_content)
        assertEquals(2, tips.adapter!!.itemCount)
        val records = tapAndOpen(done, done.findViewById(R.id.toDetial))
        assertEquals(RecordListIndexFragment::class.java.canonicalName, records.getStringExtra("fragment_class_name"))
        val list = open(records).findViewById<RecyclerView>(R.id.recyclerRecordView)
        idleUntil("the task list did not load") { (list.adapter as RecordListAdapter).items.isNotEmpty() }
        assertEquals(listOf(order.get("id").asString), (list.adapter as RecordListAdapter).items.map { it.id })
    }

    /**
     * The receiver card opens the form's parcel list with each receiver; a row opens the parcel form on its parcel, whose
     * answer replaces it, and the list's back leaves them on the form.
     */
    @Test
    fun theReceiverCardListsTheReceiversAndItsBackKeepsThem() {
        KaTestSession("card-" + System.nanoTime()).saveIn(app)
        val shell = open(Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", BDeliveryFragment::class.java.canonicalName).putExtra("params", Bundle()))
        for (name in listOf("Farid", "Gina")) {
            val form = tapAndOpen(shell, shell.findViewById(R.id.start_fill))
            shadowOf(shell).receiveResult(form, Activity.RESULT_OK, Intent().putExtra("business_parcel", parcel(name, 1000L)))
        }
        val card = tapAndOpen(shell, shell.findViewById(R.id.reciverDisplay))
        val list = open(card)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerParcelList).apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        assertEquals(listOf("Gina", "Farid"), (0 until rows.childCount).map {
            ((rows.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.split(" ")[0] })
        val form = tapAndOpen(list, rows.getChildAt(0))
        val params = form.getBundleExtra("params")!!
        assertEquals(FillFragment::class.java.canonicalName, form.getStringExtra("fragment_class_name"))
        assertEquals(Triple("Gina", 0, true), Triple((params.getSerializable("business_parcel") as ParcelItem).dst_name,
            params.getInt("position", -1), params.getBoolean("is_edit")))
        shadowOf(list).receiveResult(form, Activity.RESULT_OK,
            Intent().putExtra("business_parcel", KaTestSession.parcel("Gina", "0199999999")).putExtra("position", 0))
        list.findViewById<TitleBar>(R.id.titleListParcel).back.performClick()
        // the shadow keeps one request per screen class, and the list's form took the card's: the answer goes to the page
        shell.supportFragmentManager.fragments.filterIsInstance<BDeliveryFragment>().single()
            .onActivityResult(113, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals("2", shell.findViewById<TextView>(R.id.tvparcelNumber).text.toString())
        assertEquals(View.VISIBLE, shell.findViewById<View>(R.id.reciverDisplay).visibility)
        assertEquals("Gina  0199999999", shell.findViewById<TextView>(R.id.contactInfo).text.toString())
    }

    /** The parcel form's "Freight paid by" lists the sender's and the receiver's payers (not the monthly settlement), in that order; the pick shows on its row. */
    @Test
    fun theFormsPayerIsPickedFromTheSendersAndTheReceivers() {
        KaTestSession("payer-" + System.nanoTime()).saveIn(app)
        val fill = open(Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", FillFragment::class.java.canonicalName).putExtra("params", Bundle()))
        val page = fill.supportFragmentManager.fragments.filterIsInstance<FillFragment>().single()
        idleUntil("no payers") { page.mSettlementTypeList != null }
        fill.findViewById<View>(R.id._cdc_type).performClick()
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id._recycler_cdc).apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        assertEquals(listOf("Sender pays", "Receiver pays"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id._item_cdc_type).text.toString() })
        rows.getChildAt(1).findViewById<View>(R.id._item_type_status).performClick()
        assertEquals("Receiver pays", fill.findViewById<UserTabView>(R.id._cdc_type).tvMiddle.text.toString())
        // the dialog's confirm closes it on the tapped payer
        ShadowDialog.getLatestDialog().findViewById<View>(R.id._bt_cdc).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Receiver pays", fill.findViewById<UserTabView>(R.id._cdc_type).tvMiddle.text.toString())
    }

    /**
     * The parcel form of a new KA user from Bukit Bintang (Kuala Lumpur) with [receiver] (Farid, George Town) and then
     * [weight]'s type and weight.
     */
    private fun filledForm(
        name: String, weight: TypeAndWeightFragment.TypeWeightData, receiver: AddressData = AddressData("Farid", "0131234567",
            null, "MY", "MY07", "MY0701", "MY070101", "Pulau Pinang", "George Town", "Georgetown", "12 Jalan Sungai", "10200", false, false)
    ): Pair<FragmentActivity, FillFragment> {
        KaTestSession(name + System.nanoTime()).saveIn(app)
        val fill = open(Intent(app, UserShellActivity::class.java).putExtra("fragment_class_name", FillFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply { putSerializable("extraData_key", ExtraData(false, 0, "MY", "MY14", "MY1401", "55100", "MY140101")) }))
        val page = fill.supportFragmentManager.fragments.filterIsInstance<FillFragment>().single()
        page.onActivityResult(121, Activity.RESULT_OK, Intent().putExtra("address_data", receiver))
        page.onActivityResult(123, Activity.RESULT_OK, Intent().putExtra(TypeAndWeightFragment.TYPE_WEIGHT_DATA_KEY, weight))
        return fill to page
    }

    /** A COD typed into a priced parcel (no other field takes the focus) reprices it with its COD fee, shown beside the freight. */
    @Test
    fun aCodParcelIsPricedWithItsCodFee() {
        val (fill, page) = filledForm("cod-fee-", TypeAndWeightFragment.TypeWeightData(ConfigItem(1L, "Documents"), 2.0, 0, null, null, null))
        idleUntil("not priced") { page.mTotalAmount > 0 }
        fill.findViewById<TextView>(R.id.codInput).text = "40"
        val fee = fill.findViewById<TextView>(R.id.tvCodPrice)
        idleUntil("no COD fee") { fee.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.fill_cod_fee) + " 1.00", fee.text.toString())
    }

    /** A receiver on an island (Kuah, 07000) greys the COD field with its route's prompt, which a tap on the field names. */
    @Test
    fun anIslandReceiverLocksTheCodField() {
        val (fill, _) = filledForm("island-", TypeAndWeightFragment.TypeWeightData(ConfigItem(1L, "Documents"), 2.0, 0, null, null, null),
            AddressData("Mei", "0131110001", null, "MY", "MY02", "MY0201", "MY020101", "Kedah", "Langkawi", "Kuah", "3 Jalan Pantai", "07000", false, false))
        val cod = fill.findViewById<TextView>(R.id.codInput)
        idleUntil("the COD field stays open") { !cod.isFocusable }
        cod.performClick()
        assertEquals("COD is not available for this address", ShadowToast.getTextOfLatestToast())
    }

    /** The form asks a Standard parcel over the standard limit (8 kg in 120x60x50 cm, 72 kg charged) to go bulky (OverWeightAlert); Yes ticks Bulky and prices it. */
    @Test
    fun anOverWeightParcelIsAskedToGoBulky() {
        val (fill, page) = filledForm("overweight-", TypeAndWeightFragment.TypeWeightData(ConfigItem(7L, "Household"), 8.0, 0, 120, 60, 50))
        idleUntil("not asked") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(ask).message.toString(), shadowOf(ask).message.endsWith("send it as bulky?"))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("Bulky not ticked") { fill.findViewById<FreightTabLayout>(R.id._big_deal_layout).isChecked }
        assertEquals(ExpressCategory.BULKY, page.mExpressCategory)
        idleUntil("not priced") { page.mTotalAmount > 0 }
    }
}
