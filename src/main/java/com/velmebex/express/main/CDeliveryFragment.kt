/*
 * Runs the sender side of a parcel delivery order: it keeps the sender address, opens the address,
 * parcel, receiver and location screens, and finally submits the order. User taps start other
 * activities with startActivityForResult. onActivityResult then handles request code 100, which
 * stores a new sender address, and 106, which reads the confirmed coordinates and may ask the user
 * to confirm weight limits before calling submitOrderAt. submitOrderAt bridges a Retrofit callback
 * into a coroutine, passes response codes to the configured code handlers, and turns the outcome
 * into a SingleResult for the inherited submitOrder callbacks. mDeliverAddressData must be set
 * before the parcel, receiver and submit paths do anything.
 */
package com.velmebex.express.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.DeliveryFragment as DeliveryBaseFragment
import com.velmebex.common.location.AddressGps
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.enterpriseuser.fill.ExtraData
import com.velmebex.enterpriseuser.task.RateOrderListBody
import com.velmebex.express.address.AddressListFragment
import com.velmebex.express.address.AddressSupplierFragment2
import com.velmebex.express.address.DefaultAddressSupplier
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.fill.ReceiverInfoFragment
import com.velmebex.express.location.LocationConfirmFragment
import com.velmebex.express.location.LocationConfirmFragmentHw
import com.velmebex.express.location.RequestLocationPermissionActivity
import com.velmebex.express.my.R
import com.velmebex.express.rate.data.OrderListRequestBody
import com.velmebex.express.record.ParcelAlterApi
import com.velmebex.express.user.api.common.AddressData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_delivery.*
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import mapservice.MapServiceAvailability
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.intentFor
import postal.TrackingTextHelper
import result.onFail
import result.onResponse
import result.onSuccess
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@AndroidEntryPoint(DeliveryBaseFragment::class)
class CDeliveryFragment : Hilt_CDeliveryFragment(){
    /**
     * Picks the location-confirm screen by map service: the Huawei variant only when Google
     * services are missing and Huawei services are present, the Google variant otherwise. Both get
     * the caller's gps and a space-joined address line (detail, district, city, province, postal
     * code). Both use request code 106, whose result branch runs the same availability test to
     * choose the matching LatLng class.
     */
    override fun getOrderLocation(gps: AddressGps?) {
        // This condition is the exact negation of the one in the 106 branch of onActivityResult,
        // so the screen launched here and the parcelable class read back there always agree.
        if (!MapServiceAvailability.isGmsAvailable() && MapServiceAvailability.isHmsAvailable()) {
            startActivityForResult(
                requireActivity().intentFor<RequestLocationPermissionActivity>(
                    "fragment_class_name" to LocationConfirmFragmentHw::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putSerializable("src_gps", gps)
                        putString(
                            LocationConfirmFragmentHw.DEFAULT_ADDRESS_NAME,
                            "${mDeliverAddressData?.detail_address} ${mDeliverAddressData?.district_name} ${mDeliverAddressData?.city_name} ${mDeliverAddressData?.province_name} ${mDeliverAddressData?.postal_code}"
                        )
                    }
                ),
                106
            )
        } else {
            startActivityForResult(
                requireActivity().intentFor<RequestLocationPermissionActivity>(
                    "fragment_class_name" to LocationConfirmFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putSerializable("src_gps", gps)
                        putString(
                            LocationConfirmFragment.DEFAULT_ADDRESS_NAME,
                            "${mDeliverAddressData?.detail_address} ${mDeliverAddressData?.district_name} ${mDeliverAddressData?.city_name} ${mDeliverAddressData?.province_name} ${mDeliverAddressData?.postal_code}"
                        )
                    }
                ),
                106
            )
        }
    }

    /**
     * True only for an address the user chose. A default address loaded in onResume sets
     * usingDefaultAddress, so it counts as no receiver even though mDeliverAddressData is
     * non-null.
     */
    override fun hasReceiver(): Boolean =
        mDeliverAddressData != null && !usingDefaultAddress

    /**
     * Fixed category value this fragment reports to the base fragment.
     */
    override fun getChannelCategory(): Int = 1


    /**
     * Set to true by onResume when the default sender address is loaded, and to false when an
     * address comes back under request code 100.
     */
    private var usingDefaultAddress = false
    /**
     * Resets the agreement check, hides the voucher and delivery info views, shows the sender
     * contact row, then wires four click listeners whose results come back through
     * onActivityResult.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)
        agreementCheck.isChecked = false
        voucherView.visibility = View.GONE
        deliveryInfo.visibility = View.GONE
        deliverContact.visibility = View.VISIBLE
        deliverContact.updateViews(resources.getString(R.string.sender_))
        // Edits the current sender address. The address is passed in, and the result returns under
        // code 100.
        deliverContact.setOnClickListener {
            startActivityForResult(
                requireActivity().intentFor<UserShellActivity>(
                    "fragment_class_name" to AddressSupplierFragment2::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putSerializable(
                            "address_data",
                            mDeliverAddressData
                        )
                        putInt("address_type", 1)
                        putString(
                            "prompt_types",
                            "APP_SEND_FILL_CALL_SRC_INFO"
                        )
                        putInt("type_from", 1)
                    }
                ),
                100
            )
        }
        // Picks a sender from the address list. It shares code 100 with the edit path, so both
        // results go through the same branch of onActivityResult.
        deliverContact.mContactRight.setOnClickListener {
            startActivityForResult(
                requireActivity().intentFor<UserShellActivity>(
                    "fragment_class_name" to AddressListFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putString(
                            "title",
                            resources.getString(R.string.chooseDeliverAddress)
                        )
                        putInt("address_type", 1)
                    }
                ), 100
            )
        }
        reciverDisplay.setOnClickListener {
            // Both the parcel list and receiver screens need the sender's region codes in
            // ExtraData, so they stay closed until a sender address exists.
            if (mDeliverAddressData == null) {
                ToastUtils.userToast(this, getString(R.string.add_deliver_first))
                return@setOnClickListener
            }
            // Opens the parcel list with the current parcels and sender region codes. The result
            // comes back as REQUEST_RETURN_PARCEL, which this class's onActivityResult passes only
            // to super.
            startActivityForResult(
                requireActivity().intentFor<UserShellActivity>(
                    "fragment_class_name" to ParcelsListFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putSerializable("parcels", parcelArrayList)
                        putSerializable(
                            "extraData_key",
                            ExtraData(
                                true, phtotTakingId = 0,
                                countryCode = mDeliverAddressData?.country_code,
                                provinceCode = mDeliverAddressData?.province_code,
                                cityCode = mDeliverAddressData?.city_code,
                                postalCode = mDeliverAddressData?.postal_code,
                                districtCode = mDeliverAddressData?.district_code
                            )
                        )
                        // The same bulkyEnterEnabled flag is later sent as notCheck in the order
                        // request body.
                        putBoolean("bulky_enter_enabled", bulkyEnterEnabled)
                    }
                ), REQUEST_RETURN_PARCEL
            )
        }
        start_fill.setOnClickListener {
            if (mDeliverAddressData == null) {
                ToastUtils.userToast(this, getString(R.string.add_deliver_first))
                return@setOnClickListener
            }
            // Opens receiver entry with the sender region codes and the promotion dialog enabled.
            // Its REQUEST_PARCEL result is likewise handled only by super here.
            startActivityForResult(
                requireActivity().intentFor<UserShellActivity>(
                    "fragment_class_name" to ReceiverInfoFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putSerializable(
                            "extraData_key",
                            ExtraData(
                                true, phtotTakingId = 0,
                                countryCode = mDeliverAddressData?.country_code,
                                provinceCode = mDeliverAddressData?.province_code,
                                cityCode = mDeliverAddressData?.city_code,
                                postalCode = mDeliverAddressData?.postal_code,
                                districtCode = mDeliverAddressData?.district_code
                            )
                        )
                        putBoolean("isShowPromotionDialog", true)
                        putBoolean("bulky_enter_enabled", bulkyEnterEnabled)
                    }
                ), REQUEST_PARCEL
            )
        }
    }

    /**
     * super runs first for every request code. Only RESULT_OK results reach the branches below, so
     * a cancelled screen leaves the address and coordinates unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        // Filled only by the 106 branch and passed on to submitOrderAt. Both stay null when the
        // location result has no LatLng extra.
        var srcLatitude: Double? = null
        var srcLongitude: Double? = null

        // Local helper, so it can see onActivityResult's scope. With no sender address it returns
        // before any dialog or request is made. Otherwise it shows a progress dialog and runs the
        // request in lifecycleScope.
        fun submitOrderAt(srcLatitude: Double?, srcLongitude: Double?) {
            mDeliverAddressData ?: return
            val dialog = requireActivity().indeterminateProgressDialog(
                resources.getString(R.string.order_submitting)
            )
            // launchWhenCreated holds the block while the lifecycle is below CREATED and resumes
            // it once CREATED is reached again.
            lifecycleScope.launchWhenCreated {
                // A new Retrofit instance is built for each submission on the shared HTTP client.
                // The body copies every sender field. The remark joins user remarks and
                // materialString with a full-width semicolon: "Fragile" and "Box" give
                // "Fragile；Box", while empty remarks give just "Box". couponNo is read from the
                // voucher view only when the coupon total is positive.
                val call = Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl())
                    .build()
                    .create(ParcelAlterApi::class.java)
                    .submitOrderList(
                        OrderListRequestBody(
                            name = mDeliverAddressData!!.name,
                            phone = mDeliverAddressData!!.phone,
                            countryCode = mDeliverAddressData!!.country_code,
                            provinceCode = mDeliverAddressData!!.province_code,
                            cityCode = mDeliverAddressData!!.city_code,
                            districtCode = mDeliverAddressData!!.district_code,
                            postalCode = mDeliverAddressData!!.postal_code,
                            detailAddress = mDeliverAddressData!!.detail_address,
                            srcLatitude = srcLatitude.toString(),
                            srcLongitude = srcLongitude.toString(),
                            orderRemark = (if (!TextUtils.isEmpty(mRemarksText)) mRemarksText + "；" else "") + materialString,
                            couponNo = if (mCouponTotalAmount > 0) voucherView.tvMiddle.text.toString() else "",
                            warrantyFee = mTotalMaterialMoney + mTotalAmount,
                            goodsList = parcelArrayList,
                            notCheck = bulkyEnterEnabled
                        )
                    )

                // Config-provided handlers matched by codeType (BIZ for business codes in a
                // received body, NET for error responses) and handleCode.
                val listCodeHandlers =
                    AppConfigHolder.appConfig().specifiedCodeHandlers()

                // Produces a DoubleResult. Success means any received body, whatever its business
                // code. Fail comes from FlashErrorResponseX. Error comes from everything else,
                // including the HttpException raised by SubmitOrderCallback.
                val doubleResult = try {
                    // Suspends until SubmitOrderCallback resumes the continuation once, with
                    // either the body or an exception that is rethrown here.
                    val rsp = suspendCancellableCoroutine<ResponseData<CallOrderResult>> { continuation ->
                        call.enqueue(SubmitOrderCallback(continuation))
                    }
                    // business codes are passed to their handler; the outcome does not change the result
                    if (!listCodeHandlers.isNullOrEmpty()) {
                        // Only the first matching BIZ handler runs, and its return value is
                        // ignored.
                        listCodeHandlers.firstOrNull {
                            it.codeType == CodeType.BIZ && it.handleCode == rsp.code
                        }?.handle(rsp.code, rsp.message, rsp.data, call.request())
                    }
                    DoubleResult.Success(rsp.code, rsp.message, rsp.data)
                } catch (e: FlashErrorResponseX) {
                    // For an error response, the first NET handler whose handleCode equals the
                    // error code decides what happens. With no match, the error becomes a plain
                    // Fail.
                    val codeHandler = listCodeHandlers.firstOrNull {
                        it.codeType == CodeType.NET && it.handleCode == e.code
                    }
                    if (codeHandler == null) {
                        DoubleResult.Fail(e.code, e.message, e.data)
                    } else {
                        // Re-parses the raw error text. Round-tripping its data through JSON as
                        // Any yields plain Gson structures (maps, lists, Double numbers) for the
                        // handler.
                        val errorResponse = Gson().fromJson<ResponseData<Any>>(
                            e.oriString,
                            object : TypeToken<ResponseData<Any>>() {}.type
                        )
                        val errorData = Gson().fromJson<Any>(
                            Gson().toJson(errorResponse?.data),
                            object : TypeToken<Any>() {}.type
                        )
                        val req = call.request()
                        val handled = codeHandler.handle(e.code, e.message, errorData, req)
                        // RETRY sends the request exactly once more, and that response skips the
                        // code handlers. INTERCEPT gives a Fail flagged as intercepted, which
                        // later stops the FORCE_LOGOUT branch from calling handleError. Any other
                        // HandleType gives a plain Fail.
                        when (handled) {
                            HandleType.RETRY -> {
                                // send the request again (the clone keeps the original headers)
                                try {
                                    // A Retrofit Call can be executed only once, so the retry
                                    // needs a clone.
                                    val retryCall = call.clone()
                                    val retryRsp = suspendCancellableCoroutine<ResponseData<CallOrderResult>> { continuation ->
                                        retryCall.enqueue(SubmitOrderCallback(continuation))
                                    }
                                    DoubleResult.Success(retryRsp.code, retryRsp.message, retryRsp.data)
                                } catch (retryError: FlashErrorResponseX) {
                                    DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                                } catch (retryError: IOException) {
                                    DoubleResult.Error(retryError)
                                } catch (retryError: Throwable) {
                                    DoubleResult.Error(retryError)
                                }
                            }
                            HandleType.INTERCEPT -> DoubleResult.Fail<CallOrderResult>(e.code, e.message, e.data).also {
                                it.intercepted = true
                            }
                            else -> DoubleResult.Fail(e.code, e.message, e.data)
                        }
                    }
                } catch (e: IOException) {
                    // IO failures and all other throwables are wrapped the same way. The Error
                    // branch below splits them by type.
                    DoubleResult.Error(e)
                } catch (e: Throwable) {
                    DoubleResult.Error(e)
                }
                // Only a response code of 1 counts as success; any other code becomes Fail and
                // keeps its data. A DoubleResult.Fail keeps its data and carries over the
                // intercepted flag.
                val result = when (doubleResult) {
                    is DoubleResult.Success -> {
                        val code = doubleResult.code
                        if (code == 1) {
                            SingleResult.Success(
                                doubleResult.code,
                                doubleResult.message,
                                doubleResult.data
                            )
                        } else {
                            SingleResult.Fail(code, doubleResult.message, doubleResult.data)
                        }
                    }
                    is DoubleResult.Fail -> SingleResult.Fail<CallOrderResult>(
                        doubleResult.code,
                        doubleResult.message,
                        doubleResult.data
                    ).also {
                        it.intercepted = doubleResult.intercepted
                    }
                    is DoubleResult.Error -> {
                        // Connection-type failures show the network_is_unreachable string
                        // formatted with 1. A cancellation is only logged with the request URL.
                        // Any other exception is shown as a toast only when it has a message. The
                        // application context is used for these toasts.
                        doubleResult.exception.let { e ->
                            when (e) {
                                is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                                    val app = ExpressApplication.instance().applicationContext
                                    val text = app.getString(R.string.network_is_unreachable, 1)
                                    Toast.makeText(app, text, Toast.LENGTH_LONG).show()
                                }
                                is CancellationException -> Log.e("jobcancel", "${call.request().url} ${e.message}")
                                else -> e.message.let {
                                    if (it != null) {
                                        Toast.makeText(
                                            ExpressApplication.instance().applicationContext,
                                            it, Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                            }
                        }
                        SingleResult.Error(doubleResult.exception)
                    }
                }
                (submitOrder ?: return@launchWhenCreated).apply {
                    // The progress dialog is dismissed only inside this onResponse block. When
                    // submitOrder is null, the coroutine has already returned before reaching it.
                    val r = result.onResponse {
                        dialog.dismiss()
                    }.onSuccess {
                        // With a positive coupon amount, the order list goes to
                        // CouponOrderListActivity. Otherwise OrderDetailActivity opens with a
                        // CallOrderList built from the response's resource id, resource URL and
                        // order list. A ClassCastException while reading the payload still
                        // finishes the host activity.
                        try {
                            it.copy().apply {
                                this.data = this.data
                            }.let {
                                if (mCouponTotalAmount > 0) {
                                    CouponOrderListActivity.call(
                                        this@CDeliveryFragment,
                                        this,
                                        it.data.order_list
                                    )
                                } else {
                                    requireActivity().startActivity(
                                        context!!.intentFor<OrderDetailActivity>().apply {
                                            this.putExtra(
                                                OrderDetailActivity.ORDER_LIST,
                                                CallOrderList(
                                                false,
                                                it.resource_id,
                                                it.resource_url,
                                                it.data.order_list
                                            )
                                            )
                                        }
                                    )
                                    requireActivity().finish()
                                }
                            }

                            requireActivity().finish()
                        } catch (cce: ClassCastException) {
                            requireActivity().finish()
                        }
                    }
                    // A Fail with code 1 can only come from the error path, because a Success with
                    // code 1 became SingleResult.Success above. Its data is parsed as an order
                    // list, and the detail screen opens only for a non-empty list. Token-invalid
                    // codes do nothing here. FORCE_LOGOUT goes to handleError unless a handler
                    // intercepted it. Every other code calls fail().
                    r.onFail {
                        when (it.code) {
                            1 -> {
                                val order_list = it.parse<List<OrderList>>(Gson())
                                if (order_list != null && order_list.isNotEmpty()) {
                                requireActivity().startActivity(
                                    requireActivity().intentFor<OrderDetailActivity>().apply {
                                        this.putExtra(
                                            OrderDetailActivity.ORDER_LIST,
                                            CallOrderList(
                                                false,
                                                it.resourceId,
                                                it.resourceUrl,
                                                order_list
                                            )
                                        )
                                    }
                                )
                                requireActivity().finish()
                            }
                            }
                            UserTokenSource.TOKEN_INVALID_AND_LOGIN_AGAIN -> {
                            }
                            UserTokenSource.FORCE_LOGOUT -> {
                                when (it.intercepted) {
                                    true -> {
                                    }
                                    else -> requireActivity().handleError(it)
                                }
                            }
                            else -> {
                                it.fail()
                            }
                        }
                    }}
            }
        }
        // Codes 100 come from both the edit and list-pick listeners. Only an AddressData extra is
        // accepted, and anything else is ignored.
        if (requestCode == 100) {
            val address = data?.getSerializableExtra("address_data")
            if (address != null && address is AddressData) {
                // Stays false when there was no previous address, so a first pick always counts as
                // a change.
                var notUpdate = false
                // compare field by field to find out whether another address was picked
                if (mDeliverAddressData != null){
                    // Both arrays come from the same class, so index i names the same field on the
                    // new and old objects. notUpdate ends true only if every declared field is
                    // equal. A reflection exception counts as a change.
                    var fields = AddressData::class.java.declaredFields
                    var mfields = AddressData::class.java.declaredFields
                    try {
                        notUpdate = true
                        for (i in fields.indices) {
                            fields[i].isAccessible = true
                            mfields[i].isAccessible = true
                            if (fields[i].get(address) != mfields[i].get(mDeliverAddressData)){
                                notUpdate = false
                                break
                            }
                        }
                    } catch (e: Exception) {
                        notUpdate = false
                    }
                }
                // Assigned only after the comparison. Assigning first would make the comparison
                // match the object against itself.
                mDeliverAddressData = address
                // A changed sender with parcels already entered reopens the parcel list with the
                // new region codes and a RateOrderListBody of the new sender and goods, under
                // REQUEST_RETURN_PARCEL_ALT.
                if (!notUpdate && parcelArrayList.isNotEmpty()){
                    startActivityForResult(
                        requireActivity().intentFor<UserShellActivity>(
                            "fragment_class_name" to ParcelsListFragment::class.java.canonicalName,
                            "params" to Bundle().apply {
                                putSerializable("parcels", parcelArrayList)
                                putSerializable(
                                    "extraData_key",
                                    ExtraData(
                                        false, phtotTakingId = 0,
                                        countryCode = address?.country_code,
                                        provinceCode = address?.province_code,
                                        cityCode = address?.city_code,
                                        postalCode = address?.postal_code,
                                        districtCode = address?.district_code)
                                )
                                putSerializable("key_rate_list_data", RateOrderListBody(
                                    name = address.name,
                                    phone = address.phone,
                                    countryCode = address.country_code,
                                    provinceCode = address.province_code,
                                    cityCode = address.city_code,
                                    districtCode = address.district_code,
                                    postalCode = address.postal_code,
                                    detailAddress = address.detail_address,
                                    goodsList = parcelArrayList))
                            }
                        ),
                        REQUEST_RETURN_PARCEL_ALT
                        )
                }
                // The second line joins district, city and province with spaces and appends the
                // resolved postal code directly. A null postal code is resolved from an empty
                // string.
                deliverContact.updateViews(
                    address.name,
                    address.phone,
                    "${address.detail_address}\n${address.district_name} ${address.city_name} ${address.province_name}${
                        TrackingTextHelper.resolvePostalCode(
                            address.postal_code ?: ""
                        )}",
                    null
                )
                usingDefaultAddress = false
            }
        }else if (requestCode == 106){
            // Uses the same availability test as getOrderLocation, so the extra is read as the
            // LatLng class that the launched screen returns.
            if (MapServiceAvailability.isGmsAvailable() || !MapServiceAvailability.isHmsAvailable()) {
                data?.getParcelableExtra<com.google.android.gms.maps.model.LatLng>(
                    LocationConfirmFragment.USER_LOCATION
                ).apply {
                    srcLatitude = this?.latitude
                    srcLongitude = this?.longitude
                }
            } else {
                data?.getParcelableExtra<com.huawei.hms.maps.model.LatLng>(
                    LocationConfirmFragmentHw.USER_LOCATION
                ).apply {
                    srcLatitude = this?.latitude
                    srcLongitude = this?.longitude
                }
            }
            // The weight prompt is considered only if some parcel has restrictedEnable set to
            // true.
            val needCheck = parcelArrayList.any {
                it.restrictedEnable == true
            }
            if (needCheck) {
                var message: String? = null
                // Later parcels overwrite the message. For parcels with max weights 5, none and
                // 10, the message comes from the third. A null result from getMessage also clears
                // an earlier message.
                parcelArrayList.forEach {
                    if (it.max_weight != null) {
                        message = mRestrictBiz.getMessage(it.min_weight, it.max_weight)
                    }
                }
                // With a message, the hint stays visible and the order is submitted only when the
                // user answers yes. Answering no sends nothing.
                if (message != null){
                    tvHintForOverWeight.visibility = View.VISIBLE
                    tvHintForOverWeight.text = message
                    requireActivity().alert {
                        this.message = message!!
                        positiveButton(getString(R.string.yes)) {
                            submitOrderAt(srcLatitude, srcLongitude)
                        }
                        negativeButton(getString(R.string.no)) {

                        }
                    }.show()
                }else{
                    tvHintForOverWeight.visibility = View.GONE
                    submitOrderAt(srcLatitude, srcLongitude)
                }
            } else {
                tvHintForOverWeight.visibility = View.GONE
                submitOrderAt(srcLatitude, srcLongitude)
            }
        }

    }

    /**
     * Does not submit the order itself. It asks configViewModel for APP_SEND_FILL_CALL prompts for
     * the sender's postal code, and it needs mDeliverAddressData to be non-null, because the !!
     * throws otherwise.
     */
    override fun submitOrder() {
        configViewModel.prompt(
            PromptBody(
            postal_code = mDeliverAddressData!!.postal_code,
            prompt_types = listOf("APP_SEND_FILL_CALL")
        )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fills in the default sender only while no address is set, so a picked address survives later
     * resumes. If no default exists, the field stays null and the contact row is not updated.
     */
    override fun onResume() {
        super.onResume()
        if (mDeliverAddressData == null) {
            val addressData = DefaultAddressSupplier.getDefaultDeliverAddress()
            if (addressData != null) {
                deliverContact.updateViews(
                    addressData.name,
                    addressData.phone,
                    "${addressData.detail_address}\n${addressData.district_name} ${addressData.city_name} ${addressData.province_name}${TrackingTextHelper.resolvePostalCode(
                        addressData.postal_code ?: ""
                    )}",
                    null
                )
                usingDefaultAddress = true
            }
            mDeliverAddressData = addressData
        }
    }

    /**
     * Adapts a Retrofit callback to a coroutine continuation. A successful response with a
     * non-null body resumes with that body. A non-2xx status or an empty body resumes with
     * HttpException(response). A transport failure rethrows the given throwable at the suspension
     * point.
     */
    private class SubmitOrderCallback<T>(
        private val continuation: CancellableContinuation<T>
    ) : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (response.isSuccessful && body != null) {
                continuation.resume(body)
            } else {
                continuation.resumeWithException(HttpException(response))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            continuation.resumeWithException(t)
        }
    }

}
