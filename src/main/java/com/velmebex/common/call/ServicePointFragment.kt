/*
 * Lets the user pick one service point from a store list passed in the fragment arguments, then
 * request a courier pickup there. onViewPrepared reads the list and a CallBody from the arguments,
 * fills the RecyclerView through the inner adapter and wires the call button. Tapping a row stores
 * its index in mSelectedPosition, redraws the rows so only that one is highlighted, and enables
 * the button. Pressing the button copies the chosen store's id into the CallBody and hands it to
 * callCourierTask behind a progress dialog.
 */
package com.velmebex.common.call

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.widget.tabview.UserTabView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_service_point.*
import org.jetbrains.anko.indeterminateProgressDialog

@AndroidEntryPoint(com.velmebex.core.fragment.BaseFragment::class)
class ServicePointFragment :
    com.velmebex.common.call.Hilt_ServicePointFragment() {
    private var mCallBody: CallBody? = null
    private var storeList: List<StoreItemData> = listOf()
    /**
     * -1 means no row is chosen yet; any other value is an index into storeList and gates both the
     * button and the request.
     */
    private var mSelectedPosition = -1
    @Inject
    lateinit var userCacheService: UserCacheService


    companion object {
        const val STORE_LIST_VALUE = "store_list_value"
        const val CALL_BODY_VALUE = "call_body_value"
    }

    override fun getLayoutRes(): Int = R.layout.fragment_service_point

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        titleBar.back.setOnClickListener {
            pop()
        }
        arguments?.run {
            // Both argument keys must be present: a missing list fails at the !!, and a missing
            // body fails at the cast to CallBody.
            storeList = getParcelableArrayList<StoreItemData>(STORE_LIST_VALUE)!!
            mCallBody = getSerializable(CALL_BODY_VALUE) as CallBody

        }

        servicePointsView.adapter = ServicePointAdapter()
        servicePointsView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        callCourier.setOnClickListener {
            // Repeats the enable check, so a press with nothing selected or no body does nothing.
            if (mSelectedPosition != -1 && mCallBody != null) {
                mCallBody!!.pickup_store_id = storeList[mSelectedPosition].id
                callCourier(mCallBody!!)
            }
        }
    }

    fun judgeEnable() {
        callCourier.isEnabled = mSelectedPosition != -1
    }

    private fun callCourier(body: CallBody) {
        val progressDialogHelper = requireActivity().indeterminateProgressDialog("", null, null)
        // The body is also shared through a static field on CallCourierFragment before the request
        // starts.
        CallCourierFragment.mQuickCallData = body
        // The task is started once the fragment's lifecycle has reached at least CREATED.
        lifecycleScope.launchWhenCreated {
            callCourierTask(body, progressDialogHelper, this@ServicePointFragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class ServicePointAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(UserTabView(parent.context)) {}

        override fun getItemCount() = storeList.size
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            (holder.itemView as UserTabView).run {
                tvName.text = storeList[i].name
                tvMiddle.text = storeList[i].distance_text
                // Only the row whose index equals mSelectedPosition gets the highlight colour;
                // every other row is white.
                setBackgroundColor(if(mSelectedPosition==i) this@ServicePointFragment.resources.getColor(
                    R.color.color_fcfcec) else Color.WHITE)
            }

            holder.itemView.setOnClickListener {
                mSelectedPosition = i
                // Rebinds every row, so moving the selection from row 0 to row 3 clears row 0's
                // highlight and paints row 3.
                notifyDataSetChanged()
                judgeEnable()
            }

        }
    }


}
