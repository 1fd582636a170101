/*
 * Shows a list of packing materials loaded through MaterialViewModel and returns the chosen ones
 * with their total to the calling activity. Quantities from a previously chosen list, passed in
 * arguments, are copied onto matching items of the fetched list. The back button finishes without
 * a result, the right title button returns ABANDON = true, and confirm returns the chosen list and
 * total only when the adapter reports a choice.
 */
package com.velmebex.express.deliver

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velmebex.configuration.api.data.MaterialData
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.deliver.adapter.MaterialRecyclerAdapter
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.android.synthetic.main.fragment_material.*

import result.onSuccess

import toast.ToastUtils

@AndroidEntryPoint(BaseFragment::class)
class MaterialFragment : Hilt_MaterialFragment() {

    companion object {
        val CHOOSEDMATERIALLIST = "materialList"
        val TOTOALMATERIALMONEY = "totoalMoney"
        val ABANDON = "abandon"
    }

    private val mViewModel: MaterialViewModel by viewModels()

    private var adapter: MaterialRecyclerAdapter? = null

    private fun getMaterialData() {
        mViewModel.config()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Appends the unit labels to the column headers.
        size.text = getString(R.string.size) + "(CM)"
        price.text = getString(R.string.Price) + "(RM)"
        titleBar.back.setOnClickListener {
            _mActivity.finish()
        }
        titleBar.tvRight.setOnClickListener {
            _mActivity.setResult(Activity.RESULT_OK, Intent().apply { putExtra(ABANDON, true) })
            _mActivity.finish()
        }

        materialRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        materialRecycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val mDividerHeight: Float
            val mColorPaint: Paint

            init {
                mDividerHeight = resources.getDimension(R.dimen.dp_1)
                val paint = Paint()
                paint.color = resources.getColor(R.color.color_c5c5)
                mColorPaint = paint
            }

            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                // Calls onDraw rather than onDrawOver on the base class before drawing the
                // dividers.
                super.onDraw(c, parent, state)
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    // Each strip spans the upper half of a band of mDividerHeight at the child's
                    // bottom; e.g. a 2px height on a child ending at y=100 fills y 98 to 99.
                    c.drawRect(child.left.toFloat(), child.bottom - mDividerHeight, child.right.toFloat(), child.bottom - mDividerHeight / 2, mColorPaint)
                }
            }
        })
        val originArray = ArrayList<MaterialData>()
        // arguments must be present.
        val data = arguments!!.getSerializable(CHOOSEDMATERIALLIST)
        if (data != null) {
            originArray.addAll(data as ArrayList<MaterialData>)
        }
        getMaterialData()
        // The adapter is built only on success with a non-null list, so before that confirm shows
        // the hint toast.
        mViewModel.config.observe(this, ResultObserver<MaterialCategory> {
            it.onSuccess {
                val netArray = it?.list
                netArray?.run {
                    val materialList = initMaterialList(originArray, this)
                    // Starting total is the sum of price times quantity over carried-over items,
                    // e.g. 1.5×2 plus 3×1 gives 6.
                    adapter = MaterialRecyclerAdapter(materialList).apply { setTotalMoney(materialList.sumOf { it.materialPrice * it.materialNumber }) }
                    materialRecycler.adapter = adapter
                }
            }
        })

        confirmBtn.setOnClickListener {
            // A null adapter compares unequal to true, so confirm falls through to the toast.
            if (adapter?.isChoosed() == true) {
                _mActivity.setResult(Activity.RESULT_OK, Intent()
                    .putExtra(ABANDON, false)
                    .putExtra(CHOOSEDMATERIALLIST, adapter?.getMaterialChoosedList())
                    .putExtra(TOTOALMATERIALMONEY, adapter?.getTotalMoney()))
                _mActivity.finish()
            } else {
                ToastUtils.userToast(this@MaterialFragment, R.string.hintNoMaterial)
            }
        }
    }

    /**
     * Every fetched item starts at quantity 0; for each fetched item, a chosen entry with the same
     * id overwrites its quantity, the last match winning if ids repeat. Chosen entries with no
     * fetched match are dropped.
     */
    private fun initMaterialList(choosedList: ArrayList<MaterialData>, netList: List<NetMaterialData>): ArrayList<MaterialData> {
        val materialList = ArrayList<MaterialData>()
        materialList.addAll(netList.map { MaterialData(it.code, it.name, it.volume, it.price, 0) })
        // Carry over the quantities already chosen for matching materials
        if (choosedList.size > 0) {
            for (materialBean in materialList) {
                for (choosedBean in choosedList) {
                    if (choosedBean.materialId == materialBean.materialId) {
                        materialBean.materialNumber = choosedBean.materialNumber
                    }
                }
            }
        }
        return materialList
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_material
    }
}
