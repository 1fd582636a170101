/*
 * Collects a batch of consignee rows for one sender: clipboard text is cleaned, parsed into an
 * address and appended to `mData`, or it replaces the last row. Each row then gets a delivery-time
 * (SLA) lookup and an upcountry check through view models, whose observers write the results back
 * into `mData` by row index. The adapter edits rows by opening the detail, insurance or item-type
 * screens, whose answers return through `onActivityResult` keyed by position. `currentComp` and
 * `promotionDialogCount` link pasting, the one-time promotion dialog and the Next/Finish buttons.
 * Finish returns the whole list to the caller as a fragment result.
 */
package com.velmebex.express.order.batch

import com.velmebex.core.fragment.BaseFragment
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.common.restrict.SndRestrictBiz
import com.velmebex.common.speed.SpeedViewModel
import com.velmebex.common.upcountry.UpcountryReqData
import com.velmebex.common.upcountry.UpcountryViewModel
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.enterpriseuser.task.RateOrderListBody
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.address.AddressIntelligentParser
import com.velmebex.express.address.DefaultAddressSupplier
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaBody
import com.velmebex.express.configuration.data.BatchCompData
import com.velmebex.express.configuration.data.BatchData
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.freight.InsuranceLayout
import com.velmebex.express.freight.PromotionDialogFragment
import com.velmebex.express.itemtype.ItemTypeActivity
import com.velmebex.express.itemtype.ItemTypeListFragment
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.order.AddInsuranceFragment
import com.velmebex.express.order.adapter.BatchAdapter
import com.velmebex.express.order.biz.PrintOrderBiz
import com.velmebex.express.placeorder.CodItems
import com.velmebex.express.printer.log.ReportIdCache
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.utils.ExpressCategory
import com.velmebex.utils.clickWithTrigger
import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.android.synthetic.main.fragment_batch.*

import org.jetbrains.anko.okButton
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

import result.onSuccess

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import toast.userToast

@AndroidEntryPoint(BaseFragment::class)
class BatchFragment : Hilt_BatchFragment() {

    init {
        // Runs on every construction of the fragment, so the native library is loaded before any
        // view or parser work begins.
        System.loadLibrary("AddressParser")
    }

    /**
     * The list the adapter shows; it is passed to `updateData` and edited in place, and observers
     * index into it by row position.
     */
    var mData: ArrayList<BatchCompData> = arrayListOf()
    private val mSpeedViewModel: SpeedViewModel by viewModels()
    private val mUpcountryViewModel: UpcountryViewModel by viewModels()
    private val mRestrictBiz by lazy { SndRestrictBiz() }
    private val mPrintOrderBiz by lazy { PrintOrderBiz() }
    private val mAddressParser by lazy { AddressIntelligentParser(requireContext()) }
    private val mUserCacheService: UserCacheService by lazy {
        UserCacheService()
    }

    /**
     * The row most recently added by a paste or returned from the detail screen. While it is
     * non-null, the next parsed paste replaces the last row instead of appending a new one.
     */
    private var currentComp: BatchCompData? = null
    /**
     * The address from the last successful parse, kept so the duplicate check and `addBatchItem`
     * use the same object.
     */
    var addressItem: AddressTableItem? = null
    /**
     * Sender address set by the caller; it has first priority for the source codes and also drives
     * a rate request.
     */
    var mDeliverAddressDataInBatch: AddressData? = null
    /**
     * Alternative sender address, used for the source codes only when `mDeliverAddressDataInBatch`
     * is null.
     */
    var mWarehouseData: AddressData? = null
    /**
     * When true, the initial rate request for rows passed in at start is skipped.
     */
    var mIsFromBatchPrint = false
    /**
     * Source region codes, passed to the detail screen and required by `requestSpeedSla`, which
     * does nothing without province and city.
     */
    private var provinceCode: String? = null
    private var cityCode: String? = null
    private var districtCode: String? = null
    /**
     * The manual edit dialog; while it is showing, `pasteFromClipboard` does not offer the
     * clipboard again.
     */
    private var promptDialog: Dialog? = null
    private var copyPopup: PopupWindow? = null

    /**
     * Number of promotion dialogs shown since the last Next tap; the dialog is offered only while
     * this is 0.
     */
    private var promotionDialogCount = 0
    private var promotionData: ServicePromotionData? = null

