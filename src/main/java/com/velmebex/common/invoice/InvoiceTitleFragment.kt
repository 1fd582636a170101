/*
 * Shows a paged, pull-to-refresh list of invoice titles and lets the user pick, add or edit one.
 * getLayoutView installs the refresh delegate, whose refresh and load-more callbacks go through
 * loadInvoiceTitleList to the view model. The single observer set in initViews merges each
 * successful page into mInvoiceTitleList and commits requestedPage to pageIndex. Picking an item
 * returns it to the calling activity, while add and edit open EditInvoiceFragment in
 * UserShellActivity for a result, and a RESULT_OK from either reloads from page 1.
 */
package com.velmebex.common.invoice

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.velmebex.common.invoice.adapter.InvoiceTitleListAdapter
import com.velmebex.common.invoice.viewmodel.InvoiceTitleViewModel
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.invoice.data.model.InvoiceTitleDataItem
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.android.synthetic.main.fragment_invoice_title_list.*
import kotlinx.android.synthetic.main.fragment_invoice_title_list.view.*

import org.jetbrains.anko.internals.AnkoInternals
import result.onResponse
import result.onSuccess
import toast.userToast

@AndroidEntryPoint(BaseInvoiceFragment::class)
open class InvoiceTitleFragment : Hilt_InvoiceTitleFragment() {
	protected open lateinit var mInvoiceTitleListAdapter: InvoiceTitleListAdapter
	protected var mInvoiceTitleList = arrayListOf<InvoiceTitleDataItem>()

	private val viewModel: InvoiceTitleViewModel by viewModels()

	/**
	 * Pages start at 1. A pull to refresh and a successful add or edit reset it to 1, and
	 * a successful load-more advances it. The list observer treats page 1 as "replace the list".
	 */
	private var pageIndex = 1

	/**
	 * Page of the request in flight. The observer copies it into pageIndex only on success, so a
	 * failed load-more leaves pageIndex unchanged and the next load-more asks for the same page
	 * again.
	 */
	private var requestedPage = 1

	override fun getLayoutView(): View
		{
			val view = LayoutInflater.from(_mActivity).inflate(R.layout.fragment_invoice_title_list, null, false)
			val stickinessRefreshViewHolder = BGAMoocStyleRefreshViewHolder(view.context, false)
			stickinessRefreshViewHolder.setOriginalImage(R.drawable.flash)
			stickinessRefreshViewHolder.setUltimateColor(R.color.color_ffea)
			view.rl_refresh.setRefreshViewHolder(stickinessRefreshViewHolder)
			view.rl_refresh.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
				override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
					// Asks for the next page without advancing pageIndex yet.
					loadInvoiceTitleList(pageIndex + 1)
					return true
				}

				override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
					pageIndex = 1
					loadInvoiceTitleList(pageIndex)
				}
			})
			return view
		}

	private fun initViews() {
		invoiceTitleRecycleView.layoutManager = LinearLayoutManager(ExpressApplication.instance())
		mInvoiceTitleListAdapter = initListAdapter()
		invoiceTitleRecycleView.adapter = mInvoiceTitleListAdapter
		invoiceTitleRecycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
			override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
				super.getItemOffsets(outRect, view, parent, state)
				// Every item, the first included, gets a top gap of this dimension.
				outRect.top = resources.getDimension(R.dimen.view_margin_padding_10).toInt()
			}
		})
		// Posted so it runs once the layout is attached; the refresh delegate turns it into the
		// first page 1 load.
		rl_refresh.post { rl_refresh?.beginRefreshing() }
		mInvoiceTitleListAdapter.setOnItemClickListener(object : InvoiceTitleListAdapter.OnItemClickListener {
			override fun onItemClick(invoiceTitleDataItem: InvoiceTitleDataItem) {
				val intent=Intent()
				intent.putExtra(EXTRA_INVOICE_TITLE_DATA,invoiceTitleDataItem)
				// The chosen title goes back to the caller under EXTRA_INVOICE_TITLE_DATA, and the
				// host activity closes.
				_mActivity.setResult(Activity.RESULT_OK,intent)
				_mActivity.finish()
			}

			override fun onItemEditClick(invoiceTitleDataItem: InvoiceTitleDataItem) {
				val bundle = Bundle()
				bundle.putSerializable("InvoiceTitleData", invoiceTitleDataItem)
				// The item travels as a Serializable under "InvoiceTitleData" inside the "params"
				// bundle, and UserShellActivity is told which fragment to show by its canonical
				// class name.
				startActivityForResult(AnkoInternals.createIntent(requireActivity(), UserShellActivity::class.java, arrayOf("fragment_class_name" to EditInvoiceFragment::class.java.canonicalName, "params" to bundle)), (REQUEST_CODE_EDIT_INVOICE))
			}
		})
		new_invoice_title.clickWithTrigger{
			// The cap counts the items the adapter currently holds. With 10 or more, adding is
			// refused with a toast and no screen opens.
			if(mInvoiceTitleListAdapter.itemCount>=10){
				userToast(this,R.string.most_invoice_title)
				return@clickWithTrigger
			}
			startActivityForResult(AnkoInternals.createIntent(requireActivity(), UserShellActivity::class.java, arrayOf("fragment_class_name" to EditInvoiceFragment::class.java.canonicalName)), (REQUEST_CODE_ADD_INVOICE))
		}
		new_invoice_title.text = "+" +getString(R.string.add_invoice_rise)


		viewModel.invoiceTitleListResult.observe(viewLifecycleOwner, ResultObserver {
			onSuccess(onResponse(it) {
				// One observer serves both refresh and load-more, so both indicators are stopped.
				rl_refresh?.endRefreshing()
				rl_refresh?.endLoadingMore()
			}) { data ->
				pageIndex = requestedPage
				// Page 1 replaces the list and later pages append to it. The adapter always
				// receives the whole accumulated list.
				if (pageIndex == 1) {
					mInvoiceTitleList.clear()
				}
				mInvoiceTitleList.addAll(data)
				mInvoiceTitleListAdapter.updateData(mInvoiceTitleList)
			}
		})
	}

	open fun initListAdapter(): InvoiceTitleListAdapter {
		return InvoiceTitleListAdapter(_mActivity)
	}

	fun loadInvoiceTitleList(page: Int) {
		requestedPage = page
		viewModel.getInvoiceTitleList(page)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
		titleBar.back.setOnClickListener {
			// Back pops to the previous fragment when there is one; otherwise it closes the
			// activity.
			if (preFragment != null) {
				pop()
			} else {
				_mActivity.finish()
			}
		}
		initViews()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if(resultCode==Activity.RESULT_OK){
			// Add and edit both trigger the same full reload from page 1, so a new or changed
			// title shows up in the list.
			if(requestCode == REQUEST_CODE_ADD_INVOICE || requestCode == REQUEST_CODE_EDIT_INVOICE){
				pageIndex = 1
				loadInvoiceTitleList(pageIndex)
			}
		}
	}

	companion object {
		const val REQUEST_CODE_ADD_INVOICE = 273
		const val REQUEST_CODE_EDIT_INVOICE = REQUEST_CODE_ADD_INVOICE+4
		const val EXTRA_INVOICE_TITLE_DATA = "invoiceTitleData"
	}
}
