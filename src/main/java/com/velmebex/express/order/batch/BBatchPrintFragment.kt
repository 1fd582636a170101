/*
 * Runs a batch label-printing screen in which a business user prints orders for customers,
 * shipping from a chosen warehouse address. toDeliverAddressList opens a receiver-chooser screen.
 * Its result comes back through onActivityResult, which stores the address in warehouseAddress,
 * copies its region codes into the inherited mSrc fields, refreshes the sender contact view and
 * re-checks the print button. printOneOrder combines warehouseAddress with one order's data to
 * create a receipt order on the server, renders the returned template and sends it to the printer.
 * warehouseAddress must be set before printOneOrder runs, because that method dereferences it with
 * !!.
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
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment
import com.velmebex.enterpriseuser.task.MeowReqBody
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.address.AddressReporter
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.my.R
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.scheme.api.SchemeKeys
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.widget.contacts.AdminContactsView
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import money.MoneyFormatter
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

@AndroidEntryPoint(BaseBatchPrintFragment::class)
class BBatchPrintFragment : Hilt_BBatchPrintFragment() {

    private val userCacheService: UserCacheService by lazy { UserCacheService.getInstance() }

    //B客户仓库地址信息
    private var warehouseAddress: AddressData? = null
    
    /**
     * Refuses to continue with only an alert until a warehouse has been chosen. Otherwise it opens
     * BatchFragment with the current print rows and the warehouse, flagged as coming from batch
     * print, under request code 121.
     */
    private fun onToListClick(view: View) {
        if (null == warehouseAddress) {
            requireActivity().alert {
                message = getString(R.string.pleaseFillSenderAddress)
                positiveButton(getString(R.string.confirm)) { }
            }.show()
            return
        }
        startForResult(BatchFragment().apply {
            mData = mPrintData
            mWarehouseData = warehouseAddress
            mIsFromBatchPrint = true
        }, 121)
    }

    /**
     * Enables printing only when a warehouse is set and there is at least one print row. For
     * example, a chosen warehouse with an empty mPrintData leaves the button disabled.
     */
    override fun checkPrintButton() {
        requireView().findViewById<Button>(R.id._print_action_button).isEnabled =
            warehouseAddress != null && mPrintData.isNotEmpty()
        //设置订单岛信息
        checkIslands("APP_PRINT_LABEL_BATCH")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK answer to _B_REQUEST_CODE, which toDeliverAddressList launches, is
            // handled here. Other codes get only the superclass handling.
            if (requestCode == _B_REQUEST_CODE) {
                data?.getSerializableExtra("address_data")?.let { addressData ->
                    val lastWarehouseAddress = warehouseAddress
                    // 逐字段比较新旧地址，出错时视为不同
                    var sameAddress = false
                    // With no previous address, sameAddress stays false, so the first pick always
                    // counts as a change.
                    if (lastWarehouseAddress != null) {
                        try {
                            // Fields are paired by position: entry i of the incoming object's
                            // declared fields is read against entry i of AddressData's declared
                            // fields on the old address. Any reflection exception is swallowed and
                            // leaves sameAddress false, so changed becomes true.
                            val newFields = addressData.javaClass.declaredFields
                            val oldFields = AddressData::class.java.declaredFields
                            var allEqual = true
                            for (i in newFields.indices) {
                                newFields[i].isAccessible = true
                                oldFields[i].isAccessible = true
                                // Uses equals on the read values, and the first mismatch ends the
                                // loop.
                                if (newFields[i].get(addressData) != oldFields[i].get(lastWarehouseAddress)) {
                                    allEqual = false
                                    break
                                }
                            }
                            sameAddress = allEqual
                        } catch (e: Exception) {
                        }
                    }
                    val changed = !sameAddress
                    // The serializable extra is cast to AddressData here, and the smart cast lets
                    // the following lines read its fields directly.
                    warehouseAddress = addressData as AddressData
                    mSrcProvinceCode = addressData.province_code
                    mSrcCityCode = addressData.city_code
                    mSrcDistrictCode = addressData.district_code
                    // Shows name and phone, then a two-line address: the detail address, then
                    // province, city, district and postal code.
                    requireView().findViewById<AdminContactsView>(R.id.deliveryContactView).updateViews(
                        addressData.name,
                        addressData.phone,
                        "${addressData.detail_address}\n" +
                                "${addressData.province_name}  ${addressData.city_name} ${addressData.district_name} ${addressData.postal_code}",
                        null
                    )
                    checkPrintButton()

                    //已有打印数据且地址有变：直接跳转下一页
                    if (mPrintData.isNotEmpty() && changed) {
                        val nextFragment = BatchFragment().apply {
                            mData = mPrintData
                            mWarehouseData = warehouseAddress
                        }
                        // Reassigns the same region codes set just above, since mWarehouseData is
                        // the address stored a few lines earlier.
                        nextFragment.mWarehouseData?.let { wareHouseData ->
                            mSrcProvinceCode = wareHouseData.province_code
                            mSrcCityCode = wareHouseData.city_code
                            mSrcDistrictCode = wareHouseData.district_code
                        }
                        startForResult(nextFragment, 112)
                    }
                }
                return
            }
        }
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)

        checkPrintButton()

        requireView().findViewById<ImageView>(R.id._to_list).setOnClickListener {
            onToListClick(it)
        }
    }

    /**
     * B端帮C端打印
     */
    override suspend fun printOneOrder(userData: BatchUserData, mAddress: AddressTableItem, report_id: String?): Boolean {
        // Only FlashErrorResponse and IOException are caught; each shows an interrupt status and
        // falls through to return false. Other exceptions propagate to the caller.
        try {
            AddressReporter.reportNewAddress(
                "recipient_addr_new_app_flashtoy_batch",
                userData.administrative_division_from
            )
            // printInfo may be null, in which case mac, device type and user account are sent as
            // empty strings.
            val printInfo = VelmeBexPrinter.getPrintInfo()
            // A new Retrofit service is built on every call, using the client from
            // HttpClientProvider and the base URL from AppUrls.fetchCallUrl.
            val api = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(TaskService::class.java)
            // Sender fields come from warehouseAddress, recipient name, phone and address text
            // from userData, and recipient region codes from mAddress. A non-empty cod string
            // enables COD with MoneyFormatter.multiply applied to it; an empty or null one sends
            // cod_amount 0.
            val call = api.createReceiptOrder(
                MeowReqBody(
                    data_id = null,
                    src_name = warehouseAddress!!.name,
                    src_phone = warehouseAddress!!.phone,
                    administrative_division_code = warehouseAddress!!.country_code,
                    src_province_code = warehouseAddress!!.province_code,
                    src_city_code = warehouseAddress!!.city_code,
                    src_district_code = warehouseAddress!!.district_code,
                    src_detail_address = warehouseAddress!!.detail_address,
                    src_postal_code = warehouseAddress!!.postal_code,
                    false,

                    dst_name = userData.name,
                    dst_phone = userData.tel,
                    dst_administrative_division_code = mAddress.country_code,
                    dst_province_code = mAddress.province_code,
                    dst_city_code = mAddress.city_code,
                    dst_district_code = mAddress.district_code,
                    dst_postal_code = mAddress.postal_code,
                    dst_detail_address = userData.cleanaddr,

                    mack = printInfo?.mac ?: "",
                    cod_enabled = !userData.cod.isNullOrEmpty(),
                    cod_amount = if (!userData.cod.isNullOrEmpty()) MoneyFormatter.multiply(userData.cod!!) else 0,
                    freight_insure_enabled = userData.freight_insure_enabled ?: false,
                    insured = userData.insured,
                    insure_declare_value = userData.insure_declare_value,
                    expressCategory = mExpressCategory.value,
                    request_id = userData.request_id,
                    addr_core_id = userData.addr_core_id,
                    mRemark = userData.remark,
                    mPrintDeviceType = printInfo?.deviceType ?: "",
                    mPrintUserAccount = printInfo?.userAccount ?: "",

                    mReportId = report_id,
                    openpackage_insurance_enabled = userData.opd_insure_enabled ?: false,

                    item_list = userData.order_item_info_list,
                    other_article_desc = userData.other_article_desc
                )
            )
            // Awaited with shouldNotify false and cancelable true.
            val response = call.awaitFlashResponse(shouldNotify = false, cancelable = true, true)
            // Only response code 1 counts as success. A null response or any other code returns
            // false without updating the status view.
            if (response == null || response.code != 1) {
                return false
            }
            val printOrderResponse = response.data ?: return false
            // A detached fragment returns false here, before requireContext would throw.
            context ?: return false
            val resource = mPrintOrderBiz.getPrintTemplateBitmap(requireContext(), printOrderResponse)
                ?: return false

            // The same rendered bitmap is supplied for both order1 and order2. A false result
            // means printing failed, and the printer state is then read to explain why.
            if (!VelmeBexPrinter.printContent(
                    isOfflineOrderNo = true,
                    order1 = { resource },
                    order2 = { resource }
                )
            ) {
                // If the view is gone, no title bar is found and the method returns false without
                // showing a status.
                if (view?.findViewById<TitleBar>(R.id.titleBar) == null) return false
                // update the status
                val mDevice = mBluetoothDevice
                val isFlashToy = VelmeBexPrinter.deviceIsFlashToy(mDevice?.name)
                // Returns a boolean and an int code. When the boolean is false, code 6 selects the
                // cover-opened text and any other code selects low-resource. When it is true, the
                // value 2 bit decides: code 3 gives 3 and 2 == 2, so cover-opened; code 4 gives
                // low-resource.
                val pair = VelmeBexPrinter.printerStatus(deviceIsFlashToy = isFlashToy)
                val status = pair.first
                val lowStatusMessage = pair.second
                val message =
                    if (!status)
                        getString(
                            if (lowStatusMessage == 6) {
                                R.string.device_cover_opened
                            } else {
                                R.string.device_low_resource
                            }
                        )
                    else {
                        if ((lowStatusMessage and 2) == 2) {
                            getString(R.string.device_cover_opened)
                        } else {
                            getString(R.string.device_low_resource)
                        }
                    }
                // Marks the batch as interrupted, with the chosen message and the printer-error
                // title.
                printStatusView(
                    BaseBatchPrintFragment.PrintOrderStatus.INTERRUPT,
                    Pair(message, getString(R.string.printer_status_error))
                )
                return false
            }
            return true
        } catch (throwable: FlashErrorResponse) {
            // Shows the server's own error message under the print-interruption title.
            printStatusView(
                BaseBatchPrintFragment.PrintOrderStatus.INTERRUPT,
                Pair(
                    resources.getString(R.string.print_interruption),
                    throwable.errorResponse.message
                )
            )
        } catch (io: IOException) {
            // Any IOException is reported as the network being unreachable.
            printStatusView(
                BaseBatchPrintFragment.PrintOrderStatus.INTERRUPT,
                Pair(
                    resources.getString(R.string.print_interruption),
                    resources.getString(R.string.network_is_unreachable)
                )
            )
        }
        return false
    }

    /**
     * B帮C打印 跳转可选列表
     */
    override fun toDeliverAddressList() {
        // The chooser screen receives its title and the delivery flag through this bundle.
        val params = Bundle().apply {
            putString("title", resources.getString(R.string.chooseDeliverAddress))
            putBoolean(SchemeKeys.KEY_IS_FROM_DELIVERY, true)
        }
        // UserShellActivity hosts BChooseReceiverFragment by its canonical class name. The picked
        // address returns to onActivityResult in the address_data extra.
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                UserShellActivity::class.java,
                arrayOf(
                    "fragment_class_name" to BChooseReceiverFragment::class.java.canonicalName,
                    "params" to params
                )
            ),
            _B_REQUEST_CODE
        )
    }

    companion object {
        /**
         * Shared by the launch in toDeliverAddressList and the check in onActivityResult, so both
         * must use this same constant.
         */
        private const val _B_REQUEST_CODE = 17
    }
}
