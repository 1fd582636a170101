/*
 * Shows the order-success screen: a back button, a link to the record list and, when the arguments
 * report a courier, the courier's name, expected visit time, a dial button and a numbered tip
 * list. onViewPrepared reads the arguments once and stores the courier, which callCourier reads
 * later when the phone icon is tapped. Tips are bound through an inline BaseAdapter that numbers
 * each line from 1 and bolds known phrases in the first two lines.
 */
package com.velmebex.enterpriseuser.fill

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.enterpriseuser.record.RecordListIndexFragment
import com.velmebex.enterpriseuser.task.CourierData
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import org.jetbrains.anko.startActivity

class SuccessFragment : BaseFragment() {

    /**
     * Created in onViewPrepared only when courier data is present; otherwise it stays null.
     */
    var mAdapter: BaseAdapter<String>? = null
    /**
     * Filled from the courier_data argument; while it is null, callCourier dials with an empty
     * number.
     */
    var courier: CourierData? = null


    private fun goBack(v: View) {
        _mActivity.onBackPressed()
    }

    /**
     * Opens the record list in a new shell activity, then pops this screen so that back does not
     * return to it.
     */
    private fun openRecordList(v: View) {
        requireActivity().startActivity<UserShellActivity>("fragment_class_name" to RecordListIndexFragment::class.java.canonicalName)
        _mActivity.onBackPressed()
    }

    /**
     * Opens the dialer with the number filled in instead of placing the call; on a device with no
     * dialer, the exception is only printed.
     */
    fun toCallPage(mobile: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun callCourier(v: View) {
        // An empty number still opens the dialer, with nothing filled in.
        val phone = courier?.mobile ?: ""
        toCallPage(phone)

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_success
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar).getBack().setOnClickListener(::goBack)
        requireView().findViewById<TextView>(R.id.toDetial).setOnClickListener(::openRecordList)

        // The arguments must be set or the !! throws; a missing haveCourier flag counts as false
        // and leaves the courier section unfilled.
        val haveCourier = arguments!!.getBoolean("haveCourier", false)
        if (haveCourier) {
            val c = arguments?.getSerializable("courier_data")
            if (c != null) {
                // courier_data must hold a CourierData, or this cast throws.
                courier = c as CourierData
                val alreadyNotify = getString(R.string.alreadyNotify)
                val arrivePickup = getString(R.string.arrivePickup)
                // A null or empty courier name hides the whole courier info block.
                if (TextUtils.isEmpty(courier!!.name)) {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_package_info_tip).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_courier).text = courier!!.name
                requireView().findViewById<ImageView>(R.id.tv_phone).setOnClickListener(::callCourier)

                requireView().findViewById<TextView>(R.id.expected_visit_time).text = courier!!.timeout_at_text

                if (TextUtils.isEmpty(courier!!.name) && TextUtils.isEmpty(courier!!.timeout_at_text)) {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_package_info_tip).visibility = View.GONE
                }

                requireView().findViewById<RecyclerView>(R.id.tips_info_content).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                mAdapter = object : BaseAdapter<String>(R.layout.item_tips) {
                    override fun fillData(holder: BaseViewHolder, position: Int, data: String) {
                        // Example: position 0 with data "Stay reachable" gives "1.Stay reachable".
                        // Bold phrases are searched in this prefixed text, so their offsets
                        // include the prefix.
                        val txt = "${position + 1}." + data
                        val spannable = SpannableString(txt)
                        when(position) {
                            0 -> {
                                val bold1 = resources.getString(R.string.tips_bold1)
                                // Only the first occurrence of each phrase is bolded; a phrase
                                // missing from the text is skipped.
                                val index1 = txt.indexOf(bold1)
                                if (index1 >= 0) {
                                    spannable.setSpan(StyleSpan(Typeface.BOLD), index1, index1 + bold1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                                val bold2 = resources.getString(R.string.tips_bold2)
                                val index2 = txt.indexOf(bold2)
                                if (index2 >= 0) {
                                    spannable.setSpan(StyleSpan(Typeface.BOLD), index2, index2 + bold2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }
                            1 -> {
                                val orderRecordHint = resources.getString(R.string.orderRecordHint)
                                // The hint is bolded at its first and last occurrence to cover a
                                // phrase that appears twice; if it appears once, both spans cover
                                // the same range.
                                if (txt.indexOf(orderRecordHint) >= 0) {
                                    spannable.setSpan(StyleSpan(Typeface.BOLD), txt.indexOf(orderRecordHint), txt.indexOf(orderRecordHint) + orderRecordHint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                                if (txt.lastIndexOf(orderRecordHint) >= 0) {
                                    spannable.setSpan(StyleSpan(Typeface.BOLD), txt.lastIndexOf(orderRecordHint), txt.lastIndexOf(orderRecordHint) + orderRecordHint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                                val bold3 = resources.getString(R.string.tips_bold4)
                                val index3 = txt.indexOf(bold3)
                                if (index3 >= 0) {
                                    spannable.setSpan(StyleSpan(Typeface.BOLD), index3, index3 + bold3.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                                val evaluate_courier = resources.getString(R.string.evaluate_courier)
                                val index4 = txt.indexOf(evaluate_courier)
                                if (index4 >= 0) {
                                    spannable.setSpan(StyleSpan(Typeface.BOLD), index4, index4 + evaluate_courier.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }
                            else -> { }
                        }
                        // Positions beyond 1 get numbered text with no bold spans.
                        holder.findView<TextView>(R.id.tv_tips).text = spannable
                    }
                }
                requireView().findViewById<RecyclerView>(R.id.tips_info_content).adapter = mAdapter
                // A null or empty tips_list leaves the adapter without data, so the list stays
                // empty.
                val tips = courier!!.tips_list
                if (tips?.isNotEmpty() == true) {
                    mAdapter?.updateData(tips)
                }
            }

        }
    }

}