    /**
     * 获取佈局id
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_batch
    }

    /**
     * Handles three request codes: the detail screen (`REQUEST_ADDRESS`), COD enablement
     * (`REQUEST_COD`) and the item type list. In each case the row position travels in the
     * `KEY_POSITION` extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_ADDRESS && resultCode == Activity.RESULT_OK) {
            val pos = data?.getIntExtra(KEY_POSITION, -1)
            // The detail screen returns the whole edited row serialized under "address_item_key".
            val comp = (data?.getSerializableExtra("address_item_key")) as? BatchCompData
            comp?.let {
                comp.speedIsChecked = data!!.getBooleanExtra(KEY_SPEED_IS_CHECKED, false)
                // Replaces the row at its original position and makes it current, so a following
                // paste would overwrite the last row.
                mData[pos!!] = comp
                currentComp = comp
                mAdapter.updateData(mData)
                // The address may have changed, so the SLA and upcountry lookups run again for
                // this row. Their answers come back through `observeSpeed` and `observeUpcountry`.
                requestSpeedSla(pos, comp.batchData.addressTableItem.postal_code)
                requestUpcountry(pos, comp.batchData.addressTableItem.city_code, comp.batchData.addressTableItem.district_code, comp.batchData.addressTableItem.postal_code)
                // Written after the requests are sent; the object is the same one stored in
                // `mData`, so the adapter's list sees the change.
                comp.batchData.data.administrative_division_from = 2
            }
        } else if (requestCode == REQUEST_ADDRESS && resultCode == Activity.RESULT_CANCELED) {
            // On cancel the returned row is still stored, with its speed flag, but no lookups run
            // and `currentComp` is left as it was.
            val pos = data?.getIntExtra(KEY_POSITION, -1)
            val comp = (data?.getSerializableExtra("address_item_key")) as? BatchCompData
            comp?.let {
                comp.speedIsChecked = data!!.getBooleanExtra(KEY_SPEED_IS_CHECKED, false)
                mData[pos!!] = comp
                mAdapter.notifyDataSetChanged()
                // Any change to the list hides the save-done view, so the user has to confirm with
                // Next again.
                fragment_batch_save_done.visibility = View.GONE
                comp.batchData.data.administrative_division_from = 2
            }
        } else if (requestCode == REQUEST_COD && resultCode == Activity.RESULT_OK) {
            // Only a positive "cod_enable" flag is cached. The `_next` handler reads `cod_enabled`
            // from this cached user to decide whether COD amounts are kept.
            if (data != null && data.getBooleanExtra("cod_enable", false)) {
                mUserCacheService.commonUser()?.let { bean ->
                    bean.profile?.cod_enabled = true
                    mUserCacheService.saveUser(bean)
                }
            }
        } else if (requestCode == ItemTypeListFragment.REQUEST_ITEM_TYPE_LIST && resultCode == Activity.RESULT_OK) {
            val detailData = data?.getStringExtra("item_type_data")
            // A missing extra or missing data gives -1, which skips the update.
            val position = data?.getIntExtra(KEY_POSITION, -1) ?: -1
            if (!TextUtils.isEmpty(detailData) && position != -1) {
                // The item type screen returns its list as `CodItems` JSON. Only
                // `order_item_info_list` of the target row is replaced.
                val codItems: CodItems = Gson().fromJson(detailData, CodItems::class.java)
                val comp = mData[position]
                comp.batchData.data.order_item_info_list = codItems.list
                mData[position] = comp
                mAdapter.updateData(mData)
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // The system back press runs the same logic as the title bar back button.
        title_bar.back.callOnClick()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The callback is posted to the title bar's queue so the paste prompt appears after the
        // view is laid out. The null check covers a view that is already gone.
        mPrintOrderBiz.onResume(requireActivity()) {
            title_bar?.let {
                it.post {
                    pasteFromClipboard()
                }
            }
        }
    }

    /**
     * RecyclerView适配器
     */
    lateinit var mAdapter: BatchAdapter

