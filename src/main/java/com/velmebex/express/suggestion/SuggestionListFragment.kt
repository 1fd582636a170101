/*
 * Lists the user's suggestions and opens a tapped one in SuggestionDetailFragment. onViewPrepared
 * asks SuggestionViewModel for the list, observes the result and then builds the adapter. A
 * successful result replaces the adapter's data, and each row shows the type, content, reply
 * status and creation time.
 */
package com.velmebex.express.suggestion

import com.velmebex.core.fragment.BaseFragment
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_suggestion_list.*
import result.onSuccess

@AndroidEntryPoint(com.velmebex.core.fragment.BaseFragment::class)
class SuggestionListFragment : Hilt_SuggestionListFragment() {
    private val mViewModel: SuggestionViewModel by viewModels()
    /**
     * Stays null until setSuggestionAdapter runs, so the observer's safe call shows data only once
     * the adapter exists.
     */
    var mAdapter: BaseAdapter<SuggestionItem>? = null
    override fun getLayoutRes(): Int {
        return R.layout.fragment_suggestion_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {

        _confirm.setOnClickListener {
            // The confirm button opens SuggestionFragment on top of this list.
            start(SuggestionFragment())
        }
        _titleBar.back.setOnClickListener {
            // Back finishes the hosting activity instead of popping this fragment.
            _mActivity.finish()
        }
        mViewModel.getSuggestionList()
        mViewModel.suggestionListResult.observe(this, ResultObserver {
            it.onSuccess {
                mAdapter?.data = it.data
            }
        })
        setSuggestionAdapter()
    }

    private fun setSuggestionAdapter() {
        _suggestion_recycler.layoutManager = LinearLayoutManager(_mActivity)
        mAdapter = object : BaseAdapter<SuggestionItem>(
            R.layout.fragment_suggestion_item
        ) {
            override fun fillData(viewHolder: BaseViewHolder, position: Int, data: SuggestionItem) {
                viewHolder.findView<TextView>(R.id._type).text = data.type_info
                viewHolder.findView<TextView>(R.id._content).text = data.content
                // Only the exact string "0" counts as waiting; "1", any other value or null shows
                // the replied label.
                if (data.is_reply == "0") {
                    viewHolder.findView<TextView>(R.id._status).text = getString(R.string.wait_for_reply)
                } else {
                    viewHolder.findView<TextView>(R.id._status).text = getString(R.string.replied)
                }
                viewHolder.findView<TextView>(R.id._time).text = data.create_time
            }
        }
        mAdapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<SuggestionItem> {
            override fun onItemClick(item: SuggestionItem, position: Int) {
                val detailFragment = SuggestionDetailFragment()
                // detail must be assigned before start, because the detail fragment reads it when
                // its view is prepared.
                detailFragment.detail = item
                start(detailFragment)

            }
        })
        _suggestion_recycler.adapter = mAdapter
    }
}
