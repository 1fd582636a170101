/*
 * Drives a delivery screen built on the common delivery fragment, where a warehouse, a contact
 * address and a parcel list are gathered into one submitted order. onViewPrepared seeds the
 * warehouse and address from the cached profile's default warehouse and wires each view to a
 * screen opened with startActivityForResult. Results return through onActivityResult by request
 * code: 114 replaces the warehouse, 120 and 122 replace the address and may reopen the parcel
 * list, and 106 carries the confirmed map position. The 106 branch checks parcels for weight
 * restrictions, may ask for confirmation, then calls submitOrderAt, which posts a SubmitBody
 * through a freshly built TaskService and opens the success screen. warehouseAddress,
 * warehouseLocked and the inherited mDeliverAddressData are the state these steps share and
 * overwrite.
 */
package com.velmebex.enterpriseuser.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.DeliveryFragment as BaseDeliveryFragment
import com.velmebex.common.location.AddressGps
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.extensions.singleResult as bizHandle
import com.velmebex.enterpriseuser.fill.ExtraData
import com.velmebex.enterpriseuser.fill.SuccessFragment
import com.velmebex.enterpriseuser.fill.FillFragment as ParcelFillFragment
import com.velmebex.enterpriseuser.receiveradderess.AddressFillFragment
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment
import com.velmebex.enterpriseuser.task.CourierData
import com.velmebex.enterpriseuser.task.RateOrderListBody
import com.velmebex.enterpriseuser.task.SubmitBody
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.enterpriseuser.warehouse.WarehouseChooseFragment
import com.velmebex.enterpriseuser.warehouse.data.WarehouseAddressData
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.location.LocationConfirmFragment
import com.velmebex.express.location.LocationConfirmFragmentHw
import com.velmebex.express.location.RequestLocationPermissionActivity
import com.velmebex.express.main.ParcelsListFragment
import com.velmebex.express.my.R
import com.velmebex.express.scheme.api.SchemeKeys
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.widget.contacts.NewContactsView
import com.velmebex.widget.tabview.UserTabView
import com.google.gson.Gson
import com.huawei.hms.maps.model.LatLng
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import mapservice.MapServiceAvailability
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.intentFor
import postal.PostalCodeResolver
import com.velmebex.express.my.R.id.deliverContact
import com.velmebex.express.my.R.id.deliveryInfo
import com.velmebex.express.my.R.id.reciverDisplay
import com.velmebex.express.my.R.id.start_fill
import com.velmebex.express.my.R.id.tvHintForOverWeight
import result.onFail
import result.onResponse
import result.onSuccess
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

/**
 * Hilt's annotation-with-base form makes the generated Hilt_BDeliveryFragment extend the aliased
 * common DeliveryFragment, so this class inherits that base's members such as mDeliverAddressData,
 * parcelArrayList and the totals, and gets field injection at attach time, before onViewPrepared
 * reads userCacheService.
 */
@AndroidEntryPoint(BaseDeliveryFragment::class)
open class BDeliveryFragment : Hilt_BDeliveryFragment() {


    /**
     * Its id goes into SubmitBody and its postal code into the prompt request. It is seeded from
     * the profile default in onViewPrepared and replaced by the chooser result (114); submitOrder
     * stops while it is null, and submitOrderAt dereferences it with !!.
     */
    private var warehouseAddress: WarehouseAddressData? = null

    /**
     * True when the warehouse came from the profile default in onViewPrepared, false once the user
     * picks one in the chooser; hasReceiver reports false while it is true, even with a warehouse
     * set.
     */
    var warehouseLocked: Boolean = false

    @Inject
    lateinit var userCacheService: UserCacheService

    /**
     * Opens the parcel form under REQUEST_PARCEL; the unused View parameter lets the method serve
     * as a click-listener reference in onViewPrepared.
     */
    private fun openFillFragment(v: View) {
        startActivityForResult(
            requireActivity().intentFor<UserShellActivity>(
                "fragment_class_name" to ParcelFillFragment::class.java.canonicalName,
                "params" to Bundle().apply {

                    // The COD flag falls back to false when no user is cached or it has no
                    // profile; the region codes come from the current address and are all null
                    // before one is set.
                    val kaUserProfile = userCacheService.kaUser()?.profile
                    putSerializable(
                        "extraData_key", ExtraData(
                            kaUserProfile?.cod_enabled ?: false,
                            0, mDeliverAddressData?.country_code,
                            mDeliverAddressData?.province_code,
                            mDeliverAddressData?.city_code,
                            mDeliverAddressData?.postal_code,
                            mDeliverAddressData?.district_code

                        )
                    )

                    putBoolean("isShowPromotionDialog", true)
                    putBoolean(
                        "bulky_enter_enabled", bulkyEnterEnabled
                    )
                })
            , REQUEST_PARCEL
        )
    }

