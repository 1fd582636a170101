/*
 * Drives the editing actions of an address list, where each row can be edited, deleted, or marked
 * as the default receiver or deliver address. Row clicks come to the listener built in
 * initListAdapter, which sends each to an update screen, a delete coroutine or
 * updateAddressDefault, depending on the clicked view's id. updateAddressDefault sends the changed
 * address and then rewrites the default flags of the shared mAddressDataList in memory instead of
 * reloading it. An edit comes back through onFragmentResult, which triggers a refresh when the
 * returned code matches the one used to start the update screen.
 */
package com.velmebex.express.address

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import api.AddressApi
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.address.adapter.AddressListAdapter
import com.velmebex.express.address.adapter.WithOperationAddressListAdapter
import com.velmebex.express.addrbooks.data.AddressRequestBody
import com.velmebex.express.my.R
import com.velmebex.express.user.api.common.AddressData
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.indeterminateProgressDialog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils
import java.io.IOException

/***
 * 用于管理地址通讯录
 **/
@AndroidEntryPoint(AddressListFragment::class)
class AddressManageFragment : Hilt_AddressManageFragment() {

    override fun initListAdapter(): AddressListAdapter {
        return WithOperationAddressListAdapter(
            mAddressType,
            object : OnViewClickListener {

                // view is the clicked child of the row; a null view or an unknown id matches no
                // branch and does nothing.
                override fun onViewClick(
                    view: View?,
                    addressData: AddressData,
                    position: Int
                ) {
                    when (view?.id) {
                        // 编辑地址
                        R.id.editAddress -> {
                            val targetFragment = AddressUpdateFragment()

                            // The update screen reads these keys, so they and their value types
                            // must stay in step with that fragment.
                            val bundle = Bundle().apply {
                                putSerializable("address_data", addressData)
                                putString("title", resources.getString(R.string.update_address_info))
                                putInt("address_type", mAddressType)
                                putBoolean("with_extra_phone", isWithExtraPhone)
                            }

                            targetFragment.arguments = bundle

                            // The code 273 must equal the one checked in onFragmentResult, or a
                            // finished edit will not refresh the list.
                            startForResult(targetFragment, 273)
                        }
                        // 删除地址
                        R.id.deleteAddress -> {
                            requireActivity().let {
                                // The progress dialog is handed to the delete coroutine, which
                                // then owns dismissing it.
                                val alertDialog = it.indeterminateProgressDialog("")

                                lifecycleScope.launchWhenCreated {
                                    deleteAddressCoroutine(addressData, alertDialog, this@AddressManageFragment, position)
                                }
                            }
                        }
                        // 收件地址设置默认
                        R.id.defaultReceiverAddress -> {
                            // Here the checkbox's new state fills the receiver-default slot, the
                            // deliver-default slot keeps src_default, and the type is 2. The
                            // trailing lambda syncs the row after a successful save. The cast
                            // assumes this id belongs to a CheckBox.
                            updateAddressDefault(view, AddressRequestBody(
                                addressData.name,
                                addressData.phone,
                                addressData.phone2,
                                addressData.province_code,
                                addressData.city_code,
                                addressData.detail_address,
                                (view as CheckBox).isChecked,
                                addressData.src_default,
                                addressData.district_code,
                                addressData.postal_code, 2, addressData.id,
                                addressData.country_code ?: getString(R.string.country)
                            ), position, true, receiverDefaultCallback(view, addressData))
                        }
                        // 寄件地址设置默认
                        R.id.defaultDeliverAddress -> {
                            // This mirrors the receiver case with the slots swapped: dst_default
                            // is kept, the checkbox state fills the deliver slot, and the type is
                            // 1.
                            updateAddressDefault(view, AddressRequestBody(
                                addressData.name,
                                addressData.phone,
                                addressData.phone2,
                                addressData.province_code,
                                addressData.city_code,
                                addressData.detail_address,
                                addressData.dst_default,
                                (view as CheckBox).isChecked,
                                addressData.district_code,
                                addressData.postal_code, 1, addressData.id,
                                addressData.country_code ?: getString(R.string.country)
                            ), position, false, deliverDefaultCallback(view, addressData))
                        }
                    }
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Any other code, or a cancelled result, leaves the list as it is.
        if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
            requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh).apply {
                // Posting queues beginRefreshing on the view's UI thread instead of running it
                // inside the result callback.
                post { this.beginRefreshing() }
            }
        }
    }


    /**
     * The request body already holds the checkbox's new state. On success only one row keeps the
     * flag; on failure the checkbox is flipped back. defaultReceiver picks which flag is
     * rewritten, and updateCallback runs after the adapter gets the new list.
     */
    fun updateAddressDefault(
        view: View?, requestBody : AddressRequestBody, position : Int, defaultReceiver : Boolean, updateCallback : () -> Unit) {
        requireActivity().let{
            val alertDialog = it.indeterminateProgressDialog("")

            lifecycleScope.launchWhenCreated {
                try {
                    // A new Retrofit instance is built on every call, using the shared HTTP client
                    // and the base URL read at this moment.
                    val mAddressApiCalls = Retrofit.Builder()
                        .client(HttpClientProvider.getClientInstance())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(AppUrls.fetchCallUrl())
                        .build()
                        .create(AddressApi::class.java)
                        .updateAddress(requestBody)

                    val mAddressDataListResponse = mAddressApiCalls.awaitFlashResponse(false, true, true)

                    // A null response skips the list update, and the finally block still closes
                    // the dialog.
                    mAddressDataListResponse?.let {
                        // A missing recycler view means the view is already destroyed, so the list
                        // is left alone.
                        if (this@AddressManageFragment.view?.findViewById<RecyclerView>(R.id.addressRecycleView) == null) {
                            // 这时页面已经在Destroy状态了
                            return@launchWhenCreated
                        }

                        // 接收数据
                        alertDialog.dismiss()

                        mAddressDataList.apply {
                            // The range 0..size takes in one index past the end, but getOrNull
                            // returns null there, so that pass does nothing. For example, with 3
                            // items and position 1 checked, only item 1 ends up true and items 0
                            // and 2 become false.
                            for (index in (0..size)) {
                                if (defaultReceiver) {
                                    this.getOrNull(index)?.apply {
                                        // When the box was unchecked, every row is set to false,
                                        // including the clicked one.
                                        this.dst_default = (index == position && view?.run { (this as CheckBox).isChecked } == true)
                                    }
                                } else {
                                    this.getOrNull(index)?.apply {
                                        this.src_default = (index == position && view?.run { (this as CheckBox).isChecked } == true)
                                    }
                                }
                            }

                            // The same list object is passed back to the adapter after being
                            // changed in place.
                            mAddressListAdapter.updateData(this, false)

                            updateCallback()
                        }
                    }
                } catch (e: FlashErrorResponse) {
                    // The checkbox is flipped back so it again shows the state from before the
                    // failed request.
                    if (view != null) {
                        ToastUtils.userToast(this@AddressManageFragment, e.errorResponse.message)
                        // 取消设置
                        (view as CheckBox).apply { this.isChecked = !this.isChecked }
                    }
                } catch (e: IOException) {
                    if (view != null) {
                        ToastUtils.userToast(
                            this@AddressManageFragment,
                            resources.getString(R.string.network_is_unreachable)
                        )
                        // 取消设置
                        (view as CheckBox).apply { this.isChecked = !this.isChecked }
                    }
                } finally {
                    // This runs on every path, including the early return for a destroyed view.
                    alertDialog.dismiss()
                }
            }
        }
    }
}
