/*
 * Handles the result of a promotion dialog that reports four optional service flags. If none of
 * the flags is true, it shows a toast and stops. Otherwise it copies each non-null flag into the
 * BatchCompData and writes that data over the last entry of the fragment's list. It then refreshes
 * the adapter and hides the save-done view.
 */
package com.velmebex.express.order.batch

import android.widget.TextView
import com.velmebex.express.configuration.data.BatchCompData
import com.velmebex.express.freight.PromotionDialogFragment
import com.velmebex.express.my.R
import toast.userToast
import com.velmebex.express.my.R as AppR
import android.view.View

internal class PromotionConfirmAction(
    private val promotionDialog: PromotionDialogFragment,
    private val data: BatchCompData,
    private val batchFragment: BatchFragment
) : (Boolean?, Boolean?, Boolean?, Boolean?) -> Unit {
    override fun invoke(
        invoiceVisible: Boolean?,
        uuCoinPayVisible: Boolean?,
        speedChecked: Boolean?,
        opdInsureChecked: Boolean?
    ) {
        // A null flag counts as unselected here, so all-null or all-false input only shows the
        // toast and leaves the data untouched.
        if (invoiceVisible != true && uuCoinPayVisible != true && speedChecked != true && opdInsureChecked != true) {
            promotionDialog.userToast(promotionDialog.getString(R.string.please_select_purchase_service))
            return
        }
        // A null flag keeps the existing field value, while false still overwrites it; e.g. (null,
        // false, true, null) sets only freight_insure_enabled=false and speedIsChecked=true.
        if (uuCoinPayVisible != null) {
            this.data.batchData.data.freight_insure_enabled = uuCoinPayVisible
        }
        if (speedChecked != null) {
            this.data.speedIsChecked = speedChecked
        }
        if (invoiceVisible != null) {
            this.data.batchData.data.insured = invoiceVisible
        }
        if (opdInsureChecked != null) {
            this.data.batchData.data.opd_insure_enabled = opdInsureChecked
        }
        // Past the early return, at least one flag is true, so this branch runs on every call that
        // reaches it.
        if (invoiceVisible == true || uuCoinPayVisible == true || speedChecked == true || opdInsureChecked == true) {
            this.data.promotionDialogClick = true
            // The edited entry is stored in the final slot of mData; an empty list gives index -1
            // and throws.
            this.batchFragment.mData[this.batchFragment.mData.size - 1] = this.data
            this.batchFragment.mAdapter.updateData(this.batchFragment.mData)
            val saveDoneTv = this.batchFragment.requireView().findViewById<TextView>(AppR.id.fragment_batch_save_done)
            saveDoneTv.visibility = View.GONE
        }
    }
}
