/*
 * Drives the KA pickup warehouse screens in Robolectric against a per-test server session. Two
 * warehouses are stored through WarehouseApi first. The list screen is then reached from the main
 * activity's mine tab by replaying the intent that the tab started. Every change made in the UI is
 * then checked twice: on the adapter's items and on the session's stored rows. The add and edit
 * forms open as fragments in the same activity, and saving from them reloads the list that the
 * test keeps.
 */
package com.velmebex.enterpriseuser

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.warehouse.UpdateWarehouseFragment
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import com.velmebex.enterpriseuser.warehouse.WarehouseFragment
import com.velmebex.enterpriseuser.warehouse.WarehouseListFragment
import com.velmebex.enterpriseuser.warehouse.adapter.WarehouseAddressAdapter
import com.velmebex.enterpriseuser.warehouse.data.WarehouseSubmitBody
import com.velmebex.express.address_lib.AddressSelectActivity
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.BMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.widget.titlebar.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The pickup warehouses from the mine tab of BMainActivity under the app's own DI component
 * (WarehouseListFragment): the account's warehouses are listed and searched, one is deleted after
 * the code's question, and deleting the last one is refused with the code's own hint; the title bar's "Add"
 * opens the add form (WarehouseFragment), whose "Save" refuses each missing or wrong field with the code's own
 * message, then saves a new warehouse, and a row's edit form (UpdateWarehouseFragment) changes its contact.
 */
@RunWith(RobolectricTestRunner::class)
class WarehouseListScreenTest {

    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Taps the title bar's right text as a user sees it: shown, with the screen's [action]. */
    private fun tapTitleAction(root: View, action: Int) {
        // Fails if the title bar hides its right text or shows a different action, so a tap is
        // only made where a user could make it.
        val right = root.findViewById<TitleBar>(R.id.titleBar).tvRight
        assertTrue(right.isShown)
        assertEquals(app.getString(action), right.text.toString())
        right.performClick()
    }

    @Test
    fun warehousesAreListedSearchedDeletedButNotTheLastAddedAndEdited() {
        // The nanoTime suffix keeps the session name unique; the session is saved in the
        // application before any activity below is built.
        val session = KaTestSession("warehouse-screen-" + System.nanoTime()).saveIn(app)
        await {
            val api = session.service(WarehouseApi::class.java)
            // The second name holds a bracket and the contact "Badrul"; both are used by the
            // searches below.
            for ((name, contact) in listOf("Subang Hub" to "Aina", "Klang Store (KL)" to "Badrul")) {
                api.addWarehouseAddress(
                    WarehouseSubmitBody(null, name, "0123456789", "MY14", "MY1401", "MY140101", "Lot 5", "47500", contact)
                ).awaitFlashResponse()
            }
        }

        val main = Robolectric.buildActivity(BMainActivity::class.java, Intent(app, BMainActivity::class.java)).setup().get()
        main.findViewById<View>(R.id.tab_mine).performClick()
        idleUntil("tab") { true }
        // Drains any intents already started, so the next one read is the one from the warehouse
        // entry.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.kaMineWarehouses).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WarehouseListFragment::class.java.canonicalName, intent.getStringExtra("fragment_class_name"))

        // The list screen is built from the very intent the mine tab started.
        val screen = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.addressRecycleView)
        val rows = list.adapter as WarehouseAddressAdapter
        fun names() = rows.items.map { it.name }
        idleUntil("the list did not load") { rows.items.size == 2 }
        assertEquals(listOf("Subang Hub", "Klang Store (KL)"), names())

