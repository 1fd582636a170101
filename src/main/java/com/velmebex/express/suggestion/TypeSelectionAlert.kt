/*
 * Builds a two-wheel bottom dialog for picking a category and an optional subcategory from a
 * TypeResponse. Each choice is written straight into the fragment's type field and category label.
 * Anko's alert calls invoke as its builder block, but the builder argument is unused and a
 * BottomDialog is shown instead. Changing the first wheel rebuilds the second wheel from that
 * category's sub_list. Because choices apply as the wheels move, cancel closes the dialog without
 * restoring earlier values, while confirm also rechecks the submit button.
 */
package com.velmebex.express.suggestion

import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.TextView
import com.velmebex.express.my.R
import com.velmebex.express.suggestion.adapter.FeedbackWheelAdapter
import com.velmebex.widget.dialog.BottomDialog
import com.velmebex.widget.wheelview.OnItemSelectedListener
import com.velmebex.widget.wheelview.WheelView
import kotlinx.android.synthetic.main.fragment_complaint_layout.*
import me.yokeyword.fragmentation.SupportActivity
import org.jetbrains.anko.AlertBuilder

/*
* 投诉类型选择
* */

internal class TypeSelectionAlert(
    private val fragment: ComplaintFragment,
    private val activity: SupportActivity,
    private val result: TypeResponse
) :
    (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<DialogInterface>) {

// 默认值设置
        val firstList: MutableList<String> = ArrayList()
        val secondList = ArrayList<String>()

        // Needs at least one entry in result.type. It preselects the first category, or that
        // category's first subcategory when it has one; e.g. subcategories [A, B] leave type as
        // A's id.
        fragment.type = result.type[0].id
        fragment._problem_type.text = result.type[0].type_info
        if (!result.type[0].sub_list.isNullOrEmpty()){
            fragment.type = result.type[0].sub_list.get(0).id
            fragment._problem_type.text = result.type[0].sub_list.get(0).type_info
        }

        // 种类字
        for (item in result.type) {
            firstList.add(item.type_info)
        }

        var firstSelectIndex = 0

        val dialog =
            BottomDialog(activity)
        val customView =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_question_type_layout, null)
        customView.findViewById<TextView>(R.id.ds_cancel)
            .setOnClickListener { dialog.dismiss() }
        customView.findViewById<TextView>(R.id.ds_confirm)
            .setOnClickListener {
                dialog.dismiss()
                fragment.checkParams()
            }
        val wheelOneView: WheelView =
            customView.findViewById(R.id.ds_wheel_item) as WheelView
        val wheelTwoView: WheelView =
            customView.findViewById(R.id.ds_wheel_item2) as WheelView
        // Wheel indexes line up with result.type, which both listeners rely on when they index
        // into it.
        wheelOneView.setAdapter(FeedbackWheelAdapter(firstList))
        for (item in result.type[0].sub_list) {
            secondList.add(item.type_info)
        }
        // A category without subcategories shows one blank row, so the second wheel is never
        // empty.
        wheelTwoView.setAdapter(FeedbackWheelAdapter(if (secondList.isEmpty()) listOf("") else secondList))
        wheelOneView.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                firstSelectIndex = index
                // Choosing a category sets type to the category's own id, not its first
                // subcategory's, until the second wheel is moved.
                fragment.type = result.type[index].id
                fragment._problem_type
                    .text =
                    result.type[index].type_info
                secondList.clear()

                // 子类字
                for (item in result.type[firstSelectIndex].sub_list) {
                    secondList.add(item.type_info)
                }
                if(secondList.isEmpty()){
                    wheelTwoView.setAdapter(FeedbackWheelAdapter(listOf("")))
                } else {
                    wheelTwoView.setAdapter(FeedbackWheelAdapter(secondList))
                }
            }
        })
        wheelTwoView.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {

                // The blank row of an empty sub_list selects nothing, so type keeps the category
                // id.
                if (result.type[firstSelectIndex].sub_list.isEmpty()) return
                fragment.type = result.type[firstSelectIndex].sub_list[index].id
                fragment._problem_type
                    .text =
                    result.type[firstSelectIndex].sub_list[index].type_info
            }
        })

        dialog.setContentView(customView)
        dialog.show()
    }

}
