/*
 * Builds the delivery home screen, where each tile starts an activity and passes the fragment it
 * should host as a canonical class name under "fragment_class_name". On Android 12 and later, the
 * three printing entries first request Bluetooth scan and connect permissions through
 * PermissionsDispatcher, and a denial leads to a dialog that links to app settings. On each resume
 * with a logged-in user, the screen may fetch the untreated problem count for a badge. It then
 * redraws the tile groups from the cached user profiles and visibilitySwitch. An observer on the
 * view model's hideCfg result writes the server switches back into the user cache and redraws the
 * screen without sending another request.
 */
package com.velmebex.express.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import material.MaterialActionApi
import com.velmebex.common.HomeLogReporter
import com.velmebex.common.activity.delivery.BatchPrintOrderActivity
import com.velmebex.common.activity.delivery.CallCourierActivity
import com.velmebex.common.activity.delivery.IssueOrderActivity
import com.velmebex.common.activity.delivery.OrderHistoryActivity
import com.velmebex.common.activity.delivery.PrintOrderActivity
import com.velmebex.common.call.CallCourierFragment
import com.velmebex.core.app.AppUrls
import me.yokeyword.fragmentation.SupportFragment as BaseFragment
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.main.api.SwitchCfgData
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.main.viewmodel.SwitchViewModel
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.order.batch.CBatchPrintFragment
import com.velmebex.express.order.print.CPrintOrderFragment
import com.velmebex.express.placeorder.CUserDeliveryFragment
import com.velmebex.express.placeorder.FillOrderActivity
import com.velmebex.express.printer.ui.PrintMainActivity
import com.velmebex.express.problematic.OrderVerificationFragment
import com.velmebex.express.problematic.ProblematicTabFragment
import com.velmebex.express.record.CRecordListIndexFragment
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.user.api.ka.KAUserData
import com.velmebex.problem.shipment.api.ProblemShipmentApi
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import java.io.IOException
import javax.inject.Inject
import result.onSuccess
import toast.ToastUtils
import profile.AppProfileUtils
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlinx.android.synthetic.main.fragment_delivery_index.*
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions
import com.velmebex.express.my.R

@AndroidEntryPoint(BaseLayoutFragment::class)
open class DeliveryIndexFragment @Inject constructor() : Hilt_DeliveryIndexFragment() {
    /**
     * Scoped to this fragment, so the hideCfg LiveData observed in onResume lives as long as the
     * fragment does.
     */
    private val switchViewModel by viewModels<SwitchViewModel>()
    /**
     * These open properties let a subclass swap the fragment hosted behind each entry; the chosen
     * class's canonicalName is the value sent under "fragment_class_name".
     */
    open val orderPageFragment: Class<out BaseFragment>
        get() = CUserDeliveryFragment::class.java
    open val receiptPageFragment: Class<out BaseFragment>
        get() = CPrintOrderFragment::class.java
    open val callCourierFragment: Class<out BaseFragment>
        get() = CallCourierFragment::class.java
    open val batchPrintFragment: Class<out BaseFragment>
        get() = CBatchPrintFragment::class.java
    open val recordFragment: Class<out BaseFragment>
        get() = CRecordListIndexFragment::class.java
    open val problematicFragment: Class<out BaseFragment>
        get() = ProblematicTabFragment::class.java


    /**
     * Its flag selects groups in refreshServiceSwitches: 2 shows the material group for logged-in
     * users, and 3 shows the problematic group in place of the seller group and turns on the badge
     * fetch in onResume. Its switchStatus decides whether hideCfg is requested at all.
     */
    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    @Inject
    lateinit var materialActionApi: MaterialActionApi

    @Inject
    lateinit var userCacheService: UserCacheService


    override fun getLayoutRes(): Int {
        return R.layout.fragment_delivery_index
    }

