/*
 * Runs the customer-side send screen: it collects the sender address, the receivers and parcels,
 * and a confirmed pickup location, then submits the order and reacts to the server's answer.
 * Sub-screens return their data through onActivityResult. Request 16 carries a new sender, which
 * is written onto every parcel already added; REQUEST_CODE_10004 carries map-usage counts and a
 * location. The sender must be set before receivers can be added and before an order is built,
 * since several paths read mDeliverAddressData with !!. The submit observer is registered in
 * initListener, so it handles every result that submitOrderWithLocation later triggers.
 */
package com.velmebex.express.placeorder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog

import com.velmebex.common.location.AddressGps
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.address.AddressListFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.location.LocationConfirmFragment
import com.velmebex.express.location.LocationConfirmFragmentHw
import com.velmebex.express.location.RequestLocationPermissionActivity
import com.velmebex.express.main.RateListFragment
import app.config.AppBuildConfig as BuildConfig
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.rate.data.OrderSuccessData
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.contacts.UniversalSendContactsView
import com.huawei.hms.maps.model.LatLng
import mapservice.MapServiceAvailability
import postal.PostalCodeResolver
import appprofile.AppProfileConfig
import com.velmebex.express.my.R as LayoutR
import result.onFail
import result.onResponse
import result.onSuccess
import toast.ToastUtils

import dagger.hilt.android.AndroidEntryPoint

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Describe:用户端发件
 */
@AndroidEntryPoint(NewDeliveryFragment::class)
class CUserDeliveryFragment : Hilt_CUserDeliveryFragment() {

    override fun getChannelCategory(): Int = 1

