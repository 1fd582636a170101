/*
 * Shows a screen for cancelling one task: a single-choice list of cancel reasons from
 * AppConfiguration, a free-text field for the last reason and, for reason ids 8 and 9, a courier
 * complaint section with multi-select category tags and a complaint text box. Clicking a reason
 * row resets the complaint section. The tag listener and the text watchers then recompute whether
 * the confirm button is enabled. Confirming builds a CancelReasonBody from the checked reason, the
 * visible free text, the selected category ids and the complaint text. It sends the body through
 * RecordService and, when the response code is 1, finishes the activity with RESULT_OK.
 */
package com.velmebex.enterpriseuser.record

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.configuration.AppConfiguration
import com.velmebex.configuration.api.data.CancelReason
import com.velmebex.core.app.AppUrls
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import com.velmebex.utils.safeDismiss
import com.velmebex.widget.flowlayout.FlowLayout
import com.velmebex.widget.flowlayout.TagAdapter
import com.velmebex.widget.flowlayout.TagFlowLayout
import com.velmebex.widget.input.SimpleTextWatcher
import com.velmebex.widget.titlebar.TitleBar
import org.jetbrains.anko.indeterminateProgressDialog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Expects a task id under TASK_ID_KEY in its arguments; without one the host activity finishes
 * before any view is wired.
 */
class CancelReasonFragment : BaseFragment() {
    /**
     * Read once in onViewPrepared; cancelTask asserts it non-null, which holds because the confirm
     * button is only wired after the empty check passes.
     */
    private var mTaskId: String? = null
    /**
     * Holds the id field of each selected complaint category, in list order rather than tag
     * positions, and is sent unchanged in the request body.
     */
    private var mCancelPickupIndexList: ArrayList<Int> = arrayListOf()
    /**
     * Complaint categories from configuration; a missing key yields an empty list, so the later
     * non-null assertions on this field hold.
     */
    private var mCancelPickupList: List<CancelReason>? = null