    /**
     * Only wires click listeners; which groups are visible is decided later in onResume through
     * refreshServiceSwitches.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        inputOrder.setOnClickListener {
            HomeLogReporter.report("A03001_Form_filling_Call_Courier")
            startActivity<FillOrderActivity>("fragment_class_name" to orderPageFragment.canonicalName)
        }
        printOrder.setOnClickListener {
            // From API 31 onward, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions, so
            // the launch runs through the permission check and continues in bluetoothPrintOrder
            // once both are granted. Older versions launch right away with the same log event and
            // target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bluetoothPrintOrderWithPermissionCheck()
            } else {
                HomeLogReporter.report("A03003_Print_Label")
                startActivity<PrintOrderActivity>("fragment_class_name" to receiptPageFragment.canonicalName)
            }
        }



        callCourier.setOnClickListener {
            HomeLogReporter.report("A03002_Quick_Call_Courier")
            startActivity<CallCourierActivity>("fragment_class_name" to callCourierFragment.canonicalName)
        }
        batchOrder.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bluetoothPrintOrderBatchWithPermissionCheck()
            } else {
                HomeLogReporter.report("A03004_Batch_Print_Label")
                startActivity<BatchPrintOrderActivity>("fragment_class_name" to batchPrintFragment.canonicalName)
            }
        }
        orderRecord.setOnClickListener {
            HomeLogReporter.report("A03005_Order_History")
            startActivity<OrderHistoryActivity>("fragment_class_name" to recordFragment.canonicalName)
        }
        _problemaitc_process.setOnClickListener {
            HomeLogReporter.report("A03006_Diff_Ticket_Handle")
            startActivity<IssueOrderActivity>("fragment_class_name" to problematicFragment.canonicalName)
        }

        // The image and text printing entry follows the same split by Android version, with
        // bluetoothPrintTools as the permitted branch.
        print_tools.clickWithTrigger {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bluetoothPrintToolsWithPermissionCheck()
            } else {
                // An open VelmeBexPrinter connection is closed before PrintMainActivity opens, and
                // the launch time in milliseconds is stored as a string under
                // "image_text_print_time" in the app profile.
                if (VelmeBexPrinter.isConnected()) {
                    VelmeBexPrinter.disconnect()
                }
                HomeLogReporter.report("A03007_Image_Text_Printing")
                AppProfileUtils.addCustomAppProfile(
                    "image_text_print_time",
                    System.currentTimeMillis().toString()
                )
                startActivity(Intent(_mActivity, PrintMainActivity::class.java))
            }
        }

        // Opens the same FillOrderActivity and order fragment as inputOrder, plus a "params"
        // bundle that sets bulky_enter_enabled to true; fruit_fill below does the same with
        // fruit_enter_enabled.
        _delivery_big_deal.clickWithTrigger {
            startActivity<FillOrderActivity>(
                "fragment_class_name" to orderPageFragment.canonicalName,
                "params" to Bundle().apply {
                    putBoolean("bulky_enter_enabled", true)
                }
            )
        }
        fruit_fill.clickWithTrigger {
            startActivity<FillOrderActivity>(
                "fragment_class_name" to orderPageFragment.canonicalName,
                "params" to Bundle().apply {
                    putBoolean("fruit_enter_enabled", true)
                }
            )
        }

        material_urgent_order.clickWithTrigger {
            materialActionApi.orderMaterial(_mActivity)
        }

        material_urgent_record.clickWithTrigger {
            materialActionApi.materialRecord(_mActivity)
        }
        // Both return_parcel_list and problem_self_resolve always host OrderVerificationFragment,
        // which is not overridable, and differ only by Seller_Type, 1 here and 2 below.
        return_parcel_list.clickWithTrigger {
            startActivity<IssueOrderActivity>(
                "fragment_class_name" to OrderVerificationFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    putInt("Seller_Type", 1)
                }
            )
        }
        problem_self_resolve.clickWithTrigger {
            startActivity<IssueOrderActivity>(
                "fragment_class_name" to OrderVerificationFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    putInt("Seller_Type", 2)
                }
            )
        }
    }

    /**
     * Runs only after both Bluetooth permissions are granted, and mirrors the pre-Android-12
     * branch of the printOrder listener.
     */
    @NeedsPermission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    fun bluetoothPrintOrder() {
        HomeLogReporter.report("A03003_Print_Label")
        startActivity<PrintOrderActivity>("fragment_class_name" to receiptPageFragment.canonicalName)
    }

