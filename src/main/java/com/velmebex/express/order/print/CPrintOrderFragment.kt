/*
 * Builds the consumer label order on top of the base page, supplying the sender, the enable rule
 * for the next button, the priced route and the order request. The sender starts as the default
 * sender address, set in initBiz and drawn on the card in initView, and can be replaced from the
 * sender book. Every sender choice, text change or service result ends in checkPrintStatus.
 * uploadOrderData sends one request built from the sender, the receiver fields and zone, the
 * printer info and printOrderData. On code 1 it prints through runPrintReceipt, and only a
 * successful print opens the finish page and closes the host.
 */
package com.velmebex.express.order.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.task.MeowReqBody
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.address.AddressListFragment
import com.velmebex.express.address.CChooseReceiverFragment
import com.velmebex.express.address.DefaultAddressSupplier
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.placeorder.LabelRateBatchBody
import com.velmebex.express.printer.log.ReportIdCache
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.widget.contacts.AdminContactsView
import com.velmebex.widget.input.ScrollEditText
import com.velmebex.widget.tabview.UserTabView
import dagger.hilt.android.AndroidEntryPoint
import postal.TrackingTextHelper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

/**
 * The consumer's label order page (the deliver tab's "print a label"): the sender is the user's
 * default sender address or one picked from the address book, the receiver is typed in or picked
 * from the receiver book; the order is created and the finish page shows its number.
 */
@AndroidEntryPoint(BasePrintOrderFragment::class)
class CPrintOrderFragment : Hilt_CPrintOrderFragment() {

    /** The sender the label is created for. */
    private var mDeliveryAddress: AddressData? = null

