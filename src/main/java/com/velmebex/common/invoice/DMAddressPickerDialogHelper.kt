/*
 * Turns a dialog of address-table zones into a suspend call. selectAddressTable shows
 * AddressPickerDialog, prefilled with the current postal code, and resumes with whatever onResult
 * delivers. The dialog searches the local address database as the text changes. A tap on a row
 * reports that zone, and any close without a tap reports null. onResult is cleared after its first
 * call, so the waiting coroutine is resumed once.
 */
package com.velmebex.common.invoice

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.velmebex.express.address_lib.AddressDatabase
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.my.R
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Picks a zone (district, city, province, postal code) of the local address table for an invoice address. */
object DMAddressPickerDialogHelper {
    /** Shows the picker; the chosen zone, or null when it is closed without a choice. */
    suspend fun selectAddressTable(fm: FragmentManager, current: AddressTableItem?): AddressTableItem? =
        suspendCancellableCoroutine { cont ->
            val dialog = AddressPickerDialog()
            // With no current zone the keyword is empty, so the first page of the table is listed
            // instead of a search.
            dialog.keyword = current?.postal_code ?: ""
            // Resumes only while the coroutine still waits, so a callback arriving after
            // cancellation does nothing.
            dialog.onResult = { if (cont.isActive) cont.resume(it) }
            // Cancelling the caller closes the dialog. Its onDismiss then calls onResult with
            // null, which the isActive check ignores.
            cont.invokeOnCancellation { dialog.dismissAllowingStateLoss() }
            dialog.show(fm, "address_picker")
        }
}

/** A search field over the address table and the matching zones; a tap chooses one. */
class AddressPickerDialog : DialogFragment() {
    var keyword: String = ""
    var onResult: ((AddressTableItem?) -> Unit)? = null
    private var items: List<AddressTableItem> = emptyList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system (after a rotation) it has lost what its caller set: it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        val context = requireContext()
        val dao = AddressDatabase(context).addressDao()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        fun search(text: String) {
            // Blank text lists the first PAGE (100) rows from offset 0; other text is trimmed and
            // searched. items must stay in step with the adapter, because a tap indexes items by
            // the list position.
            items = if (text.isBlank()) dao.queryPageItems(0, PAGE) else dao.queryByKeyWord(text.trim())
            adapter.clear()
            adapter.addAll(items.map { "${it.district_name}\t${it.city_name}\t${it.province_name}\t${it.postal_code}" })
        }
        val input = EditText(context).apply {
            hint = getString(R.string.invoice_address)
            // The text is set before the watcher is added, so only the explicit search(keyword)
            // below loads the first rows.
            setText(keyword)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = search(s?.toString() ?: "")
            })
        }
        val list = ListView(context).apply {
            this.adapter = adapter
            setOnItemClickListener { _, _, position, _ ->
                onResult?.invoke(items[position])
                // Cleared before dismiss, so the onDismiss that follows does not report null after
                // the chosen zone.
                onResult = null
                dismiss()
            }
        }
        search(keyword)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(list)
        }
        return AlertDialog.Builder(context).setView(content).create()
    }

    /**
     * Back, a touch outside and the close on recreation all report null here. After a tap onResult
     * is already null and nothing is reported.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onResult?.invoke(null)
        onResult = null
    }

    companion object {
        private const val PAGE = 100
    }
}
