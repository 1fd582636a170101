/*
 * Shows one packaging-material order passed in through the fragment arguments. initView creates
 * the adapter and attaches it to the list, reads the order stored under ARG_MATERIAL_DETAIL, and
 * binds it only if it is present and of the right type. bindMaterial fills the receiver card, the
 * material rows and the total price. The adapter must exist before bindMaterial runs, which is why
 * initView sets it up first.
 */
package com.velmebex.express.ui

import com.velmebex.core.fragment.BaseFragment
import android.annotation.SuppressLint
import android.text.Html
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.adapter.MaterialAdapter
import com.velmebex.express.service.MaterialItem
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.utils.getMoneyText
import com.velmebex.widget.contacts.UniversalReceiveContactsView
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import com.velmebex.express.my.R as R2

@AndroidEntryPoint(BaseFragment::class)
class MaterialDetailFragment : Hilt_MaterialDetailFragment() {

    private lateinit var mAdapter: MaterialAdapter
    private var materialItem: MaterialItem? = null

    companion object {
        const val ARG_MATERIAL_DETAIL = "material_detail"
    }

    @SuppressLint("SetTextI18n")
    private fun bindMaterial(item: MaterialItem) {
        // Hiding the contact button leaves the receiver card read-only on this screen.
        requireView().findViewById<UniversalReceiveContactsView>(R2.id.receiver_view).mContactRight.visibility = View.GONE
        // The fourth argument joins district, city, province and postal code with single spaces,
        // smallest area first.
        requireView().findViewById<UniversalReceiveContactsView>(R2.id.receiver_view).updateViews(item.dst_name,
            item.dst_phone, item.dst_detail_address, item.dst_district_name + " " + item.dst_city_name + " " + item.dst_province_name + " " + item.dst_postal_code)

        //uc 包材订单
        mAdapter.updateData(item.materials)

        //total price
        requireView().findViewById<UserTabView>(R2.id.total_price).tvMiddle.text = Html.fromHtml(
            String.format("<font color=#303133>%s</font><font color=#FB2020>%s</font>", getMoneyText(item.cod_amount), "RM"))
    }

    override fun getLayoutRes(): Int = R2.layout.fragment_material_detail_layout

    override fun initObservers() {
    }

    override fun initListener() {
        // Back closes the whole host activity, not just this fragment.
        requireView().findViewById<TitleBar>(R2.id.title_md).back.clickWithTrigger {
            _mActivity.finish()
        }
    }

    override fun initView() {
        mAdapter = MaterialAdapter()
        requireView().findViewById<RecyclerView>(R2.id.re_order_list).adapter = mAdapter
        // When the argument is missing or is not a MaterialItem, the as? cast gives null, and the
        // screen stays unfilled.
        arguments?.let { argsArguments->
            materialItem = argsArguments.getSerializable(ARG_MATERIAL_DETAIL) as? MaterialItem
        }
        materialItem?.let {
            bindMaterial(it)
        }
    }


}
