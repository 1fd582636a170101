/*
 * Collects a receiver's name, phone, region and street address for a material order, shows the
 * ordered materials with their total count and price, and submits the order through
 * MaterialOrderViewModel. initView fills the material list from the fragment arguments, either as
 * a ready list or rebuilt from one MaterialItem that also pre-fills the receiver fields.
 * initListener validates the fields on submit and opens the address book or the zone picker.
 * onActivityResult handles their results by request code and sets selectedAddress, and
 * initObservers closes the screen once the order succeeds.
 */
package com.velmebex.express.ui

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import navigation.AddressBookNavigation
import com.velmebex.express.placeorder.BaseFragment2
import com.velmebex.express.my.R
import com.velmebex.express.adapter.MaterialReviewAdapter
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.service.MaterialData
import com.velmebex.express.service.MaterialDatas
import com.velmebex.express.service.MaterialInfo
import com.velmebex.express.service.MaterialItem
import com.velmebex.express.service.MaterialOrderBody
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.viewmodel.MaterialOrderViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_material_order_layout.*
import result.ResultHandler
import toast.ToastUtils

@AndroidEntryPoint(BaseFragment2::class)
class MaterialOrderFragment : Hilt_MaterialOrderFragment() {
    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var bookApi: AddressBookNavigation

    private val viewModel by viewModels<MaterialOrderViewModel>()
    /**
     * Items to be ordered. It stays null when no usable argument was supplied, and submit then
     * does nothing.
     */
    private var materialDatas: MaterialDatas? = null
    private lateinit var adapter: MaterialReviewAdapter

    override fun getLayoutRes(): Int = R.layout.fragment_material_order_layout

    override fun initView() {

        // Created before the arguments are read because showMaterialSummary calls
        // adapter.updateData.
        adapter = MaterialReviewAdapter()
        materialRecycler.adapter = adapter
        arguments?.let {
            materialDatas = it.getSerializable("material_list") as? MaterialDatas
            materialDatas?.let { datas ->
                showMaterialSummary(datas)
            }
           // When both argument keys are present, this branch runs last, so its materials replace
           // the list read just above.
           materialItem = it.getSerializable("material_detail") as? MaterialItem
            materialItem?.let { itemDetail->

                materialDatas = MaterialDatas(
                    itemDetail.materials.map {
                        // Barcode and quantity are the values that submit later sends as
                        // MaterialInfo.
                        MaterialData(it.barcode, it.num,it.material_name,it.material_name,
                            it.material_price,it.material_specification,it.material_urls)
                    }
                )
                materialDatas?.let {
                    showMaterialSummary(it)
                }

                // Builds the region from the item's destination so that submit passes its
                // selectedAddress check without the user opening the picker.
                selectedAddress=AddressTableItem(
                    "",
                    "",
                    itemDetail.dst_province_name,
                    itemDetail.dst_province_code,
                    itemDetail.dst_city_name,
                    itemDetail.dst_city_code,
                    itemDetail.dst_district_name,
                    itemDetail.dst_district_code,
                    itemDetail.dst_postal_code
                )

                // Same district, city, province, postal code order as the labels set in
                // onActivityResult.
                addressZoneSelector.tvName.text=itemDetail.dst_district_name+" "+
                        itemDetail.dst_city_name+" "+
                        itemDetail.dst_province_name+" "+
                        itemDetail.dst_postal_code
                receiverName.setText(itemDetail.dst_name)
                receiverMobile.setText(itemDetail.dst_phone)
                receiverAddress.setText(itemDetail.dst_detail_address)
            }
        }
    }

    private var materialItem: MaterialItem? =null
    /**
     * Sums quantities and quantity-weighted prices. For example, lines (price 250, num 3) and
     * (price 100, num 2) give num 5 and price 950.
     */
    private fun showMaterialSummary(datas: MaterialDatas) {
        var num = 0
        // Long keeps each price-times-quantity product and the running sum from overflowing Int.
        var price = 0L
        for (item in datas.items) {
            num += item.num
            price += item.price.toLong() * item.num.toLong()
        }
        // Renders two lines: the formatted item count, then the money text of the total followed
        // by "RM".
        order_desc.text =
            Html.fromHtml(
                String.format(
                    "<font color=#303133>%s</font><br><font color=#FB2020>%s</font>", String.format(
                        getString(R.string.material_num_price),
                        num
                    ), MoneyUtils.getMoneyText(price) + "RM"
                )
            )
        adapter.updateData(datas.items)
    }

