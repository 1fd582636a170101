/*
 * Form screen for creating or editing one item. When opened with "item_pos" and
 * "item_type_item_data" arguments, it pre-fills the fields. Confirm validates the fields in order
 * and returns a new CodItemType with the same position through setFragmentResult, then pops. Both
 * the title-bar back and the system back ask before discarding edits.
 */
package com.velmebex.express.itemtype

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.CodItemType
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_item_type_detail.*
import org.jetbrains.anko.alert
import toast.ToastUtils

@AndroidEntryPoint(BaseFragment::class)
class ItemTypeDetailFragment : Hilt_ItemTypeDetailFragment() {
    private var itemData: CodItemType? = null
    /**
     * -1 means a new item; the value is echoed back in the result so the caller can tell an add
     * from a replace.
     */
    private var itemPosition = -1

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_item_type_detail

    /**
     * initView fills the fields before the listeners are attached.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initView()
        initListener()
    }

    override fun initListener() {
        item_type_titleBar.back.clickWithTrigger {
            // The alert cannot be dismissed outside its buttons: "continue" keeps the form, while
            // "not edit" pops without setting any result.
            requireActivity().alert {
                isCancelable = false
                message = getString(R.string.item_detail_back_tips)
                positiveButton(getString(R.string.continue_edit)) {
                    it.dismiss()
                }
                negativeButton(getString(R.string.not_edit)) {
                    it.dismiss()
                    pop()
                }

            }.show()

        }

        it_confirm.clickWithTrigger {
            val itemName = item_name.text.toString().trim()
            val itemSpecifications = item_specifications.text.toString().trim()
            val itemColor = item_color.text.toString().trim()
            val itemNum = item_num.text.toString().trim()
            // Checks stop at the first empty field, so the user sees one toast at a time.
            if (TextUtils.isEmpty(itemName)){
                ToastUtils.userToast(this,getString(R.string.please_input_item_name))
                return@clickWithTrigger
            }
            if (TextUtils.isEmpty(itemSpecifications)) {
                ToastUtils.userToast(this, getString(R.string.please_input_item_specifications))
                return@clickWithTrigger
            }
            if (TextUtils.isEmpty(itemColor)) {
                ToastUtils.userToast(this, getString(R.string.please_input_item_color))
                return@clickWithTrigger
            }
            // A quantity of zero counts as missing; "007" passes and is stored as 7.
            if (TextUtils.isEmpty(itemNum) || Integer.parseInt(itemNum) == 0) {
                ToastUtils.userToast(this, getString(R.string.please_input_item_num))
                return@clickWithTrigger
            }
            // The keys match the ones initView reads, so the caller can reopen the form with the
            // returned bundle's values.
            setFragmentResult(
                -1, Bundle().apply {
                    putSerializable("item_type_item_data", CodItemType(itemName,itemSpecifications,itemColor,Integer.parseInt(itemNum)))
                    putInt("item_pos",itemPosition)
                }
            )
            pop()
        }

    }

    override fun initView() {
        arguments?.let {
            itemPosition = it.getInt("item_pos",-1)
            itemData = it.getSerializable("item_type_item_data") as? CodItemType
        }
        // Both a position and data are needed to pre-fill; otherwise the form stays blank as for a
        // new item.
        if (itemPosition != -1 && itemData != null){
            item_name.setText(itemData?.item_name)
            item_specifications.setText(itemData?.item_weight_size)
            item_color.setText(itemData?.item_color)
            item_num.setText(itemData?.item_quantity.toString())
        }

    }

    /**
     * Sends system back through the same confirmation dialog and returns true so the default back
     * handling does not also run.
     */
    override fun onBackPressedSupport(): Boolean {
        item_type_titleBar.back.performClick()
        return true
    }

}
