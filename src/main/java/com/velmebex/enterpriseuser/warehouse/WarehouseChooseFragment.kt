/*
 * Turns the warehouse list into a picker that returns the tapped warehouse to the calling activity
 * as its result and closes the activity. It also relabels the shared title bar for choosing.
 */
package com.velmebex.enterpriseuser.warehouse

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.velmebex.enterpriseuser.warehouse.data.WarehouseAddressData
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar

/**
 * 仓库选择
 */
class WarehouseChooseFragment : WarehouseListFragment() {

    override fun itemClick(addressData: WarehouseAddressData) {
        _mActivity.setResult(
            Activity.RESULT_OK, Intent().apply {
                // The caller must read the address under this same "warehouseData" key.
                putExtra("warehouseData", addressData)
            }
        )
        _mActivity.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)
        // This runs after the base setup, so this title replaces whatever title the list fragment
        // set.
        requireView().findViewById<TitleBar>(R.id.titleBar).tvTitle.text =
            getString(R.string.chooseWarehouse)
    }
}
