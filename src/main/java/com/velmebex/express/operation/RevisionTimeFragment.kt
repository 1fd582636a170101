/*
 * Shows a dialog listing the next three calendar days; picking one sends the parcel number and
 * that day to the operation service, and only a reply with code 1 calls the callback. setPno must
 * be called before the dialog is shown, because the parcel and callback are kept only in fields
 * and are not saved. The request runs in the host activity's lifecycle scope, so it continues
 * after the dialog closes.
 */
package com.velmebex.express.operation

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.operation.OperationService
import com.velmebex.common.operation.RevisionTimeBody
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Lets the receiver move a parcel's delivery to one of the next three days. [onChanged] runs once the
 * server has taken the new day.
 */
class RevisionTimeFragment : DialogFragment() {
    private var pno: String = ""
    private var onChanged: (() -> Unit)? = null

    fun setPno(pno: String?, onChanged: () -> Unit): RevisionTimeFragment {
        this.pno = pno ?: ""
        this.onChanged = onChanged
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system (after a rotation) it has lost its parcel and callback: it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Offsets 1 to 3 give tomorrow and the two days after; each uses a fresh Calendar, and
        // adding to DAY_OF_YEAR rolls over month and year ends.
        val days = (1..3).map { offset ->
            format.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)
        }
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.revision_time_title)
            .setItems(days.toTypedArray<CharSequence>(), DialogInterface.OnClickListener { _, which -> changeDeliveryDay(days[which]) })
            .create()
    }

    private fun changeDeliveryDay(day: String) {
        // Without an attached activity the pick is dropped and nothing is sent.
        val activity = activity ?: return
        activity.lifecycleScope.launch {
            // A Retrofit is built for each request on the shared client with the default call URL.
            val response = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(OperationService::class.java)
                .revisionTime(pno, RevisionTimeBody(day))
                .awaitFlashResponse()
            // A null response or any other code leaves the callback uncalled, and nothing is shown
            // to the user.
            if (response != null && response.code == 1) {
                onChanged?.invoke()
            }
        }
    }
}
