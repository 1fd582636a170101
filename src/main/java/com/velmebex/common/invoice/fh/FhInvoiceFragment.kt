/*
 * Shows a paged list of invoices, lets the user pick some or all of them, and sends the picked ids
 * and total amount on to FhInvoiceApplyFragment. Most of its state comes from the base class:
 * mSelectedId, mInvoice_num, mInvoice_amount, mStart, mEnd and mISLastPage. getNetData and
 * selectAllData start view-model requests. The two observers in initObserver write their results
 * into that shared state, which keeps the selection, the tip text, the select-all box and
 * checkEnable in step. toApply then reads the selection.
 */
package com.velmebex.common.invoice.fh

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import postal.TrackingTextHelper as MoneyDisplay
import money.MoneyFormatter
import org.jetbrains.anko.internals.AnkoInternals
import com.velmebex.express.my.R.id as ViewIds
import result.ResultHandler

@AndroidEntryPoint(InvoiceBaseFragment::class)
class FhInvoiceFragment : Hilt_FhInvoiceFragment() {

    override fun toApply() {
        val data = Bundle()
        // The id set is copied into an ArrayList because a Bundle stores string lists only as
        // ArrayList.
        data.putStringArrayList("invoice_ids", ArrayList(mSelectedId.toList()))
        data.putInt("invoice_amount", mInvoice_amount)
        // UserShellActivity is given the apply fragment's class name plus the bundle under
        // "params", and the result comes back with request code 100.
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(), UserShellActivity::class.java,
                arrayOf<Pair<String, Any?>>("fragment_class_name" to FhInvoiceApplyFragment::class.java.canonicalName,
                "params" to data)), 100)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initObserver() {
        super.initObserver()
        mViewModel.homeGetList.observe(this, ResultObserver {
            // isLoadingMore is read before endLoadingMore runs, because that call ends the
            // loading-more state and the branch below would then always see a refresh.
            val loadingMore = view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh)?.isLoadingMore == true
            view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh)?.endRefreshing()
            view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh)?.endLoadingMore()
            ResultHandler.onSuccess(it) { _, _, result ->
                if (loadingMore) {
                    //add
                    result.data.forEach {
                        // Rows on an appended page are marked from the ids chosen so far, so the
                        // selection carries across pages.
                        it.isSelected = mSelectedId.contains(it.id)
                    }
                    mAdapter?.addData(result.data)
                } else {
                    // A refresh or first page resets the tip text, the select-all box, the ids and
                    // both counters to zero before new rows are shown.
                    requireView().findViewById<TextView>(ViewIds._check_tips)
                        .text = String.format(getString(R.string.you_have_chosen_n_orders__n_baht_in_total_), "0", MoneyDisplay.moneyText(MoneyFormatter.getMoneyText(0)))
                    requireView().findViewById<AppCompatCheckBox>(ViewIds._all_check).isChecked = false
                    mSelectedId.clear()
                    mInvoice_num = 0
                    mInvoice_amount = 0
                    checkEnable()
                    result.data.forEach {
                        // mSelectedId was cleared just above, so every row here ends up
                        // unselected.
                        it.isSelected = mSelectedId.contains(it.id)
                    }
                    mAdapter?.updateData(result.data)
                }
                mISLastPage = result.last_page

            }

        })
        mViewModel.homeSelectAll.observe(this, ResultObserver {
            ResultHandler.onSuccess(it) { _, _, result ->
                requireView().findViewById<TextView>(ViewIds._check_tips).text = String.format(getString(R.string.you_have_chosen_n_orders__n_baht_in_total_), result.invoice_num, MoneyDisplay.moneyText(MoneyFormatter.getMoneyText(result.invoice_amount)))
                // When ids is null only the tip text changes, and the current selection and
                // counters are left as they are.
                if (result.ids != null) {
                    // The returned set becomes the selection object itself, and later toggles in
                    // the base class mutate it.
                    mSelectedId = result.ids as MutableSet<String>
                    mInvoice_amount = result.invoice_amount
                    mInvoice_num = result.invoice_num
                    checkEnable()
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
        )
    }


    override fun getNetData(page: Int) {

        // The date range is sent only when isEnable() is 0. For example, isEnable() of 1 calls
        // homeGetList("", "", page, 1).
        mViewModel.homeGetList(if (isEnable() == 0) mStart else "", if (isEnable() == 0) mEnd else "", page, isEnable())
    }

    override fun selectAllData() {
        mViewModel.homeSelectAll(mStart, mEnd)
    }

    override fun initTitle() {
        requireView().findViewById<TitleBar>(ViewIds.titleBar).tvTitle.text =
            getString(R.string.apply_flash_home_invoice)
    }
}