    /**
     * 初始化页面展示控件
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Source codes come from the first available of: the batch sender address, the warehouse
        // address, or the default deliver address. If all three are null, the codes stay null and
        // SLA requests are skipped.
        mDeliverAddressDataInBatch?.let {
            provinceCode = it.province_code
            cityCode = it.city_code
            districtCode = it.district_code
        } ?: run {
            mWarehouseData?.let {
                provinceCode = it.province_code
                cityCode = it.city_code
                districtCode = it.district_code
            } ?: DefaultAddressSupplier.getDefaultDeliverAddress()?.let {
                provinceCode = it.province_code
                cityCode = it.city_code
                districtCode = it.district_code
            }
        }
        // Captured once, so the back button behaves according to whether rows were passed in when
        // the view was created, not the current state.
        val isEmpty = mData.isEmpty()
        title_bar.back.setOnClickListener {
            // Example: the screen starts with 3 rows. After the user deletes all of them, back
            // asks before finishing. With rows left, back acts like Finish and returns them.
            if (!isEmpty) {
                if (mData.size == 0) {
                    alert(getString(R.string.when_the_list_is_empty_it_will_exit_the_batch_print_barcode_sticker_function_after_returning_and_confirm_exit), "") {
                        okButton {
                            _mActivity.finish()
                        }
                    }.show()
                } else {
                    _finish.callOnClick()
                }
            } else {
                // Example: the screen starts empty and the user adds 2 rows. Back asks, then
                // discards them; with no rows it finishes at once.
                if (mData.size != 0) {
                    alert(getString(R.string.will_clear_the_information_after_return_confirm_return), "") {
                        okButton {
                            mData.clear()
                            _mActivity.finish()
                        }
                    }.show()
                } else {
                    _mActivity.finish()
                }
            }
        }
        tv_subject_explain.clickWithTrigger {
            userToast(R.string.subject_explain_detail)
        }
        // Must run before the button handlers below and the initial `updateData`, because they use
        // `mAdapter`.
        initAdapter()
        // Clearing resets every list-dependent control to the empty state in one place.
        _clear.setOnClickListener {
            if (mData.size != 0) {
                alert(getString(R.string.confirm_clear_), "") {
                    okButton {
                        mData.clear()
                        _next.isEnabled = false
                        _clear.visibility = View.GONE
                        _recy.visibility = View.INVISIBLE
                        mAdapter.updateData(mData)
                        fragment_batch_save_done.visibility = View.GONE
                    }
                }.show()
            }
        }
        // 点击下一个按钮进行判断 保存地址信息到mData中
        _next.clickWithTrigger {
            // When the promotion dialog opens, the tap stops here. The user has to tap Next again
            // after the dialog, and by then `promotionDialogCount` is no longer 0.
            if (shouldShowPromotion(currentComp)) {
                return@clickWithTrigger
            }
            // 如果是泰国，那么判断COD金额如果不为空，则必须填写品项信息
            if ("MY" == "TH") {
                val shouldShowItemInfoInput = mData.any {
                    !TextUtils.isEmpty(it.batchData?.data?.cod) && it.batchData?.data?.order_item_info_list.isNullOrEmpty()
                }
                if (shouldShowItemInfoInput) {
                    userToast(R.string.please_input_item_detail)
                    return@clickWithTrigger
                }
            }
            // 如果有 COD 权限直接进入创建
            val commonUser = mUserCacheService.commonUser()
            // A user with COD rights keeps the COD amounts. For other common users COD is blanked
            // on every row. When no common user is cached, the rows are left unchanged.
            if (commonUser != null) {
                if (commonUser.profile?.cod_enabled != null && commonUser.profile?.cod_enabled != false) {
                    // Resetting `currentComp` means the next paste appends a new row, and the
                    // prompt label reverts to paste.
                    currentComp = null
                    promotionDialogCount = 0
                    fragment_batch_save_done.visibility = View.VISIBLE
                    return@clickWithTrigger
                }
                // 没有 COD 权限时清空 COD 值
                val clearedList = mData.map { comp ->
                    val data = comp.batchData.data
                    // The row's data object is modified in place and then wrapped in a new
                    // `BatchCompData` carrying the row's other fields over.
                    data.cod = ""
                    val batchData = comp.batchData
                    batchData.data = data
                    BatchCompData(batchData, comp.speedSlaInfoData, comp.speedErrorMsg, comp.expressCategory, comp.speedIsChecked)
                }
                // Clear and addAll keep the same list instance that the adapter and observers
                // refer to.
                mData.clear()
                mData.addAll(clearedList)
                mAdapter.updateData(mData)
            }
            // Same reset as the COD branch: the next paste starts a new row and the promotion can
            // be offered again.
            currentComp = null
            promotionDialogCount = 0
            fragment_batch_save_done.visibility = View.VISIBLE
        }
        // 点击完成按钮进行判断 保存地址信息到mData中
        // 如果当前为空，则直接返回之前页面
        _finish.clickWithTrigger {
            // Finish is also stopped by the promotion dialog the first time it is offered.
            if (shouldShowPromotion(currentComp)) {
                return@clickWithTrigger
            }
            if ("MY" == "TH") {
                val shouldShowItemInfoInput = mData.any {
                    !TextUtils.isEmpty(it.batchData?.data?.cod) && it.batchData?.data?.order_item_info_list.isNullOrEmpty()
                }
                if (shouldShowItemInfoInput) {
                    userToast(R.string.please_input_item_detail)
                    return@clickWithTrigger
                }
            }
            // The list is returned under "Data" as a Serializable, then this fragment is popped.
            setFragmentResult(Activity.RESULT_OK, Bundle().apply {
                putSerializable("Data", mData)
            })
            pop()
        }
        // Rows passed in by the caller are shown at once with the list controls enabled.
        val datalist = mData
        if (datalist.size != 0) {
            mAdapter.updateData(datalist)
            fragment_batch_save_done.visibility = View.GONE
            _recy.visibility = View.VISIBLE
            _clear.visibility = View.VISIBLE
            _next.isEnabled = true
            _finish.isEnabled = true
            // Builds one parcel per row from its name, phone, category, insurance flags, address
            // codes and current SLA data. All other positional arguments are constants.
            val parcelitems = arrayListOf<ParcelItem>().apply {
                mData.forEach { item ->
                    add(
                        ParcelItem(
                            1,
                            "",
                            0,
                            false,
                            item.batchData.data.name,
                            item.batchData.data.tel,
                            "",
                            item.expressCategory,
                            item.batchData.data.insure_declare_value,
                            item.batchData.data.insured,
                            1200L,
                            item.batchData.addressTableItem.country_code,
                            item.batchData.addressTableItem.province_code,
                            item.batchData.addressTableItem.province_name,
                            item.batchData.addressTableItem.city_code,
                            item.batchData.addressTableItem.city_name,
                            item.batchData.addressTableItem.district_code,
                            item.batchData.addressTableItem.district_name,
                            item.batchData.addressTableItem.postal_code,
                            "",
                            1L,
                            0L,
                            0,
                            0,
                            0,
                            0,
                            "",
                            0,
                            item.batchData.data.freight_insure_enabled ?: false,
                            0,
                            null,
                            item.speedSlaInfoData,
                            insure_type = 0,
                            opd_insure_enabled = item.batchData.data.opd_insure_enabled ?: false,
                            opd_insure_declare_value = null
                        )
                    )
                }
            }
            // When both sender and warehouse data are set, two rate requests are sent. Each answer
            // overwrites the rows' SLA data, so the one that finishes last wins.
            if (!mIsFromBatchPrint) {
                // 发件人地址信息
                mDeliverAddressDataInBatch?.let {
                    requestRateOrderList(
                        RateOrderListBody(
                            name = it.name,
                            phone = it.phone,
                            country_code = it.country_code,
                            province_code = it.province_code,
                            city_code = it.city_code,
                            district_code = it.district_code,
                            postal_code = it.postal_code,
                            address = it.detail_address,
                            parcel_list = parcelitems
                        )
                    )
                }
                mWarehouseData?.let {
                    requestRateOrderList(
                        RateOrderListBody(
                            name = it.name,
                            phone = it.phone,
                            country_code = it.country_code,
                            province_code = it.province_code,
                            city_code = it.city_code,
                            district_code = it.district_code,
                            postal_code = it.postal_code,
                            address = it.detail_address,
                            parcel_list = parcelitems
                        )
                    )
                }
            }
        }
        // The observers are registered after the initial requests are sent but in the same
        // main-thread pass, so LiveData still delivers any result to them.
        observeSpeed()
        observeUpcountry()
        // When the restriction data changes, the list is redrawn and the save-done view is hidden.
        mRestrictBiz.mDataCallback = {
            mAdapter.notifyDataSetChanged()
            fragment_batch_save_done.visibility = View.GONE
        }
        mAdapter.mRestrictBiz = mRestrictBiz
        // The fragment is passed twice along with the activity; the restriction object is shared
        // with the adapter just above.
        mRestrictBiz.initInterface(this, this, _mActivity)
        // Loads promotion data; `observeSpeed` stores the result in `promotionData`, which
        // `shouldShowPromotion` reads.
        mSpeedViewModel.promotionDoc()
    }

    /**
     * 粘贴剪切板的内容
     */
    private fun pasteFromClipboard() {
        // The clipboard is not offered while the manual edit dialog is open, which stops prompts
        // from piling up on resume.
        if (promptDialog == null || (promptDialog != null && !promptDialog!!.isShowing)) {
            // The button label is replace when `currentComp` is set, because `addBatchItem` would
            // then overwrite the last row.
            mPrintOrderBiz.copyFromClipboard(context, {
                dealWithAddressParse(it)
            }, if (currentComp == null) R.string.paste else R.string.replace)
        }
    }

