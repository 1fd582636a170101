/*
 * Lets the user build or edit a list of COD item types, up to 10 entries, and hand the list back
 * to the hosting activity. The list arrives as Gson JSON in the arguments, is parsed into codItems
 * and shown through CodItemsAdapter. Adding or editing an entry opens ItemTypeDetailFragment for a
 * result, and onFragmentResult merges the returned item into codItems and refreshes the adapter.
 * Confirming serializes codItems back to JSON, sets it as the activity result and finishes the
 * activity.
 */
package com.velmebex.express.itemtype

import com.velmebex.core.fragment.BaseFragment
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.CodItemType
import com.velmebex.express.placeorder.CodItems
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.titlebar.TitleBar
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.support.v4.alert
import toast.userToast

@AndroidEntryPoint(BaseFragment::class)
class ItemTypeListFragment : Hilt_ItemTypeListFragment() {

    companion object {

        const val REQUEST_ITEM_TYPE_LIST = 60011

        /** 商品类型明细列表 */
        const val EXTRA_ITEM_TYPE_DATA = "item_type_data"

        /** 添加商品 */
        const val REQUEST_ITEM_DETAIL = 50001
        /**
         * Bundle key for the row being edited; a missing key or -1 in a result means a newly added
         * item.
         */
        const val EXTRA_ITEM_POS = "item_pos"
        const val EXTRA_ITEM_TYPE_ITEM_DATA = "item_type_item_data"

    }

    /**
     * Working copy of the list that every edit changes. It stays null if the fragment has no
     * arguments, and every use goes through ?., so edits are then skipped.
     */
    private var codItems: CodItems? = null

    private var adapter: CodItemsAdapter? = null

    /**
     * Read from key "101" and returned unchanged under the same key on confirm, so the result
     * carries the value the screen was opened with.
     */
    private var callerPosition = -1

    override fun getLayoutRes(): Int {
        return R.layout.fragment_item_type_list
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initView()
        initListener()
    }

    override fun onBackPressedSupport(): Boolean {
        // Routes the system back key through the title bar's back button so it shows the same
        // confirm dialog; returning true consumes the event.
        requireView().findViewById<TitleBar>(R.id.item_type_list_titleBar).back.performClick()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initListener() {
        requireView().findViewById<TitleBar>(R.id.item_type_list_titleBar).back.clickWithTrigger {
            // The dialog cannot be dismissed by tapping outside it. Choosing not to edit finishes
            // the activity without setting a result.
            alert {
                isCancelable = false
                message = getString(R.string.item_detail_back_tips)
                positiveButton(
                    getString(R.string.continue_edit)
                ) { it.dismiss() }
                negativeButton(
                    getString(R.string.not_edit)
                ) { _mActivity.finish() }
            }.show()
        }
        requireView().findViewById<View>(R.id.iit_view).clickWithTrigger {
            // A null list counts as 0 entries, so adding is allowed until the list holds 10.
            if ((codItems?.list?.size ?: 0) < 10) {
                val itemDetailFragment = ItemTypeDetailFragment()
                startForResult(itemDetailFragment, REQUEST_ITEM_DETAIL)
            } else {
                userToast(getString(R.string.already_max_num))
            }
        }
        requireView().findViewById<TextView>(R.id.iit_confirm).clickWithTrigger {
            _mActivity.setResult(Activity.RESULT_OK, Intent().apply {
                // Sends the whole CodItems object as JSON, not only its list.
                putExtra(EXTRA_ITEM_TYPE_DATA, Gson().toJson(codItems))
                putExtra("101", callerPosition)
            })
            _mActivity.finish()
        }
    }

    override fun initView() {
        // The first callback deletes the row and pushes the list to the adapter again. The second
        // opens the detail screen with the row's position and data, which makes the result take
        // the edit branch.
        adapter = CodItemsAdapter({ position, rsult ->
            codItems?.list?.removeAt(position)
            codItems?.list = codItems?.list ?: arrayListOf()
            adapter?.updateData(codItems?.list ?: arrayListOf())
        }, { position, rsult ->
            val itemDetailFragment = ItemTypeDetailFragment()
            itemDetailFragment.arguments = Bundle().apply {
                putInt(EXTRA_ITEM_POS, position)
                putSerializable(EXTRA_ITEM_TYPE_ITEM_DATA, rsult)
            }
            startForResult(itemDetailFragment, REQUEST_ITEM_DETAIL)
        })
        requireView().findViewById<RecyclerView>(R.id.iit_recycler).adapter = adapter

        arguments?.let {
            callerPosition = it.getInt("101", -1)
            val itemTypeDataJson = it.getString(EXTRA_ITEM_TYPE_DATA)
            // With no JSON, the list starts empty and the detail screen opens at once, so the user
            // adds a first item straight away.
            if (!TextUtils.isEmpty(itemTypeDataJson)) {
                codItems = Gson().fromJson(itemTypeDataJson, CodItems::class.java)
                adapter?.updateData(codItems?.list ?: arrayListOf())
            } else {
                codItems = CodItems()
                val itemDetailFragment = ItemTypeDetailFragment()
                startForResult(itemDetailFragment, REQUEST_ITEM_DETAIL)
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (REQUEST_ITEM_DETAIL == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // If data is null, position is null rather than -1, so the result falls into the
                // edit branch and is dropped by its null checks.
                val position: Int? = data?.getInt(EXTRA_ITEM_POS, -1)
                val itemData = data?.getSerializable(EXTRA_ITEM_TYPE_ITEM_DATA)
                if (-1 == position) {//添加商品信息返回的结果
                    val codItemTypeList = arrayListOf<CodItemType>()
                    if (itemData != null && itemData is CodItemType) {
                        codItemTypeList.add(itemData)
                    }
                    // A null or empty list is replaced by the new one-element list; otherwise the
                    // item is appended.
                    if (codItems?.list.isNullOrEmpty()) {
                        codItems?.list = codItemTypeList
                    } else {
                        codItems?.list?.addAll(codItemTypeList)
                    }
                    adapter?.updateData(codItems?.list ?: arrayListOf())
                    if (codItems?.list?.isNotEmpty() == true) {
                        // Scrolls to the newly appended last row; for example, 3 items scroll to
                        // index 2.
                        requireView().findViewById<RecyclerView>(R.id.iit_recycler)
                            .scrollToPosition(codItems?.list?.size?.minus(1) ?: 0)
                    }
                } else {//修改列表中某个item数据返回的结果
                    val list = codItems?.list
                    if (!list.isNullOrEmpty() && position != null && position >= 0 && itemData != null && itemData is CodItemType) {
                        // Replaces the edited row in place, so the order of the list is kept.
                        list[position] = itemData
                        codItems?.list = list
                        adapter?.updateData(codItems?.list ?: arrayListOf())
                        if (position != -1) {
                            requireView().findViewById<RecyclerView>(R.id.iit_recycler)
                                .scrollToPosition(position)
                        }
                    }
                }
            }
        }
    }

}
