package com.velmebex.enterpriseuser

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import com.velmebex.enterpriseuser.warehouse.WarehouseListFragment
import com.velmebex.enterpriseuser.warehouse.adapter.WarehouseAddressAdapter
import com.velmebex.enterpriseuser.warehouse.data.WarehouseSubmitBody
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.BMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job 20, the pickup warehouses from the mine tab of BMainActivity under the app's own DI component
 * (WarehouseListFragment): the account's warehouses are listed and searched, one is deleted after
 * the code's question, and deleting the last one is refused with the code's own hint.
 */
@RunWith(RobolectricTestRunner::class)
class WarehouseListScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun warehousesAreListedSearchedAndDeletedButNotTheLast() {
        val session = KaTestSession("warehouse-screen-" + System.nanoTime()).saveIn(app)
        await {
            val api = session.service(WarehouseApi::class.java)
            for ((name, contact) in listOf("Subang Hub" to "Aina", "Klang Store" to "Badrul")) {
                api.addWarehouseAddress(
                    WarehouseSubmitBody(null, name, "0123456789", "MY14", "MY1401", "MY140101", "Lot 5", "47500", contact)
                ).awaitFlashResponse()
            }
        }

        val main = Robolectric.buildActivity(BMainActivity::class.java, Intent(app, BMainActivity::class.java)).setup().get()
        main.findViewById<View>(R.id.tab_mine).performClick()
        idleUntil("tab") { true }
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.kaMineWarehouses).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WarehouseListFragment::class.java.canonicalName, intent.getStringExtra("fragment_class_name"))

        val screen = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.addressRecycleView)
        val rows = list.adapter as WarehouseAddressAdapter
        fun names() = rows.items.map { it.name }
        idleUntil("the list did not load") { rows.items.size == 2 }
        assertEquals(listOf("Subang Hub", "Klang Store"), names())

        val search = screen.findViewById<EditText>(R.id.searchView)
        search.setText("badrul")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil("no search answer") { rows.items.size == 1 }
        assertEquals(listOf("Klang Store"), names())
        screen.findViewById<View>(R.id.cancelSearch).performClick()
        idleUntil("the list did not reload") { rows.items.size == 2 }

        fun deleteRow(row: Int): android.app.Dialog {
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.deleteAddress).performClick()
            return ShadowDialog.getLatestDialog()
        }

        val question = deleteRow(1)
        assertEquals(app.getString(R.string.deletePickupAddress), question.findViewById<TextView>(R.id.tvHint).text.toString())
        question.findViewById<View>(R.id.tvConfirm).performClick()
        idleUntil("not deleted") { rows.items.size == 1 }
        assertEquals(listOf("Subang Hub"), names())
        assertEquals(listOf("Subang Hub"), session.rows("warehouses").map { it.get("name").asString })

        // the last one: the code refuses before asking the server
        val refusal = deleteRow(0)
        assertEquals(app.getString(R.string.hintPickupAddressLess1), refusal.findViewById<TextView>(R.id.tvHint).text.toString())
        assertEquals(View.GONE, refusal.findViewById<View>(R.id.tvCancel).visibility)
        refusal.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(1, session.rows("warehouses").size)
        assertEquals(1, rows.items.size)
    }
}