    override fun getLayoutRes() = R.layout.fragment_cancel_reason_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar).back.setOnClickListener { _mActivity.finish() }

        arguments?.let {
            mTaskId = it.getString(TASK_ID_KEY)
        }

        // A null or empty task id ends the screen; returning here leaves the list, the button and
        // every listener unset.
        if (TextUtils.isEmpty(mTaskId)) {
            _mActivity.finish()
            return
        }

        // The adapter loads its own reason list when it is constructed; a confirm click with no
        // checked row returns without sending anything.
        val adapter = CancelReasonAdapter()
        requireView().findViewById<RecyclerView>(R.id.reasonRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.reasonRecyclerView).addItemDecoration(DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL))
        requireView().findViewById<Button>(R.id.confirmBtn).setOnClickListener {
            val cancelReason = adapter.getCurrentCheckedItem() ?: return@setOnClickListener
            cancelTask(cancelReason)
        }

        // The free-text field is shown only for the last reason; while it is in use, the button
        // follows whether it holds any text.
        requireView().findViewById<AppCompatEditText>(R.id.otherReasonInput).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                requireView().findViewById<Button>(R.id.confirmBtn).isEnabled = !TextUtils.isEmpty(editable)
            }
        })

        // The complaint text needs at least 10 characters
        requireView().findViewById<AppCompatEditText>(R.id.complaint_courier_input).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                // Example: 9 characters leave the button disabled and 10 enable it; a null
                // editable short-circuits before the non-null assertion.
                requireView().findViewById<Button>(R.id.confirmBtn).isEnabled = !TextUtils.isEmpty(editable) && editable!!.count() >= 10
            }
        })

        mCancelPickupList = AppConfiguration.instance().getCancelReasonList("cancel_pickup_complaint_category") ?: emptyList()
        // The click handler flips the checked state itself, and checking shows the category tags.
        requireView().findViewById<CheckedTextView>(R.id.ctv_complaint_courier).setOnClickListener {
            requireView().findViewById<CheckedTextView>(R.id.ctv_complaint_courier).isChecked = !requireView().findViewById<CheckedTextView>(R.id.ctv_complaint_courier).isChecked
            requireView().findViewById<TagFlowLayout>(R.id.complaint_courier_remark).visibility = if (requireView().findViewById<CheckedTextView>(R.id.ctv_complaint_courier).isChecked) View.VISIBLE else View.GONE
            // Unchecking clears the selected ids and the text, and refreshes the tags. The enable
            // check below then follows the checked reason alone.
            if (!requireView().findViewById<CheckedTextView>(R.id.ctv_complaint_courier).isChecked) {
                requireView().findViewById<AppCompatEditText>(R.id.complaint_courier_input).visibility = View.GONE
                mCancelPickupIndexList.clear()
                requireView().findViewById<AppCompatEditText>(R.id.complaint_courier_input).setText("")
                requireView().findViewById<TagFlowLayout>(R.id.complaint_courier_remark).onChanged()
            }
            // While checked, confirm needs at least one selected category; unchecked, it needs the
            // free-text field to be hidden or non-empty.
            requireView().findViewById<Button>(R.id.confirmBtn).isEnabled =
                if (requireView().findViewById<CheckedTextView>(R.id.ctv_complaint_courier).isChecked) mCancelPickupIndexList.size > 0
                else requireView().findViewById<AppCompatEditText>(R.id.otherReasonInput).visibility != View.VISIBLE || !TextUtils.isEmpty(requireView().findViewById<AppCompatEditText>(R.id.otherReasonInput).text)
        }

        // Each tag shows a category label; items are cast back to CancelReason because the adapter
        // is typed as Any.
        requireView().findViewById<TagFlowLayout>(R.id.complaint_courier_remark).adapter = object : TagAdapter<Any>(mCancelPickupList!!) {
            override fun getView(parent: FlowLayout, position: Int, t: Any): View {
                return (LayoutInflater.from(parent.context).inflate(R.layout.view_complaint_tag_layout, null) as TextView).apply {
                    text = (t as CancelReason).cancel_pickup_category
                }
            }
        }

        requireView().findViewById<TagFlowLayout>(R.id.complaint_courier_remark).setOnSelectListener(
            object : TagFlowLayout.OnSelectListener {
                // selectPosSet holds tag positions, which are mapped to category ids. Example:
                // positions {0, 2} over categories with ids [3, 4, 5] give [3, 5].
                override fun onSelected(selectPosSet: Set<Int>) {
                    if (!mCancelPickupList.isNullOrEmpty()) {
                        mCancelPickupIndexList.clear()
                        mCancelPickupIndexList.addAll(mCancelPickupList!!.filterIndexed { index, _ ->
                            selectPosSet.contains(index)
                        }.map { it.id })
                        // Hidden first on every selection change, so the text box disappears again
                        // when id 4 is deselected.
                        requireView().findViewById<AppCompatEditText>(R.id.complaint_courier_input).visibility =
                            View.GONE
                        // Complaint category 4 needs a written complaint
                        if (mCancelPickupIndexList.any { it == 4 }) {
                            // The text is cleared on every selection change that includes id 4, so
                            // the length check below starts from empty and the button stays
                            // disabled until 10 characters are typed.
                            requireView().findViewById<AppCompatEditText>(R.id.complaint_courier_input)
                                .setText("")
                            requireView().findViewById<AppCompatEditText>(R.id.complaint_courier_input).visibility =
                                View.VISIBLE
                        }
                        requireView().findViewById<Button>(R.id.confirmBtn).isEnabled =
                            mCancelPickupIndexList.size > 0
                        // With id 4 selected, the button also needs at least 10 characters of
                        // complaint text, the same threshold the complaint watcher uses.
                        if (mCancelPickupIndexList.size > 0) {
                            if (!mCancelPickupIndexList.contains(4)) {
                                requireView().findViewById<Button>(R.id.confirmBtn)
                                    .setEnabled(true);
                            } else {
                                requireView().findViewById<Button>(R.id.confirmBtn)
                                    .setEnabled(requireView().findViewById<AppCompatEditText>(R.id.complaint_courier_input).text!!.count() >= 10);
                            }
                        }
                    }
                }
            })
    }

    /**
     * Shows a progress dialog, builds a Retrofit RecordService against AppUrls.fetchCallUrl() and
     * posts the cancellation for mTaskId.
     */
    private fun cancelTask(reason: CancelReason) {
        val loading = requireActivity().indeterminateProgressDialog("", null, null)
        // The request body reads the inputs before the call is sent. The free text is sent only
        // while its field is visible, otherwise an empty string, and the complaint text is sent as
        // it stands, empty after any reset.
        lifecycleScope.launchWhenCreated {
            val result = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(RecordService::class.java)
                .cancelTask(mTaskId!!, CancelReasonBody(
                    reason.id,
                    if (requireView().findViewById<AppCompatEditText>(R.id.otherReasonInput).visibility == View.VISIBLE) requireView().findViewById<AppCompatEditText>(R.id.otherReasonInput).text.toString() else "",
                    mCancelPickupIndexList,
                    requireView().findViewById<AppCompatEditText>(R.id.complaint_courier_input).text.toString()
                )).awaitFlashResponse()
            // Dismissed whatever the outcome; a null result or a code other than 1 leaves the
            // screen open without a message.
            loading.safeDismiss()
            result?.let {
                if (result.code == 1) {
                    _mActivity.setResult(Activity.RESULT_OK)
                    _mActivity.finish()
                }
            }
        }
    }

    /**
     * Single-choice list in which mCurrentCheckedPosition is the only selection state; each bind
     * derives the checked mark from it.
     */
    inner class CancelReasonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var mCancelReasonList: List<CancelReason>? =
            AppConfiguration.instance().getCancelReasonList("cancel_pickup_category")
        /**
         * -1 means no row is checked; getCurrentCheckedItem returns null in that case.
         */
        private var mCurrentCheckedPosition = -1

        override fun getItemCount(): Int {
            return if (mCancelReasonList != null) {
                mCancelReasonList!!.size
            } else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            mCancelReasonList ?: return
            (holder.itemView as ViewGroup).getChildAt(0).apply {
                this as CheckedTextView
                text = mCancelReasonList!![i].cancel_pickup_category
                isChecked = i == mCurrentCheckedPosition
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_checkable_item, parent, false)
            )
        }

        fun getCurrentCheckedItem(): CancelReason? {
            return if (mCurrentCheckedPosition > -1 && mCancelReasonList != null) {
                mCancelReasonList!![mCurrentCheckedPosition]
            } else null
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                itemView.setOnClickListener {
                    // adapterPosition is the row's current index. Example: with 5 reasons,
                    // clicking position 4, the last one, is what makes the free-text field visible
                    // below.
                    mCurrentCheckedPosition = adapterPosition
                    ((itemView as ViewGroup).getChildAt(0) as CheckedTextView).isChecked = true
                    // Rebinds every row so that only the new position shows as checked.
                    notifyDataSetChanged()
                    // The last reason takes a free-text input
                    requireView().findViewById<AppCompatEditText>(R.id.otherReasonInput).visibility =
                        if (mCancelReasonList != null && mCurrentCheckedPosition + 1 == mCancelReasonList!!.size) View.VISIBLE else View.GONE
                    // Picking any reason resets the whole complaint section: unchecked, tags and
                    // text hidden, ids cleared, text emptied and tag views refreshed.
                    requireView().findViewById<CheckedTextView>(R.id.ctv_complaint_courier).isChecked =
                        false
                    requireView().findViewById<TagFlowLayout>(R.id.complaint_courier_remark).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatEditText>(R.id.complaint_courier_input).visibility =
                        View.GONE
                    mCancelPickupIndexList.clear()
                    requireView().findViewById<AppCompatEditText>(R.id.complaint_courier_input).setText("")
                    requireView().findViewById<TagFlowLayout>(R.id.complaint_courier_remark).adapter!!.notifyDataChanged()
                    // The complaint section is offered only for reason ids 8 and 9, matched by id
                    // rather than by position.
                    val reasonId = mCancelReasonList!![mCurrentCheckedPosition].id
                    requireView().findViewById<ConstraintLayout>(R.id.cl_complaint_courier).visibility =
                        if (reasonId == 8 || reasonId == 9) View.VISIBLE else View.GONE
                    // Confirm is enabled unless the free-text field is showing and still empty;
                    // the complaint section starts unchecked, so it adds no requirement yet.
                    requireView().findViewById<Button>(R.id.confirmBtn).isEnabled =
                        requireView().findViewById<AppCompatEditText>(R.id.otherReasonInput).visibility != View.VISIBLE || !TextUtils.isEmpty(
                            requireView().findViewById<AppCompatEditText>(R.id.otherReasonInput).text
                        )
                }
            }
        }
    }

    companion object {
        /**
         * Argument key under which the caller passes the task id.
         */
        const val TASK_ID_KEY = "task_id_key"
    }
}
