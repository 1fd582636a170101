/*
 * Runs a business-user order form that fills a warehouse card and a sender card, lets the user
 * replace either through picker screens, and builds and sends the order. getAddressData seeds both
 * cards from the cached profile's default warehouse, or the sender from an order passed in the
 * arguments. The pickers return through onActivityResult under request codes 1 and 17, and the
 * view-model observers registered in initListener can also overwrite the warehouse. A location
 * result under REQUEST_CODE_10004 adds map-usage counts into mGoogleMapsData and, unless only
 * counts came back, calls submitWithLocation, which needs both warehouseAddressData and
 * mDeliverAddressData to be non-null.
 */
package com.velmebex.express.placeorder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import appprofile.AppProfileConfig
import com.velmebex.common.location.AddressGps
import com.velmebex.core.netx.SingleResult
import com.velmebex.enterpriseuser.main.OrderListPreviewFragment
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.WareHouseBean
import com.velmebex.enterpriseuser.task.CourierData
import com.velmebex.enterpriseuser.warehouse.WarehouseChooseFragment
import com.velmebex.enterpriseuser.warehouse.data.WarehouseAddressData
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.location.LocationConfirmFragment
import com.velmebex.express.location.LocationConfirmFragmentHw
import com.velmebex.express.location.RequestLocationPermissionActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.scheme.api.SchemeKeys
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.utils.clickWithTrigger
import com.velmebex.utils.safeDismiss
import com.velmebex.widget.contacts.UniversalDeliveryContactsView
import com.velmebex.widget.contacts.UniversalSendContactsView
import com.google.gson.Gson
import com.google.android.gms.maps.model.LatLng as GMSLatLng
import com.huawei.hms.maps.model.LatLng as HMSLatLng
import dagger.hilt.android.AndroidEntryPoint
import java.lang.reflect.Field
import mapservice.MapServiceAvailability
import result.onFail
import result.onResponse
import result.onSuccess
import org.jetbrains.anko.internals.AnkoInternals
import postal.PostalCodeResolver
import toast.ToastUtils

/**
 * Overrides the hooks of its inherited order form; parcelArrayList, mDeliverAddressData,
 * orderSendData, placeViewModel and the request-code constants all come from the superclass.
 */
@AndroidEntryPoint(NewDeliveryFragment::class)
class BUserDeliveryFragment : Hilt_BUserDeliveryFragment() {
    /**
     * Becomes true when getAddressData applies the profile's default warehouse, and false once a
     * warehouse arrives from the picker (request 1) or from the selectWareHouse observer.
     */
    private var usingDefaultWarehouse = false
    //仓库数据
    private var warehouseAddressData: WarehouseAddressData? = null

