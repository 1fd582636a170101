package com.velmebex.express.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.configuration.ResourceServiceImpl
import com.velmebex.express.address_lib.AddressSelectActivity
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.idleUntil
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import kotlinx.coroutines.runBlocking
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
import java.time.Duration

/**
 * The address forms as the program opens them (the receiver form of the order's receiver field, the
 * sender form behind the address book's "new"), with the zone picked in the address library's search
 * screen, their clipboard offer, and the print page's zone search, under the app's own DI component,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AddressFormScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        TestServer.server
        assertTrue(runBlocking { ResourceServiceImpl().syncAddressLib() }) // the zones the picker lists
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0123200401"))
    }

    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun confirm(activity: Activity): String? {
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    /** The form's checks, one at a time in their order, each with the code's message; then a good entry. */
    private fun checksInOrder(form: Activity) {
        assertEquals(app.getString(R.string.inputName), confirm(form))
        type(form, R.id.nameInput, "Ali bin Abu")
        assertEquals(app.getString(R.string.inputNumber), confirm(form))
        type(form, R.id.numberInput, "01234567")
        assertEquals(app.getString(R.string.phoneErorr), confirm(form))
        type(form, R.id.numberInput, "0123456789")
        assertEquals(app.getString(R.string.inputAddress), confirm(form))
        type(form, R.id.addressInput, "12 Jalan Ipoh")
        assertEquals(app.getString(R.string.city_is_null), confirm(form))
        assertTrue(form.findViewById<View>(R.id.addressZoneSelector).isSelected)
    }

    /** Taps the zone field, searches [keyword] in the picker it opens, takes its one row and hands it back. */
    private fun pickZone(form: Activity, keyword: String) {
        form.findViewById<View>(R.id.addressZoneSelector).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(AddressSelectActivity::class.java.name, started.intent.component?.className)
        val picker = Robolectric.buildActivity(AddressSelectActivity::class.java, started.intent).setup().get()
        val zones = picker.findViewById<RecyclerView>(R.id.searchedAddressView)
        fun count() = zones.run { measure(1080, 1920); layout(0, 0, 1080, 1920); adapter!!.itemCount }
        idleUntil("the screen did not get there") { count() == 25 }
        picker.findViewById<SearchView>(R.id.searchView).setQuery(keyword, false)
        idleUntil("the screen did not get there") { count() == 1 }

        // No zone is left to load: pulling up for more is refused with the code's own text.
        val refresh = picker.findViewById<BGARefreshLayout>(R.id.rl_refresh)
        dragUp(refresh)
        idleUntil("the screen did not get there") { !refresh.isLoadingMore }
        count() // laid out again where the drag lands
        dragUp(refresh)
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast())

        zones.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dragUp(layout: BGARefreshLayout) {
        val now = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500f, 1500f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500f, 900f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun returned(form: Activity): AddressData {
        idleUntil("the screen did not get there") { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        return shadowOf(form).resultIntent.getSerializableExtra(AddressSupplierFragment.ADDRESS_DATA_KEY) as AddressData
    }

    // 11 and 12. The receiver form (as ReceiverInfoFragment opens it): its checks in order; the zone
    // comes from the picker's search; the server recommends just that zone, so the address goes back.
    @Test
    fun receiverFormChecksItsFieldsInOrderAndReturnsTheAddress() {
        val form = open(Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", ReceiverAddressSupplierFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply {
                putSerializable("address_data", null)
                putInt("address_type", 2)
                putBoolean("report_address_from", true)
                putString("prompt_types", "APP_SEND_FILL_CALL_DST_INFO")
                putInt("type_from", 2)
            }))
        checksInOrder(form)
        pickZone(form, "kepong")

        form.findViewById<View>(R.id.confirmBtn).performClick()
        val address = returned(form)
        assertEquals(listOf("Ali bin Abu", "0123456789", "12 Jalan Ipoh", "MY140103", "Kepong", "52100"),
            listOf(address.name, address.phone, address.detail_address, address.district_code, address.district_name, address.postal_code))
        assertTrue(address.request_id!!.isNotEmpty())
    }

    // 11. The sender form behind the book's visible "Add" (deliver page's sender book): the same checks;
    // the address is kept in the book, which lists it once the form answers, and the default-sender toggle
    // keeps it as the default sender.
    @Test
    fun senderFormFromTheBookReturnsTheDefaultSender() {
        val book = open(Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", AddressListFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply {
                putString("title", app.getString(R.string.chooseDeliverAddress))
                putInt("address_type", 1)
            }))
        val add = book.findViewById<TitleBar>(R.id.titleBar).tvRight
        assertTrue(add.isShown)
        assertEquals(app.getString(R.string.title_bar_add), add.text.toString())
        add.performClick()
        val started = shadowOf(book).nextStartedActivityForResult
        val form = open(started.intent)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.saveAsDefaultDeliver).visibility)
        checksInOrder(form)
        pickZone(form, "skudai")

        form.findViewById<View>(R.id.saveAsDefaultDeliver).performClick()
        form.findViewById<View>(R.id.confirmBtn).performClick()
        val address = returned(form)
        assertEquals(listOf("Ali bin Abu", "Skudai", "81300", true), listOf(address.name, address.district_name, address.postal_code, address.src_default))
        assertEquals("Skudai", DefaultAddressSupplier.getDefaultDeliverAddress()!!.district_name)
        shadowOf(book).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).resultIntent)
        val list = book.findViewById<RecyclerView>(R.id.addressRecycleView)
        fun listed() = list.run { measure(1080, 1920); layout(0, 0, 1080, 1920); findViewHolderForAdapterPosition(0)?.itemView }
            ?.findViewById<TextView>(R.id.contacts_name)?.text?.toString()
        idleUntil("the book does not list it") { listed() == "Ali bin Abu" }
    }

    // 13. The clipboard offer: back on the receiver form with an address copied, the form offers to
    // paste it; pasted, it is parsed into name, phone and address and its zone is found in the library.
    // Copied text without a phone is refused with the code's analysis message.
    @Test
    fun theFormOffersTheClipboardAndParsesThePastedAddress() {
        val controller = Robolectric.buildActivity(UserShellActivity::class.java, Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", ReceiverAddressSupplierFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply { putInt("address_type", 2); putInt("type_from", 2) })).setup()
        val form = controller.get()
        val clipboard = app.getSystemService(ClipboardManager::class.java)

        fun offerPaste(text: String) {
            clipboard.setPrimaryClip(ClipData.newPlainText("address", text))
            controller.windowFocusChanged(false).windowFocusChanged(true)
            val offer = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(text, shadowOf(offer).message.toString())
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }

        offerPaste("Ali bin Abu\n+60 12-345 6789\nNo 5, Jalan Pulai, Taman Universiti, 81300 Johor")
        idleUntil("the screen did not get there") { form.findViewById<UserTabView>(R.id.districtCodeSelector).tvName.text.toString() == "81300" }
        assertEquals("Ali bin Abu", form.findViewById<EditText>(R.id.nameInput).text.toString())
        assertEquals("0123456789", form.findViewById<EditText>(R.id.numberInput).text.toString())
        assertEquals("No 5, Jalan Pulai, Taman Universiti, 81300 Johor", form.findViewById<EditText>(R.id.addressInput).text.toString())
        assertTrue(form.findViewById<UserTabView>(R.id.addressZoneSelector).tvName.text.startsWith("Taman Universiti"))
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.isNullOrEmpty()) // taken once

        offerPaste("Siti\nNo 12, Jalan Kepong, 52100 Kuala Lumpur")
        idleUntil("the screen did not get there") { ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).title.toString() == app.getString(R.string.analysisError) } }
        assertEquals(app.getString(R.string.please_fill_in_the_correct_phone_number), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals("", form.findViewById<EditText>(R.id.numberInput).text.toString())
    }

    // 12. The print page's zone search (address/AddressSearchFragment, opened bare in the shell): a
    // postal code prefix and a city name find their zones in the library, a name of no zone finds
    // none, and the chosen zone goes back with its JSON.
    @Test
    fun regionSearchFindsZonesByPostalCodeOrName() {
        val search = open(Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", AddressSearchFragment::class.java.canonicalName))
        val rows = search.findViewById<RecyclerView>(R.id.searchedAddressView)
        fun shown() = rows.run { measure(1080, 1920); layout(0, 0, 1080, 1920); adapter!!.itemCount }
        val query = search.findViewById<SearchView>(R.id.searchView)
        query.setQuery("813", false)
        idleUntil("the screen did not get there") { shown() == 2 }
        query.setQuery("Atlantis", false)
        idleUntil("the screen did not get there") { shown() == 0 }
        query.setQuery("petaling", false)
        idleUntil("the screen did not get there") { shown() == 2 }

        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(search.isFinishing)
        val zone = shadowOf(search).resultIntent.getSerializableExtra(AddressSearchFragment.ADDRESS_ITEM_KEY) as AddressTableItem
        assertEquals(listOf("Section 14", "46100", "MY100102"), listOf(zone.district_name, zone.postal_code, zone.district_code))
        assertTrue(shadowOf(search).resultIntent.getStringExtra(AddressSearchFragment.ADDRESS_ITEM_JSON_KEY)!!.contains("\"MY100102\""))
    }
}