    /**
     * Opens the address chooser with request code 122; the AddressData it returns under
     * address_data is handled by the same branch as the address form.
     */
    private fun openReceiverChooser(v: View) {
        startActivityForResult(
            requireActivity().intentFor<UserShellActivity>(
                "fragment_class_name" to BChooseReceiverFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    putString("title", resources.getString(R.string.chooseDeliverAddress))
                    putBoolean(SchemeKeys.KEY_IS_FROM_DELIVERY, true)
                }),
            122
        )
    }

    /**
     * Opens the address form with request code 120, passing the current address, which is null
     * when there was no default warehouse and none has been entered yet.
     */
    private fun openAddressFill(v: View) {
        startActivityForResult(
            requireActivity().intentFor<UserShellActivity>(
                "fragment_class_name" to AddressFillFragment::class.java.canonicalName,
                "params" to Bundle().apply {

                    putSerializable("address_data", mDeliverAddressData)
                    putString(
                        "title", resources.getString(R.string.deliverInfo)
                    )
                    putBoolean("addressRecommend", false)
                    putBoolean("with_extra_phone", false)
                    putString(
                        "prompt_types", "APP_SEND_FILL_CALL_SRC_INFO"
                    )
                    putInt(
                        "type_from", 1
                    )
                }),
            120
        )
    }

    /**
     * Opens the warehouse list in choose mode with request code 114; the picked
     * WarehouseAddressData comes back as the warehouseData extra.
     */
    private fun openWarehouseChooser(v: View) {
        startActivityForResult(
            requireActivity().intentFor<UserShellActivity>(
                "fragment_class_name" to WarehouseChooseFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    putBoolean("isChoose", true)
                })
            , 114
        )
    }

    /**
     * Opens the parcel list with the current parcels and region codes under REQUEST_RETURN_PARCEL,
     * building ExtraData the same way as openFillFragment.
     */
    private fun openOrderListPreview(v: View) {
        startActivityForResult(
            requireActivity().intentFor<UserShellActivity>(
                "fragment_class_name" to ParcelsListFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    putSerializable(
                        "parcels", parcelArrayList
                    )
                    val kaUserProfile = userCacheService.kaUser()?.profile
                    putSerializable(
                        "extraData_key", ExtraData(
                            kaUserProfile?.cod_enabled ?: false,
                            0, mDeliverAddressData?.country_code,
                            mDeliverAddressData?.province_code,
                            mDeliverAddressData?.city_code,
                            mDeliverAddressData?.postal_code,
                            mDeliverAddressData?.district_code
                        )
                    )
                    putBoolean(
                        "bulky_enter_enabled", bulkyEnterEnabled
                    )
                }), REQUEST_RETURN_PARCEL
        )
    }

    /**
     * The progress dialog appears synchronously, then the network call runs in the fragment's
     * lifecycle scope: launchWhenCreated suspends the block while the lifecycle is below CREATED
     * and cancels it when the fragment is destroyed.
     */
    fun submitOrderAt(lat: Double?, lng: Double?) {
        val progressDialog = requireActivity().indeterminateProgressDialog(
            getString(R.string.order_submitting), init = {}
        )
        lifecycleScope.launchWhenCreated {
            // A new Retrofit instance is built on every submit, sharing the HTTP client from
            // HttpClientProvider and using the base URL AppUrls returns at that moment.
            val taskService = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(TaskService::class.java)
            // Precondition: both the warehouse and the contact address are set; submitOrder checks
            // only the warehouse, and either !! throws inside the coroutine if its value is null.
            val warehouse = warehouseAddress!!
            val address = mDeliverAddressData!!
            // The amount sent is the sum of the inherited material total and order total, the
            // coordinates go as strings, and the remark text is built in the run block below.
            val result = taskService.submitOrder(
                SubmitBody(
                    warehouse.id,
                    address.name,
                    address.phone,
                    address.country_code,
                    address.province_code,
                    address.city_code,
                    address.district_code,
                    address.postal_code,
                    address.detail_address,
                    mTotalMaterialMoney + mTotalAmount,
                    0,
                    false,
                    run {
                        // A non-empty remark is followed by a full-width semicolon and then
                        // materialString; for example, remark Fragile with materialString Box
                        // gives Fragile；Box, while an empty remark gives just Box.
                        var extraInfo = ""
                        if (!TextUtils.isEmpty(mRemarksText)) {
                            extraInfo = "$mRemarksText；"
                        }

                        "$extraInfo${materialString}"
                    },
                    lat.toString(),
                    lng.toString(),
                    parcelArrayList,
                    null,
                    mTotalCodFee,
                    codNumber,
                    bulkyEnterEnabled = bulkyEnterEnabled)
            ).bizHandle().onResponse {
                // The dialog is closed in the onResponse callback, which is chained ahead of the
                // onSuccess and onFail handlers below.
                progressDialog.dismiss()
            }
            result.onSuccess {
                // After a successful submit, the success page shows the courier the task went to.
                startActivity(requireActivity().intentFor<UserShellActivity>(
                    "fragment_class_name" to SuccessFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        // The payload may be null; haveCourier records that, and the Gson round
                        // trip turns the payload into CourierData, yielding null when the payload
                        // is null.
                        putBoolean("haveCourier", it != null)
                        putSerializable("courier_data", Gson().fromJson(Gson().toJson(it), CourierData::class.java))
                    }))
                submitSuccess()
            }.onFail {}
        }
    }

    override fun getChannelCategory(): Int {
        return 9
    }

    /**
     * Starts map confirmation with request code 106. The Huawei picker is used only when Google
     * Play services are missing and Huawei Mobile Services are present; every other case,
     * including neither, uses the Google picker. The default name joins detail, district, city,
     * province and postal code with spaces, so 5 Dock Rd, East, Port City, Coast, 40010 gives 5
     * Dock Rd East Port City Coast 40010.
     */
    override fun getOrderLocation(srcGps: AddressGps?) {
        if (!MapServiceAvailability.isGmsAvailable() && MapServiceAvailability.isHmsAvailable()) {
            startActivityForResult(
                requireActivity().intentFor<RequestLocationPermissionActivity>(
                    "fragment_class_name" to LocationConfirmFragmentHw::class.java.canonicalName,
                    "params" to Bundle().apply {

                        putSerializable("src_gps", srcGps)
                        putString(LocationConfirmFragmentHw.DEFAULT_ADDRESS_NAME, "${warehouseAddress?.detail_address} "
                                + "${warehouseAddress?.district_name} "
                                + "${warehouseAddress?.city_name} "
                                + "${warehouseAddress?.province_name} "
                                + "${warehouseAddress?.postal_code}")
                    }), 106
            )
        } else {
            startActivityForResult(
                requireActivity().intentFor<RequestLocationPermissionActivity>(
                    "fragment_class_name" to LocationConfirmFragment::class.java.canonicalName, "params" to Bundle().apply {

                        putSerializable("src_gps", srcGps)
                        putString(LocationConfirmFragment.DEFAULT_ADDRESS_NAME, "${warehouseAddress?.detail_address} "
                                + "${warehouseAddress?.district_name} "
                                + "${warehouseAddress?.city_name} "
                                + "${warehouseAddress?.province_name} "
                                + "${warehouseAddress?.postal_code}")
                    }), 106
            )
        }

    }

    /**
     * True only when a warehouse is set and it was picked in the chooser rather than loaded as the
     * locked profile default.
     */
    override fun hasReceiver(): Boolean {
        return (warehouseAddress != null && !warehouseLocked)
    }


    /**
     * Only RESULT_OK is handled here; every result, successful or not, then goes to the base class
     * through the super call at the end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            var lat: Double? = null
            var lng: Double? = null
            when (requestCode) {
                106 -> {
                    // Uses the same availability test as getOrderLocation, so the extra is read
                    // under the key and LatLng class of the picker that was actually shown.
                    if (!MapServiceAvailability.isGmsAvailable() && MapServiceAvailability.isHmsAvailable()) {
                        val location =
                            data?.getParcelableExtra<LatLng?>(LocationConfirmFragmentHw.USER_LOCATION)
                        lat = location?.latitude
                        lng = location?.longitude
                    } else {
                        val location = data?.getParcelableExtra<com.google.android.gms.maps.model.LatLng?>(
                            LocationConfirmFragment.USER_LOCATION
                        )
                        lat = location?.latitude
                        lng = location?.longitude
                    }
                    // Weight checks run only when at least one parcel has restrictedEnable set to
                    // true; a null flag counts as unrestricted.
                    val hasRestrictItem =
                        parcelArrayList.any { parcelItem -> parcelItem.restrictedEnable == true }

                    if (hasRestrictItem) {
                        // A one-slot array serves as a mutable holder that the lambda can write.
                        // Each parcel with a max_weight overwrites it, so the message from the
                        // last such parcel wins; if no parcel has a max_weight, the slot stays
                        // null.
                        val showMessage = arrayOf<String?>(null)
                        parcelArrayList.forEach {
                            if (it.max_weight != null) {
                                showMessage[0] = mRestrictBiz.getMessage(
                                    it.min_weight,
                                    it.max_weight!!
                                )
                            }
                        }
                        // A null message means no warning: the over-weight hint is hidden and the
                        // order goes out at once. Otherwise the hint shows the message and a
                        // dialog asks first; Yes submits with the same coordinates and No leaves
                        // the order unsent.
                        if (showMessage[0] == null) {
                            requireView().findViewById<TextView>(tvHintForOverWeight).visibility = View.GONE
                            submitOrderAt(lat, lng)
                        } else {
                            requireView().findViewById<TextView>(tvHintForOverWeight).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(tvHintForOverWeight).text = showMessage[0]
                            requireActivity().alert {
                                message = showMessage[0]!!
                                positiveButton(getString(R.string.yes)) {
                                    submitOrderAt(lat, lng)
                                }
                                negativeButton(getString(R.string.no)) {}
                            }.show()
                        }
                    } else {
                        requireView().findViewById<TextView>(tvHintForOverWeight).visibility = View.GONE
                        submitOrderAt(lat, lng)
                    }
                }

                114 -> {
                    // A missing warehouseData extra leaves the current warehouse untouched, and a
                    // present one must be a WarehouseAddressData or the cast throws. Picking a
                    // warehouse clears the lock that the profile default set.
                    data?.getSerializableExtra("warehouseData")?.let {
                        warehouseAddress = it as WarehouseAddressData
                        warehouseLocked = false
                        requireView().findViewById<UserTabView>(deliveryInfo).tvMiddle.text =
                            warehouseAddress!!.name
                    }
                }

                // Results from the address form (120) and the address chooser (122) are handled
                // the same way.
                120, 122 -> {
                    val addressData = data?.getSerializableExtra("address_data") as? AddressData
                    if (addressData != null) {
                        // The old address is captured before mDeliverAddressData is overwritten,
                        // so the comparison sees it. A missing old address or a reflection
                        // exception counts as a change; a returned address with only a new phone
                        // number differs in one field and also counts.
                        val currentAddress = mDeliverAddressData
                        // an address counts as changed unless every declared field matches the current one
                        val isUpdate = currentAddress == null || !run {
                            try {
                                // Both arrays are read from AddressData itself, so each index
                                // pairs the same field on the new and old objects, and values are
                                // compared with equals.
                                val fields = AddressData::class.java.declaredFields
                                val currentFields = AddressData::class.java.declaredFields
                                for (i in fields.indices) {
                                    fields[i].isAccessible = true
                                    currentFields[i].isAccessible = true
                                    if (fields[i].get(addressData) != currentFields[i].get(currentAddress)) {
                                        return@run false
                                    }
                                }
                                true
                            } catch (e: Exception) {
                                false
                            }
                        }
                        mDeliverAddressData = addressData
                        // Only a changed address with parcels already listed reopens the parcel
                        // list. It passes a RateOrderListBody built from the new address and
                        // current parcels under key_rate_list_data and uses
                        // REQUEST_RETURN_PARCEL_ALT; unlike the other ExtraData builders, its COD
                        // flag is fixed at false.
                        if (isUpdate && parcelArrayList.isNotEmpty()) {
                            val rateOrderListBody = RateOrderListBody(
                                addressData.name,
                                addressData.phone,
                                addressData.country_code,
                                addressData.province_code,
                                addressData.city_code,
                                addressData.district_code,
                                addressData.postal_code,
                                addressData.detail_address,
                                parcelArrayList
                            )
                            startActivityForResult(
                                requireActivity().intentFor<UserShellActivity>(
                                    "fragment_class_name" to ParcelsListFragment::class.java.canonicalName,
                                    "params" to Bundle().apply {
                                        putSerializable(
                                            "parcels", parcelArrayList
                                        )
                                        putSerializable(
                                            "extraData_key", ExtraData(
                                                false,
                                                0,
                                                addressData.country_code,
                                                addressData.province_code,
                                                addressData.city_code,
                                                addressData.postal_code,
                                                addressData.district_code
                                            )
                                        )
                                        putSerializable(
                                            "key_rate_list_data",
                                            rateOrderListBody
                                        )
                                    }),
                                REQUEST_RETURN_PARCEL_ALT
                            )
                        }
                        // The contact view shows the returned address whether or not it changed:
                        // name, phone, then detail, a line break, district, city and province,
                        // with the resolved postal code appended directly after the province.
                        requireView().findViewById<NewContactsView>(deliverContact).updateViews(
                            addressData.name, addressData.phone, "${addressData.detail_address}\n"
                                    + "${addressData.district_name} "
                                    + "${addressData.city_name} "
                                    + "${addressData.province_name}"
                                    + PostalCodeResolver.resolvePostalCode(
                                addressData.postal_code,
                            ), null
                        )

                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs after the base has prepared the view. The default warehouse is read twice through a
     * Gson round trip, which turns a missing default into null; the first copy becomes
     * warehouseAddress and the second fills the views and the default address.
     */
    override fun onViewPrepared(view: View?, bundle: Bundle?) {
        super.onViewPrepared(view, bundle)
        requireView().findViewById<NewContactsView>(deliverContact).visibility = View.VISIBLE
        warehouseAddress = Gson().fromJson(
            Gson().toJson(
                userCacheService.kaUser()?.profile?.ka_default_warehouse
            ), WarehouseAddressData::class.java
        )
        // Placeholder contact text; the branch below replaces it when the profile has a default
        // warehouse.
        requireView().findViewById<NewContactsView>(deliverContact).updateViews(
            getString(R.string.sender), "", "", null
        )
        val defaultFillWarehouse = Gson().fromJson(
            Gson().toJson(
                userCacheService.kaUser()?.profile?.ka_default_warehouse
            ), WarehouseAddressData::class.java
        )
        var defaultFillAddressData: AddressData? = null
        // A profile default locks the warehouse (see hasReceiver) and becomes the initial contact
        // address, built from the warehouse's contact name, phone and region fields, with an empty
        // third field and both flags false.
        if (defaultFillWarehouse != null) {
            warehouseLocked = true
            requireView().findViewById<UserTabView>(deliveryInfo).tvMiddle.text =
                defaultFillWarehouse!!.name
            requireView().findViewById<NewContactsView>(deliverContact).updateViews(
                defaultFillWarehouse!!.src_name,
                defaultFillWarehouse!!.phone,
                "${defaultFillWarehouse!!.detail_address}\n"
                        + "${defaultFillWarehouse!!.district_name} "
                        + "${defaultFillWarehouse!!.city_name} "
                        + "${defaultFillWarehouse!!.province_name}"
                        + PostalCodeResolver.resolvePostalCode(
                    defaultFillWarehouse!!.postal_code,
                ), null
            )
            defaultFillAddressData = AddressData(
                defaultFillWarehouse.src_name,
                defaultFillWarehouse.phone,
                "",
                defaultFillWarehouse!!.country_code,
                defaultFillWarehouse!!.province_code,
                defaultFillWarehouse!!.city_code,
                "${defaultFillWarehouse!!.district_code}",
                defaultFillWarehouse!!.province_name,
                defaultFillWarehouse!!.city_name,
                "${defaultFillWarehouse!!.district_name}",
                defaultFillWarehouse!!.detail_address,
                defaultFillWarehouse!!.postal_code,
                false, false
            )
        }
        // Assigned even when null, so without a default warehouse the screen starts with no
        // address, and submitOrderAt's address precondition holds only after the user supplies
        // one.
        mDeliverAddressData = defaultFillAddressData
        // The contact view's right-hand control opens the address chooser and the rest of the view
        // opens the address form; the warehouse tab, parcel summary and fill button open the
        // warehouse chooser, parcel list and parcel form.
        requireView().findViewById<NewContactsView>(deliverContact).mContactRight.setOnClickListener(
            this@BDeliveryFragment::openReceiverChooser)
        requireView().findViewById<NewContactsView>(deliverContact).setOnClickListener(
            this@BDeliveryFragment::openAddressFill)
        requireView().findViewById<UserTabView>(
            deliveryInfo)
            .setOnClickListener(this@BDeliveryFragment::openWarehouseChooser)
        requireView().findViewById<View>(
            reciverDisplay)
            .setOnClickListener(this@BDeliveryFragment::openOrderListPreview)
        requireView().findViewById<ImageView>(start_fill).setOnClickListener(this@BDeliveryFragment::openFillFragment)
    }

    /**
     * Sends no order itself: with no warehouse it shows a toast, otherwise it asks the config view
     * model for prompts of a single type keyed by the warehouse postal code. This class calls
     * submitOrderAt only from the location result in onActivityResult.
     */
    override fun submitOrder() {
        if (warehouseAddress == null) {
            ToastUtils.userToast(this@BDeliveryFragment, R.string.chooseWarehouse)

        } else {
            configViewModel.prompt(
                PromptBody(
                    src_postal_code = warehouseAddress!!.postal_code,
                    prompt_types = listOf("APP_KA_SEND_FILL_CALL_02")
                )
            )
        }
    }
}
