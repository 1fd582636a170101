/*
 * Pre-fills the order form for resending a package from a PlaceOrder and an OrderListData passed
 * in the arguments, then saves the edited order and hands it to a delivery screen. placeOrderData
 * copies the receiver details into the shared orderData and the input views, then runs the air
 * transport, fee, COD and island checks. saveData checks the declared value for air transport,
 * writes the form back into orderData and stores it through the view model. It then starts a
 * UserShellActivity for each cached user type before finishing the host activity.
 */
package com.velmebex.express.placeorder

import money.AmountCalculator
import android.os.Bundle
import appprofile.AppProfileConfig
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_place_order_layout.*
import org.jetbrains.anko.startActivity
import toast.ToastUtils

/**
 * 包裹重发填单页面
 */
@AndroidEntryPoint(BaseOrderFragment2::class)
class PackageAgainSendFillFragment : Hilt_PackageAgainSendFillFragment() {

    /**
     * Source order being resent; it stays null when the arguments carry no "package_data".
     */
    private var placeOrder: PlaceOrder? = null;

    /**
     * Forwarded unchanged to the delivery screen in the bundle built by saveData.
     */
    private var orderListData: OrderListData? = null;

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initListener() {
        super.initListener()
        fill_title.back.clickWithTrigger {
            onBackPressedSupport()
        }

    }

    override fun onBackPressedSupport(): Boolean {
        // Back finishes the whole host activity instead of popping this fragment; the title back
        // button also ends up here.
        _mActivity.finish()
        return true
    }

    override fun placeOrderData() {
        arguments?.let {
            // Each entry is read only when present, so a missing one leaves its field null.
            if (it.getSerializable("package_data") != null) {
                placeOrder = arguments?.getSerializable("package_data") as PlaceOrder;
            }
            if (it.getSerializable("order_data") != null) {
                orderListData = arguments?.getSerializable("order_data") as OrderListData;
            }
        }
        // Without a receiver address nothing is prefilled and none of the checks below run.
        if (null == placeOrder?.mReceiverAddressTableItem) return;
        // The rebuilt address takes its region names, codes and postal code from the source, with
        // a fixed first value and three empty trailing values.
        orderData.mReceiverAddressTableItem = AddressTableItem(
            "MY",
            placeOrder?.mReceiverAddressTableItem!!.country_code,
            placeOrder?.mReceiverAddressTableItem!!.province_name,
            placeOrder?.mReceiverAddressTableItem!!.province_code,
            placeOrder?.mReceiverAddressTableItem!!.city_name,
            placeOrder?.mReceiverAddressTableItem!!.city_code,
            placeOrder?.mReceiverAddressTableItem!!.district_name,
            placeOrder?.mReceiverAddressTableItem!!.district_code,
            placeOrder?.mReceiverAddressTableItem!!.postal_code,
            "", "", ""
        );
        orderData.name = placeOrder?.name;
        orderData.mDeliverAddressData = placeOrder?.mDeliverAddressData;
        orderData.phone = placeOrder?.phone;
        orderData.detail_address = placeOrder?.detail_address;
        orderData.pno = placeOrder?.pno;
        receiverName.setText(placeOrder?.name);
        receiverMobile.setText(placeOrder?.phone)
        // The zone selector shows district, city, province and postal code, separated by spaces.
        addressZoneSelector.tvName.setText(placeOrder?.mReceiverAddressTableItem!!.district_name + " " + placeOrder?.mReceiverAddressTableItem!!.city_name + " " + placeOrder?.mReceiverAddressTableItem!!.province_name + " " + placeOrder?.mReceiverAddressTableItem!!.postal_code)
        receiverAddress.setText(placeOrder?.detail_address)
        // The checks run only after orderData holds the copied receiver data. checkCod gets the
        // two profile keys it checks against.
        checkAirTransport();
        getPriceFee();
        checkCod(
            listOf(
                "APP_ORDER_UPDATE_3PL_DISABLE_COD_01",
                "APP_ORDER_UPDATE_3PL_DISABLE_COD_02"
            )
        );
        checkIsland();
    }

    override fun saveData() {
        hideSoftInput()
        // The declared value is read only when air transport is on.
        val cogsDeclaredValue = _cogs_declared_value.text.toString()
        // Air transport needs a valid declared value
        if (orderData.airTransport && CogsValidator.cogsValue(cogsDeclaredValue)) {
            // The limit shown in the toast comes from the "cogs_max_insure" app profile entry,
            // converted by CogsValidator.divideCod.
            val maxAmount =
                AppProfileConfig.getCustomAppProfile("cogs_max_insure")
            val oftenNeedToasts =
                "${this.getString(R.string.please_input_declared_value)}${
                    String.format(
                        this@PackageAgainSendFillFragment.getString(R.string.only_input_1_50000),
                        CogsValidator.divideCod(maxAmount)
                    )
                }"
            ToastUtils.userToast(this, oftenNeedToasts)
            return
        }
        // A positive insure_declare_value already on the order takes priority; otherwise the typed
        // value is converted by AmountCalculator.multiply.
        if (orderData.airTransport && !CogsValidator.cogsValue(cogsDeclaredValue)) {
            if ((orderData.insure_declare_value ?: 0) > 0) {
                orderData.cogs_amount = orderData.insure_declare_value?.toInt() ?: 0
            } else {
                orderData.cogs_amount = AmountCalculator.multiply(cogsDeclaredValue)
            }
        }

        orderData.detail_address = receiverAddress.text.toString().trim()
        orderData.name = receiverName.text.toString().trim()
        orderData.phone = receiverMobile.text.toString().trim()
        // Whether the receiver is saved to the address book follows the checkbox.
        orderData.save_enabled = saveToBook.isChecked
        // The order is stored before any delivery screen starts, and the form values above are
        // written first.
        mViewModel.addOrdersData(orderData)

        // Each user type is checked on its own, so when both kinds of cached user exist, two
        // delivery screens start with the same bundle.
        if (null != userCacheService.commonUser()) {
            val bundle = Bundle().apply {
                putSerializable("place_order_data", orderData)
                putSerializable("order_data", orderListData)
            }
            // 启动通用User页面
            requireActivity().startActivity<UserShellActivity>(
                "fragment_class_name" to CUserDeliveryFragment::class.java.canonicalName,
                "params" to bundle
            )
        }
        if (null != userCacheService.kaUser()) {
            val bundle = Bundle().apply {
                putSerializable("place_order_data", orderData)
                putSerializable("order_data", orderListData)
            }
            // 启动通用User页面
            requireActivity().startActivity<UserShellActivity>(
                "fragment_class_name" to BUserDeliveryFragment::class.java.canonicalName,
                "params" to bundle
            )
        }
        // The activity finishes even when neither user type is cached and no delivery screen was
        // started.
        _mActivity.finish();
    }

}