    override fun initListener() {
        titleBar.clickWithTrigger {
            pop()
        }
        // Checks run in a fixed order; the first failing one marks its field selected, shows a
        // toast and stops the submit.
        submit_mo_order.clickWithTrigger {
            if (TextUtils.isEmpty(receiverName.text.toString())) {
                receiverName.isSelected = true
                ToastUtils.userToast(this, R.string.please_input_receive_name)
                return@clickWithTrigger
            }
            if (TextUtils.isEmpty(receiverMobile.text.toString())) {
                receiverMobile.isSelected = true
                ToastUtils.userToast(this, R.string.please_input_receive_phone)
                return@clickWithTrigger
            }
            if (selectedAddress == null) {
                addressZoneSelector.isSelected = true

                ToastUtils.userToast(this, R.string.please_select_receive_region)
                return@clickWithTrigger
            }
            if (TextUtils.isEmpty(receiverAddress.text.toString())) {
                receiverAddress.isSelected = true
                ToastUtils.userToast(this, R.string.please_input_receive_address)
                return@clickWithTrigger
            }
            // Returns without any toast when there is nothing to order.
            if (materialDatas?.items.isNullOrEmpty()) {
                return@clickWithTrigger
            }
            selectedAddress?.let {
                viewModel.order(
                    MaterialOrderBody(
                        it.province_code,
                        it.city_code,
                        it.district_code,
                        receiverAddress.text.toString(),
                        it.postal_code,
                        receiverName.text.toString(),
                        receiverMobile.text.toString(),
                        remarks_input.text.toString(),
                        saveToBook.isChecked,
                        materialDatas!!.items.map {
                            // Only barcode and quantity of each item go into the order body.
                            MaterialInfo(it.barcode, it.num)
                        })
                )
            }
        }
        addressZoneSelector.clickWithTrigger {
            // launchWhenCreated suspends the block until the lifecycle is at least CREATED before
            // opening the zone picker.
            lifecycleScope.launchWhenCreated {
                context?.addressZoneSelection(this@MaterialOrderFragment)
            }
        }
        address_book.clickWithTrigger {
            // A non-null common user opens one address book, otherwise the other opens; both
            // report back under addressBookRequestCode.
            userCacheService.commonUser()?.let {
                bookApi.startCAddressBook(_mActivity, addressBookRequestCode)
            } ?: bookApi.startBAddressBook(_mActivity, addressBookRequestCode)
        }
        addInputWatcher(receiverName)
        addInputWatcher(receiverMobile)
        addInputWatcher(receiverAddress)
    }


    private fun addInputWatcher(editText: TextView) {
        editText.addTextChangedListener(InputTextWatcher(editText))
    }



    companion object {
        // Request codes for the address book and the address zone selection
        const val addressBookRequestCode = 20001
        /**
         * Request code matched in onActivityResult for results that carry an AddressTableItem
         * under "address_item_key".
         */
        const val addressSelectRequestCode = 20002
        /**
         * Extra key under which an address book result carries its AddressData.
         */
        const val addressDataKey = "address_data"

        const val materialOrderKey = "material_order"
    }



    /**
     * Region the order is sent to; null until set from the arguments or a picker result, and
     * submit refuses to proceed while it is null.
     */
    private var selectedAddress: AddressTableItem? = null

    override fun initObservers() {
        // Only a successful result pops the fragment; other outcomes are not handled here.
        viewModel.order.observe(this, ResultObserver {
            ResultHandler.onSuccess(it) {
                pop()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results that are not RESULT_OK are ignored, so any earlier selection stays in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                addressBookRequestCode -> {
                    (data?.getSerializableExtra(addressDataKey) as? AddressData)?.let {
                        // Null fields of the address become empty strings so AddressTableItem gets
                        // no nulls.
                        selectedAddress = AddressTableItem(
                            "",
                            it.country_code ?: "",
                            it.province_name ?: "",
                            it.province_code ?: "",
                            it.city_name ?: "",
                            it.city_code ?: "",
                            it.district_name ?: "",
                            it.district_code ?: "",
                            it.postal_code ?: "",
                        )
                        addressZoneSelector.tvName.text =
                            it.district_name + " " + it.city_name + " " + it.province_name + " " + it.postal_code
                        // Overwrites whatever name, phone and street the user had already typed.
                        receiverName.setText(it.name)
                        receiverMobile.setText(it.phone)
                        receiverAddress.setText(it.detail_address)
                    }
                }
                addressSelectRequestCode -> {
                    (data?.getSerializableExtra("address_item_key") as? AddressTableItem)?.let {
                        // The zone picker sets only the region, leaving the name, phone and street
                        // fields as they were.
                        selectedAddress = it
                        addressZoneSelector.tvName.text =
                            it.district_name + " " + it.city_name + " " + it.province_name + " " + it.postal_code
                    }
                }
            }
        }
    }


}