    /**
     * Fills the warehouse card first and the sender card second. The profile's default warehouse
     * is turned into JSON and read back as WarehouseAddressData, so only fields with matching JSON
     * names carry over. If the profile or its warehouse is null, Gson's fromJson gets a null
     * string and returns null, and the card stays as it is.
     */
    override fun getAddressData() {
        val kaUserAddressData = (Gson().fromJson(
            userCacheService.kaUser()?.profile?.ka_default_warehouse?.let { Gson().toJson(it) },
            WarehouseAddressData::class.java
        ))
        // Assigned even when null, so calling this again drops any warehouse picked earlier.
        warehouseAddressData = (kaUserAddressData)
        kaUserAddressData?.let { wareHouse ->
            usingDefaultWarehouse = true

            // The region line joins district, city and province with spaces and appends the
            // resolver's postal-code text with no separator; a null name shows as the text "null".
            requireView().findViewById<UniversalDeliveryContactsView>(R.id.deliveryInfo)
                .updateViews(
                    wareHouse.name.toString(),
                    wareHouse.phone.toString(),
                    wareHouse.detail_address.toString(),
                    "${wareHouse.district_name} ${wareHouse.city_name} ${wareHouse.province_name}${PostalCodeResolver.resolvePostalCode(wareHouse.postal_code)}"
                )
        }
        //订单数据
        arguments?.apply {
            // When present, the value must be an OrderListData, because the hard cast throws on
            // any other type.
            if (this.getSerializable("order_data") != null) {
                orderSendData = this.getSerializable("order_data") as OrderListData
            }
        }
        // An order passed in takes priority for the sender; without one, the default warehouse
        // also serves as the sender address.
        if (orderSendData != null) {
            orderSendData?.let {
                mDeliverAddressData = AddressData(
                    it.src_name,
                    it.src_phone,
                    it.src_phone,
                    it.src_country_code,
                    it.src_province_code,
                    it.src_city_code,
                    it.src_district_code,
                    it.src_province_name,
                    it.src_city_name,
                    it.src_district_name,
                    it.src_detail_address,
                    it.src_postal_code,
                    false,
                    false
                )
            }
            // Kotlin's toString on a null value gives the text "null", so a missing order field
            // shows up as that word on the card.
            requireView().findViewById<UniversalSendContactsView>(R.id.send_contacts_view)
                .updateViews(
                    orderSendData?.src_name.toString(),
                    orderSendData?.src_phone.toString(),
                    orderSendData?.src_detail_address.toString(),
                    "${orderSendData?.src_district_name} ${orderSendData?.src_city_name} ${orderSendData?.src_province_name}${PostalCodeResolver.resolvePostalCode(orderSendData?.src_postal_code)}"
                )
        } else {
            // If the profile has no default warehouse, mDeliverAddressData becomes null, and the
            // start_fill and receiverDisplay clicks then only show the "add deliver first" toast.
            val kaUserAddressData = (Gson().fromJson(
                userCacheService.kaUser()?.profile?.ka_default_warehouse?.let { Gson().toJson(it) },
                WarehouseAddressData::class.java
            ))
            mDeliverAddressData = kaUserAddressData?.let { wareHouse ->
                usingDefaultWarehouse = true
                requireView().findViewById<UniversalSendContactsView>(R.id.send_contacts_view)
                    .updateViews(
                        wareHouse.name.toString(),
                        wareHouse.phone.toString(),
                        wareHouse.detail_address.toString(),
                        "${wareHouse.district_name} ${wareHouse.city_name} ${wareHouse.province_name}${PostalCodeResolver.resolvePostalCode(wareHouse.postal_code)}"
                    )

                // Built by position: the third slot is left empty, and district code and district
                // name are turned into strings.
                AddressData(
                    wareHouse.name.toString(),
                    wareHouse.phone,
                    "",
                    wareHouse.country_code,
                    wareHouse.province_code,
                    wareHouse.city_code,
                    wareHouse.district_code.toString(),
                    wareHouse.province_name,
                    wareHouse.city_name,
                    wareHouse.district_name.toString(),
                    wareHouse.detail_address,
                    wareHouse.postal_code,
                    false,
                    false
                )
            }
        }

    }

    override fun getChannelCategory(): Int {
        return 9
    }

