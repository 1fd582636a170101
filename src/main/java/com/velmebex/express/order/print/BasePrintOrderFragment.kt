package com.velmebex.express.order.print

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.speed.SpeedViewModel
import com.velmebex.common.upcountry.UpcountryReqData
import com.velmebex.common.upcountry.UpcountryViewModel
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.persistence.AppPreferences
import com.velmebex.enterpriseuser.task.MeowResData
import com.velmebex.express.address.AddressSearchFragment
import com.velmebex.express.address.DefaultAddressSupplier
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaBody
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.order.PrintViewModel
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.order.biz.PrintOrderBiz
import com.velmebex.express.placeorder.LabelRateBatchBody
import com.velmebex.express.placeorder.PlaceOrderViewModel
import com.velmebex.express.placeorder.PrintOrderData
import com.velmebex.express.placeorder.PrintOrderServiceFragment
import com.velmebex.express.printer.print.PrintReportData
import com.velmebex.express.printer.receiver.BluetoothPrinter
import com.velmebex.express.printer.receiver.LastPrinterStore
import com.velmebex.express.printer.receiver.PrinterDiscoveryReceiver
import com.velmebex.express.printer.ui.bluetooth.PrinterConnectDialogActivity
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.widget.contacts.AdminContactsView
import com.velmebex.widget.input.SimpleTextWatcher
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import postal.TrackingTextHelper
import result.onSuccess
import serviceapi.PrintOrderServiceApi
import javax.inject.Inject

/**
 * The label order page of a sender (chosen by the subclass) and a receiver typed in or picked from
 * the address book, with its zone, COD, remarks and the service the route is priced with. Whenever
 * the receiver's zone or the sender changes, it asks the zone's surcharge, the speed promise, the
 * COD ban of the zone and the route's price; the price row opens the service page
 * (PrintOrderServiceFragment). The next button asks for a label printer when none is connected, then
 * runs [uploadWithCODCheck]; the subclass creates the order in [uploadOrderData] and prints it with
 * [runPrintReceipt].
 */
@AndroidEntryPoint(BaseFragment::class)
abstract class BasePrintOrderFragment : Hilt_BasePrintOrderFragment() {

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    @Inject
    lateinit var printServiceApi: PrintOrderServiceApi

    /** The receiver's zone, from the zone search, the address book or an address recommendation. */
    var mAddressTableItem: AddressTableItem? = null

    /** The address recommendation the receiver's address was taken from, if any. */
    var addrCoreId: String? = null
    var recommendRequestId: String? = null

    /** The sender's province, city and district, which the speed promise is asked for. */
    protected var mSrcProvinceCode: String? = null
    protected var mSrcCityCode: String? = null
    protected var mSrcDistrictCode: String? = null

    /** The service, settlement and add-ons the label is created with (the service page hands them back). */
    var printOrderData = PrintOrderData()

    val mPrintOrderBiz by lazy { PrintOrderBiz() }

    /** The printer the label is printed on, and the receiver that finds it. */
    var mBluetoothDevice: BluetoothDevice? = null
    val mBluetoothPrinterReceiver = PrinterDiscoveryReceiver()

    val printViewModel: PrintViewModel by viewModels()
    private val mSpeedViewModel: SpeedViewModel by viewModels()
    private val mUpcountryViewModel: UpcountryViewModel by viewModels()
    private val mMaterialViewModel: MaterialViewModel by viewModels()
    private val mPlaceOrderViewModel: PlaceOrderViewModel by viewModels()