    /**
     * 去除零宽字符和不换行空格
     */
    private fun deleteCurentText(origin: String): String {
        // Removes zero-width space, non-joiner and joiner, and no-break space. The no-break space
        // is removed, not turned into a normal space, so "A", U+00A0, "B" becomes "AB".
        val editable = origin.replace(Regex("\\u200B"), "")
            .replace(Regex("\\u200C"), "")
            .replace(Regex("\\u200D"), "")
            .replace(Regex("\\u00A0"), "")
        return editable
    }

    /**
     * 解析粘贴的文本内容
     */
    private fun dealWithAddressParse(origin: String) {
        // Only the cleaned text is parsed and shown for editing.
        val finalTempString = deleteCurentText(origin)
        // Of the four callbacks, the first does nothing. The second opens the edit dialog, the
        // third reports a parse failure, and the fourth receives the parsed data.
        mAddressParser.dealWithAddressParse(
            _mActivity,
            this,
            finalTempString,
            { firstResult, secondResult, address -> },
            { firstResult, secondResult, address, text, content ->
                showEditDialog(finalTempString)
            },
            {
                // After the error the user can correct the text in the edit dialog, which parses
                // it again when confirmed.
                alert(
                    getString(R.string.please_fill_in_the_full_address_and_postal_codeinput_the_consignee_name_phone_number_and_address_by_three_lines),
                    getString(R.string.analysisError)
                ) {
                    okButton {
                        showEditDialog(finalTempString)
                    }
                }.show()
                // The upload sends the raw clipboard text, not the cleaned copy.
                mPrintOrderBiz.uploadContent(this, origin, false)
            },
            { dataBack, addressBack, type ->
                addressItem = addressBack
                // The duplicate check compares `BatchData(dataBack, address)` with each row's
                // `batchData` using equality; a match only asks before adding again.
                val mDatas = mData.asSequence().map { data ->
                    data.batchData
                }
                if (mDatas.contains(BatchData(dataBack, addressItem!!))) {
                    alert(getString(R.string.have_added_this_consigneeconfirm_add_again), "") {
                        okButton {
                            addBatchItem(dataBack, addressItem!!)
                        }
                    }.show()
                } else {
                    addBatchItem(dataBack, addressItem!!)
                }
            }
        )
    }