    /**
     * The Google location screen is used when GMS is available, or when HMS is not. The Huawei
     * screen is used only when GMS is missing and HMS is present. Both routes open
     * RequestLocationPermissionActivity with request code REQUEST_CODE_10004, and onActivityResult
     * repeats the same test to pick the matching extra key.
     */
    override fun getOrderLocation(gps: AddressGps?) {
        if (MapServiceAvailability.isGmsAvailable() || !MapServiceAvailability.isHmsAvailable()) {
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    RequestLocationPermissionActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "fragment_class_name" to LocationConfirmFragment::class.java.canonicalName,
                        "params" to Bundle().apply {
                            putString("source", "app_android_createOrder")
                            putString("sourceType", "3")
                            putSerializable("src_gps", gps)
                            // The default address text is built from the current warehouse. If
                            // warehouseAddressData is null, every part prints as "null".
                            putString(
                                LocationConfirmFragment.DEFAULT_ADDRESS_NAME,
                                "${warehouseAddressData?.detail_address} ${warehouseAddressData?.district_name} ${warehouseAddressData?.city_name} ${warehouseAddressData?.province_name} ${warehouseAddressData?.postal_code.toString()}"
                            )
                        }
                    )
                ), REQUEST_CODE_10004
            )
        } else {
            // Same launch as the GMS branch; only the hosted fragment class and its address-name
            // key change.
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    RequestLocationPermissionActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "fragment_class_name" to LocationConfirmFragmentHw::class.java.canonicalName,
                        "params" to Bundle().apply {
                            putString("source", "app_android_createOrder")
                            putString("sourceType", "3")
                            putSerializable("src_gps", gps)
                            putString(
                                LocationConfirmFragmentHw.DEFAULT_ADDRESS_NAME,
                                "${warehouseAddressData?.detail_address} ${warehouseAddressData?.district_name} ${warehouseAddressData?.city_name} ${warehouseAddressData?.province_name} ${warehouseAddressData?.postal_code.toString()}"
                            )
                        }
                    )
                ), REQUEST_CODE_10004
            )
        }

    }

    /**
     * The coordinates are stored as text in the app profile, so a null turns into "null". The
     * loading dialog opened here is closed by the bSubmitOrder observer's onResponse. Each parcel
     * adds only its first TOTAL_AMOUNT entry to the total. Example: parcels with totals 1200 and
     * 800, plus one with no amounts, give allAmount 2000.
     */
    private fun submitWithLocation(lat: Double?, lng: Double?) {
        AppProfileConfig.addCustomAppProfile("order_lat", "$lat")
        AppProfileConfig.addCustomAppProfile("order_lng", "$lng")
        showLoadingDialog()
        var allAmount = 0L
        parcelArrayList.forEach {
            val orderAmounts = it.order_amounts
            if (!orderAmounts.isNullOrEmpty()) {
                orderAmounts.firstOrNull { item ->
                    item.item == "TOTAL_AMOUNT"
                }?.let { total -> allAmount += total.amount }
            }
        }
        // Both addresses are force-unwrapped, so a null warehouse or sender throws here;
        // submitOrder checks only the warehouse.
        val orderBody = bOrderBody(
            warehouseAddressData!!.id, mDeliverAddressData!!,
            parcelArrayList
        )

        // The remark is built as the fruit-material text, then the user remark followed by a
        // full-width semicolon (only when the remark is not empty), then materialString. Example:
        // "F", "fragile" and "M" give "Ffragile；M".
        orderBody.remark = "${getFruitMaterialString() + if (mRemarksText.isNullOrEmpty()) "" else mRemarksText + "；"}${materialString}"
        orderBody.src_lat = lat.toString()
        orderBody.src_lng = lng.toString()
        // Counts the parcels that have COD turned on; see getCodNumber.
        orderBody.cod_number = getCodNumber()
        orderBody.estimate_total_amount = allAmount
        orderBody.bulky_enter_enabled = this@BUserDeliveryFragment.bulkyEnterEnabled
        orderBody.fruit_product_enable = this@BUserDeliveryFragment.fruitEnterEnabled
        // Sends the map-usage totals gathered in onActivityResult under REQUEST_CODE_10004 with
        // the order.
        orderBody.flash_maps = mGoogleMapsData
        placeViewModel.bSubmitOrder(orderBody)
    }

    override fun initListener() {
        // Registers the listeners and observers; the superclass's own listeners are set up first.
        super.initListener()
        // Whenever arguments exist, onFragmentResult is called, even if place_order_data is
        // missing, in which case the bundle holds a null order. A non-empty pno also asks the view
        // model for a warehouse, and the selectWareHouse observer below handles the answer.
        if (arguments != null) {
            val placeOrder = arguments?.getSerializable("place_order_data") as? PlaceOrder
            val bundle = Bundle()
            bundle.putSerializable("place_order", placeOrder)
            onFragmentResult(REQUEST_PLACE_ORDER, Activity.RESULT_OK, bundle)
            placeOrder?.pno?.let { pno -> placeViewModel.selectWareHouse(pno) }

        }
        // Both click callbacks open the same warehouse chooser in picking mode. Its result comes
        // back under request code 1.
        requireView().findViewById<UniversalDeliveryContactsView>(R.id.deliveryInfo)
            .setClickLister({
                startActivityForResult(
                    AnkoInternals.createIntent(
                        requireActivity(),
                        UserShellActivity::class.java,
                        arrayOf<Pair<String, Any?>>(
                            "fragment_class_name" to
                                    WarehouseChooseFragment::class.java.canonicalName,
                            "params" to Bundle().also { it.putBoolean("isChoose", true) }
                        )
                    ), 1
                )

            }, {
                startActivityForResult(
                    AnkoInternals.createIntent(
                        requireActivity(),
                        UserShellActivity::class.java,
                        arrayOf<Pair<String, Any?>>(
                            "fragment_class_name" to
                                    WarehouseChooseFragment::class.java.canonicalName,
                            "params" to Bundle().also { it.putBoolean("isChoose", true) }
                        )
                    ), 1
                )
            })
        // Both callbacks open the receiver chooser, titled as a sender-address pick and flagged as
        // coming from delivery. The result comes back under request code 17.
        requireView().findViewById<UniversalSendContactsView>(R.id.send_contacts_view)
            .setClickLister(
                {
                    startActivityForResult(
                        AnkoInternals.createIntent(
                            requireActivity(),
                            UserShellActivity::class.java,
                            arrayOf<Pair<String, Any?>>(
                                "fragment_class_name" to
                                        BChooseReceiverFragment::class.java.canonicalName,
                                "params" to Bundle().apply {
                                    putString("title", resources.getString(R.string.chooseDeliverAddress))
                                    putBoolean(SchemeKeys.KEY_IS_FROM_DELIVERY, true)
                                }
                            )
                        ), 17
                    )
                }, {
                    startActivityForResult(
                        AnkoInternals.createIntent(
                            requireActivity(),
                            UserShellActivity::class.java,
                            arrayOf<Pair<String, Any?>>(
                                "fragment_class_name" to
                                        BChooseReceiverFragment::class.java.canonicalName,
                                "params" to Bundle().apply {
                                    putString("title", resources.getString(R.string.chooseDeliverAddress))
                                    putBoolean(SchemeKeys.KEY_IS_FROM_DELIVERY, true)
                                }
                            )
                        ), 17
                    )
                })
        // A sender address is required first. The fill screen gets the feature flags and the
        // sender, and it returns under REQUEST_PLACE_ORDER, the same code initListener uses to
        // feed onFragmentResult.
        requireView().findViewById<ImageView>(R.id.start_fill).clickWithTrigger {
            if (mDeliverAddressData == null) {
                ToastUtils.userToast(this@BUserDeliveryFragment, getString(R.string.add_deliver_first))
                return@clickWithTrigger
            }
            val receiverFragment = BReceiverFillFragment()
            receiverFragment.arguments = Bundle().apply {
                this.putBoolean(
                    "bulky_enter_enabled",
                    bulkyEnterEnabled
                )
                this.putBoolean("fruit_enter_enabled", fruitEnterEnabled)
                this.putBoolean("isShowPromotionDialog", true)
                this.putSerializable("Delivery_Data", mDeliverAddressData)
            }
            startForResult(receiverFragment, REQUEST_PLACE_ORDER)
        }
        // Opens the parcel preview with the current parcel list. The list returns under
        // REQUEST_RETURN_PARCELS.
        requireView().findViewById<View>(R.id.receiverDisplay).clickWithTrigger {
            if (mDeliverAddressData == null) {
                ToastUtils.userToast(this@BUserDeliveryFragment, getString(R.string.add_deliver_first))
                return@clickWithTrigger
            }
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    UserShellActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "fragment_class_name" to OrderListPreviewFragment::class.java.canonicalName,
                        "params" to Bundle().apply {
                            putSerializable("parcels_new", parcelArrayList)
                            putBoolean("bulky_enter_enabled", bulkyEnterEnabled)
                            this.putBoolean("fruit_enter_enabled", fruitEnterEnabled)

                        }
                    )
                ), REQUEST_RETURN_PARCELS
            )
        }
        // onResponse closes the loading dialog before the success or failure branch runs. On
        // success, the courier data goes to jumpToCourierFragment with an empty first argument; on
        // failure, the business error is shown as a toast.
        placeViewModel.bSubmitOrder.observe(this, ResultObserver { result: SingleResult<CourierData> ->
            result.onResponse {
                mDialog?.safeDismiss()
            }
            result.onSuccess { courierData ->
                jumpToCourierFragment("", courierData)
            }
            result.onFail { exception ->
                ToastUtils.showBusinessError(exception, requireActivity())
            }
        })
        // The looked-up warehouse replaces the current one only when its pno is non-empty and
        // withinScope equals "A". In any other case the existing warehouse and card stay
        // unchanged.
        placeViewModel.selectWareHouse.observe(this, ResultObserver { result: SingleResult<WareHouseBean> ->
            result.onSuccess { wareHouseBean ->
                if (wareHouseBean.pno?.isNotEmpty() == true) {
                    if (wareHouseBean.withinScope == "A") {
                        // Converted through a Gson round trip, so only fields whose JSON names
                        // match WarehouseAddressData are copied.
                        warehouseAddressData =
                            Gson().fromJson(Gson().toJson(wareHouseBean), WarehouseAddressData::class.java)
                        warehouseAddressData?.let { wareHouse ->
                            usingDefaultWarehouse = false
                            requireView().findViewById<UniversalDeliveryContactsView>(R.id.deliveryInfo)
                                .updateViews(
                                    wareHouse.name.toString(),
                                    wareHouse.phone.toString(),
                                    wareHouse.detail_address.toString(),
                                    "${wareHouse.district_name} ${wareHouse.city_name} ${wareHouse.province_name}${PostalCodeResolver.resolvePostalCode(wareHouse.postal_code)}"
                                )
                        }
                    }
                }
            }
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so cancelling any picker leaves the state as
        // it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Warehouse picker: a missing Intent or missing warehouseData extra leaves the
                // current warehouse untouched.
                1 -> {
                    if (data != null) {
                        val warehouseAddressResult =
                            data.getSerializableExtra("warehouseData") as WarehouseAddressData?
                        warehouseAddressResult?.let { wareHouse ->
                            warehouseAddressData = wareHouse
                            usingDefaultWarehouse = false
                            requireView().findViewById<UniversalDeliveryContactsView>(R.id.deliveryInfo)
                                .updateViews(
                                    wareHouse.name.toString(),
                                    wareHouse.phone.toString(),
                                    wareHouse.detail_address.toString(),
                                    "${wareHouse.district_name} ${wareHouse.city_name} ${wareHouse.province_name}${PostalCodeResolver.resolvePostalCode(wareHouse.postal_code)}"
                                )
                        }

                    }
                }
                17 -> {
                    // The safe cast gives null when the extra is missing or has another type; then
                    // nothing changes and no re-rating starts.
                    val addressData = data?.getSerializableExtra("address_data") as? AddressData
                    var isChanged = false
                    addressData?.let {
                        val diffAddress = mDeliverAddressData
                        // With no previous sender, isSame stays false, so the first pick always
                        // counts as a change.
                        var isSame = false
                        //逐字段比较发件地址是否变化
                        if (diffAddress != null) {
                            try {
                                // The declared fields of AddressData are read by reflection on
                                // both the new and the old address, and the loop stops at the
                                // first field whose values differ by equals. Any exception, such
                                // as a failed access, is treated as a change.
                                val fieldA: Array<Field> = AddressData::class.java.declaredFields
                                val fieldB: Array<Field> = AddressData::class.java.declaredFields
                                isSame = true
                                for (i in fieldA.indices) {
                                    fieldA[i].isAccessible = true
                                    fieldB[i].isAccessible = true
                                    if (fieldA[i][it] != fieldB[i][diffAddress]) {
                                        isSame = false
                                        break
                                    }
                                }
                            } catch (e: Exception) {
                                isSame = false
                            }
                        }
                        isChanged = !isSame
                        // The new sender always replaces the old one and refreshes the card, even
                        // when nothing differs.
                        mDeliverAddressData = it
                        requireView().findViewById<UniversalSendContactsView>(R.id.send_contacts_view)
                            .updateViews(
                                it.name,
                                it.phone,
                                it.detail_address.toString(),
                                "${it.district_name} ${it.city_name} ${it.province_name}${PostalCodeResolver.resolvePostalCode(it.postal_code)}"
                            )
                    }
                    // Re-rating runs only after a real change and only when parcels exist.
                    // isChanged can be true only inside the let above, where mDeliverAddressData
                    // was just set, so the force-unwraps below read that new sender.
                    if (isChanged && !parcelArrayList.isNullOrEmpty()) {
                        val list = ArrayList<PlaceOrder>()
                        // Each parcel object gets the new sender in place, and the rebuilt list
                        // holds those same objects.
                        for (orderData in parcelArrayList) {
                            orderData.mDeliverAddressData = mDeliverAddressData
                            list.add(orderData)
                        }
                        parcelArrayList = list
                        // The rate request body takes the sender's name, phone, region codes,
                        // postal code and detail address together with the parcel list.
                        val body = NewRateOrderListBody(
                            mDeliverAddressData!!.name,
                            mDeliverAddressData!!.phone,
                            mDeliverAddressData!!.country_code,
                            mDeliverAddressData!!.province_code,
                            mDeliverAddressData!!.city_code,
                            mDeliverAddressData!!.district_code,
                            mDeliverAddressData!!.postal_code,
                            mDeliverAddressData!!.detail_address,
                            parcelArrayList.parcelArrayList()
                        )
                        // Reopens the preview with the re-rated body so the parcels can be priced
                        // again under the new sender. The result returns under
                        // REQUEST_RETURN_PARCELS.
                        startActivityForResult(
                            AnkoInternals.createIntent(
                                requireActivity(),
                                UserShellActivity::class.java,
                                arrayOf<Pair<String, Any?>>(
                                    "fragment_class_name" to
                                            OrderListPreviewFragment::class.java.canonicalName,
                                    "params" to Bundle().apply {
                                        putSerializable("parcels_new", parcelArrayList)
                                        putBoolean("bulky_enter_enabled", bulkyEnterEnabled)
                                        this.putBoolean("fruit_enter_enabled", fruitEnterEnabled)
                                        putSerializable("key_rate_list_data", body)
                                    }
                                )
                            ), REQUEST_RETURN_PARCELS
                        )
                    }

                }
                REQUEST_CODE_10004 -> {
                    // Counts from one location screen. Missing counts are treated as 0.
                    mGoogleMapsTotal = data?.getSerializableExtra("maps_size") as? GoogleMapsTotal

                    // Records this screen's counts as one more sub-entry.
                    val map_sub_datas =
                        MapSubDatas().also {
                            it.map = MapsApiTotals(mGoogleMapsTotal?.api_total ?: 0)
                            it.search = MapsSearchData(
                                mGoogleMapsTotal?.session_total ?: 0,
                                MapsPlaceDetail(mGoogleMapsTotal?.place_detail_total ?: 0)
                            )
                            it.search_session_token = mGoogleMapsTotal?.search_session_token
                        }
                    // Adds the counts to the running totals. Example: stored api_total 3 plus a
                    // new 2 gives 5, and session_total 1 plus 1 gives 2. If mGoogleMapsData is
                    // null, the safe calls skip all of this.
                    mGoogleMapsData?.map_sub_datas?.add(map_sub_datas)
                    mGoogleMapsData?.map = MapsApiTotals((mGoogleMapsData?.map?.api_total ?: 0) + (mGoogleMapsTotal
                        ?.api_total ?: 0))
                    mGoogleMapsData?.search = MapsSearchData(
                        (mGoogleMapsData?.search?.session_total ?: 0) + (mGoogleMapsTotal?.session_total
                            ?: 0),
                        MapsPlaceDetail((mGoogleMapsData?.search?.place_detail?.api_total ?: 0) + (mGoogleMapsTotal
                            ?.place_detail_total
                            ?: 0))
                    )
                    // When only_maps_size is true, only the counts are kept and nothing is
                    // submitted. If data is null, the comparison is null == false, which is false,
                    // so no submission happens.
                    if (data?.getBooleanExtra(
                            "only_maps_size",
                            false
                        ) == false
                    ) {
                        var src_lat: Double? = null
                        var src_lng: Double? = null
                        // Uses the same provider test as getOrderLocation, so the extra is read
                        // with the key of the screen that was opened. A missing position leaves
                        // both coordinates null.
                        if (MapServiceAvailability.isGmsAvailable() || !MapServiceAvailability.isHmsAvailable()) {
                            val gmsPosition =
                                data.getParcelableExtra<GMSLatLng>(LocationConfirmFragment.USER_LOCATION)
                            src_lat = (gmsPosition?.latitude)
                            src_lng = (gmsPosition?.longitude)
                        } else {
                            val hmsPosition =
                                data.getParcelableExtra<HMSLatLng>(LocationConfirmFragmentHw.USER_LOCATION)
                            src_lat = (hmsPosition?.latitude)
                            src_lng = (hmsPosition?.longitude)
                        }
                        submitWithLocation(src_lat, src_lng)
                    }

                }
            }
        }

    }

    /**
     * Requires a chosen warehouse and asks for the prompt of one fixed scene, keyed by the
     * warehouse postal code. The order body itself is built later, in submitWithLocation.
     */
    override fun submitOrder() {
        if (warehouseAddressData == null) {
            ToastUtils.userToast(this@BUserDeliveryFragment, R.string.chooseWarehouse)
            return
        }
        val scene = listOf("APP_KA_SEND_FILL_CALL_02")
        configViewModel.prompt(PromptBody(postal_code = warehouseAddressData!!.postal_code, prompt_types = scene))
    }
    /**
     * Returns 0 for an empty list; each parcel with cod_enabled adds one.
     */
    private fun getCodNumber(): Int {
        var num = 0
        parcelArrayList.forEach {
            if (it.cod_enabled) {
                num++
            }
        }
        return num
    }
    override fun showDeliveryInfo(): Boolean {
        return true
    }
}
