/*
 * Shows the receiver address book as a paged, searchable list and lets the user delete, edit or
 * add entries, by overriding hooks of the base address list fragment. loadAddressList fetches each
 * page from WarehouseApi and fills the inherited mAddressDataList, mIsLastPage and
 * mAddressListAdapter. Delete asks for confirmation, and then deleteAddress runs
 * performDeleteAddress in a coroutine. Edit and add open child screens, and a RESULT_OK from
 * either restarts refreshing on rl_refresh.
 */
package com.velmebex.enterpriseuser.receiveradderess

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.receiveradderess.adapter.AddressBookListAdapter
import com.velmebex.express.address.AddressListFragment as BaseAddressFragment
import com.velmebex.express.address.OnViewClickListener as AddressViewClickListener
import com.velmebex.express.address.adapter.AddressListAdapter
import com.velmebex.express.addrbooks.data.AddressPageData
import com.velmebex.express.my.R
import com.velmebex.express.user.api.common.AddressData
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_address_book.*
import kotlinx.android.synthetic.main.hint_onebtn.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@AndroidEntryPoint(BaseAddressFragment::class)
class BAddressBookFragment : Hilt_BAddressBookFragment() {
    /**
     * Only the delete and edit view ids react, and any other clicked view is ignored.
     */
    override fun initListAdapter(): AddressListAdapter {
        return AddressBookListAdapter(object : AddressViewClickListener {
            override fun onViewClick(view: View?, addressData: AddressData, i: Int) {
                when (view?.id) {
                    R.id.deleteAddress -> {
                        // Declared as a nullable var before the builder runs so the button lambdas
                        // can capture it. It holds the shown dialog before either button can be
                        // tapped.
                        var dialog:DialogInterface? =null
                        dialog=requireActivity().alert {

                            var root = LayoutInflater.from(context).inflate(R.layout.hint_onebtn,null)
                            root.tvHint.text =getString(R.string.hintDeletAddress)
                            root.tvConfirm.text=getString(R.string.confirm)
                            root.tvCancel.text=getString(R.string.cancel)
                            root.tvCancel.setOnClickListener {
                                dialog?.dismiss()
                            }
                            root.tvConfirm.setOnClickListener{
                                dialog?.dismiss()
                                // The dialog is closed first, and a null id is sent as an empty
                                // string along with the row position.
                                deleteAddress(addressData.id ?: "",i)
                            }
                            customView = root
                        }.show()
                    }
                    R.id.editAddress -> {
                        //修改地址信息
                        val addFragment = UpdateReceiverAddressFragment()
                        val bundle = Bundle()
                        bundle.putSerializable("address_data", addressData)
                        bundle.putString("title", resources.getString(R.string.update_address_info))
                        addFragment.arguments = bundle
                        // startForResult makes the edit screen's result come back through
                        // onFragmentResult.
                        startForResult(addFragment, 273)
                    }
                }
            }
        })
    }

    fun deleteAddress(id:String,i:Int){
        // Created before the coroutine starts and passed, with the fragment and position, to
        // performDeleteAddress.
        val dialog = requireActivity().indeterminateProgressDialog("")

        lifecycleScope.launchWhenCreated {
            performDeleteAddress(id,dialog,this@BAddressBookFragment,i)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Posting moves the refresh out of the result callback. Other result codes leave the
            // list unchanged.
            rl_refresh.post {
                rl_refresh.beginRefreshing()
            }
        }
    }

    override fun startNewAddress() {

        val addFragment = AddReceiverFragment()
        val bundle = Bundle()
        bundle.putString("title", _mActivity.getString(R.string.addAddress))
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
            // This is null once the fragment's view is gone, and then the reply is dropped without
            // touching the list.
            rl_refresh?.let { refreshLayout->
                refreshLayout.endRefreshing()
                refreshLayout.endLoadingMore()
                if (resp != null && resp.code == 1) {
                    val dataPage = resp.data as AddressPageData

                    // Page 1 replaces the list and later pages append. For page 2, clearing is
                    // skipped and updateData gets true as its second argument.
                    if (currentPage == 1) {
                        mAddressDataList.clear()
                    }
                    mIsLastPage = dataPage.last_page
                    mAddressDataList.addAll(dataPage.user_addrbooks)
                    // The hint choice uses the raw keyword, so a keyword made only of zero-width
                    // characters is sent as empty but still picks the search hint.
                    mAddressListAdapter.updateData(dataPage.user_addrbooks, currentPage != 1, keyword.replace(Regex("\\u200B"), "").replace(Regex("\\u200C"), "").replace(Regex("\\u200D"), ""),
                            if (keyword.isNotEmpty()) getString(R.string.emptyAddressSearch) else null)
                } else {
                    // A null response or any code other than 1 reports the requested page to
                    // pageFailed.
                    pageFailed(currentPage)
                }
            }
        }
    }
}