        val search = screen.findViewById<EditText>(R.id.searchView)
        // The lower-case keyword matches only the contact "Badrul", so the search covers contacts
        // and ignores case.
        search.setText("badrul")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil("no search answer") { rows.items.size == 1 }
        assertEquals(listOf("Klang Store (KL)"), names())
        // a keyword with a bracket is shown in the name as typed
        search.setText("(kl")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil("the keyword is not shown") {
            // View holders exist only after a layout pass, so the list is measured and laid out on
            // each check.
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.warehouseInfo)?.text?.toString() == "Klang Store (kl)"
        }
        // Cancelling the search reloads the full list of two.
        screen.findViewById<View>(R.id.cancelSearch).performClick()
        idleUntil("the list did not reload") { rows.items.size == 2 }

        // Measures and lays out again on every tap, because rows have been added or removed since
        // the last pass.
        fun tapRow(row: Int, id: Int) {
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()
        }
        fun deleteRow(row: Int): android.app.Dialog {
            tapRow(row, R.id.deleteAddress)
            return ShadowDialog.getLatestDialog()
        }

        // Row 1 is "Klang Store (KL)"; its delete asks the code's question first and deletes only
        // on confirm.
        val question = deleteRow(1)
        assertEquals(app.getString(R.string.deletePickupAddress), question.findViewById<TextView>(R.id.tvHint).text.toString())
        question.findViewById<View>(R.id.tvConfirm).performClick()
        idleUntil("not deleted") { rows.items.size == 1 }
        assertEquals(listOf("Subang Hub"), names())
        assertEquals(listOf("Subang Hub"), session.rows("warehouses").map { it.get("name").asString })

        // the last one: the code refuses before asking the server
        val refusal = deleteRow(0)
        assertEquals(app.getString(R.string.hintPickupAddressLess1), refusal.findViewById<TextView>(R.id.tvHint).text.toString())
        // The refusal has no cancel button, and its confirm deletes nothing, as the row counts
        // below show.
        assertEquals(View.GONE, refusal.findViewById<View>(R.id.tvCancel).visibility)
        refusal.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(1, session.rows("warehouses").size)
        assertEquals(1, rows.items.size)

        // the title bar's "Add" opens the add form: its checks in order, the zone from its picker (request 281),
        // then saved with the form's "Save"
        tapTitleAction(screen.window.decorView, R.string.title_bar_add)
        idleUntil("no add form") { screen.supportFragmentManager.fragments.any { it is WarehouseFragment } }
        val form = screen.supportFragmentManager.fragments.filterIsInstance<WarehouseFragment>().single()
        fun field(id: Int) = form.requireView().findViewById<EditText>(id)
        // Each failed save is read from the latest toast, so the checks must run in the form's own
        // order.
        fun saveRefused(message: Int) {
            tapTitleAction(form.requireView(), R.string.title_bar_save)
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
        // The order of the checks is: warehouse name, zone, contact name, number, then number
        // format.
        saveRefused(R.string.inputWarehouseName)
        field(R.id.warehouseName).setText("Shah Alam Depot")
        saveRefused(R.string.city_is_null)
        // Drains the started intents so that the zone picker's intent can be picked out.
        while (shadowOf(screen).nextStartedActivity != null) Unit
        form.requireView().findViewById<View>(R.id.addressZoneSelector).performClick()
        var picker: Intent? = null
        idleUntil("no zone picker") { shadowOf(screen).nextStartedActivity?.also { picker = it } != null }
        assertEquals(AddressSelectActivity::class.java.name, picker!!.component!!.className)
        val zone = AddressTableItem("Malaysia", "MY", "Selangor", "MY14", "Petaling", "MY1401", "Shah Alam", "MY140102", "40000")
        // The picked zone is fed to the form as the picker's result, with no picker activity run.
        form.onActivityResult(281, Activity.RESULT_OK, Intent().putExtra("address_item_key", zone))
        saveRefused(R.string.inputName)
        field(R.id.nameInput).setText("Chong")
        saveRefused(R.string.inputNumber)
        // "01234" fills the number field but fails the format check.
        field(R.id.numberInput).setText("01234")
        saveRefused(R.string.phoneErorr)
        field(R.id.numberInput).setText("0198765432")
        field(R.id.addressInput).setText("Lot 9, Jalan Kebun")
        tapTitleAction(form.requireView(), R.string.title_bar_save)
        idleUntil("the new warehouse is not listed") { rows.items.size == 2 }
        assertEquals(listOf("Subang Hub", "Shah Alam Depot"), names())
        // The stored district and postal codes come from the picked zone (MY140102, 40000), not
        // from any field typed in.
        assertEquals(listOf("Shah Alam Depot", "Chong", "0198765432", "MY140102", "40000", "Lot 9, Jalan Kebun"),
            session.rows("warehouses")[1].let { w -> listOf("name", "src_name", "phone", "district_code", "postal_code", "detail_address").map { w.get(it).asString } })

        // a row's edit form comes filled; a new contact is saved to that warehouse
        tapRow(1, R.id.editAddress)
        idleUntil("no edit form") { screen.supportFragmentManager.fragments.any { it is UpdateWarehouseFragment } }
        val edit = screen.supportFragmentManager.fragments.filterIsInstance<UpdateWarehouseFragment>().single()
        assertEquals("Shah Alam Depot", edit.requireView().findViewById<EditText>(R.id.warehouseName).text.toString())
        edit.requireView().findViewById<EditText>(R.id.nameInput).setText("Devi")
        tapTitleAction(edit.requireView(), R.string.title_bar_save)
        // After the save the list reloads; only the edited row's contact changes, and the first
        // row keeps "Aina".
        idleUntil("the edit is not listed") { rows.items.map { it.src_name } == listOf("Aina", "Devi") }
        assertEquals(listOf("Aina", "Devi"), session.rows("warehouses").map { it.get("src_name").asString })
    }
}