    /**
     * The result of the sender book. checkPrintStatus runs on every OK result, even when the extra
     * is missing or is not AddressData, so the button state is always recomputed.
     */
    private val mDeliveryAddressLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            (it.data?.getSerializableExtra("address_data") as? AddressData)?.let { data ->
                setDeliveryAddress(data)
                // The speed promise is asked only when a receiver zone is already set. Because
                // deliveryAddress() is now true, the route is also priced again.
                requestSpeedSlaInfo()
            }
            checkPrintStatus()
        }
    }

    /** The sender starts as the user's default sender address. */
    override fun initBiz() {
        // super fills the source codes from the same default address, and this field keeps the
        // whole address for the card and the order request.
        super.initBiz()
        mDeliveryAddress = DefaultAddressSupplier.getDefaultDeliverAddress()
    }

    /**
     * The card is filled here rather than in initBiz because setDeliveryAddress needs the view
     * through requireView.
     */
    override fun initView() {
        super.initView()
        mDeliveryAddress?.let { setDeliveryAddress(it) }
    }

    /**
     * Keeps the sender and the source codes in step, since both the speed promise and the price
     * request read the codes.
     */
    private fun setDeliveryAddress(data: AddressData) {
        mDeliveryAddress = data
        mSrcProvinceCode = data.province_code
        mSrcCityCode = data.city_code
        mSrcDistrictCode = data.district_code
        // The card shows the detail address on its first line, then province, city and district,
        // followed by the postal text from TrackingTextHelper.
        requireView().findViewById<AdminContactsView>(R.id.deliveryContactView).updateViews(
            userName = data.name,
            userPhone = data.phone,
            userAddress = data.detail_address + "\n" + data.province_name + "  " + data.city_name + " " +
                data.district_name + TrackingTextHelper.resolvePostalCode(data.postal_code ?: ""),
            remarks = null
        )
    }

    /** The next button needs the sender, the receiver's name, phone, address and zone. */
    override fun checkPrintStatus() {
        // Text watchers and result callbacks may call this when no view exists, and then it does
        // nothing.
        val view = view ?: return
        // Trimming makes blank input count as empty: a name of "  " trims to "", so the button
        // stays disabled.
        val filled = listOf(R.id.receiverName, R.id.receiverMobile, R.id.receiverAddress).all {
            !TextUtils.isEmpty(view.findViewById<AppCompatEditText>(it).text?.trim())
        }
        view.findViewById<TextView>(R.id.nextOrder).isEnabled =
            filled && mAddressTableItem != null && mDeliveryAddress != null
    }

    override fun deliveryAddress(): Boolean = mDeliveryAddress != null

    /**
     * The non-null assertions throw if the sender or the zone is missing. checkReceiverAndPrint
     * and requestSpeedSlaInfo call this only after a zone is set and deliveryAddress() is true.
     */
    override fun getLabelRateBatchBody(): LabelRateBatchBody {
        val deliveryAddress = mDeliveryAddress!!
        val receiverAddress = mAddressTableItem!!
        // With no settlement type chosen yet, product_type is sent as 1.
        return LabelRateBatchBody(
            sl = deliveryAddress.country_code, sp = deliveryAddress.province_code,
            sc = deliveryAddress.city_code, sd = deliveryAddress.district_code, sz = deliveryAddress.postal_code,
            dl = receiverAddress.country_code, dp = receiverAddress.province_code,
            dc = receiverAddress.city_code, dd = receiverAddress.district_code, dz = receiverAddress.postal_code,
            product_type = printOrderData.settlement_type ?: 1
        )
    }

    override fun toDeliverAddressList() {
        // Opens the address list inside the shell activity; the list type and title go in the
        // params bundle, and the result arrives in mDeliveryAddressLauncher.
        mDeliveryAddressLauncher.launch(
            Intent(requireContext(), UserShellActivity::class.java)
                .putExtra("fragment_class_name", AddressListFragment::class.java.canonicalName)
                .putExtra("params", Bundle().apply {
                    putInt(AddressListFragment.ARG_ADDRESS_TYPE, AddressListFragment.ADDRESS_TYPE_ONE)
                    putString("title", getString(R.string.chooseDeliverAddress))
                })
        )
    }

    override fun toReceiverAddressList() {
        // The picked receiver comes back through the base's mReceiverAddressChooseLauncher, which
        // fills the three fields and calls setZone.
        mReceiverAddressChooseLauncher.launch(
            Intent(requireContext(), UserShellActivity::class.java)
                .putExtra("fragment_class_name", CChooseReceiverFragment::class.java.canonicalName)
                .putExtra("params", Bundle().apply { putString("title", getString(R.string.chooseReceiverAddress)) })
        )
    }

    /** Creates the label order and prints it; then the finish page shows its number and this page closes. */
    override suspend fun uploadOrderData() {
        // If the view, the sender or the zone is missing, the function returns before any loading
        // shows and no request is sent.
        val view = view ?: return
        val deliveryAddress = mDeliveryAddress ?: return
        val receiverAddress = mAddressTableItem ?: return
        // When no printer info is available, the mac, device type and account are each sent as "".
        val printerInfo = VelmeBexPrinter.getPrintInfo()
        showLoading()
        // A new Retrofit client is built on each call. COD is fixed off in this request
        // (rcv_cod_enabled false, amount null), whatever the COD input holds.
        val response = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create()).baseUrl(fetchCallUrl())
            .build().create(TaskService::class.java)
            .createReceiptOrder(
                MeowReqBody(
                    null,
                    name = deliveryAddress.name,
                    phone = deliveryAddress.phone,
                    src_country_code = deliveryAddress.country_code,
                    src_province_code = deliveryAddress.province_code,
                    src_city_code = deliveryAddress.city_code,
                    src_district_code = deliveryAddress.district_code ?: "",
                    src_detail_address = deliveryAddress.detail_address,
                    src_postal_code = deliveryAddress.postal_code,
                    is_add_addr_book = view.findViewById<UserTabView>(R.id.saveToAddrBook).isSelected,
                    dst_name = view.findViewById<AppCompatEditText>(R.id.receiverName).text.toString(),
                    dst_phone = view.findViewById<AppCompatEditText>(R.id.receiverMobile).text.toString(),
                    dst_country_code = receiverAddress.country_code,
                    dst_province_code = receiverAddress.province_code,
                    dst_city_code = receiverAddress.city_code,
                    dst_district_code = receiverAddress.district_code ?: "",
                    dst_postal_code = receiverAddress.postal_code,
                    dst_detail_address = view.findViewById<AppCompatEditText>(R.id.receiverAddress).text.toString(),
                    mac = printerInfo?.mac ?: "",
                    rcv_cod_enabled = false,
                    rcv_cod_amount = null,
                    freight_insure_enabled = printOrderData.freight_insure_enabled,
                    insured = printOrderData.insured,
                    insure_declare_value = printOrderData.insure_declare_value?.toInt(),
                    express_category = printOrderData.express_category,
                    recommendRequestId = recommendRequestId,
                    addrCoreId = addrCoreId,
                    remark = view.findViewById<ScrollEditText>(R.id._remarks_input).text.toString().trim(),
                    device_type = printerInfo?.deviceType ?: "",
                    user_account = printerInfo?.userAccount ?: "",
                    report_id = ReportIdCache.report_id,
                    opd_insure_enabled = printOrderData.opd_insure_enabled,
                    settlement_type = printOrderData.settlement_type,
                    order_item_info_list = printOrderData.order_item_info_list,
                    otherArticleDesc = printOrderData.otherArticleDesc
                )
            ).awaitFlashResponse()
        // Loading is closed before printing because runPrintReceipt shows and closes its own
        // loading.
        dismissLoadingDialog()
        // Only code 1 counts as created. A created order with null data returns here without
        // printing or navigating.
        if (response?.code == 1) {
            // A failed print leaves this page open with the form intact, and runPrintReceipt has
            // already shown any printer alert.
            if (!runPrintReceipt(response.data ?: return)) return
            startActivity(
                Intent(requireContext(), UserShellActivity::class.java)
                    .putExtra("fragment_class_name", BPrintFinishFragment::class.java.canonicalName)
                    .putExtra("params", BPrintFinishFragment.getArgs(taskId = response.data?.taskId))
            )
            (requireActivity() as? BasePrintActivity)?.doFinish()
        } else if (response != null) {
            // A null response shows no toast, so the page simply stays as it was.
            ToastUtils.userToast(this, response.message)
        }
    }
}
