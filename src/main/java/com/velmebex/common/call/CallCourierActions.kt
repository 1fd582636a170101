package com.velmebex.common.call

import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.velmebex.common.location.FlashLocationApi
import com.velmebex.common.location.NewCoordinateRequestBody
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.address_lib.getFlashAppDatabaseAddress
import com.velmebex.express.core.BaseURL
import com.velmebex.express.deliver.MaterialCategory
import com.velmebex.express.deliver.Prompt
import com.velmebex.express.deliver.SettlementType
import com.velmebex.express.my.R
import com.velmebex.express.web.WebViewFragment
import com.velmebex.utils.safeDismiss
import com.velmebex.widget.wheelview.WheelAdapter
import kotlinx.android.synthetic.main.fragment_call_courier.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.support.v4.selector
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast

/** The most parcels one pickup call can name; the wheel offers 1 to this. */
internal const val MAX_PICKUP_PARCELS = 20

private const val ISLANDS_EDIT = "APP_FAST_CALL_COURIER_01"
private const val ISLANDS_SUBMIT = "APP_FAST_CALL_COURIER_02"
private const val FRUIT_TIPS = "APP_FRUIT_FAST_CALL_COURIER_Y"

/** The parcel counts of the pickup wheel: 1 to [MAX_PICKUP_PARCELS]. */
internal fun newWheelAdapter(): WheelAdapter<Any> = object : WheelAdapter<Any> {
    override fun getItemsCount(): Int = MAX_PICKUP_PARCELS
    override fun getItem(index: Int): Any = index + 1
}

/** The zones of the local address table with this postal code (none when the table lacks it). */
internal fun fetchAddressTableItems(postCode: String): List<AddressTableItem>? =
    getFlashAppDatabaseAddress().addressDao().queryByPostalCode(postCode)

/** The pick from the several zones of one postal code: it is kept and the call goes on. */
internal fun selectAddress(
    fragment: CallCourierFragment,
    items: List<AddressTableItem>,
    dialog: ProgressDialog
): (DialogInterface, Int) -> Unit = { _, index ->
    dialog.safeDismiss()
    fragment.mAddressTableItem = items[index]
    fragment.submit(items[index])
}

/** No zone of the address table matches the address: it is outside the service area. */
internal suspend fun handleEmptyAddressResult(fragment: CallCourierFragment) {
    userToast(fragment, R.string.notInService)
}

/**
 * The chosen place has no postal code: the point is geocoded again and its postal code looked up in
 * the address table, as for a place that had one.
 */
internal suspend fun searchAddressByLocation(fragment: CallCourierFragment) {
    val address = fragment.mAddress
    val lat = address?.mLatitude
    val lng = address?.mLongitude
    if (lat == null || lng == null) {
        handleEmptyAddressResult(fragment)
        return
    }
    val response = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(FlashLocationApi::class.java)
        .newGetCoordinate(NewCoordinateRequestBody(lat, lng, "4", "app_android_ticket"))
        .awaitFlashResponse()
    if (!fragment.isAdded) return
    val postalCode = response?.takeIf { it.code == 1 }?.data?.firstOrNull()?.postalCode
    val items = postalCode?.let { fetchAddressTableItems(it) }.orEmpty()
    when {
        items.isEmpty() -> handleEmptyAddressResult(fragment)
        items.size == 1 -> {
            fragment.mAddressTableItem = items[0]
            fragment.submit(items[0])
        }
        else -> fragment.selector(
            "\"$postalCode\"" + fragment.getString(R.string.selectRegion),
            items.map { "${it.district_name}\t${it.city_name}\t${it.province_name}\t${it.postal_code}" }
        ) { _, index ->
            fragment.mAddressTableItem = items[index]
            fragment.submit(items[index])
        }
    }
}

/**
 * The route prompts: the fruit notice is shown under the form; the island notice of the address is
 * shown while editing, and on submit it must be confirmed (OrderConfirmAlert) before the service
 * points are asked; with no notice on submit they are asked at once.
 */
internal fun handlePromptSuccess(fragment: CallCourierFragment): (List<Prompt>) -> Unit = { prompts ->
    val fruit = prompts.firstOrNull { it.type == FRUIT_TIPS }?.message
    if (fruit != null) {
        fragment.view?.findViewById<TextView>(R.id.fruit_tips)?.apply {
            text = fruit
            visibility = View.VISIBLE
        }
    }
    if (fruit == null || prompts.size > 1) {
        val islands = prompts.firstOrNull { it.type == fragment.islandsFlag }?.message
        when (fragment.islandsFlag) {
            ISLANDS_EDIT -> if (!islands.isNullOrEmpty() && fragment.view != null) {
                fragment._islands_tips.visibility = View.VISIBLE
                fragment.addIslandsData(islands)
            }
            ISLANDS_SUBMIT -> if (islands.isNullOrEmpty()) {
                fragment.mAddressTableItem?.let { fragment.queryStoreList(it) }
            } else {
                fragment.requireActivity().alert(islands, null, OrderConfirmAlert(fragment)).show()
            }
        }
    }
}

/** The packing configuration: the material entry is offered only when there are materials. */
internal fun handleConfigSuccess(fragment: CallCourierFragment): (MaterialCategory) -> Unit = { config ->
    if (fragment.view != null) {
        fragment.fragment_call_courier_material.visibility = if (config.list.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

/** The settlement picked in the CDC dialog is kept for the call and shown on its row. */
internal fun onSettlementSelected(fragment: CallCourierFragment): (SettlementType) -> Unit = { type ->
    fragment.mSettlementType = type
    if (fragment.view != null) {
        fragment._cdc_type.tvMiddle.text = type.message_text
    }
}

/** Confirming the island notice goes on to the service points of the chosen zone. */
internal fun confirmOrderListener(fragment: CallCourierFragment): (DialogInterface) -> Unit = {
    fragment.mAddressTableItem?.let { item -> fragment.queryStoreList(item) }
}

/** Cancelling the island notice only closes it. */
internal val cancelOrderListener: (DialogInterface) -> Unit = { it.dismiss() }

private fun agreementPage(fragment: WebViewFragment, url: String, title: Int): WebViewFragment = fragment.apply {
    this.url = url
    titleText = ExpressApplication.instance().getString(title)
}

/** The web page of the service agreement. */
internal val WebViewFragment.configureServiceAgreement: WebViewFragment
    get() = agreementPage(this, BaseURL.serviceAgreementUrl(), R.string.serviceAgreement)

/** The web page of the privacy agreement. */
internal val WebViewFragment.configurePrivacyAgreement: WebViewFragment
    get() = agreementPage(this, BaseURL.getPrivacyUrl(), R.string.privacy_agreement)

/** The web page of the agreement accepted by calling a courier (the service agreement). */
internal val WebViewFragment.configureAgreement: WebViewFragment
    get() = agreementPage(this, BaseURL.serviceAgreementUrl(), R.string.serviceAgreement)
