/*
 * Shows the result screen after an order is placed, with a back button and a link to the order
 * records. If the "haveCourier" argument is true, the serialized CourierData in "courier_data"
 * fills in the courier's name, a dial action for the courier's mobile number, the expected visit
 * time and a numbered tip list in which set phrases are shown in bold. Otherwise only the
 * notifyCourier text is set. Everything is bound once in onViewPrepared from the fragment's
 * arguments.
 */
package com.velmebex.express.deliver

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.enterpriseuser.task.CourierData
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.record.CRecordListIndexFragment
import kotlinx.android.synthetic.main.fragment_success.*
import org.jetbrains.anko.internals.AnkoInternals

class CSuccessFragment : BaseFragment() {
    var mAdapter: BaseAdapter<String>? = null
    /**
     * This field is set from the arguments so that the phone click handler reads the mobile number
     * when it is clicked.
     */
    private var courier: CourierData? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_success
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewPrepared(view: View?, savedState: Bundle?) {
        titleBar.back.setOnClickListener {
            _mActivity.onBackPressed()
        }

        toDetial.setOnClickListener {
            // Opens UserShellActivity and passes the record list fragment's canonical class name
            // under "fragment_class_name". The back press after it removes this success page.
            AnkoInternals.internalStartActivity(
                requireActivity(),
                UserShellActivity::class.java,
                arrayOf("fragment_class_name" to CRecordListIndexFragment::class.java.canonicalName)
            )
            _mActivity.onBackPressed()
        }
        // This throws if the fragment was created without arguments. A missing "haveCourier" flag
        // counts as false.
        arguments!!.getBoolean("haveCourier", false).let {
            if (it) {
                // 下面是获取快递员信息 字段解释看courier
                arguments?.apply {
                    // If "courier_data" is absent, none of the courier views or the tip list are
                    // filled, even though haveCourier is true.
                    getSerializable("courier_data")?.let {
                        val courierData = it as CourierData
                        courier = courierData
                        val alreadyNotify = this@CSuccessFragment.getString(R.string.alreadyNotify)
                        val arrivePickup = this@CSuccessFragment.getString(R.string.arrivePickup)
                        // An empty name hides the tip section, but the name is still written into
                        // tv_courier.
                        if (TextUtils.isEmpty(courierData.name)) cl_package_info_tip.visibility = View.GONE
                        tv_courier.text = courierData.name
                        // A null mobile becomes an empty string, which gives the URI "tel:".
                        tv_phone.setOnClickListener {v->
                            toCallPage(courier?.mobile?:"")
                        }
                        expected_visit_time.text = courierData.timeout_at_text
                        tips_info_content.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                        mAdapter = object : BaseAdapter<String>(R.layout.item_tips) {
                            override fun fillData(holder: BaseViewHolder, position: Int, data: String) {
                                // Each tip gets a 1-based number prefix. For example, position 0
                                // with data "abc" gives "1.abc", so phrase offsets are found in
                                // this prefixed string.
                                var str = (position + 1).toString() + "." + data
                                var tips = SpannableString(str)
                                // Only the first two rows get bold spans, and rows from position 2
                                // on are shown plain.
                                when (position) {
                                    0 -> {
                                        //加粗
                                        if (str.indexOf(resources.getString(R.string.tips_bold1)) >= 0) {
                                            tips.setSpan(
                                                    StyleSpan(Typeface.BOLD),
                                                    str.indexOf(resources.getString(R.string.tips_bold1)),
                                                    str.indexOf(resources.getString(R.string.tips_bold1)) + resources.getString(
                                                            R.string.tips_bold1
                                                    ).length,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                        }
                                        if (str.indexOf(resources.getString(R.string.tips_bold2)) >= 0) {
                                            tips.setSpan(
                                                    StyleSpan(Typeface.BOLD),
                                                    str.indexOf(resources.getString(R.string.tips_bold2)),
                                                    str.indexOf(resources.getString(R.string.tips_bold2)) + resources.getString(
                                                            R.string.tips_bold2
                                                    ).length,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                        }
                                    }
                                    1 -> {
                                        // orderRecordHint is bolded at both its first and its last
                                        // occurrence. When it appears only once, both spans cover
                                        // the same range.
                                        if (str.indexOf(resources.getString(R.string.orderRecordHint)) >= 0) {
                                            tips.setSpan(
                                                    StyleSpan(Typeface.BOLD),
                                                    str.indexOf(resources.getString(R.string.orderRecordHint)),
                                                    str.indexOf(resources.getString(R.string.orderRecordHint)) + resources.getString(
                                                            R.string.orderRecordHint
                                                    ).length,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                        }
                                        if (str.lastIndexOf(resources.getString(R.string.orderRecordHint)) >= 0) {
                                            tips.setSpan(
                                                    StyleSpan(Typeface.BOLD),
                                                    str.lastIndexOf(resources.getString(R.string.orderRecordHint)),
                                                    str.lastIndexOf(resources.getString(R.string.orderRecordHint)) + resources.getString(
                                                            R.string.orderRecordHint
                                                    ).length,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                        }
                                        if (str.indexOf(resources.getString(R.string.tips_bold4)) >= 0) {
                                            tips.setSpan(
                                                    StyleSpan(Typeface.BOLD),
                                                    str.indexOf(resources.getString(R.string.tips_bold4)),
                                                    str.indexOf(resources.getString(R.string.tips_bold4)) + resources.getString(
                                                            R.string.tips_bold4
                                                    ).length,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                        }
                                        if (str.indexOf(resources.getString(R.string.evaluate_courier)) >= 0) {
                                            tips.setSpan(
                                                    StyleSpan(Typeface.BOLD),
                                                    str.indexOf(resources.getString(R.string.evaluate_courier)),
                                                    str.indexOf(resources.getString(R.string.evaluate_courier)) + resources.getString(
                                                            R.string.evaluate_courier
                                                    ).length,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                        }
                                    }
                                }
                                (holder.findView(R.id.tv_tips) as TextView).text = tips
                            }
                        }
                        tips_info_content.adapter = mAdapter
                        // A null or empty tips_list leaves the adapter without an updateData call.
                        courierData.tips_list?.takeIf { it.isNotEmpty() }?.let { mAdapter?.updateData(it) }

                    }
                }

            } else {
                // When there is no courier, this text joins the two notices with a space.
                notifyCourier.text = getString(R.string.alreadyNotify) + " " + getString(R.string.arrivePickup)
            }
        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. If no
     * activity can handle it, the exception is only printed and nothing else happens.
     */
    fun toCallPage(mobile: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
            // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

}