    /**
     * 添加批量重营数据到列表页面
     */
    fun addBatchItem(data: BatchUserData, addressBack: AddressTableItem) {
        // With no current row the new row is appended. Otherwise it replaces the last row.
        // Example: with 3 rows and `currentComp` set, a new paste overwrites index 2 and the list
        // stays at 3.
        if (currentComp == null) {
            currentComp = BatchCompData(
                batchData = BatchData(
                    data,
                    addressBack
                ),
                speedSlaInfoData = null,
                speedErrorMsg = null,
                expressCategory = ExpressCategory.COMMON.value,
                report_id = ReportIdCache.report_id
            ).apply {
                mData.add(this)
            }
        } else {
            currentComp = BatchCompData(
                batchData = BatchData(
                    data,
                    addressBack
                ),
                speedSlaInfoData = null,
                speedErrorMsg = null,
                expressCategory = ExpressCategory.COMMON.value,
                report_id = ReportIdCache.report_id
            ).apply {
                // An empty list, for example after Clear, while `currentComp` is still set falls
                // back to appending.
                if (mData.isEmpty()) {
                    mData.add(this)
                } else {
                    mData[mData.lastIndex] = this
                }
            }
        }
        // The cached report id is attached to only one row and then cleared, so the next row does
        // not reuse it.
        ReportIdCache.report_id = null
        // This can run from a dialog after the view is destroyed; the synthetic view is null then,
        // and the UI update is skipped.
        if (_next == null) return
        _next.apply {
            isEnabled = true
            visibility = View.VISIBLE
        }
        _finish.isEnabled = true
        fragment_batch_save_done.visibility = View.GONE
        _recy.visibility = View.VISIBLE
        mAdapter.updateData(mData)
        _recy.adapter = mAdapter
        _clear.visibility = View.VISIBLE
        // Scrolls to the new or replaced row. The copy hint waits 500 ms so the scroll can settle
        // before the last visible row is measured.
        _recy.smoothScrollToPosition(mData.size - 1)
        val fragment = this
        _recy.postDelayed({ showCopyPopupOnLastItem(fragment) }, 500)

        // Lookups always target the last index, which is the row just added or replaced.
        if (mData.isNotEmpty()) {
            requestSpeedSla(mData.size - 1, addressBack.postal_code)
            requestUpcountry(mData.size - 1, addressBack.city_code, addressBack.district_code, addressBack.postal_code)
        }
    }

    /**
     * 在最后一个可见条目上显示复制提示
     */
    private fun showCopyPopupOnLastItem(parent: BatchFragment) {
        // Returns quietly when the view is gone before the delayed call runs.
        val recy = parent._recy ?: return
        val layoutManager = (recy.layoutManager as LinearLayoutManager)
        // Uses the last visible row, which after the scroll is expected to be the newest one.
        val lastPosition = layoutManager.findLastVisibleItemPosition()
        val lastView = parent._recy.layoutManager?.findViewByPosition(lastPosition)
        lastView?.findViewById<TextView?>(R.id.contactsName)?.let {
            // Any earlier hint is dismissed so only one popup is showing at a time.
            copyPopup?.let { popup ->
                if (popup.isShowing) {
                    popup.dismiss()
                }
            }
            copyPopup = mPrintOrderBiz.afterCopyPopTip(context, it)
        }
    }

