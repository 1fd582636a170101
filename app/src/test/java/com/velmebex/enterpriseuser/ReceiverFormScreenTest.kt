/*
 * open() builds a UserShellActivity from an intent and lets pending looper work run. tapAndOpen()
 * empties the started-activity queue, taps a view and waits until a new intent shows up, then
 * returns it. The test fills the local address database with one zone and the server's book with
 * one receiver. It then opens BDeliveryFragment and taps its contact view to get the form. Save is
 * tapped after each field is filled and must toast the next missing one. A full save is then fed
 * back to the order screen before the chooser is opened.
 */
package com.velmebex.enterpriseuser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.main.BDeliveryFragment
import com.velmebex.enterpriseuser.receiveradderess.AddressFillFragment
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.express.address_lib.AddressSelectActivity
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.widget.contacts.NewContactsView
import com.velmebex.widget.titlebar.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The sender form of enterprise order entry (AddressFillFragment as BDeliveryFragment opens
 * it, under the app's own DI component): each missing or wrong field is refused with the code's own
 * message, a complete form kept in the receiver book is saved on the server and handed back to the
 * order screen, and the receiver chooser then lists the book's receivers.
 */
@RunWith(RobolectricTestRunner::class)
class ReceiverFormScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(intent: Intent): FragmentActivity =
        Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get().also { idleUntil("open") { true } }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns. That is why the queue is
     * drained before the tap, and why the intent is kept inside the wait's condition.
     */
    private fun tapAndOpen(activity: Activity, view: View): Intent {
        while (shadowOf(activity).nextStartedActivity != null) Unit
        view.performClick()
        var started: Intent? = null
        idleUntil("nothing was started") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun theFormRefusesEachMissingFieldThenSavesTheReceiver() {
        val session = KaTestSession("receiver-form-" + System.nanoTime()).saveIn(app)
        val zone = AddressTableItem("Malaysia", "MY", "Selangor", "MY14", "Petaling", "MY1401", "Subang Jaya", "MY140101", "47500")
        // The local address table is replaced with just this zone.
        flashAppDatabaseAddress.addressDao().replaceAll(listOf(zone))
        // Badrul is stored first, so the book later lists him ahead of Aina.
        await {
            session.service(ReceiverAddressApi::class.java).addReceiverAddress(
                AddReceiverAddressBody("MY14", "MY1401", "MY140101", "8 Lorong Bukit", "47500", "Badrul", "0198765432", null, "req-3", null)
            ).awaitFlashResponse()
        }

        val shell = open(
            Intent(app, UserShellActivity::class.java)
                .putExtra("fragment_class_name", BDeliveryFragment::class.java.canonicalName)
                .putExtra("params", Bundle())
        )
        val contact = shell.findViewById<NewContactsView>(R.id.deliverContact)
        val formIntent = tapAndOpen(shell, contact)
        assertEquals(AddressFillFragment::class.java.canonicalName, formIntent.getStringExtra("fragment_class_name"))
        val form = open(formIntent)
        // The title bar's right text acts as the save button.
        val save = form.findViewById<TitleBar>(R.id.titleBar).tvRight
        // Taps save and checks that the latest toast is the given string resource.
        fun saveRefused(message: Int) {
            Thread.sleep(650) // the save button ignores taps within 600 ms of the last one
            save.performClick()
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
        fun type(id: Int, text: String) = form.findViewById<EditText>(id).setText(text)

        // With nothing filled, the first refusal is the missing zone.
        saveRefused(R.string.city_is_null)
        // the zone picker's answer (request 281)
        val picker = tapAndOpen(form, form.findViewById(R.id.addressZoneSelector))
        assertEquals(AddressSelectActivity::class.java.name, picker.component!!.className)
        // The picker's result is passed straight to the fragment instead of running
        // AddressSelectActivity, with the zone under "address_item_key".
        form.supportFragmentManager.fragments.filterIsInstance<AddressFillFragment>().single()
            .onActivityResult(281, Activity.RESULT_OK, Intent().putExtra("address_item_key", zone))
        // The selector shows the district, city and province names of the item, joined by spaces.
        assertEquals("Subang Jaya Petaling Selangor",
            form.findViewById<com.velmebex.widget.tabview.UserTabView>(R.id.addressZoneSelector).tvName.text.toString())
        saveRefused(R.string.inputAddress)
        type(R.id.addressInput, "Lot 5, Jalan Industri")
        saveRefused(R.string.inputName)
        type(R.id.nameInput, "Aina")
        saveRefused(R.string.inputNumber)
        // "01234" fills the field but is refused as a wrong phone number.
        type(R.id.numberInput, "01234")
        saveRefused(R.string.phoneErorr)
        type(R.id.numberInput, "0123456789")
        // With this box checked, saving also adds the sender to the server's receiver book.
        form.findViewById<CheckBox>(R.id.saveReceiverAddress).isChecked = true
        Thread.sleep(650)
        save.performClick()
        // The form finishes once the save succeeds.
        idleUntil("the receiver was not saved") { form.isFinishing }
        // Badrul, who was seeded first, is followed by Aina from the form.
        assertEquals(listOf("Badrul", "Aina"), session.rows("ka_receivers").map { it.get("name").asString })
        val back = shadowOf(form).resultIntent
        val sender = back.getSerializableExtra("address_data") as AddressData
        assertEquals(listOf("Aina", "0123456789", "MY140101", "Subang Jaya"), listOf(sender.name, sender.phone, sender.district_code, sender.district_name))

        // back on the order screen (request 120), then the book lists both receivers
        shadowOf(shell).receiveResult(formIntent, Activity.RESULT_OK, back)
        idleUntil("sender") { true }
        // The contact view's right part opens the chooser.
        val chooser = open(tapAndOpen(shell, contact.mContactRight))
        assertTrue(chooser.supportFragmentManager.fragments.any { it is BChooseReceiverFragment })
        val list = chooser.findViewById<RecyclerView>(R.id.addressRecycleView)
        // Two items: Badrul and Aina.
        idleUntil("the book did not load") { list.adapter!!.itemCount == 2 }
    }
}
