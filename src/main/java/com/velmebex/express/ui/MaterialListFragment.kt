/*
 * Lets the user choose packaging materials and quantities, then go on to place an order. initBiz
 * asks the view model for the material list. On success, the observer builds the choice adapter
 * and wires a listener that keeps the total and the confirm button in step with the chosen items.
 * Confirm packs the chosen items into MaterialDatas under ARG_MATERIAL_LIST and starts
 * MaterialOrderFragment with them. The title bar's right action opens the order-record list in a
 * new MaterialOrderActivity.
 */
package com.velmebex.express.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.adapter.MaterialChooseAdapter
import com.velmebex.express.placeorder.BaseFragment2
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.service.MaterialData
import com.velmebex.express.service.MaterialDatas
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.utils.getMoneyText
import com.velmebex.express.viewmodel.MaterialOrderViewModel
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import com.velmebex.express.my.R as R2
import result.onSuccess
import org.jetbrains.anko.startActivity

@AndroidEntryPoint(BaseFragment2::class)
class MaterialListFragment : Hilt_MaterialListFragment() {

    private lateinit var mAdapter: MaterialChooseAdapter
    private val  viewModel: MaterialOrderViewModel by viewModels()
    companion object {
        const val ARG_MATERIAL_LIST = "material_list"
    }

    override fun getLayoutRes(): Int = R2.layout.fragment_material_list_layout

    override fun initBiz() {
        // The results arrive through the materialList LiveData observed in initObservers.
        viewModel.materialList()
    }

    override fun initListener() {
        requireView().findViewById<TitleBar>(R2.id.titleBar).tvRight.clickWithTrigger {
            // The extra "fragment_class_name" carries the record-list fragment's canonical class
            // name for the new activity; the current activity is then closed.
            requireActivity().startActivity<MaterialOrderActivity>("fragment_class_name" to MaterialRecordListFragment::class.java.canonicalName)
            _mActivity.finish()
        }
        requireView().findViewById<TitleBar>(R2.id.titleBar).back.clickWithTrigger {
            _mActivity.finish()
        }
        requireView().findViewById<Button>(R2.id.confirmBtn).clickWithTrigger {
            // A null or empty choice list stops the click, so no order screen opens without chosen
            // items.
            mAdapter.getMaterialChoosedList()?.apply {
                if (isEmpty()){
                    return@clickWithTrigger
                }
                var fragment= MaterialOrderFragment()
                var bundle = Bundle()
                // The chosen list is wrapped in MaterialDatas so it can travel as a single
                // Serializable argument.
                bundle.putSerializable(ARG_MATERIAL_LIST, MaterialDatas(this))
                fragment.arguments=bundle
                start(fragment)
            }
        }

    }

    override fun initObservers() {
        viewModel.materialList.observe(this, ResultObserver {
            it.onSuccess { _, _, datas ->
                datas.items?.takeIf {
                    it.isNotEmpty()
                }?.apply {
                    mAdapter = MaterialChooseAdapter(datas.items as ArrayList<MaterialData>)
                    requireView().findViewById<RecyclerView>(R2.id.materialRecycler).adapter = mAdapter
                    // This listener fires whenever the chosen quantities change, and it refreshes
                    // the total and the button state.
                    mAdapter.setNumberChangeListener(object : MaterialChooseAdapter.OnTotalMoneyChangeListener {
                        override fun onTotalMoneyChange() {
                            requireView().findViewById<TextView>(R2.id.totalMatrialMoney).text = getMoneyText(mAdapter.totalMoney)
                            // The confirm button is enabled only while the adapter reports that
                            // something is chosen.
                            requireView().findViewById<Button>(R2.id.confirmBtn).isEnabled=mAdapter.isChoosed
                            // The soft keyboard is hidden 50 ms later, posted on the button's
                            // message queue rather than run at once.
                            requireView().findViewById<Button>(R2.id.confirmBtn)?.postDelayed({
                                hideSoftInput()
                            }, 50)
                        }
                    })
                }
            }
        })
    }

    override fun initView() {
        // The price column header gets the currency suffix, "(RM)", added to the localised label.
        requireView().findViewById<TextView>(R2.id.price).text = requireContext().getString(R2.string.material_price) + "(RM)"
    }

}
