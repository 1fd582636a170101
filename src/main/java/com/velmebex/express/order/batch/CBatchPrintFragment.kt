/*
 * Runs the consumer's batch label flow: a sender chosen from the user's own addresses comes back
 * as an activity result, rows are edited on the batch list page, and the base class's startPrint
 * calls printOneOrder once per row, in order. senderAddress is the shared state: it sets the base
 * class's source codes, gates both the list button and the print button, and fills each order's
 * sender fields. A row counts as printed only when the server answers code 1, a label bitmap is
 * built and the printer reports success. Any other outcome returns false, which makes startPrint
 * stop with the rows left.
 */
package com.velmebex.express.order.batch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.task.MeowReqBody
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.address.AddressListFragment
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.my.R
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.widget.contacts.AdminContactsView
import dagger.hilt.android.AndroidEntryPoint
import money.MoneyFormatter
import org.jetbrains.anko.alert
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * The consumer's batch label page: the sender is picked from the user's own sender addresses, the
 * rows are edited on the batch list page, and each row is created as a label order and printed.
 */
@AndroidEntryPoint(BaseBatchPrintFragment::class)
class CBatchPrintFragment : Hilt_CBatchPrintFragment() {

    /**
     * Null until a sender comes back in onActivityResult; while null the list won't open, the
     * print button stays off and printOneOrder returns false.
     */
    private var senderAddress: AddressData? = null

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)
        checkPrintButton()
        requireView().findViewById<ImageView>(R.id._to_list).setOnClickListener {
            // The batch list needs a sender first, so without one only an alert is shown.
            if (senderAddress == null) {
                requireActivity().alert {
                    message = getString(R.string.pleaseFillSenderAddress)
                    positiveButton(getString(R.string.confirm)) { }
                }.show()
                return@setOnClickListener
            }
            // The list page gets the current rows and the sender; its rows come back through the
            // base class's onFragmentResult as "Data".
            startForResult(BatchFragment().apply {
                mData = mPrintData
                mDeliverAddressDataInBatch = senderAddress
                mIsFromBatchPrint = true
            }, REQUEST_LIST)
        }
    }

    /**
     * Enabled only with a sender and at least one row; each call also clears and re-requests the
     * island notices for the current rows' postal codes.
     */
    override fun checkPrintButton() {
        requireView().findViewById<Button>(R.id._print_action_button).isEnabled =
            senderAddress != null && mPrintData.isNotEmpty()
        checkIslands("APP_PRINT_LABEL_BATCH")
    }

    /**
     * The chosen address comes back to onActivityResult under REQUEST_SENDER.
     */
    override fun toDeliverAddressList() {
        startActivityForResult(
            Intent(requireContext(), UserShellActivity::class.java)
                .putExtra("fragment_class_name", AddressListFragment::class.java.canonicalName)
                .putExtra("params", Bundle().apply {
                    putInt(AddressListFragment.ARG_ADDRESS_TYPE, AddressListFragment.ADDRESS_TYPE_ONE)
                    putString("title", getString(R.string.chooseDeliverAddress))
                }),
            REQUEST_SENDER
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The base call runs first and handles the printer picker's REQUEST_PRINTER result; only
        // sender results go on past this line.
        if (requestCode != REQUEST_SENDER || resultCode != Activity.RESULT_OK) return
        // A result without an AddressData keeps the previous sender.
        val address = data?.getSerializableExtra("address_data") as? AddressData ?: return
        senderAddress = address
        // These codes drive the sender check in the base onPrintClick and the source fields of the
        // island notice requests.
        mSrcProvinceCode = address.province_code
        mSrcCityCode = address.city_code
        mSrcDistrictCode = address.district_code
        requireView().findViewById<AdminContactsView>(R.id.deliveryContactView).updateViews(
            address.name, address.phone,
            "${address.detail_address}\n${address.province_name}  ${address.city_name} ${address.district_name} ${address.postal_code}",
            null
        )
        // Re-evaluated because a sender may now complete the print conditions.
        checkPrintButton()
    }

    /** Creates the row's label order from the sender and prints it; false when it was not printed. */
    override suspend fun printOneOrder(userData: BatchUserData, mAddress: AddressTableItem, report_id: String?): Boolean {
        // Guard for a sender cleared or never set.
        val sender = senderAddress ?: return false
        // With no print info, the mac, device type and account are sent as empty strings.
        val printInfo = VelmeBexPrinter.getPrintInfo()
        try {
            // A new Retrofit client is built for each row; COD is on only for a non-empty cod, and
            // null insurance flags go as false.
            val response = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(TaskService::class.java)
                .createReceiptOrder(
                    MeowReqBody(
                        null, name = sender.name, phone = sender.phone, src_country_code = sender.country_code,
                        src_province_code = sender.province_code, src_city_code = sender.city_code,
                        src_district_code = sender.district_code, src_detail_address = sender.detail_address,
                        src_postal_code = sender.postal_code, is_add_addr_book = false,
                        dst_name = userData.name, dst_phone = userData.tel, dst_country_code = mAddress.country_code,
                        dst_province_code = mAddress.province_code, dst_city_code = mAddress.city_code,
                        dst_district_code = mAddress.district_code, dst_postal_code = mAddress.postal_code,
                        dst_detail_address = userData.cleanaddr, mac = printInfo?.mac ?: "",
                        rcv_cod_enabled = !userData.cod.isNullOrEmpty(),
                        rcv_cod_amount = userData.cod?.takeIf { it.isNotEmpty() }?.let { MoneyFormatter.multiply(it) },
                        freight_insure_enabled = userData.freight_insure_enabled ?: false, insured = userData.insured,
                        insure_declare_value = userData.insure_declare_value, express_category = mExpressCategory.value,
                        recommendRequestId = userData.request_id, addrCoreId = userData.addr_core_id,
                        remark = userData.remark, device_type = printInfo?.deviceType ?: "",
                        user_account = printInfo?.userAccount ?: "", report_id = report_id,
                        opd_insure_enabled = userData.opd_insure_enabled ?: false, settlement_type = null,
                        order_item_info_list = userData.order_item_info_list, otherArticleDesc = userData.other_article_desc
                    )
                ).awaitFlashResponse(shouldNotify = false, cancelable = true, throwError = true)
            // Code other than 1 or no data returns false with no status shown; startPrint then
            // shows the plain interruption because mLastStatus isn't INTERRUPT.
            val order = response?.takeIf { it.code == 1 }?.data ?: return false
            // Returns false once the fragment has no context or the template can't be drawn.
            val label = mPrintOrderBiz.getPrintTemplateBitmap(context ?: return false, order) ?: return false
            // The same bitmap fills both order slots.
            if (!VelmeBexPrinter.printContent(isOfflineOrderNo = true, order1 = { label }, order2 = { label })) {
                if (view == null) return false
                // Setting INTERRUPT here keeps startPrint from raising a second alert.
                printStatusView(PrintOrderStatus.INTERRUPT,
                    Pair(getString(R.string.print_interruption), getString(R.string.printer_status_error)))
                return false
            }
            return true
        } catch (e: FlashErrorResponse) {
            // The server's message becomes the alert body.
            printStatusView(PrintOrderStatus.INTERRUPT, Pair(getString(R.string.print_interruption), e.errorResponse.message))
        } catch (e: IOException) {
            printStatusView(PrintOrderStatus.INTERRUPT,
                Pair(getString(R.string.print_interruption), getString(R.string.network_is_unreachable)))
        }
        // Reached only after one of the caught errors.
        return false
    }

    companion object {
        /**
         * These differ from the base class's REQUEST_PRINTER (0x121, 289) so each result goes to
         * its own handler.
         */
        private const val REQUEST_SENDER = 18
        private const val REQUEST_LIST = 121
    }
}
