/*
 * Lets the user compose a remark, by typing or by picking preset tags, and hands it back to the
 * host activity as a result. The seven preset tags come from string resources. Selecting tags
 * overwrites the input with their texts, and incoming arguments prefill the input and preselect
 * matching tags. A counter shows the trimmed length against MAX_LENGTH. Confirm rejects longer
 * text with a toast; otherwise it returns RESULT_OK with the text under REMARKS_TEXT and finishes
 * the activity.
 */
package com.velmebex.express.remarks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.widget.flowlayout.FlowLayout
import com.velmebex.widget.flowlayout.TagAdapter
import com.velmebex.widget.flowlayout.TagFlowLayout
import com.velmebex.widget.titlebar.TitleBar
import toast.ToastUtils
import com.velmebex.express.my.R as ViewIds

class RemarksFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_remarks
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(ViewIds.id.titleBar).getBack().setOnClickListener {
            // With no previous fragment to pop back to, back closes the whole host activity
            // instead.
            if (preFragment != null)
                pop()
            else
                _mActivity.finish()
        }
        // Each id equals the item's list position, and the select listener depends on positions
        // because it indexes dataList directly.
        val dataList = mutableListOf<RemarksData>()
        dataList.add(RemarksData(0, resources.getString(R.string.remark0)))
        dataList.add(RemarksData(1, resources.getString(R.string.remark1)))
        dataList.add(RemarksData(2, resources.getString(R.string.remark2)))
        dataList.add(RemarksData(3, resources.getString(R.string.remark3)))
        dataList.add(RemarksData(4, resources.getString(R.string.remark4)))
        dataList.add(RemarksData(5, resources.getString(R.string.remark5)))
        dataList.add(RemarksData(6, resources.getString(R.string.remark6)))

        val tagAdapter = object : TagAdapter<Any>(dataList) {
            override fun getView(parent: FlowLayout, position: Int, t: Any): View {
                // The cast assumes view_tag_layout's root is a TextView; any other root would
                // throw here.
                val tv = LayoutInflater.from(parent.context).inflate(R.layout.view_tag_layout, null) as TextView
                tv.text = (t as RemarksData).remarks
                return tv
            }
        }
        requireView().findViewById<TagFlowLayout>(ViewIds.id.commonRemarks).adapter = tagAdapter
        requireView().findViewById<TagFlowLayout>(ViewIds.id.commonRemarks).setOnSelectListener(object : TagFlowLayout.OnSelectListener {
            // Fills the input with the remarks of the selected tags
            override fun onSelected(selectPosSet: MutableSet<Int>?) {
                // Selection replaces whatever was typed; for positions {0, 2} the input becomes
                // remark0, a space, then remark2, in the set's iteration order, and a null set
                // clears it.
                val remarks = selectPosSet?.joinToString(" ") { dataList[it].remarks } ?: ""
                requireView().findViewById<EditText>(ViewIds.id.remarksInput).setText(remarks)
            }
        })
        // This setText runs before the TextWatcher is attached below, so the word count is filled
        // in by hand on the next line.
        arguments?.let {
            requireView().findViewById<EditText>(ViewIds.id.remarksInput).setText(it.getString(REMARKS_TEXT))
            requireView().findViewById<TextView>(ViewIds.id.tv_word_count).text = requireView().findViewById<EditText>(ViewIds.id.remarksInput).text.toString().trim().length.toString()
            val selectList = hashSetOf<Int>()
            // This is a substring match, so a tag is preselected whenever its text appears
            // anywhere in the input, even inside a longer sentence.
            dataList.indices.filter { index ->
                requireView().findViewById<EditText>(ViewIds.id.remarksInput).text.contains(dataList[index].remarks)
            }.forEach {
                selectList.add(it)
            }
            if (selectList.isNotEmpty()) {
                tagAdapter.setSelectedList(selectList)
            }
        }

        requireView().findViewById<Button>(ViewIds.id.confirmBtn).setOnClickListener {
            val remarks = requireView().findViewById<EditText>(ViewIds.id.remarksInput).text.toString().trim()
            // Length is taken after trimming, as in the counter, so 350 visible characters plus
            // surrounding spaces still passes.
            if (remarks.length > MAX_LENGTH) {
                ToastUtils.userToast(this, getString(R.string.remark_maximum_length_msg))
                return@setOnClickListener
            }
            _mActivity.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(REMARKS_TEXT, remarks)
            })
            _mActivity.finish()
        }

        requireView().findViewById<TextView>(ViewIds.id.tv_word_total).text = "/$MAX_LENGTH"

        requireView().findViewById<EditText>(ViewIds.id.remarksInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(ViewIds.id.tv_word_count).text = s?.trim()?.length?.toString() ?: "0"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    companion object {
        /**
         * The same key reads the incoming argument and names the outgoing result extra, so callers
         * use one constant for both.
         */
        const val REMARKS_TEXT = "remarks_text_key"
        private const val MAX_LENGTH = 350
    }
}
