/*
 * A bottom-sheet dialog offering actions on one parcel record: cancel, send a reminder, revise a
 * time, and change the parcel. The constructor inflates the layout, hides entries based on its
 * flags, wires the click listeners and shows itself, so callers only need to construct it. A
 * reminder click runs a coroutine in the parent activity's lifecycleScope. It calls the reminder
 * endpoint with the record's pno and the type, then on success alerts the message on the top
 * activity. The change-parcel entry hands the record to block.
 */
package com.velmebex.express.operation

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.HomeLogReporter
import com.velmebex.common.operation.OperationService
import com.velmebex.common.operation.ReminderBody
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.net.HttpClientProvider.getClientInstance
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.my.R
import com.velmebex.express.utils.getParentFragmentActivity
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.dialog.LoadingDialog
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * context is force-unwrapped when passed to Dialog, so it must be non-null. type becomes the
 * ReminderBody payload; the companion defines constants 1 and 2 for it.
 */
class MoreOperationDialog(
    context: Context?,
    themeResId: Int = R.style.bootom_dialog,
    orderListData: OrderListData,
    bothVisible: Boolean = true,
    updateEnable: Boolean = false,
    type: Int,
    val block: ((OrderListData) -> Unit)
) : Dialog(context!!, themeResId) {
    /**
     * Views and arguments are kept in nullable fields so the listeners set up in initListener can
     * read them after construction.
     */
    var mContext: Context? = null
    var mReminder: View? = null
    var mcancel: View? = null
    var mRevisionTime: View? = null
    var _update_parcel_msg: View? = null
    var morderListData: OrderListData? = null
    var mType: Int? = null

    companion object {
        const val TYPE_ONE = 1
        const val TYPE_TWO = 2
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_more_operation, null)
        this.mContext = context
        mcancel = view.findViewById<Button>(R.id.bt_dmo_cancel)
        mReminder = view.findViewById<TextView>(R.id._reminder)
        _update_parcel_msg = view.findViewById<TextView>(R.id._update_parcel_msg)
        mRevisionTime = view.findViewById<TextView>(R.id._revision_time)
        // The revision-time entry is hidden when bothVisible is false. The change-parcel entry is
        // shown only when updateEnable is true.
        if (!bothVisible)
            mRevisionTime?.visibility = View.GONE
        morderListData = orderListData
        _update_parcel_msg?.visibility = if (updateEnable) View.VISIBLE else View.GONE
        mType = type
        initListener()
        // show() runs before setContentView, so the overridden show positions the window first.
        show()
        setContentView(view)
    }

    private fun initListener() {
        mcancel?.clickWithTrigger {
            this.dismiss()
        }
        mReminder?.clickWithTrigger {
            HomeLogReporter.report("A02001_Reminder_From_Me")
            mContext?.let {
                // If no parent FragmentActivity is found, no coroutine is launched and the click
                // does nothing.
                getParentFragmentActivity(it)?.lifecycleScope?.launch {
                    val activity = mContext?.let {
                        getParentFragmentActivity(it)
                    }!!
                    this@MoreOperationDialog.setCancelable(false)
                    show()
                    val loadingDialog = LoadingDialog(activity)
                    // Send a reminder for this parcel and show the server's message on success
                    val service = Retrofit.Builder()
                        .client(getClientInstance())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(fetchCallUrl())
                        .build()
                        .create(OperationService::class.java)
                    val data = service.reminder(morderListData!!.pno, ReminderBody(mType!!)).awaitFlashResponse()
                    loadingDialog.dismiss()
                    this@MoreOperationDialog.setCancelable(true)
                    // Only code 1 counts as success. A null response or any other code leaves the
                    // dialog open with no message.
                    if (data != null && data.code == 1) {
                        dismiss()
                        ExpressApplication.instance().mTopActivity?.alert {
                            // If rminder_msg is missing, the alert shows an empty message.
                            message = data.data?.rminder_msg ?: ""
                            positiveButton(context.getString(R.string.confirm)) { }
                        }?.show()
                    }
                }
            }
        }
        mRevisionTime?.clickWithTrigger {
            // The fragment is shown through the parent activity's fragment manager, and the
            // callback passed to setPno dismisses this dialog.
            val revisionTimeFragment = RevisionTimeFragment()
            revisionTimeFragment
                .setPno(morderListData!!.pno) { dismiss() }
                .show(mContext?.let { getParentFragmentActivity(it) }!!.supportFragmentManager, "dialog_fragment")
        }
        _update_parcel_msg?.clickWithTrigger {
            HomeLogReporter.report("A02003_Change_Parcel")
            // block receives the record before the dialog closes.
            block(morderListData!!)
            dismiss()
        }
    }

    // Shows the dialog as a full-width sheet at the bottom of the screen
    override fun show() {
        val window = window
        val attributes = window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Zero padding removes the decor view's inset so the sheet reaches the screen edges.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = attributes
        super.show()
    }
}