    @NeedsPermission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    fun bluetoothPrintOrderBatch() {
        HomeLogReporter.report("A03004_Batch_Print_Label")
        startActivity<BatchPrintOrderActivity>("fragment_class_name" to batchPrintFragment.canonicalName)
    }

    /**
     * Mirrors the pre-Android-12 branch of print_tools: it disconnects the printer, logs the
     * event, records the time and opens PrintMainActivity.
     */
    @NeedsPermission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    fun bluetoothPrintTools() {
        if (VelmeBexPrinter.isConnected()) {
            VelmeBexPrinter.disconnect()
        }
        HomeLogReporter.report("A03007_Image_Text_Printing")
        AppProfileUtils.addCustomAppProfile(
            "image_text_print_time",
            System.currentTimeMillis().toString()
        )
        startActivity(Intent(_mActivity, PrintMainActivity::class.java))
    }

    /**
     * Offers Cancel, which only dismisses, or Settings, which leaves the app for its system
     * details page.
     */
    private fun showBluetoothDialog() {
        alert {
            message = getString(R.string.bluetooth_tips)
            negativeButton(getString(R.string.cancel)) { it.dismiss() }
            positiveButton(getString(R.string.settings)) {
                // opens this app's system settings page so the permissions can be granted
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", requireContext().packageName, null)
                })
            }
        }.show()
    }

    /**
     * A plain denial and a permanent denial both end in the same settings dialog.
     */
    @OnPermissionDenied(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    fun onBluetoothScanDenied() {
        showBluetoothDialog()
    }

    /**
     * Once the user picks "never ask again", the system no longer shows the permission prompt, so
     * the settings page is the only remaining way to grant it.
     */
    @OnNeverAskAgain(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    fun onBluetoothScanNeverAsk() {
        showBluetoothDialog()
    }


    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Redraws the tile groups from cached state. A missing user or profile counts as false, so a
     * tile appears if either the common or the KA profile enables it. For example, with a null
     * common user and a KA profile where bulky_enable is true, the bulky group is shown with a red
     * "preferential" label. With request set to false, as the hideCfg observer passes it, the
     * method only redraws and does not send a new request.
     */
    private fun refreshServiceSwitches(request: Boolean = true) {
        val common = userCacheService.commonUser()
        val ka = userCacheService.kaUser()
        val bulkyEnabled = common?.profile?.bulky_enable == true
                || ka?.profile?.bulky_enable == true
        if (bulkyEnabled) {
            //打开
            _delivery_big_deal.tvUrl.visibility = View.VISIBLE
            _delivery_big_deal.tvUrl.text = getString(R.string.preferential)
            _delivery_big_deal.tvUrl.setTextColor(
                ContextCompat.getColor(
                    _delivery_big_deal.context,
                    R.color.color_fff
                )
            )
            _delivery_big_deal.tvUrl.setBackgroundResource(R.drawable.shape_red_10)
            _group_delivery_big_deal.visibility = View.VISIBLE
        } else {
            _group_delivery_big_deal.visibility = View.GONE
        }
        val fruitEnabled = common?.profile?.fruit_product_enable == true
                || ka?.profile?.fruit_product_enable == true
        if (fruitEnabled) {
            //打开
            group_fruit_fill.visibility = View.VISIBLE
            fruit_fill.tvUrl.visibility = View.VISIBLE
            fruit_fill.tvUrl.text = getString(R.string.preferential)
            fruit_fill.tvUrl.setTextColor(
                ContextCompat.getColor(
                    _delivery_big_deal.context,
                    R.color.color_fff
                )
            )
            fruit_fill.tvUrl.setBackgroundResource(R.drawable.shape_red_10)

        } else {
            group_fruit_fill.visibility = View.GONE
        }

        // The material group shows only when the flag is 2 and a user is logged in; any other flag
        // hides it.
        if (visibilitySwitch.flag == 2
            && userCacheService.hasLoginUser()
        ) {
            group_material.visibility = View.VISIBLE
        } else {
            group_material.visibility = View.GONE
        }

        // Flag 3 swaps the seller group for the problematic group, and every other flag shows the
        // seller group and hides the problematic one.
        if (visibilitySwitch.flag == 3) {
            group_problematic.visibility = View.VISIBLE
            group_seller.visibility = View.GONE
        } else {
            group_problematic.visibility = View.GONE
            group_seller.visibility = View.VISIBLE
        }

        // The result of this request arrives through the hideCfg observer registered in onResume,
        // which shows it without asking again.
        if (request && visibilitySwitch.switchStatus && userCacheService.hasLoginUser()) {
            //获取开关
            switchViewModel.hideCfg()
        }
    }

    /**
     * A logged-out user returns here, before the badge fetch, the switch redraw and the observer
     * registration.
     */
    override fun onResume() {
        super.onResume()
        if (!userCacheService.hasLoginUser()) {
            return
        }
        if (visibilitySwitch.flag == 3
        ) {
            // launchWhenResumed pauses the block while the fragment is below the resumed state.
            lifecycleScope.launchWhenResumed {
                try {
                    // A new Retrofit instance is built on every resume; it uses the shared HTTP
                    // client, Gson conversion and the base URL from AppUrls.fetchCallUrl().
                    val untreatNum = Retrofit.Builder()
                        .client(HttpClientProvider.getClientInstance())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(AppUrls.fetchCallUrl())
                        .build()
                        .create(ProblemShipmentApi::class.java)
                        .getUntreatNum()
                    untreatNum.awaitFlashResponse(false, true, true)?.run {
                        // The badge changes only when the response code is 1 and data is present;
                        // any other code leaves it as it was.
                        if (code == 1) {
                            data?.run {
                                // These checks stop the block if the fragment has detached, the
                                // activity is finishing or the synthetic view is gone because the
                                // view was destroyed, so no view is touched then.
                                if (isDetached || _mActivity.isFinishing) return@launchWhenResumed
                                if (_problemaitc_num == null) return@launchWhenResumed
                                // A count of 0 shows empty text and any other count shows its
                                // number, so 5 appears as "5".
                                _problemaitc_num.text =
                                    if (untreated_diff_heart_beat == 0) ""
                                    else untreated_diff_heart_beat.toString()
                            }
                        }

                    }
                } catch (e: FlashErrorResponse) {
                    // A FlashErrorResponse clears the badge without telling the user, while an
                    // IOException also shows a network-unreachable toast.
                    if (_problemaitc_num == null) return@launchWhenResumed
                    _problemaitc_num.text = ""
                } catch (e: IOException) {
                    if (_problemaitc_num == null) return@launchWhenResumed
                    ToastUtils.userToast(this@DeliveryIndexFragment, R.string.network_is_unreachable)
                    _problemaitc_num.text = ""
                }
            }
        }
        refreshServiceSwitches()
        // Removing earlier observers first keeps repeated resumes from stacking several observers
        // on the same LiveData.
        switchViewModel.hideCfg.removeObservers(this)
        switchViewModel.hideCfg.observe(this, ResultObserver<SwitchCfgData> {
            // On success, the cached user is patched according to its type: a KA profile takes its
            // bulky flag from flash_partner_despatch_enable, a common profile from
            // flash_home_despatch_enable, and both take the fruit flag from panda_fruit_enable.
            // Each server value is inverted, so true hides the tile. When the cast fails, the
            // with-block receives null and skips the assignment.
            it.onSuccess { baseObject ->

                userCacheService.putUserCache { data ->
                    with((data as? KAUserData)?.profile) {
                        this?.bulky_enable = !baseObject.flash_partner_despatch_enable
                        Unit
                    }
                    with((data as? UserData)?.profile) {
                        this?.bulky_enable = !baseObject.flash_home_despatch_enable
                        Unit
                    }

                    with((data as? KAUserData)?.profile) {
                        this?.fruit_product_enable = !baseObject.panda_fruit_enable ?: false
                        Unit
                    }
                    with((data as? UserData)?.profile) {
                        this?.fruit_product_enable = !baseObject.panda_fruit_enable ?: false
                        Unit
                    }

                }

                // Passes false so the redraw does not call hideCfg again, which would start an
                // endless request and observe loop.
                refreshServiceSwitches(false)
            }
        })

    }
}
