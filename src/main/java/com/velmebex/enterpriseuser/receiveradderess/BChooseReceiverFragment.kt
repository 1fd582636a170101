/*
 * Lets the user pick a receiver from a paged, searchable address list and returns it to the
 * calling activity, by overriding hooks of the base address list fragment. loadAddressList fetches
 * pages from WarehouseApi and keeps only rows that have both a district code and a district name.
 * The same filtered rows go into both the inherited mAddressDataList and the adapter. Tapping a
 * row finishes the activity with that address, and the add screen's RESULT_OK restarts refreshing
 * on rl_refresh.
 */
package com.velmebex.enterpriseuser.receiveradderess

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.receiveradderess.adapter.ChooseReceiverListAdapter
import com.velmebex.express.address.AddressListFragment as BaseChooseReceiverFragment
import com.velmebex.express.address.OnViewClickListener as AddressViewClickListener
import com.velmebex.express.address.adapter.AddressListAdapter
import com.velmebex.express.addrbooks.data.AddressPageData
import com.velmebex.express.my.R
import com.velmebex.express.user.api.common.AddressData
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_address_book.*
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@AndroidEntryPoint(BaseChooseReceiverFragment::class)
open  class BChooseReceiverFragment : Hilt_BChooseReceiverFragment() {

    override fun initListAdapter(): AddressListAdapter {
        return ChooseReceiverListAdapter(object : AddressViewClickListener {
            // Any click on a row selects it. The address goes back under address_data with
            // RESULT_OK, and finishing the activity ends the selection.
            override fun onViewClick(view: View?, addressData: AddressData, i: Int) {
                _mActivity.setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("address_data", addressData)
                })
                _mActivity.finish()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        if (resultCode == Activity.RESULT_OK) {
            // Refreshing starts directly, not posted, and before the base handler runs.
            rl_refresh.beginRefreshing()
        }
        super.onFragmentResult(requestCode, resultCode, data)
    }

    override fun startNewAddress() {
        val addFragment = AddReceiverFragment()
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.addAddress))
        addFragment.arguments = bundle
        startForResult(addFragment, 273)
    }

    override fun loadAddressList(currentPage: Int, keyword: String) {

        lifecycleScope.launchWhenCreated {
            val mService = Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl())
                    .build().create(WarehouseApi::class.java)
            // 去掉搜索关键字中的零宽字符
            val filterKeyword = keyword.replace(Regex("\\u200B"), "").replace(Regex("\\u200C"), "").replace(Regex("\\u200D"), "")
            val resp = mService.getAddressList(currentPage, filterKeyword).awaitFlashResponse()
            // This is null once the fragment's view is gone, so a late reply changes nothing. A
            // failed or non-1 response only stops the indicators here.
            rl_refresh?.let { refreshLayout->
                refreshLayout.endRefreshing()
                refreshLayout.endLoadingMore()

                if (resp != null && resp.code == 1) {
                    // Page 1 clears the list and later pages append, matching the currentPage != 1
                    // flag given to updateData below.
                    if (currentPage == 1) {
                        mAddressDataList.clear()
                    }
                    val dataPage = resp.data as AddressPageData
                    // mIsLastPage comes from the server page, not from the filtered count. For
                    // example, a page of 10 rows with 3 missing a district adds 7 rows.
                    mIsLastPage = dataPage.last_page
                    val validAddresses = dataPage.user_addrbooks.filterTo(ArrayList()) {
                        //保证收件区域码和名称不为空
                        !TextUtils.isEmpty(it.district_code) && !TextUtils.isEmpty(it.district_name)
                    }
                    mAddressDataList.addAll(validAddresses)
                    // The adapter receives the same filtered rows.
                    mAddressListAdapter.updateData(validAddresses, currentPage != 1, keyword.replace(Regex("\\u200B"), "").replace(Regex("\\u200C"), "").replace(Regex("\\u200D"), ""),
                            if (keyword.isNotEmpty()) getString(R.string.emptyAddressSearch) else null)
                }
            }
        }
    }
}
