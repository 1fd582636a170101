/*
 * Lets the user pick one fruit box material from a list passed in the arguments, or only view the
 * list when the "see" flag is set. initView reads the arguments, builds the adapter and hides the
 * confirm controls in view mode. initBiz fills the adapter and preselects the entry whose code
 * matches the passed id. initListener keeps currentPosition, selectedMaterial and the adapter's
 * highlighted index in step, then returns the choice, or a "back" flag, as a fragment result
 * before popping.
 */
package com.velmebex.express.placeorder

import android.os.Bundle
import android.view.View
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.deliver.FruitBoxMaterialData
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.adapter.FruitBoxMaterialAdapter
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_fruit_material.*

@AndroidEntryPoint(BaseFragment2::class)
class FruitMaterialFragment : Hilt_FruitMaterialFragment() {
    override fun getLayoutRes(): Int = R.layout.fragment_fruit_material
    // Created in initView; because it is lateinit, initBiz and initListener must run after
    // initView or the access throws.
    private lateinit var mAdapter: FruitBoxMaterialAdapter
    private var materialList: ArrayList<FruitBoxMaterialData>? = null
    // Read with a default of 0, and 0 means no material is preselected.
    private var materialId: Long? = null
    private var selectedMaterial: FruitBoxMaterialData? = null
    private var seeMode = false
    // Index of the highlighted row, with -1 meaning none; always set together with
    // mAdapter.setCurrentId and selectedMaterial.
    private var currentPosition = -1
    override fun initBiz() {

        // A missing or empty list leaves the adapter as it is.
        materialList?.let {
            if (it.isNotEmpty()) {
                mAdapter.updateData(it)
            }
        }
        // Preselect the material whose code matches the passed id
        val selectId = materialId?.toInt() ?: 0;
        if (selectId != 0) {
            // Example: codes [5, 8, 12] with materialId 8 match index 1, so row 1 is highlighted
            // and becomes selectedMaterial; with no match nothing is preselected.
            val filterList = materialList?.filter { it.code == materialId }

            if (!filterList.isNullOrEmpty()) {
                val index = materialList?.indexOf(filterList[0])
                mAdapter.setCurrentId(index!!)
                currentPosition = index
                selectedMaterial = filterList[0]
            }
        }
    }

    override fun initListener() {

        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<FruitBoxMaterialData> {
            override fun onItemClick(item: FruitBoxMaterialData, index: Int) {
                // Clicking the selected item again clears the selection
                if (currentPosition != index) {
                    mAdapter.setCurrentId(index)
                    currentPosition = index
                    selectedMaterial = item
                } else {
                    mAdapter.setCurrentId(-1)
                    currentPosition = -1
                    selectedMaterial = null
                }
            }

        })
        // With no selection the result bundle has no "fruit_material" entry, so the caller gets an
        // empty RESULT_OK bundle.
        confirmBtn.clickWithTrigger {
            val bundle = Bundle()
            if (selectedMaterial != null) {
                bundle.putSerializable("fruit_material", selectedMaterial)
            }
            setFragmentResult(RESULT_OK, bundle)
            pop()
        }
        // Leaving by the title back button still sends RESULT_OK, with "back" set to true in place
        // of a material.
        titleBar.back.clickWithTrigger {
            val bundle = Bundle()
            bundle.putBoolean("back", true)
            setFragmentResult(RESULT_OK, bundle)
            pop()
        }
    }

    override fun initView() {
        arguments?.let {
            // The safe cast yields null when the entry is missing or of another type, and initBiz
            // then shows nothing.
            materialList = it.getSerializable("fruit_material_list") as? ArrayList<FruitBoxMaterialData>
            materialId = it.getLong("fruit_material_id", 0)
            seeMode = it.getBoolean("see", false)
        }
        // View-only mode hides the confirm bar and the title's right action
        button_b.visibility = if (seeMode) View.GONE else View.VISIBLE
        titleBar.tvRight.visibility = if (seeMode) View.GONE else View.VISIBLE
        // The adapter receives the view-only flag, so view mode can also change how each row is
        // shown.
        mAdapter = FruitBoxMaterialAdapter(seeMode)
        size.text = getString(R.string.size) + "(CM)"
        price.text = getString(R.string.Price) + "(RM)"
        price_two.text = getString(R.string.parcelPrice) + "(RM)"
        materialRecycler.adapter = mAdapter
    }

    override fun onBackPressedSupport(): Boolean {
        // System back goes through the title back handler, so it sends the same "back" result.
        titleBar.back.performClick()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
