package com.velmebex.express.order.batch

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.configuration.data.BatchCompData
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.order.biz.PrintOrderBiz
import com.velmebex.express.printer.receiver.BluetoothPrinter
import com.velmebex.express.printer.ui.bluetooth.PrinterConnectDialogActivity
import com.velmebex.utils.ExpressCategory
import com.velmebex.widget.contacts.AdminContactsView
import com.velmebex.widget.titlebar.TitleBar
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import result.onSuccess
import kotlin.jvm.internal.Ref

/**
 * The batch label page: a sender (chosen by the subclass), the list of receivers (edited on the batch
 * list page, which hands it back as "Data"), and the print button, which prints one label per row on
 * the connected label printer, in order, through [printOneOrder]. A row leaves the list once printed,
 * so after a stop the next print goes on with the rows left.
 */
abstract class BaseBatchPrintFragment : BaseFragment() {

    enum class PrintOrderStatus { PRINTING, SUCCESS, INTERRUPT }

    /** The rows still to print. */
    var mPrintData: ArrayList<BatchCompData> = arrayListOf()

    /** The sender's province, city and district. */
    protected var mSrcProvinceCode: String? = null
    protected var mSrcCityCode: String? = null
    protected var mSrcDistrictCode: String? = null

    /** The service the labels are created with. */
    protected var mExpressCategory = ExpressCategory.COMMON

    protected val mPrintOrderBiz by lazy { PrintOrderBiz() }

    /** The label printer chosen. */
    protected var mBluetoothDevice: BluetoothDevice? = null

    private var mLastStatus: PrintOrderStatus? = null
    private val mIslandTips = linkedSetOf<String>()
    private val mMaterialViewModel: MaterialViewModel by viewModels()

    override fun getLayoutRes(): Int = R.layout.fragment_batch_print

    /** Enables the print button once what the subclass needs is there. */
    abstract fun checkPrintButton()

    abstract fun toDeliverAddressList()

    /** Creates and prints the label of one row; false when it was not printed. */
    abstract suspend fun printOneOrder(userData: BatchUserData, mAddress: AddressTableItem, report_id: String?): Boolean

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar).back.setOnClickListener { _mActivity.finish() }
        requireView().findViewById<AdminContactsView>(R.id.deliveryContactView).setOnClickListener { toDeliverAddressList() }
        requireView().findViewById<TextView>(R.id._sender_choose).setOnClickListener { toDeliverAddressList() }
        requireView().findViewById<Button>(R.id._print_action_button).setOnClickListener { onPrintClick() }
        mMaterialViewModel.prompt.observe(viewLifecycleOwner, ResultObserver {
            it.onSuccess { prompts ->
                prompts?.mapNotNullTo(mIslandTips) { prompt -> prompt.message }
                val tips = requireView().findViewById<TextView>(R.id._islands_tips)
                tips.text = mIslandTips.joinToString("\n")
                tips.visibility = if (mIslandTips.isEmpty()) View.GONE else View.VISIBLE
            }
        })
        showCount()
    }

    /** The batch list page handed back its rows. */
    @Suppress("UNCHECKED_CAST")
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            (data?.getSerializable("Data") as? ArrayList<BatchCompData>)?.let {
                mPrintData = ArrayList(it)
                showCount()
                checkPrintButton()
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PRINTER && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("device") as? BluetoothPrinter)?.let { printer ->
                mBluetoothDevice = printer.connect()
                onPrintClick()
            }
        }
    }

    /** Asks the notices of this type for the receivers' postal codes (islands and the like). */
    protected fun checkIslands(promptType: String) {
        mIslandTips.clear()
        requireView().findViewById<TextView>(R.id._islands_tips).visibility = View.GONE
        mPrintData.map { it.batchData.addressTableItem.postal_code }.distinct().forEach { postal ->
            mMaterialViewModel.prompt(PromptBody(postal_code = postal, src_province_code = mSrcProvinceCode,
                src_city_code = mSrcCityCode, src_district_code = mSrcDistrictCode, prompt_types = listOf(promptType)))
        }
    }

    private fun showCount() {
        view?.findViewById<TextView>(R.id._print_count)?.text = getString(R.string.batch_print_count, mPrintData.size)
    }

    /** Needs a sender, rows and a supported printer (chosen first when none is connected); then asks before printing. */
    private fun onPrintClick() {
        if (mSrcProvinceCode == null) {
            requireActivity().alert(SenderAddressAlert(this)).show()
            return
        }
        if (mPrintData.isEmpty()) return
        if (!VelmeBexPrinter.isConnected()) {
            startActivityForResult(Intent(requireContext(), PrinterConnectDialogActivity::class.java), REQUEST_PRINTER)
            return
        }
        if (!VelmeBexPrinter.deviceIsFlashToy(VelmeBexPrinter.connectedDeviceName)) {
            requireActivity().alert(PrinterNotSupportAlert(this)).show()
            return
        }
        val tips = Ref.ObjectRef<String?>()
        tips.element = getString(R.string.batch_print_confirm, mPrintData.size)
        requireActivity().alert(PrePrintReceiptAlert(tips, this)).show()
    }

    /** Prints the rows left, one at a time, until all are printed or one fails. */
    fun startPrint() {
        lifecycleScope.launch {
            val total = mPrintData.size
            var done = 0
            while (mPrintData.isNotEmpty()) {
                val row = mPrintData[0]
                mLastStatus = null
                printStatusView(PrintOrderStatus.PRINTING, Pair(getString(R.string.batch_printing, done + 1, total), null))
                if (!printOneOrder(row.batchData.data, row.batchData.addressTableItem, row.report_id)) {
                    if (mLastStatus != PrintOrderStatus.INTERRUPT) {
                        printStatusView(PrintOrderStatus.INTERRUPT, Pair(getString(R.string.print_interruption), null))
                    }
                    return@launch
                }
                mPrintData.removeAt(0)
                done++
                showCount()
            }
            if (view == null) return@launch
            checkPrintButton()
            printStatusView(PrintOrderStatus.SUCCESS, Pair(getString(R.string.batch_print_done, done), null))
        }
    }

    /** Shows how printing goes; a stop and the end are also told in an alert. */
    protected fun printStatusView(status: PrintOrderStatus, message: Pair<String, String?>) {
        mLastStatus = status
        val view = view?.findViewById<TextView>(R.id._print_status) ?: return
        view.visibility = View.VISIBLE
        view.text = listOfNotNull(message.first, message.second).joinToString("\n")
        when (status) {
            PrintOrderStatus.INTERRUPT -> requireActivity().alert(message.second ?: message.first, message.first) {
                PrintDialogAlert(this@BaseBatchPrintFragment).invoke(this)
            }.show()
            PrintOrderStatus.SUCCESS -> requireActivity().alert(message.first) {
                PrintConfirmAlert(this@BaseBatchPrintFragment).invoke(this)
            }.show()
            PrintOrderStatus.PRINTING -> Unit
        }
    }

    companion object {
        private const val REQUEST_PRINTER = 0x121
    }
}