    override fun initListener() {
        super.initListener()
        // When the fragment is opened with arguments, place_order_data is passed to
        // onFragmentResult as if the fill screen had returned REQUEST_PLACE_ORDER with RESULT_OK.
        // The as? cast means a missing or wrongly typed extra is forwarded as null instead of
        // throwing.
        if (arguments != null) {
            val placeOrder = arguments?.getSerializable("place_order_data") as? PlaceOrder
            val bundle = Bundle()
            bundle.putSerializable("place_order", placeOrder)
            onFragmentResult(REQUEST_PLACE_ORDER, Activity.RESULT_OK, bundle)
        }
        // Both click callbacks of the contacts view open the same address list, with address_type
        // 1 and request code 16. onActivityResult reads the chosen address back under that same
        // code.
        requireView().findViewById<UniversalSendContactsView>(LayoutR.id.send_contacts_view).setClickLister({
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    UserShellActivity::class.java,
                    arrayOf(
                        "fragment_class_name" to AddressListFragment::class.java.canonicalName,
                        "params" to Bundle().apply {
                            putString("title", resources.getString(R.string.chooseDeliverAddress))
                            putInt("address_type", 1)
                        }
                    )
                ),
                16
            )
        }) {
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    UserShellActivity::class.java,
                    arrayOf(
                        "fragment_class_name" to AddressListFragment::class.java.canonicalName,
                        "params" to Bundle().apply {
                            putString("title", resources.getString(R.string.chooseDeliverAddress))
                            putInt("address_type", 1)
                        }
                    )
                ),
                16
            )
        }

        // A receiver cannot be chosen before the sender: with no sender this only shows a toast
        // and opens nothing.
        requireView().findViewById<View>(LayoutR.id.receiverDisplay).clickWithTrigger {
            if (null == mDeliverAddressData) {
                ToastUtils.userToast(this, getString(R.string.add_deliver_first))
                return@clickWithTrigger
            }
            // Sends the current parcel list and both enable flags to RateListFragment, and the
            // answer comes back under REQUEST_RETURN_PARCELS.
            val args = Bundle()
            args.putSerializable("parcels_new", parcelArrayList)
            args.putBoolean("bulky_enter_enabled", bulkyEnterEnabled)
            args.putBoolean("fruit_enter_enabled", fruitEnterEnabled)
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    UserShellActivity::class.java,
                    arrayOf(
                        "fragment_class_name" to RateListFragment::class.java.canonicalName,
                        "params" to args
                    )
                ),
                REQUEST_RETURN_PARCELS
            )
        }
        requireView().findViewById<ImageView>(LayoutR.id.start_fill).clickWithTrigger {
            if (null == mDeliverAddressData) {
                ToastUtils.userToast(this, getString(R.string.add_deliver_first))
                return@clickWithTrigger
            }
            // Unlike the rate list, the fill screen is pushed with startForResult and gets the
            // sender as Delivery_Data. It answers under REQUEST_PLACE_ORDER, the same code used
            // for the argument forwarding at the top of this method.
            val fragment = CReceiverFillFragment()
            val bundle = Bundle()
            bundle.putBoolean("fruit_enter_enabled", fruitEnterEnabled)
            bundle.putBoolean("bulky_enter_enabled", bulkyEnterEnabled)
            bundle.putBoolean("isShowPromotionDialog", true)
            bundle.putSerializable("Delivery_Data", mDeliverAddressData)
            fragment.arguments = bundle
            startForResult(fragment, REQUEST_PLACE_ORDER)
        }

        // This observer is attached once and receives every result posted to cSubmitOrder,
        // including results of retries after a failure dialog.
        placeViewModel.cSubmitOrder.observe(this, ResultObserver { result: SingleResult<OrderSuccessData> ->
            result.onResponse {}
            result.onSuccess {
                logD("data:;$it")
                // The remark is the fruit material string, then the user's remark followed by a
                // full-width "；" if it is non-empty, then materialString. For example, "",
                // "fragile" and "Box" give "fragile；Box". This body is used only by
                // enterPurchaseAd in the release branch.
                val body = CogsValidator.cOrderBody(mDeliverAddressData!!, parcelArrayList)
                body.remark =
                    getFruitMaterialString() + (if (!mRemarksText.isNullOrEmpty()) mRemarksText + "；" else "") + materialString


                // Debug builds skip box verification and the purchase ad, and open the order
                // detail directly when success data is non-null.
                if (BuildConfig.DEBUG) {
                    logE("")
                    it?.let { data ->
                        UserOrderDetailActivity.start(
                            requireActivity(),
                            data
                        )
                    }
                } else {
                    // it!! and mDeliverAddressData!! throw if the success payload or the sender is
                    // null here.
                    placeViewModel.verificationOrderBox(
                        CogsValidator.cParcelAnalysingBody(
                            mDeliverAddressData!!,
                            parcelArrayList,
                        ), it!!.order_no
                    )

                    // The turn count is updated only when enterPurchaseAd returns a non-null
                    // value.
                    enterPurchaseAd(requireActivity(), body, it)?.let {
                        setTurnsCount(parcelArrayList!!)
                    }
                }
            }
            // Failure codes are routed to separate reactions: re-asking about freight, a
            // location-changed dialog, a toast, or a blocking error dialog. Any other code shows a
            // toast. The toast branches use msg!!, so a null message throws.
            result.onFail { code, msg ->
                when (code) {
                    CodeConstants.PROXIMITY_FREIGHT -> {
                        showTwoFreightAlertAgain()
                    }
                    CodeConstants.LOCATION_CHANGED -> {
                        showLocationChangedDialog()
                    }
                    CodeConstants.NETWORK_UNAVAILABLE -> {
                        ToastUtils.userToast(this, msg!!)
                    }
                    CodeConstants.LOCATION_NOT_IN_ORDERAREA,
                    CodeConstants.ADDRESS_ISEMPTY,
                    CodeConstants.FORBID_PLASE_ORDER -> {
                        val errorDialog = AlertDialog.Builder(requireContext(), R.style.MyAlertDialogStyle)
                            .setTitle(R.string.cannot_create_order)
                            .setMessage(msg)
                            .setPositiveButton(R.string.yes, null)
                        errorDialog.create()
                        // The error dialog is shown only while the fragment is still attached;
                        // otherwise the lambda returns without showing it.
                        if (isDetached) return@onFail
                        errorDialog.show()
                    }
                    else -> ToastUtils.userToast(this, msg!!)
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed sub-screens are ignored entirely; only RESULT_OK results are
        // processed.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                16 -> {
                    val addressData =
                        data?.getSerializableExtra("address_data") as? AddressData
                    // the sender counts as changed unless every declared field matches the current one
                    val deliveryChange = if (addressData != null) {
                        // Setting the first sender always counts as a change. A null result counts
                        // as no change, so a cancelled pick leaves the parcels alone.
                        mDeliverAddressData == null ||
                                try {
                                    // Both arrays come from the same class, so index i names the
                                    // same field in each. Each field's value in the new address is
                                    // compared with its value in the current one, and one
                                    // difference, such as only the phone, is enough to return
                                    // true.
                                    val fields = AddressData::class.java.declaredFields
                                    val oldFields = AddressData::class.java.declaredFields
                                    fields.indices.any {
                                        val field = fields[it]
                                        val oldField = oldFields[it]
                                        field.isAccessible = true
                                        oldField.isAccessible = true
                                        field.get(addressData) != oldField.get(mDeliverAddressData)
                                    }
                                } catch (e: Exception) {
                                    true
                                }
                    } else {
                        false
                    }
                    // The second display line is "district city province" followed directly by the
                    // resolved postal code, with no space before it.
                    addressData?.apply {
                        mDeliverAddressData = this
                        requireView().findViewById<UniversalSendContactsView>(LayoutR.id.send_contacts_view).updateViews(
                            name,
                            phone,
                            detail_address.toString(),
                            "$district_name $city_name $province_name${PostalCodeResolver.resolvePostalCode(postal_code)}"

                        )
                    }

                    //如果寄件人变化，修改下已经添加了的订单的寄件人信息
                    if (deliveryChange && !parcelArrayList.isNullOrEmpty()) {
                        // The same PlaceOrder objects are updated in place, but parcelArrayList is
                        // replaced by a new list holding them.
                        val list = ArrayList<PlaceOrder>()
                        for (order in parcelArrayList) {
                            order.mDeliverAddressData = mDeliverAddressData
                            list.add(order)
                        }
                        parcelArrayList = list
                        // Repackages the new sender's fields and the converted parcel list.
                        // RateListFragment is then reopened with the same extras as the receiver
                        // click plus key_rate_list_data, so the user sees the list again after the
                        // sender changed.
                        val transform = NewRateOrderListBody(
                            name = mDeliverAddressData!!.name,
                            phone = mDeliverAddressData!!.phone,
                            country_code = mDeliverAddressData!!.country_code,
                            province_code = mDeliverAddressData!!.province_code,
                            city_code = mDeliverAddressData!!.city_code,
                            district_code = mDeliverAddressData!!.district_code,
                            postal_code = mDeliverAddressData!!.postal_code,
                            address = mDeliverAddressData!!.detail_address,
                            list = CogsValidator.parcelArrayList(parcelArrayList)
                        )
                        val args = Bundle()
                        args.putSerializable("parcels_new", parcelArrayList)
                        args.putBoolean("bulky_enter_enabled", bulkyEnterEnabled)
                        args.putBoolean("fruit_enter_enabled", fruitEnterEnabled)
                        args.putSerializable("key_rate_list_data", transform)
                        startActivityForResult(
                            AnkoInternals.createIntent(
                                requireActivity(),
                                UserShellActivity::class.java,
                                arrayOf(
                                    "fragment_class_name" to RateListFragment::class.java.canonicalName,
                                    "params" to args
                                )
                            ),
                            REQUEST_RETURN_PARCELS
                        )
                    }
                }
                // The location screen returns the map usage of one session. That session is added
                // to map_sub_datas, and its counts are added to the running totals. For example,
                // stored api_total 3 plus returned 2 gives 5, and session totals 1 plus 1 give 2.
                // Missing counts add 0, and a null mGoogleMapsData skips every update without
                // error.
                REQUEST_CODE_10004 -> {
                    //记录Google Maps次数
                    mGoogleMapsTotal = data?.getSerializableExtra("maps_size") as? GoogleMapsTotal
                    val gMapTotal = MapSubDatas()
                    gMapTotal.map = MapsApiTotals(mGoogleMapsTotal?.api_total ?: 0)
                    gMapTotal.search = MapsSearchData(
                        mGoogleMapsTotal?.session_total ?: 0,
                        MapsPlaceDetail(mGoogleMapsTotal?.place_detail_total ?: 0)
                    )
                    gMapTotal.search_session_token = mGoogleMapsTotal?.search_session_token
                    mGoogleMapsData?.map_sub_datas?.add(gMapTotal)
                    val apiTotal = mGoogleMapsData?.map?.api_total ?: 0
                    mGoogleMapsData?.map =
                        MapsApiTotals(apiTotal + (mGoogleMapsTotal?.api_total ?: 0))
                    val sessionTotal = mGoogleMapsData?.search?.session_total ?: 0
                    val placeDetailTotal = mGoogleMapsData?.search?.place_detail?.api_total ?: 0
                    mGoogleMapsData?.search = MapsSearchData(
                        sessionTotal + (mGoogleMapsTotal?.session_total ?: 0),
                        MapsPlaceDetail(
                            placeDetailTotal + (mGoogleMapsTotal?.place_detail_total ?: 0)
                        )
                    )
                    // If data is null this is null, and null == false is false, so no order is
                    // submitted. A missing extra defaults to false and does submit.
                    val onlyMapTotal = data?.getBooleanExtra("only_maps_size", false)

                    if (onlyMapTotal == false) {
                        // The Huawei LatLng key is used only when GMS is missing and HMS is
                        // present, the same test used in getOrderLocation. A missing location
                        // passes null coordinates on.
                        val location = if (!MapServiceAvailability.isGmsAvailable()&&MapServiceAvailability.isHmsAvailable()) data?.getParcelableExtra<LatLng>(
                            LocationConfirmFragmentHw.USER_LOCATION
                        )?.run { latitude to longitude } else data?.getParcelableExtra<com.google.android.gms.maps.model.LatLng>(
                            LocationConfirmFragment.USER_LOCATION
                        )?.run { latitude to longitude }
                        submitOrderWithLocation(location?.first, location?.second)
                    }
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * This only asks configViewModel for the APP_SEND_FILL_CALL prompt for the sender's postal
     * code; it does not build or send an order itself. It throws if no sender is set.
     */
    override fun submitOrder() {
        configViewModel.prompt(
            PromptBody(
                src_postal_code = mDeliverAddressData!!.postal_code,
                prompt_types = listOf("APP_SEND_FILL_CALL")
            )
        )
    }


    /**
     * Picks the Huawei or Google confirm screen with the same availability test as the result
     * handler. The two bundles differ only in which DEFAULT_ADDRESS_NAME key they use, and both
     * answers return as REQUEST_CODE_10004.
     */
    override fun getOrderLocation(gps: AddressGps?) {
        if (!MapServiceAvailability.isGmsAvailable() && MapServiceAvailability.isHmsAvailable()) {
            val bundle = Bundle()
            bundle.putSerializable("src_gps", gps)
            bundle.putString("source", "app_android_createOrder")
            bundle.putString("sourceType", "3")
            bundle.putString(
                LocationConfirmFragmentHw.DEFAULT_ADDRESS_NAME,
                "${mDeliverAddressData?.detail_address} ${mDeliverAddressData?.district_name} ${mDeliverAddressData?.city_name} ${mDeliverAddressData?.province_name} ${mDeliverAddressData?.postal_code}"
            )
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    RequestLocationPermissionActivity::class.java,
                    arrayOf(
                        "fragment_class_name" to LocationConfirmFragmentHw::class.java.canonicalName,
                        "params" to bundle
                    )
                ),
                REQUEST_CODE_10004
            )
        } else {
            val bundle = Bundle()
            bundle.putString("source", "app_android_createOrder")
            bundle.putString("sourceType", "3")
            bundle.putSerializable("src_gps", gps)
            bundle.putString(
                LocationConfirmFragment.DEFAULT_ADDRESS_NAME,
                "${mDeliverAddressData?.detail_address} ${mDeliverAddressData?.district_name} ${mDeliverAddressData?.city_name} ${mDeliverAddressData?.province_name} ${mDeliverAddressData?.postal_code}"
            )
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    RequestLocationPermissionActivity::class.java,
                    arrayOf(
                        "fragment_class_name" to LocationConfirmFragment::class.java.canonicalName,
                        "params" to bundle
                    )
                ),
                REQUEST_CODE_10004
            )
        }
    }

    private fun submitOrderWithLocation(latitude: Double?, longitude: Double?) {
        // A null coordinate is stored as the text "null", because toString on a null Double?
        // returns that string. The same applies to src_lat and src_lng below.
        AppProfileConfig.addCustomAppProfile("order_lat", latitude.toString())
        AppProfileConfig.addCustomAppProfile("order_lng", longitude.toString())
        showLoadingDialog()

        // Adds up the first TOTAL_AMOUNT entry of each parcel's order_amounts. Parcels with 1200
        // and 800 give 2000, and a parcel without that entry adds 0.
        var estimate_total_amount = 0L
        parcelArrayList.forEach {
            if (!it.order_amounts.isNullOrEmpty()) {
                it.order_amounts!!.firstOrNull { v -> v.item == "TOTAL_AMOUNT" }
                    ?.let { total -> estimate_total_amount += total.amount }
            }
        }

        // Builds the remark the same way as the success handler, then adds the location, the
        // estimate, both flags and the accumulated map usage. The server's answer reaches the
        // observer registered in initListener.
        val body = CogsValidator.cOrderBody(mDeliverAddressData!!, parcelArrayList)
        body.remark =
            getFruitMaterialString() + (if (!TextUtils.isEmpty(mRemarksText)) mRemarksText + "；" else "") + materialString
        body.src_lat = latitude.toString()
        body.src_lng = longitude.toString()
        body.estimate_total_amount = estimate_total_amount
        body.bulky_enter_enabled = bulkyEnterEnabled
        body.fruit_product_enable = fruitEnterEnabled
        body.flash_maps = mGoogleMapsData
        placeViewModel.cSubmitOrder(body)
    }


}
