/*
 * Shows a bottom-anchored, full-width dialog with close, reminder and revision-time actions for
 * one pno. Constructing it is enough to display it: init inflates the layout, finds the three
 * views, wires their clicks and calls show(). A reminder tap sends mPno and mType to
 * OperationService in the host activity's lifecycleScope, behind a loading dialog that cannot be
 * cancelled. A revision-time tap opens RevisionTimeFragment, which closes this dialog through a
 * callback.
 */
package com.velmebex.express.operation

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.HomeLogReporter
import com.velmebex.common.operation.OperationService
import com.velmebex.common.operation.ReminderBody
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import com.velmebex.express.utils.getParentFragmentActivity
import com.velmebex.widget.dialog.LoadingDialog
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import com.velmebex.express.my.R.id as ViewIds
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * context is forced non-null when passed to Dialog; type is sent as the ReminderBody value, with
 * TYPE_FIRST and TYPE_SECOND defined below.
 */
class OperationDialog constructor(
    context: Context?,
    themeResId: Int = R.style.bootom_dialog,
    pno: String,
    bothVisible: Boolean = true,
    type: Int
) : Dialog(context!!, themeResId) {

    var mContext: Context? = null
    var mClose: View? = null
    var mReminder: View? = null
    var mRevisionTime: View? = null
    var mPno: String? = null
    var mType: Int? = null

    companion object {
        const val TYPE_FIRST = 1

        const val TYPE_SECOND = 2
    }

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_operation, null)
        mContext = context
        mClose = contentView.findViewById<ImageView>(ViewIds._close)
        mReminder = contentView.findViewById<TextView>(ViewIds._reminder)
        mRevisionTime = contentView.findViewById<TextView>(ViewIds._revision_time)
        // When bothVisible is false, only close and reminder remain; GONE removes the
        // revision-time view from the layout so it takes no space.
        if (!bothVisible)
            mRevisionTime?.visibility = View.GONE
        mPno = pno
        mType = type
        bindClickListeners()
        // show() runs before setContentView, so callers never need to call show() themselves.
        show()
        setContentView(contentView)
    }

    /**
     * 绑定事件，先加载页面再绑定事件
     */
    private fun bindClickListeners() {
        mClose?.setOnClickListener { onCloseClicked(it) }
        mReminder?.setOnClickListener { onReminderClicked(it) }
        mRevisionTime?.setOnClickListener { onRevisionTimeClicked(it) }
    }

    private fun onCloseClicked(view: View?) {
        dismiss()
    }

    private fun onReminderClicked(view: View?) {
        HomeLogReporter.report("A02004_Reminder_To_Me")
        // If no parent FragmentActivity is found, the tap does nothing; otherwise the request is
        // cancelled along with that activity's lifecycle.
        mContext?.getParentFragmentActivity()?.lifecycleScope?.launch {
            val loadingDialog = LoadingDialog(mContext?.getParentFragmentActivity()!!).apply {
                setCancelable(false)
                show()
            }
            // A new Retrofit service is built on each tap, reusing the shared HTTP client with
            // Gson and the base URL from AppUrls.fetchCallUrl().
            val service = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(OperationService::class.java)
            val response = service.reminder(mPno!!, ReminderBody(mType!!)).awaitFlashResponse()
            loadingDialog.dismiss()
            // Only code 1 counts as success; a null response or any other code leaves this dialog
            // open, with the loading dialog already closed.
            if (response != null && response.code == 1) {
                dismiss()
                ExpressApplication.instance().mTopActivity?.alert {
                    // A null data or null rminder_msg shows an empty message.
                    message = response.data?.rminder_msg ?: ""
                    positiveButton(context.getString(R.string.confirm)) { }
                }?.show()
            }
        }
    }

    private fun onRevisionTimeClicked(view: View?) {
        HomeLogReporter.report("A02005_Change_Delivery_Time_to_Me")
        // The callback given to setPno dismisses this dialog.
        RevisionTimeFragment().setPno(mPno!!) { dismiss() }
            .show((mContext?.getParentFragmentActivity()?.supportFragmentManager!!), "dialog_fragment")
    }

    /**
     * 底部的dialog，显示在屏幕底部且全屏显示
     */
    override fun show() {
        // Attributes are set before super.show(), so the dialog first appears at the bottom, full
        // width and as tall as its content.
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = layoutParams
        super.show()
    }
}
