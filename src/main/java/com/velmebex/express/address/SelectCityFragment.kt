/*
 * City picker reusing AddressProvinceFragment: it fills the adapter with the cities of the
 * province passed in arguments. A tap returns the chosen city to the hosting activity as its
 * result and finishes it.
 */
package com.velmebex.express.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.velmebex.configuration.api.data.AddressItemData
import com.velmebex.configuration.api.data.CityItemData
import com.velmebex.configuration.api.data.ProvinceItemData
import com.velmebex.express.address.adapter.AddressItemAdapter
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import com.velmebex.express.my.R as ViewIds

/**
 * 选择市
 */
class SelectCityFragment : AddressProvinceFragment() {
    /**
     * lateinit and set only in initAdapterData; a click handled before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var provinceItem: ProvinceItemData


    override fun adapterItemClick() {
        mAddressItemAdapter.setOnItemClickListener(object :
            AddressItemAdapter.OnItemClickListener {
            override fun <T : AddressItemData> onItemClick(item: T, child: View?) {
                val tempItem = item as CityItemData
                // 为选择市 传递 province_name
                tempItem.province_name = provinceItem.name
                // item and tempItem are the same object, so the extra already carries
                // province_name.
                _mActivity.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("address_data", item)
                )
                _mActivity.finish()
            }
        })
    }

    override fun initAdapterData() {
        // Arguments must hold a ProvinceItemData under "province"; a missing value or another type
        // makes this cast throw.
        provinceItem =
            arguments?.getSerializable("province") as ProvinceItemData
        mAddressItemAdapter.updateData(provinceItem.cities)
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)
        // Only the back button text changes here, not the title text.
        requireView().findViewById<TitleBar>(ViewIds.id.titleBar).back.text = resources.getString(R.string.selectCity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