    /**
     * 初始化adapter
     */
    private fun initAdapter() {
        // Wires every row action to this fragment's list and screens, then attaches the adapter.
        mAdapter = BatchAdapter()
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<BatchCompData> {
            override fun onItemClick(item: BatchCompData, position: Int) {
                // Opens the detail editor for one row. The result returns to `onActivityResult`
                // with `REQUEST_ADDRESS` and the same `KEY_POSITION`.
                startActivityForResult<UserShellActivity>(
                    REQUEST_ADDRESS,
                    "fragment_class_name" to BatchDetailFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putSerializable("address_data", item)
                        putString(
                            "title",
                            resources.getString(R.string.edit_consignee_information)
                        )
                        putInt(KEY_POSITION, position)
                        // The source codes and the restriction data let the detail screen do its
                        // own lookups.
                        putString("key_src_province_code", provinceCode)
                        putString("key_src_city_code", cityCode)
                        putString("key_src_district_code", districtCode)
                        putSerializable("key_restrict_data", mRestrictBiz.mData)
                    }
                )
            }
        })
        mAdapter.setDeleteCallback {
            // Removes the first equal row. Row indexes after it shift down by one.
            mData.remove(it)
            // When the last row is deleted, Next is disabled and the list is hidden. This matches
            // the Clear handler.
            if (mData.size == 0) {
                _next.isEnabled = false
                _clear.visibility = View.GONE
                _recy.visibility = View.INVISIBLE
            }
            mAdapter.updateData(mData)
            fragment_batch_save_done.visibility = View.GONE
        }
        mAdapter.freightCheckedCallback { isChecked, item, position ->
            val data = item.batchData.data
            // Turning insurance on goes through the beneficiary check. Turning it off is written
            // at once.
            if (isChecked) {
                checkInsuranceEnable(object : InsuranceEnabler {
                    override fun enable(enabled: Boolean) {
                        data.freight_insure_enabled = enabled
                        updateSubjectExplain(data)
                    }
                })
            } else {
                data.freight_insure_enabled = isChecked
                updateSubjectExplain(data)
            }
            // The row refresh is posted so it is not dispatched while the RecyclerView is still
            // handling the checkbox event.
            _recy.post {
                fragment_batch_save_done.visibility = View.GONE
                mAdapter.notifyItemChanged(position)
            }
        }
        mAdapter.packagingInsuranceCheckedCallback { checked, batchCompData, position ->
            val item = batchCompData.batchData.data
            // Same flow as freight insurance, applied to `opd_insure_enabled`.
            if (checked) {
                checkInsuranceEnable(object : InsuranceEnabler {
                    override fun enable(enabled: Boolean) {
                        item.opd_insure_enabled = enabled
                        updateSubjectExplain(item)
                    }
                })
            } else {
                item.opd_insure_enabled = checked
                updateSubjectExplain(item)
            }
            _recy.post {
                fragment_batch_save_done.visibility = View.GONE
                mAdapter.notifyItemChanged(position)
            }
        }
        // The adapter's request to open insurance is forwarded to `openInsurance` with its amount
        // and type.
        mAdapter.openInsuranceCallback(object : InsuranceLayout.OpenInsuranceListener {
            override fun open(amountType: String, kaType: Int?) {
                openInsurance(amountType, kaType)
            }
        })
        // Insurance edits made inside a row only refresh the explanation text; the row is not
        // rebound here.
        mAdapter.insuranceChangeCallback {
            val item = it.batchData.data
            updateSubjectExplain(item)
        }
        mAdapter.requestSpeedSlaInfoCallback { postCode, position ->
            requestSpeedSla(position, postCode)
        }
        mAdapter.setCodItemTypeCallback { pcd, position ->
            startActivityForResult<ItemTypeActivity>(
                ItemTypeListFragment.REQUEST_ITEM_TYPE_LIST,
                "fragment_class_name" to ItemTypeListFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    // The position goes out and comes back in the result so the item list is
                    // written to the right row.
                    putInt(KEY_POSITION, position)
                    // Existing items are sent as `CodItems` JSON only when the list is non-empty,
                    // so the item screen starts blank otherwise.
                    pcd.batchData.data.order_item_info_list?.apply {
                        if (this.isNotEmpty()) {
                            putString(
                                "item_type_data",
                                Gson().toJson(CodItems(list = pcd.batchData.data.order_item_info_list))
                            )
                        }
                    }
                }
            )
        }
        // Also set in `addBatchItem`; setting the adapter again makes the RecyclerView rebind all
        // rows.
        _recy.adapter = mAdapter
    }

    private fun openInsurance(amountType: String, kaType: Int?) {
        // `kaType` is put only when given, so the insurance screen gets no type for common users.
        startActivity<UserShellActivity>(
            "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
            "params" to Bundle().apply {
                putString("amount", amountType)
                kaType?.let {
                    putInt("kaType", it)
                }
            })
    }

    private fun updateSubjectExplain(item: BatchUserData) {
        tv_subject_explain.visibility =
            if ("MY" == "TH" && (item.insured || item.opd_insure_enabled == true)) View.VISIBLE else View.GONE
    }

    /**
     * Chooses the account: a cached common user is checked first, then the KA user. It reports the
     * outcome through `enabler`, and when it reports false it also opens the insurance screen.
     */
    private fun checkInsuranceEnable(enabler: InsuranceEnabler) {
        val userData = mUserCacheService.commonUser()
        val kaUser = mUserCacheService.kaUser()
        if (userData != null) {
            // Example: a `beneficiary_enabled` of false reports true. A value of true or null
            // reports false and opens the insurance screen with amount "2".
            if (userData.profile?.beneficiary_enabled != null && userData.profile?.beneficiary_enabled != true) {
                enabler.enable(true)
            } else {
                enabler.enable(false)
                startActivity<UserShellActivity>(
                    "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putString("amount", "2")
                    })
            }
        } else {
            // The KA branch follows the same rule but opens the screen with amount "1" and the KA
            // authentication type.
            if (kaUser?.profile?.beneficiary_enabled != null && kaUser.profile?.beneficiary_enabled != true) {
                enabler.enable(true)
            } else {
                enabler.enable(false)
                startActivity<UserShellActivity>(
                    "fragment_class_name" to AddInsuranceFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putString("amount", "1")
                        putInt("kaType", kaUser?.profile!!.authentication_type)
                    })
            }
        }
    }

    /**
     * A callback that lets `checkInsuranceEnable` set the checked flag on the row that asked.
     */
    interface InsuranceEnabler {
        fun enable(enabled: Boolean)
    }

    /**
     * 更新时效试算
     */
    private fun requestRateOrderList(body: RateOrderListBody) {
        // Runs in the lifecycle scope while at least CREATED and shows a progress dialog for the
        // length of the call.
        lifecycleScope.launchWhenCreated {
            val loadingDialog = indeterminateProgressDialog("")
            try {
                // A Retrofit client is built for each call from the shared HTTP client and the
                // call base URL.
                val data = Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(fetchCallUrl())
                    .build()
                    .create(TaskService::class.java)
                    .rateOrderList(body)
                    .awaitFlashResponse(false, true)

                // The dialog is dismissed before the view check, so it is closed even when the
                // screen has gone.
                loadingDialog.dismiss()
                if (title_bar == null) {
                    return@launchWhenCreated
                }
                // Only code 1 is used. Any other response changes nothing.
                data?.takeIf { it.code == 1 }?.data?.let { rateOrderlist ->
                    rateOrderlist.order_list?.forEach { }
                    // Entries are matched to rows by index, in the order the parcel list was built
                    // from `mData`.
                    for (i in 0 until mData.size) {
                        mData[i].speedSlaInfoData = rateOrderlist.order_list[i].speed_sla_dto
                    }
                    mAdapter.updateData(mData)
                    fragment_batch_save_done.visibility = View.GONE
                }
            } catch (e: FlashErrorResponse) {
                // Only `FlashErrorResponse` is caught; the dialog is closed and the rows keep
                // their data.
                e.printStackTrace()
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * Needs province, city and a postal code. If any is missing, no request is sent and the row
     * keeps its old SLA data.
     */
    private fun requestSpeedSla(position: Int, postalCode: String?) {
        if (provinceCode.isNullOrEmpty() || cityCode.isNullOrEmpty() || postalCode.isNullOrEmpty()) {
            return
        }
        val commonUser = mUserCacheService.commonUser()
        val kaUser = mUserCacheService.kaUser()
        // The user type is 1 when a common user is cached and 2 for a KA user, with that user's
        // id. The time is sent in epoch seconds.
        val body = SpeedSLAInfoAreaBody(
            // 1: 普通用户, 2: KA 用户
            if (commonUser != null) 1 else 2,
            if (commonUser != null) commonUser.profile!!.id.toString() else kaUser?.profile!!.id,
            provinceCode,
            cityCode,
            districtCode,
            postalCode,
            System.currentTimeMillis() / 1000
        )
        // The position goes with the request so `observeSpeed` can write the answer to the same
        // row.
        mSpeedViewModel.slaInfoAreaItem(position, body)
    }

    private fun requestUpcountry(position: Int, city: String?, district: String?, postal: String?) {
        // The result arrives indexed by position in `observeUpcountry`.
        mUpcountryViewModel.positionIsUpcountry(position, UpcountryReqData(city, district, postal))
    }

    companion object {
        /**
         * Request codes that `onActivityResult` uses to tell the screens apart.
         */
        const val REQUEST_COD = 80
        const val REQUEST_ADDRESS = 100
        /**
         * The extra key for the row position, shared with the detail and item type screens.
         */
        const val KEY_POSITION = "101"
        /**
         * Extra key for the row's speed choice returned from the detail screen.
         */
        const val KEY_SPEED_IS_CHECKED = "key_speed_is_checked"
    }

    /**
     * Shows the text for manual correction. Confirm runs it through `dealWithAddressParse` again,
     * so editing and parsing can repeat until a parse succeeds.
     */
    fun showEditDialog(msg: String) {
        // The dialog is stored so Cancel and Confirm can dismiss it and `pasteFromClipboard` can
        // see whether it is showing.
        promptDialog = alert {
            val dialogView =
                LayoutInflater.from(context).inflate(R.layout.edit_address_parse, null).apply {
                    val input = findViewById<EditText>(R.id.tvHint)
                    input.setText(msg)
                    findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                        promptDialog?.dismiss()
                    }
                    findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                        promptDialog?.dismiss()
                        dealWithAddressParse(input.text.toString())
                    }
                }
            customView = dialogView
        }.show() as Dialog
    }

    /**
     * 检查时显示促销弹窗，返回是否是拦截处理
     */
    private fun shouldShowPromotion(currentItem: BatchCompData?): Boolean {
        // Returns true only when it has just opened the promotion dialog, and the caller then
        // stops. A null row, a row without the promotion flag, or no enabled "currency" strategy
        // returns false.
        currentItem?.run {
            if (!isShowPromotionDialog) {
                return false
            }
            val currencyEnable = promotionData?.strategy_list?.any {
                it.strategy_name == "currency" && it.strategy_enabled
            } ?: false
            // Example: after one dialog, `promotionDialogCount` is 1, so the second tap passes
            // through until Next resets it to 0.
            if (promotionDialogCount != 0 || !currencyEnable) {
                return false
            }
            val isSelectedUpcountry = false
            // The dialog is offered when the row has no declared insurance value or OPD insurance
            // is not on.
            val isSelectedCharge = batchData.data.insure_declare_value == null
            if (upcountryData != null && upcountryData?.upcountry_charge == true) {
                upcountryData?.upcountry_amount
            }
            val isSelectedOPDCharge = batchData.data.opd_insure_enabled != true
            if (isSelectedCharge || isSelectedOPDCharge) {
                showPromotionDialog(currentItem, isSelectedCharge, isSelectedUpcountry, false, isSelectedOPDCharge)
                return true
            }
        }
        return false
    }

    /**
     * @param [isSelectedCharge] 是否选中保价
     * @param [isSelectedUpcountry] 是否选中偏远
     * @param [isCurrentFast] 是否选择 speed
     * @param [isSelectedOPDCharge] 是否选中方提保险
     */
    private fun showPromotionDialog(
        currentItem: BatchCompData,
        isSelectedCharge: Boolean,
        isSelectedUpcountry: Boolean,
        isCurrentFast: Boolean,
        isSelectedOPDCharge: Boolean
    ) {
        // Key data is set only when promotion data exists. Through `shouldShowPromotion` it always
        // does, because the currency check needs it.
        val dialog = PromotionDialogFragment()
        promotionData?.let { data ->
            val isFast = isCurrentFast && currentItem.speedErrorMsg == null
            dialog.setKeyData(data, isSelectedCharge, isSelectedUpcountry, isFast, currentItem.speedSlaInfoData?.theoretical_finished_at_text,
                currentItem.speedSlaInfoData?.speed_cut_time_text, isSelectedOPDCharge)
        }

        // The confirm action gets the dialog, the row and this fragment so a purchase can update
        // that row.
        dialog.mPurchaseCallback = PromotionConfirmAction(dialog, currentItem, this)
        // Counted before showing, so a quick second tap already passes `shouldShowPromotion`.
        promotionDialogCount++
        dialog.show(childFragmentManager, "PromotionServiceDialog")
    }

    /**
     * 接收时效数据并显示
     */
    private fun observeSpeed() {
        // Writes the SLA answer or its error into the row at the requested position and refreshes
        // only that row.
        mSpeedViewModel.slaInfoAreaItemResult
            .observe(this, Observer {
                // Answers that arrive after the list has been emptied, for example by Clear, are
                // dropped.
                if (mAdapter.mDatas.isNullOrEmpty()) {
                    return@Observer
                }
                mData[it.position].speedSlaInfoData = it.speedSLAInfoAreaData
                mData[it.position].speedErrorMsg = it.speedErrorMsg
                mAdapter.notifyItemChanged(it.position)
                fragment_batch_save_done.visibility = View.GONE
            })
        // Stores the promotion document that `shouldShowPromotion` and `showPromotionDialog` read.
        mSpeedViewModel.promotionDocResult
            .observe(this, ResultObserver {
                onSuccess(it) {
                    promotionData = it
                }
            })
    }

    /**
     * 接收数据并显示偏远派件
     */
    private fun observeUpcountry() {
        // Upcountry answers are stored on the row only; the row is not refreshed here.
        mUpcountryViewModel.indexedUpcountryResult
            .observe(this, ResultObserver {
                // A successful result is written to the row it was requested for.
                if (mAdapter.mDatas != null && mAdapter.mDatas?.isEmpty() != true) {
                    onSuccess(it) {
                        // `getOrNull` skips an index that no longer exists because rows were
                        // deleted meanwhile.
                        mData.getOrNull(it.index)?.upcountryData = it.value
                    }
                }
            })
    }

}
