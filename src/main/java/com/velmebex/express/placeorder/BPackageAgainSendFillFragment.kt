/*
 * Prefills a receiver form for sending a package again and turns the edited form into order data
 * for the next step. placeOrderData reads the package and order records from the arguments and
 * copies the receiver fields into orderData and onto the inputs. It then runs the air-transport,
 * price, COD and island checks. saveData validates the declared value for air transport, reads the
 * inputs back into orderData and hands it to mViewModel. It then opens a delivery fragment in
 * UserShellActivity for each cached user type found and finishes the current activity.
 */
package com.velmebex.express.placeorder

import money.AmountCalculator
import android.os.Bundle
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import appprofile.AppProfileConfig
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.internals.AnkoInternals
import com.velmebex.express.my.R
import toast.ToastUtils

@AndroidEntryPoint(BaseOrderFragment2::class)
class BPackageAgainSendFillFragment: Hilt_BPackageAgainSendFillFragment() {
    /**
     * Filled from the "package_data" argument. orderListData comes from "order_data" and is only
     * forwarded unchanged in saveData.
     */
    private var mData: PlaceOrder? = null
    private var orderListData: OrderListData? = null

    override fun initListener() {
        super.initListener()
        (this@BPackageAgainSendFillFragment.view!!.findViewById<TitleBar>(R.id.fill_title)).back.clickWithTrigger { onBackPressedSupport() }
    }

    /**
     * Back finishes the whole host activity instead of popping a fragment, and returning true
     * marks the event as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        _mActivity.finish()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun placeOrderData() {
        val bundle = arguments
        if (bundle != null) {
            // Each key is cast only when present, because casting a null to the non-null
            // PlaceOrder would throw.
            if(bundle.getSerializable("package_data") != null) {
                mData = bundle.getSerializable("package_data") as PlaceOrder
            }
            if(bundle.getSerializable("order_data") != null) {
                orderListData = bundle.getSerializable("order_data") as OrderListData
            }
        }
        // Without package data, nothing in orderData or the views is touched.
        mData?: let { return }
        // 初始化地址
        val tmpAddress = mData!!.mReceiverAddressTableItem
        //地址
        tmpAddress?.let { it ->
            orderData.mReceiverAddressTableItem = AddressTableItem(
                 "MY",
                 tmpAddress.country_code,
                 tmpAddress.province_name,
                 tmpAddress.province_code,
                 tmpAddress.city_name,
                 tmpAddress.city_code,
                 tmpAddress.district_name,
                 tmpAddress.district_code,
                 tmpAddress.postal_code,
                 "",
                 "",
                 ""
            )
            // These copies happen only when the package has a receiver address. The rebuilt
            // address item always uses "MY" as its first field and empty strings for its last
            // three fields.
            orderData.name = mData!!.name
            orderData.mDeliverAddressData= mData!!.mDeliverAddressData
            orderData.phone = mData!!.phone
            orderData.detail_address = mData!!.detail_address
            //运单号
            orderData.pno =  mData!!.pno

            this@BPackageAgainSendFillFragment.view!!.findViewById<AppCompatEditText>(R.id.receiverName).setText(mData?.name)
            this@BPackageAgainSendFillFragment.view!!.findViewById<AppCompatEditText>(R.id.receiverMobile).setText(mData?.phone)

            // The zone label joins district, city, province and postal code with single spaces,
            // for example "D C P 12345".
            this@BPackageAgainSendFillFragment.view!!.findViewById<UserTabView>(R.id.addressZoneSelector).tvName.text =
                tmpAddress.district_name +
                        " " + tmpAddress.city_name +
                        " " + tmpAddress.province_name +
                        " " + tmpAddress.postal_code

            this@BPackageAgainSendFillFragment.view!!.findViewById<AppCompatEditText>(R.id.receiverAddress).setText(mData?.detail_address   )

            //判断是否开通航空运输
            checkAirTransport()
            // These checks run after orderData and the inputs have been filled. checkCod gets two
            // fixed profile keys as a list.
            getPriceFee()
            checkCod(listOf("APP_ORDER_UPDATE_3PL_DISABLE_COD_01" , "APP_ORDER_UPDATE_3PL_DISABLE_COD_02"))
            checkIsland()
        }
    }

    override  fun saveData() {
        hideSoftInput()
        val cogsAmount = this@BPackageAgainSendFillFragment.view!!.findViewById<AppCompatEditText>(R.id._cogs_declared_value).text.toString()
        // For air transport, a true cogsValue rejects the input. It shows a toast with the
        // "cogs_max_insure" profile value passed through divideCod and stops saving. Otherwise
        // cogs_amount takes insure_declare_value when it is above zero (for example 500 gives
        // 500), or else the typed text converted by AmountCalculator.multiply. When air transport
        // is off, cogs_amount is left as it is.
        if (orderData.airTransport && CogsValidator.cogsValue(cogsAmount)) {
            val max = AppProfileConfig.getCustomAppProfile("cogs_max_insure")
            ToastUtils.userToast(this, getString(com.velmebex.express.my.R.string.please_input_declared_value) + String.format(getString(com.velmebex.express.my.R.string.only_input_1_50000),  CogsValidator.divideCod(max)))
            return
        } else if (orderData.airTransport && !CogsValidator.cogsValue(cogsAmount)) {
            if ((orderData.insure_declare_value ?: 0L) > 0) {
                orderData.cogs_amount = orderData.insure_declare_value?.toInt() ?: 0
            } else {
                orderData.cogs_amount = AmountCalculator.multiply(cogsAmount)
            }
        }
        // Trimmed input text overrides whatever was copied from the package data.
        orderData.detail_address = this@BPackageAgainSendFillFragment.view!!.findViewById<AppCompatEditText>(R.id.receiverAddress).text.toString().trim()
        orderData.name = (this@BPackageAgainSendFillFragment.view!!.findViewById<AppCompatEditText>(R.id.receiverName)).text.toString().trim()
        orderData.phone = (this@BPackageAgainSendFillFragment.view!!.findViewById<AppCompatEditText>(R.id.receiverMobile)).text.toString().trim()
        orderData.save_enabled = (this@BPackageAgainSendFillFragment.view!!.findViewById<AppCompatCheckBox>(R.id.saveToBook)).isChecked
        mViewModel.addOrdersData(orderData)
        // The two user checks are independent, so a cache holding both user types starts two
        // activities. Each gets the same bundle and differs only in the delivery fragment class.
        if(userCacheService.commonUser() != null){
           val bundle = Bundle()
            bundle.putSerializable("place_order_data", orderData)
            bundle.putSerializable("order_data", orderListData)
            AnkoInternals.internalStartActivity(requireActivity(), UserShellActivity::class.java, arrayOf("fragment_class_name" to CUserDeliveryFragment::class.java.canonicalName, "params" to bundle))
        }
        if(userCacheService.kaUser() != null){
            val bundle = Bundle()
            bundle.putSerializable("place_order_data", orderData)
            bundle.putSerializable("order_data", orderListData)

            AnkoInternals.internalStartActivity(requireActivity(), UserShellActivity::class.java, arrayOf("fragment_class_name" to BUserDeliveryFragment::class.java.canonicalName, "params" to bundle))
        }
        // Finishes on every path that gets past validation, including when neither user type is
        // cached.
        _mActivity.finish()
    }
}
