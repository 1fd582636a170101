package com.velmebex.express.main

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.common.location.AddressGps
import com.velmebex.enterpriseuser.task.CourierData
import com.velmebex.express.deliver.CSuccessFragment
import com.velmebex.express.deliver.MaterialFragment
import com.velmebex.configuration.api.data.MaterialData
import com.velmebex.express.location.LocationConfirmFragmentHw
import com.velmebex.express.record.CRecordListIndexFragment
import com.huawei.hms.maps.model.LatLng
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.express.address.AddressListFragment
import com.velmebex.express.addrbooks.data.AddressRequestBody
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.fill.ReceiverInfoFragment
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.remarks.RemarksFragment
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.widget.contacts.NewContactsView
import com.velmebex.widget.tabview.UserTabView
import api.AddressApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * J8, the older consumer order form (CDeliveryFragment): receivers need a sender
 * first (the form's own message); the sender comes from the address book, two receivers' parcels come
 * back from the parcel page, remarks from the remarks page, a packing material from the material page
 * (the materials the server offers), and with the agreement ticked the order
 * is put to the user for confirmation after the sender area's notices are asked; confirmed at the
 * sender's pickup point, it is placed and the order page opens with its orders.
 */
@RunWith(RobolectricTestRunner::class)
class CDeliveryScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        TestServer.server
    }

    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun started(fragment: Class<*>): Intent {
        val intent = shadowOf(app).nextStartedActivity!!
        assertEquals(fragment.canonicalName, intent.getStringExtra("fragment_class_name"))
        return intent
    }

    /** The parcel of one receiver as the parcel page hands it back ("business_parcel"). */
    private fun parcel(name: String, grams: Long) = ParcelItem(
        1, "Documents", 0, false, name, "0131234567", null, 1, null, false, grams,
        "MY", "MY07", "Pulau Pinang", "MY0701", "George Town", "MY070101", "Georgetown", "10200", "12 Jalan Sungai"
    )

    @Test
    fun aSenderTwoReceiversAndRemarksMakeAnOrderToConfirm() {
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0127770301"))
        val api = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create()).baseUrl(fetchCallUrl()).build().create(AddressApi::class.java)
        await {
            api.updateAddress(AddressRequestBody("Aina", "0127770301", null, "MY14", "MY1401", "Lot 5, Jalan Satu",
                false, false, "MY140101", "55100", 1, null, "MY")).awaitFlashResponse()
        }

        // nothing in the app opens this form; it is shown in the app's page shell
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", CDeliveryFragment::class.java.canonicalName)
        val form = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // receivers before a sender: refused with the form's message
        tap(form.findViewById(R.id.start_fill))
        assertEquals(app.getString(R.string.add_deliver_first), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)

        // the sender, picked in the address book
        val contact = form.findViewById<NewContactsView>(R.id.deliverContact)
        tap(contact.mContactRight)
        val bookIntent = started(AddressListFragment::class.java)
        val book = Robolectric.buildActivity(UserShellActivity::class.java, bookIntent).setup().get()
        val list = book.findViewById<RecyclerView>(R.id.addressRecycleView)
        idleUntil("the address book did not load") { (list.adapter?.itemCount ?: 0) == 1 }
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(form).receiveResult(bookIntent, shadowOf(book).resultCode, shadowOf(book).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Aina", contact.mContactName.text.toString())

        // two receivers through the parcel page, which gets the sender's area
        for ((name, grams) in listOf("Mei" to 1000L, "Ravi" to 2500L)) {
            tap(form.findViewById(R.id.start_fill))
            val fill = started(ReceiverInfoFragment::class.java)
            shadowOf(form).receiveResult(fill, Activity.RESULT_OK, Intent().putExtra("business_parcel", parcel(name, grams)))
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("2", form.findViewById<TextView>(R.id.tvparcelNumber).text.toString())
        assertEquals("Ravi  0131234567", form.findViewById<TextView>(R.id.contactInfo).text.toString())

        // remarks from the remarks page
        tap(form.findViewById(R.id.remarksView))
        val remarksIntent = started(RemarksFragment::class.java)
        val remarks = Robolectric.buildActivity(UserShellActivity::class.java, remarksIntent).setup().get()
        remarks.findViewById<ViewGroup>(R.id.commonRemarks).getChildAt(0).performClick()
        remarks.findViewById<Button>(R.id.confirmBtn).performClick()
        val typed = remarks.findViewById<EditText>(R.id.remarksInput).text.toString()
        shadowOf(form).receiveResult(remarksIntent, shadowOf(remarks).resultCode, shadowOf(remarks).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(typed, form.findViewById<UserTabView>(R.id.remarksView).tvMiddle.text.toString())

        // a packing material, ticked on the material page
        tap(form.findViewById(R.id.materialView))
        val materialIntent = started(MaterialFragment::class.java)
        val materials = Robolectric.buildActivity(UserShellActivity::class.java, materialIntent).setup().get()
        val rows = materials.findViewById<RecyclerView>(R.id.materialRecycler)
        idleUntil("no materials listed") { (rows.adapter?.itemCount ?: 0) > 1 }
        rows.measure(1080, 1920)
        rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.materialCheck).performClick()
        materials.findViewById<View>(R.id.confirmBtn).performClick()
        shadowOf(form).receiveResult(materialIntent, shadowOf(materials).resultCode, shadowOf(materials).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val box = synchronized(TestServer.server.state) { TestServer.server.state.table("materials")[1].get("name").asString }
        assertEquals("$box(x1)", form.findViewById<UserTabView>(R.id.materialView).tvMiddle.text.toString())

        // submit needs the agreement; then the order is put to the user
        val submit = form.findViewById<View>(R.id.submitOrder)
        assertFalse(submit.isEnabled)
        form.findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
        assertTrue(submit.isEnabled)
        val before = ShadowAlertDialog.getLatestAlertDialog()
        tap(submit)
        idleUntil("no confirmation") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before } }
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.confirm_order), confirm.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())

        // confirming opens the location page at the sender's map point; the confirmed point places the order
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE))
        idleUntil("no location page") { shadowOf(app).peekNextStartedActivity() != null }
        val location = started(LocationConfirmFragmentHw::class.java)
        assertEquals(AddressGps(3.149, 101.7133), location.getBundleExtra("params")!!.getSerializable("src_gps"))
        shadowOf(form).receiveResult(location, Activity.RESULT_OK, Intent().putExtra(LocationConfirmFragmentHw.USER_LOCATION, LatLng(3.149, 101.7133)))
        idleUntil("the order page did not open") { form.isFinishing }
        val detail = shadowOf(app).nextStartedActivity!!
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        val placed = detail.getSerializableExtra(OrderDetailActivity.ORDER_LIST) as CallOrderList
        assertEquals(listOf("Ravi", "Mei"), placed.orderList.map { it.dst_name })
        val kept = synchronized(TestServer.server.state) { TestServer.server.state.find("orders", "id", placed.resourceId)!! }
        assertEquals("$typed；$box(x1)", kept.get("remark").asString) // the chosen material goes with the order
    }

    // The material page reopened with an earlier choice whose box is no longer offered: the total it
    // hands back is that of the listed choice.
    @Test
    fun aChosenMaterialNoLongerOfferedLeavesTheTotal() {
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0127770302"))
        val listed = synchronized(TestServer.server.state) { TestServer.server.state.table("materials")[1] }
        val price = listed.get("price").asInt
        val chosen = arrayListOf(MaterialData(listed.get("code").asInt, null, null, price, 2), MaterialData(999, "Old box", null, 700, 1))
        val params = Bundle().apply {
            putSerializable(MaterialFragment.CHOOSEDMATERIALLIST, chosen)
            putInt(MaterialFragment.TOTOALMATERIALMONEY, 2 * price + 700)
        }
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", MaterialFragment::class.java.canonicalName).putExtra("params", params)
        val page = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        idleUntil("no materials listed") { (page.findViewById<RecyclerView>(R.id.materialRecycler).adapter?.itemCount ?: 0) > 1 }
        page.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals(2 * price, shadowOf(page).resultIntent.getIntExtra(MaterialFragment.TOTOALMATERIALMONEY, -1))
    }

    // The success page (deliver/CSuccessFragment; nothing in the app opens it) with the arguments it reads:
    // the courier's name and tips, and the way on to the order records.
    @Test
    fun theSuccessPageShowsTheCourierAndLeadsToTheRecords() {
        val params = Bundle().apply {
            putBoolean("haveCourier", true)
            putSerializable("courier_data", CourierData("Hafiz", "0123456789", "14:00-16:00", listOf("Pack your parcels", "Track it in the order records")))
        }
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", CSuccessFragment::class.java.canonicalName).putExtra("params", params)
        val page = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Hafiz", page.findViewById<TextView>(R.id.tv_courier).text.toString())
        assertEquals(2, page.findViewById<RecyclerView>(R.id.tips_info_content).adapter!!.itemCount)
        tap(page.findViewById(R.id.toDetial))
        started(CRecordListIndexFragment::class.java)
    }
}
