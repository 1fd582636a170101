/*
 * Dialog that lists delivery methods as radio rows and passes the confirmed one to paramsBlock.
 * The constructor stores the inputs and builds the adapter and listeners in initAdapter. It then
 * shows the window and sets its content. A delivery category preselects the first method with that
 * code. Tapping a row moves the selection and enables confirm, and confirm dismisses the dialog
 * before invoking the callback.
 */
package com.velmebex.express.operation

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.deliver.DeliveryMethod
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import kotlinx.android.synthetic.main.dialog_delivery_method.view.*
import kotlinx.android.synthetic.main.item_delivery_method_layout.view.*

class DeliveryMethodDialog(
    context: Activity?,
    delivery_method_category: Int?,
    dataParams: List<DeliveryMethod>,
    paramsBlock: (DeliveryMethod) -> Unit,
    themeResId: Int = R.style.bootom_dialog
) :
    Dialog(context!!, themeResId) {
    // Both views are taken from the inflated layout in init before initAdapter uses them.
    private var recyclerView: RecyclerView
    private var confirmButton: TextView
    var data: List<DeliveryMethod>
    private var methodCallback: (DeliveryMethod) -> Unit

    var mContext: Context? = null
    private var selectedMethod: DeliveryMethod? = null
    private var deliveryCategory: Int? = null
    // Null means no row is checked; fillData compares each position against it.
    private var selectedIndex: Int? = null
    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_delivery_method, null)

        this.deliveryCategory = delivery_method_category
        this.mContext = context
        data = dataParams
        methodCallback = paramsBlock
        recyclerView = view.rv_dpr
        confirmButton = view.confirm
        initAdapter()
        this.show()
        this.setContentView(view)
    }

    private fun initAdapter() {
        val methodAdapter =
            object : BaseAdapter<DeliveryMethod>(R.layout.item_delivery_method_layout) {
                // Inside this method, data is the row's item, not the dialog's data list.
                override fun fillData(holder: BaseViewHolder, position: Int, data: DeliveryMethod) {
                    holder.itemView.delivery_name.text = data.message_text
                    if (position != selectedIndex) {
                        holder.itemView.delivery_select
                            .setImageResource(R.drawable.ic_p_radio_unchecked_yyh)
                    } else {
                        holder.itemView.delivery_select
                            .setImageResource(R.drawable.ic_p_radio_checked_yyh)
                    }

                }
            }
        recyclerView.adapter = methodAdapter
        // preselect the first method matching the delivery category
        deliveryCategory?.let {
            val defaultMethod = data.filter {
                it.code == this.deliveryCategory
            }
            if (defaultMethod.isEmpty()) {
                null
            } else defaultMethod
        }?.let {
            selectedMethod = it[0]
            selectedIndex = data.indexOf(selectedMethod)
            confirmButton.isEnabled = true
        }

        methodAdapter.updateData(data)

        methodAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<DeliveryMethod> {
            override fun onItemClick(item: DeliveryMethod, position: Int) {
                selectedIndex = position
                selectedMethod = item
                confirmButton.isEnabled = true
                // Redraws all rows so the checked icon follows the tap.
                methodAdapter.notifyDataSetChanged()
            }
        })

        confirmButton.clickWithTrigger {
            // The dialog closes even with no selection; the callback runs only when a method was
            // chosen.
            this.dismiss()
            selectedMethod?.let {
                methodCallback(it)
            }
        }
    }

    override fun show() {
        // Unlike CdcDialog, the params are applied after super.show(): centered, full width and
        // wrapped height, with a transparent, unpadded background.
        super.show()
        val lp = window?.attributes
        lp?.let {
            lp.gravity = Gravity.CENTER
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        this.window?.decorView?.setPadding(0, 0, 0, 0)
        this.window?.attributes = lp
    }
}