    /** The receiver picked from the address book: its name, phone, address and zone fill the form. */
    protected val mReceiverAddressChooseLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            (it.data?.getSerializableExtra("address_data") as? AddressData)?.let { data ->
                requireView().findViewById<AppCompatEditText>(R.id.receiverName).setText(data.name)
                requireView().findViewById<AppCompatEditText>(R.id.receiverMobile).setText(data.phone)
                requireView().findViewById<AppCompatEditText>(R.id.receiverAddress).setText(data.detail_address)
                addrCoreId = data.addr_core_id
                recommendRequestId = data.request_id
                setZone(AddressTableItem("", data.country_code ?: "", data.province_name ?: "", data.province_code ?: "",
                    data.city_name ?: "", data.city_code ?: "", data.district_name ?: "", data.district_code ?: "",
                    data.postal_code ?: ""))
            }
        }
    }

    /** The zone chosen in the zone search. */
    private val mZoneLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            (it.data?.getSerializableExtra(AddressSearchFragment.ADDRESS_ITEM_KEY) as? AddressTableItem)?.let { item ->
                setZone(item)
            }
        }
    }

    /** The printer picked in the printer search: it is connected, and next goes on with it. */
    private val mPrinterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            (it.data?.getSerializableExtra("device") as? BluetoothPrinter)?.let { printer ->
                mBluetoothDevice = printer.connect()
                onNextClick()
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_print_order

    /** Whether the sender has been chosen. */
    abstract fun deliveryAddress(): Boolean

    /** The route the label is priced for; asked only once both ends are known. */
    abstract fun getLabelRateBatchBody(): LabelRateBatchBody

    /** Enables the next button once what the subclass needs is filled in. */
    abstract fun checkPrintStatus()

    abstract fun toDeliverAddressList()

    abstract fun toReceiverAddressList()

    /** Creates the label order. */
    abstract suspend fun uploadOrderData()

    /** Whether the page shows the COD input for every user. */
    open fun hasCodView(): Boolean = true

    /** Runs the COD checks before creating the order; by default there are none. */
    open suspend fun uploadWithCODCheck() {
        uploadOrderData()
    }

    /** The sender the page starts with: the user's default sender address. */
    open fun initBiz() {
        DefaultAddressSupplier.getDefaultDeliverAddress()?.let {
            mSrcProvinceCode = it.province_code
            mSrcCityCode = it.city_code
            mSrcDistrictCode = it.district_code
        }
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initBiz()
        super.onViewPrepared(view, savedInstanceState)
        checkPrintStatus()
    }

    override fun initView() {
        requireView().findViewById<TitleBar>(R.id.titleBar).tvTitle.text = getString(R.string.print_create_label)
        requireView().findViewById<Group>(R.id.codInputContainer).visibility = if (hasCodView()) View.VISIBLE else View.GONE
        requireView().findViewById<UserTabView>(R.id.addressZoneSelector).tvName.text = getString(R.string.print_choose_zone)
    }

    override fun initListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar).back.setOnClickListener { _mActivity.finish() }
        requireView().findViewById<AdminContactsView>(R.id.deliveryContactView).setOnClickListener { toDeliverAddressList() }
        requireView().findViewById<TextView>(R.id.printReceipt).setOnClickListener { toDeliverAddressList() }
        requireView().findViewById<TextView>(R.id.receiverAddressBook).setOnClickListener { toReceiverAddressList() }
        requireView().findViewById<UserTabView>(R.id.addressZoneSelector).setOnClickListener {
            mZoneLauncher.launch(Intent(requireContext(), UserShellActivity::class.java)
                .putExtra("fragment_class_name", AddressSearchFragment::class.java.canonicalName))
        }
        val watcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                checkPrintStatus()
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.receiverName).addTextChangedListener(watcher)
        requireView().findViewById<AppCompatEditText>(R.id.receiverMobile).addTextChangedListener(watcher)
        requireView().findViewById<AppCompatEditText>(R.id.receiverAddress).addTextChangedListener(watcher)
        requireView().findViewById<UserTabView>(R.id.saveToAddrBook).setOnClickListener { it.isSelected = !it.isSelected }
        requireView().findViewById<TextView>(R.id.nextOrder).setOnClickListener { onNextClick() }
        requireView().findViewById<TextView>(R.id.printFreight).setOnClickListener {
            startForResult(PrintOrderServiceFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(PrintOrderServiceFragment.PRINT_ORDER_DATA_KEY, printOrderData)
                    putSerializable(PrintOrderServiceFragment.ADDRESS_DATA_KEY, getLabelRateBatchBody())
                }
            }, REQUEST_SERVICE)
        }
    }

    /** Needs a supported printer (chosen first when none is connected), then runs the COD checks and creates the label. */
    private fun onNextClick() {
        if (!VelmeBexPrinter.isConnected()) {
            mPrinterLauncher.launch(Intent(requireContext(), PrinterConnectDialogActivity::class.java))
            return
        }
        if (!VelmeBexPrinter.deviceIsFlashToy(VelmeBexPrinter.connectedDeviceName)) {
            requireActivity().alert(PrinterNotSupportedAlert(this)).show()
            return
        }
        lifecycleScope.launch { uploadWithCODCheck() }
    }

    /** The service and settlement chosen on the service page. */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SERVICE || resultCode != Activity.RESULT_OK) return
        (data?.getSerializable(PrintOrderServiceFragment.PRINT_ORDER_DATA_KEY) as? PrintOrderData)?.let {
            printOrderData = it
            requireView().findViewById<TextView>(R.id.printFreight).text = it.express_category_txt
            checkPrintStatus()
        }
    }

    override fun initObservers() {
        mUpcountryViewModel.indexedUpcountryResult.observe(viewLifecycleOwner, ResultObserver {
            it.onSuccess { code, message, data -> UpcountryFeeHandler(this).invoke(code, message, data.value) }
        })
        mMaterialViewModel.codCheck.observe(viewLifecycleOwner, ResultObserver {
            it.onSuccess { code, message, data -> CodDisableHandler(this).invoke(code, message, data) }
        })
        mSpeedViewModel.slaInfoAreaResult.observe(viewLifecycleOwner, ResultObserver {
            val sla = requireView().findViewById<TextView>(R.id.printSpeedSla)
            sla.visibility = View.GONE
            it.onSuccess { data ->
                if (data != null) {
                    sla.visibility = View.VISIBLE
                    sla.text = getString(R.string.print_speed_sla, data.speed_cut_time_text ?: "", data.theoretical_finished_at_text ?: "")
                }
            }
        })
        mPlaceOrderViewModel.labelExpressCategory.observe(viewLifecycleOwner, ResultObserver {
            it.onSuccess { rates ->
                val rate = rates?.data?.firstOrNull()?.rates?.firstOrNull() ?: return@onSuccess
                printOrderData.express_category = rate.express_category
                printOrderData.express_category_txt = rate.express_category_text
                rate.settlement_type?.let { type -> printOrderData.settlement_type = type }
                printOrderData.settlement_type_txt = rate.settlement_type_text
                printOrderData.support_insured = rate.support_insured
                printOrderData.support_opd_insure = rate.support_opd_insure
                val freight = requireView().findViewById<TextView>(R.id.printFreight)
                freight.visibility = View.VISIBLE
                freight.text = rate.express_category_text
                checkPrintStatus()
            }
        })
    }

    /** The receiver's zone is set: it shows, and what depends on the zone is asked again. */
    private fun setZone(item: AddressTableItem) {
        mAddressTableItem = item
        requireView().findViewById<UserTabView>(R.id.addressZoneSelector).tvName.text =
            item.district_name + " " + item.city_name + " " + item.province_name + TrackingTextHelper.resolvePostalCode(item.postal_code)
        checkReceiverAndPrint()
    }

    /** The COD ban message of the receiver's zone ("" for none). */
    fun setCodErrorMsg(message: String?) {
        val error = requireView().findViewById<TextView>(R.id.codErrorMsg)
        error.text = message
        error.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** The receiver's address or zone changed: the zone's fees and the route are asked again. */
    fun checkReceiverAndPrint() {
        checkPrintStatus()
        val zone = mAddressTableItem ?: return
        mUpcountryViewModel.positionIsUpcountry(0, UpcountryReqData(zone.city_code, zone.district_code, zone.postal_code))
        mMaterialViewModel.codCheck(PromptBody(
            country_code = zone.country_code, province_code = zone.province_code, city_code = zone.city_code,
            district_code = zone.district_code, postal_code = zone.postal_code,
            prompt_types = listOf("APP_PRINT_LABEL_3PL_DISABLE_COD")
        ))
        requestSpeedSlaInfo()
        if (deliveryAddress()) {
            mPlaceOrderViewModel.labelExpressCategory(getLabelRateBatchBody())
        }
    }

    /** An address recommendation was declined: the typed address stands on its own. */
    fun resetAndPrint() {
        addrCoreId = null
        recommendRequestId = null
        checkPrintStatus()
    }

    /** Asks the speed promise from the sender's area to the receiver's postal code. */
    fun requestSpeedSlaInfo() {
        val zone = mAddressTableItem ?: return
        if (mSrcProvinceCode == null) return
        val commonUser = userCacheService.commonUser()
        val kaUser = userCacheService.kaUser()
        mSpeedViewModel.slaInfoArea(SpeedSLAInfoAreaBody(
            if (commonUser != null) 1 else 2,
            if (commonUser != null) commonUser.profile?.id?.toString() else kaUser?.profile?.id,
            mSrcProvinceCode, mSrcCityCode, mSrcDistrictCode, zone.postal_code,
            System.currentTimeMillis() / 1000
        ))
        if (deliveryAddress()) {
            mPlaceOrderViewModel.labelExpressCategory(getLabelRateBatchBody())
        }
    }

    fun dismissLoadingDialog() = dismissLoading()

    /** Prints the created label; true once it is printed, else the printer's problem is shown. */
    protected suspend fun runPrintReceipt(meowResData: MeowResData): Boolean {
        showLoading()
        val bitmap = mPrintOrderBiz.getPrintTemplateBitmap(requireContext(), meowResData)
        // With no bitmap, loading is hidden and the function stops without printing or showing any
        // alert.
        if (bitmap == null) {
            dismissLoading()
            return false
        }
        val printTask = VelmeBexPrinter.printContent(
            true,
            printResultCallback1(bitmap),
            printResultCallback2(bitmap)
        )
        if (printTask) {
            val bluetoothDevice = mBluetoothDevice
            // Only FlashToy devices are saved and reported.
            if (bluetoothDevice != null && bluetoothDevice.name.startsWith("FlashToy")) {
                //上报打印信息
                LastPrinterStore.saveLastDevice(bluetoothDevice)
                mBluetoothPrinterReceiver.unregister(requireContext())
                printViewModel.printReport(
                    PrintReportData(
                        bluetoothDevice.name,
                        AppPreferences.getInstance().clientId,
                        bluetoothDevice.address
                    )
                )
            }
            // After a successful print, loading stays visible for three seconds.
            delay(3000)
            dismissLoading()
            return true
        } else {
            val (isConnectPrinter, printerStatus) = VelmeBexPrinter.printerStatus(
                VelmeBexPrinter.deviceIsFlashToy(mBluetoothDevice?.name)
            )
            // Loading is dismissed before the view check, so it closes even when no alert follows.
            dismissLoading()
            // The fragment's view may already be gone
            if (view?.findViewById<TextView>(R.id.printReceipt) == null)
                return false
            val printerError = if (!isConnectPrinter) {
                // When not connected, only an exact status of 6 shows cover opened.
                if (printerStatus == 6)
                    getString(R.string.device_cover_opened)
                else
                    getString(R.string.device_low_resource)
            } else {
                // When connected, the status is tested as flags: 3 and 2 = 2 shows cover opened, while
                // 4 and 2 = 0 shows low resource.
                if (printerStatus.and(2) == 2)
                    getString(R.string.device_cover_opened)
                else
                    getString(R.string.device_low_resource)
            }
            requireActivity().alert(
                message = printerError,
                title = getString(R.string.printer_status_error)
            ) {
                printErrorAlert(this@BasePrintOrderFragment)
            }.show()
        }
        return false
    }

    companion object {
        private const val REQUEST_SERVICE = 0x131
    }
}
