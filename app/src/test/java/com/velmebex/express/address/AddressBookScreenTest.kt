/*
 * Seeds a consumer's addresses through AddressApi on the same HTTP client and base URL the app
 * uses, then builds the book screens straight from intents and checks both the list and the
 * server's "addrbooks" table. The table is read through rows(), which filters it by the account id
 * that userWithAddresses returns. list() lays the RecyclerView out before every read, so view
 * holders exist for row() and the adapter count is current. dragUp fakes the drag that makes the
 * refresh layout load more.
 */
package com.velmebex.express.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import api.AddressApi
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.common.activity.me.AddressListActivity
import com.velmebex.configuration.ResourceServiceImpl
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.addrbooks.data.AddressRequestBody
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.google.gson.JsonObject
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
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The address book screens as the program opens them (the deliver page's sender book, the mine page's
 * books), under the app's own DI component, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AddressBookScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        TestServer.server
        // Every test needs the zone library in place, so a sync that reports false here stops the
        // test before any screen opens.
        assertTrue(runBlocking { ResourceServiceImpl().syncAddressLib() }) // the zones the forms look up
    }

    /** A signed-in consumer, kept where the app keeps it, with [names] saved as addresses of [type]. */
    private fun userWithAddresses(mobile: String, type: Int, vararg names: String): String {
        val user = signInConsumer(mobile)
        // The signed-in consumer is saved where the app reads it, so the screens opened later act
        // for this account.
        UserDataServiceFileImpl(app).saveUser(user)
        val api = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create()).baseUrl(fetchCallUrl()).build().create(AddressApi::class.java)
        names.forEachIndexed { i, name ->
            await {
                // Each address is built from its index: for i = 1 the phone is "0122000011", the
                // district code is "MY140102" and the postal code is "56000". The postal list has
                // three entries, so a fourth name would throw an index error.
                api.updateAddress(AddressRequestBody(name, "01220000$i$i", null, "MY14", "MY1401", "No $i, Jalan Satu",
                    false, false, "MY14010${i + 1}", listOf("55100", "56000", "52100")[i], type, null, "MY")).awaitFlashResponse()
            }
        }
        // The profile id, as a string, is the value that rows() matches against each row's
        // "account_id".
        return user.profile!!.id!!.toString()
    }

    /**
     * Locking on the server state keeps reads from overlapping its writes, and deepCopy returns
     * snapshots that later server changes cannot alter.
     */
    private fun rows(accountId: String): List<JsonObject> = synchronized(TestServer.server.state) {
        TestServer.server.state.table("addrbooks").filter { it.get("account_id").asString == accountId }.map { it.deepCopy() }
    }

    private fun list(activity: Activity): RecyclerView = activity.findViewById<RecyclerView>(R.id.addressRecycleView).apply {
        // Without an explicit measure and layout the list binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        measure(1080, 1920)
        layout(0, 0, 1080, 1920)
    }

    /**
     * The !! fails when the position lies outside the 1920-pixel laid-out area.
     */
    private fun row(activity: Activity, position: Int): View = list(activity).findViewHolderForAdapterPosition(position)!!.itemView

    /** Drags the list up, past its end: the refresh layout asks its page for more. */
    private fun dragUp(activity: Activity) {
        val layout = activity.findViewById<BGARefreshLayout>(R.id.rl_refresh)
        val now = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500f, 1500f, 0))
        // The move goes from y 1500 to y 900, an upward drag of 600 pixels within 50 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500f, 900f, 0))
        // Idling the main looper lets the load-more handling and its toast run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // 9. The deliver page's sender book: both addresses are listed, a search keeps one, the last page
    // refuses more with the code's hint, and a tap hands the address back.
    @Test
    fun browseAndPickFromTheAddressBook() {
        userWithAddresses("0123200301", 1, "Ali", "Siti")
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", AddressListFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply {
                putString("title", app.getString(R.string.chooseDeliverAddress))
                putInt("address_type", 1)
            })
        val activity = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        idleUntil("the screen did not get there") { list(activity).adapter!!.itemCount == 2 }

        dragUp(activity)
        // Both addresses fit in the first page, so asking for more yields the no-more-data hint.
        assertEquals(app.getString(R.string.hintNoMoreData), ShadowToast.getTextOfLatestToast())

        val search = activity.findViewById<EditText>(R.id.searchView)
        search.setText("siti")
        // The lowercase "siti" is expected to match "Siti", so the book's search matches without
        // regard to case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil("the screen did not get there") { list(activity).adapter!!.itemCount == 1 }

        row(activity, 0).performClick()
        assertTrue(activity.isFinishing)
        // The pick ends the screen with RESULT_OK and puts the address under "address_data" in the
        // result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getSerializableExtra("address_data") as AddressData
        // Siti was seeded with district code "MY140102", which the book shows by its name
        // "Cheras".
        assertEquals(listOf("Siti", "Cheras"), listOf(picked.name, picked.district_name))
    }

    // 10. The mine page's receiver book: set a default, delete one, edit one (its form checks the name
    // first, with the code's message); deleting an address gone from the server shows the server's refusal.
    @Test
    fun manageTheAddressBook() {
        val accountId = userWithAddresses("0123200302", 2, "Ali", "Siti", "Ben")
        val intent = Intent(app, AddressListActivity::class.java)
            .putExtra("fragment_class_name", AddressManageFragment::class.java.canonicalName)
            .putExtra("params", bundleOf("title" to app.getString(R.string.receiverAddressBook), "address_type" to 2, "with_extra_phone" to false))
        val activity = Robolectric.buildActivity(AddressListActivity::class.java, intent).setup().get()
        idleUntil("the screen did not get there") { list(activity).adapter!!.itemCount == 3 }

        // Row 1 is Siti in the seeded order, and the wait below passes only once her server row
        // has "dst_default" set.
        row(activity, 1).findViewById<CheckBox>(R.id.defaultReceiverAddress).performClick()
        idleUntil("the screen did not get there") { rows(accountId).single { it.get("name").asString == "Siti" }.get("dst_default").asBoolean }

        row(activity, 2).findViewById<View>(R.id.deleteAddress).performClick()
        // The wait needs both the server and the adapter to drop to two rows, so it holds until
        // the list has refreshed from the server.
        idleUntil("the screen did not get there") { rows(accountId).size == 2 && list(activity).adapter!!.itemCount == 2 }
        // Ben, seeded third, is the row that was removed.
        assertEquals(listOf("Ali", "Siti"), rows(accountId).map { it.get("name").asString })

        row(activity, 0).findViewById<View>(R.id.editAddress).performClick()
        // Idling lets the edit form open before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val name = activity.findViewById<EditText>(R.id.nameInput)
        assertEquals("Ali", name.text.toString())
        name.setText("")
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        // An empty name is refused on the screen with the inputName toast, before any request is
        // sent.
        assertEquals(app.getString(R.string.inputName), ShadowToast.getTextOfLatestToast())
        name.setText("Ali bin Abu")
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        // The wait ends only when the server holds the new name and nameInput is gone, which means
        // the form has closed.
        idleUntil("the screen did not get there") { rows(accountId).any { it.get("name").asString == "Ali bin Abu" } && activity.findViewById<View>(R.id.nameInput) == null }
        // Editing Ali leaves Siti's row as it was.
        assertEquals("Cheras", rows(accountId).single { it.get("name").asString == "Siti" }.get("district_name").asString)

        // Siti is deleted elsewhere while the book still lists her.
        synchronized(TestServer.server.state) { TestServer.server.state.table("addrbooks").removeIf { it.get("name").asString == "Siti" } }
        // On screen, row 1 is still Siti, although her server row is gone.
        row(activity, 1).findViewById<View>(R.id.deleteAddress).performClick()
        idleUntil("the screen did not get there") { ShadowToast.getTextOfLatestToast() == "The address was not found" }
        // After the refusal the list still shows both rows.
        assertEquals(2, list(activity).adapter!!.itemCount)
    }
}
