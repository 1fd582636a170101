/*
 * Provides a form that creates or edits a warehouse address and submits it to the server. It is
 * pre-filled when an "address_data" argument is passed. The region comes from that argument or
 * from AddressSelectActivity, and it is kept in mAddressTableItem, which onSaveClick checks and
 * saveWarehouse reads. Saving runs in order: the title bar's right button validates the fields,
 * then saveWarehouse shows a blocking progress dialog and posts the form. It leaves the screen
 * only when the server answers with code 1.
 */
package com.velmebex.enterpriseuser.warehouse

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.net.HttpClientProvider.clientInstance
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.warehouse.data.WarehouseAddressData
import com.velmebex.enterpriseuser.warehouse.data.WarehouseSubmitBody
import com.velmebex.express.address_lib.AddressSelectActivity
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.my.R
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import org.jetbrains.anko.indeterminateProgressDialog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast

open class WarehouseFragment : BaseFragment() {

    override fun getLayoutRes(): Int = R.layout.fragment_warehourse

    /**
     * This stays null until it is pre-filled from "address_data" or picked in
     * AddressSelectActivity. onSaveClick refuses to save while it is null, and saveWarehouse
     * relies on that through its !! reads.
     */
    protected var mAddressTableItem: AddressTableItem? = null // 当前选中的地址

    /**
     * This is the progress dialog of the current submission. While it is showing, saveWarehouse
     * returns at once, so repeated taps do not send duplicate requests.
     */
    protected var mDialog: Dialog? = null
    /**
     * This holds the id of the address being edited and stays empty when no "address_data"
     * argument was given.
     */
    var warehouseId: String = ""

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar).back.setOnClickListener { onBackClick(it) }

        // A "title" argument replaces the layout's default title text.
        arguments?.getString("title", null)?.let {
            requireView().findViewById<TitleBar>(R.id.titleBar).tvTitle.text = it
        }

        // A present "address_data" means edit mode. Every field is filled from it, and the region
        // is rebuilt, so the user can save without reopening the picker.
        arguments?.getSerializable("address_data")?.let {
            // The unchecked cast throws ClassCastException if a different Serializable is stored
            // under this key.
            val warehouseAddressData = it as WarehouseAddressData
            requireView().findViewById<ClearImageEditText>(R.id.addressId)
                .setText(warehouseAddressData.warehouse_no)
            requireView().findViewById<ClearImageEditText>(R.id.warehouseName)
                .setText(warehouseAddressData.name)
            requireView().findViewById<ClearImageEditText>(R.id.nameInput)
                .setText(warehouseAddressData.src_name)
            requireView().findViewById<ClearImageEditText>(R.id.numberInput)
                .setText(warehouseAddressData.phone)
            warehouseId = warehouseAddressData.id
            // addresslable
            requireView().findViewById<UserTabView>(R.id.addressZoneSelector)
                .tvName.setTextColor(resources.getColor(R.color.color_3130))
            // A null district_name leaves two spaces in the label. For example, province A, city
            // B, no district and postal code 100 give "A B  100".
            requireView().findViewById<UserTabView>(R.id.addressZoneSelector)
                .tvName.text =
                "${warehouseAddressData.province_name} ${warehouseAddressData.city_name} ${warehouseAddressData.district_name ?: ""} ${warehouseAddressData.postal_code}"
            // postalcodeLabel
            requireView().findViewById<UserTabView>(R.id.districtCodeSelector)
                .tvName.setTextColor(resources.getColor(R.color.color_3130))
            requireView().findViewById<UserTabView>(R.id.districtCodeSelector)
                .tvName.text = warehouseAddressData.postal_code.toString()
            requireView().findViewById<ClearImageEditText>(R.id.addressInput)
                .setText(warehouseAddressData.detail_address)
            // Null district name and code become empty strings, so saveWarehouse sends "" rather
            // than "null" for them.
            mAddressTableItem = AddressTableItem(
                warehouseAddressData.country_name,
                warehouseAddressData.country_name,
                warehouseAddressData.province_name,
                warehouseAddressData.province_code,
                warehouseAddressData.city_name,
                warehouseAddressData.city_code,
                warehouseAddressData.district_name ?: "",
                warehouseAddressData.district_code ?: "",
                warehouseAddressData.postal_code
            )
        }

        arguments?.getString("title", null)?.let {
            requireView().findViewById<TitleBar>(R.id.titleBar).tvTitle.text = it
        }

        // The click listeners are set up after pre-filling, so the form is complete before the
        // user can save or change the region.
        requireView()
            .findViewById<TitleBar>(R.id.titleBar)
            .tvRight
            .setOnClickListener { onSaveClick(it) }
        requireView()
            .findViewById<UserTabView>(R.id.addressZoneSelector)
            .setOnClickListener { onAddressZoneClick(it) }
    }

    /**
     * If there is no fragment beneath this one, it is the activity's root, so the whole activity
     * finishes; otherwise only this fragment is popped.
     */
    private fun onBackClick(view: View) {
        if (preFragment == null) {
            _mActivity.finish()
        } else {
            pop()
        }
    }

    /**
     * The checks run in order, and the first failure shows its toast and stops. The warehouse
     * number is optional and is not checked.
     */
    private fun onSaveClick(view: View) {
        val addressId =
            requireView().findViewById<ClearImageEditText>(R.id.addressId).text.toString().trim()
        val warehouseName =
            requireView().findViewById<ClearImageEditText>(R.id.warehouseName).text.toString()
                .trim()

        if (warehouseName.isEmpty()) {
            userToast(R.string.inputWarehouseName)
            return
        }

        if (mAddressTableItem == null) {
            userToast(resources.getString(R.string.city_is_null))
            return
        }
        val contact = requireView().findViewById<ClearImageEditText>(R.id.nameInput).text
        if (TextUtils.isEmpty(contact?.trim())) {
            userToast(resources.getString(R.string.inputName))
            return
        }

        val phone = requireView().findViewById<ClearImageEditText>(R.id.numberInput).text
        if (TextUtils.isEmpty(phone?.trim())) {
            userToast(resources.getString(R.string.inputNumber))
            return
        }

        // The length is counted after trimming. For example, " 12345678 " has 8 characters and is
        // rejected, while 9 characters pass. There is no upper limit and no digit check.
        val phoneLength =
            requireView().findViewById<ClearImageEditText>(R.id.numberInput).text?.trim()
                ?.toString()?.length ?: 0
        if (phoneLength < 9) {
           userToast(R.string.phoneErorr)
            return
        }

        saveWarehouse()
    }

    private fun onAddressZoneClick(view: View) {
        // launchWhenCreated suspends until the lifecycle is at least CREATED before it starts the
        // picker.
        lifecycleScope.launchWhenCreated {
            startActivityForResult(Intent(_mActivity, AddressSelectActivity::class.java), REQUEST_ADDRESS_CODE)
        }
    }

    /**
     * Only the address picker's result is handled. A cancelled pick, or a missing or differently
     * typed "address_item_key" extra, keeps the previous region.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_ADDRESS_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val addressItem = data?.getSerializableExtra("address_item_key") as? AddressTableItem
                    addressItem?.let {
                        mAddressTableItem = it
                        // When the province has an English name, the label gets a second line with
                        // the English district, city and province.
                        requireView().findViewById<UserTabView>(R.id.addressZoneSelector)
                            .tvName.text = if (it.province_en_name.isNullOrEmpty()) {
                            "${it.district_name} ${it.city_name} ${it.province_name}"

                        } else {
                            "${it.district_name} ${it.city_name} ${it.province_name}\n${it.district_en_name} ${it.city_en_name} ${it.province_en_name}"
                        }

                        requireView().findViewById<UserTabView>(R.id.districtCodeSelector)
                            .tvName.text = it.postal_code
                        requireView().findViewById<UserTabView>(R.id.addressZoneSelector)
                            .tvName.setTextColor(resources.getColor(R.color.color_3130))
                    }

                }
            }
        }
        // super is still called, so results for other request codes reach the base handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * This assumes mAddressTableItem is non-null, as onSaveClick ensures. Calling it directly
     * without a region throws at the !! reads.
     */
    open fun saveWarehouse() {
        hideSoftInput()

        if (mDialog != null && mDialog!!.isShowing) {
            return
        }
        // The dialog cannot be dismissed by tapping outside it, so it stays up until the request
        // returns.
        mDialog = requireActivity().indeterminateProgressDialog(message = "", title = null).apply {
            setCanceledOnTouchOutside(false)
        }

        lifecycleScope.launchWhenCreated {
            // A Retrofit service is built on each submission from the shared HTTP client, a Gson
            // converter and the base URL returned by fetchCallUrl.
            val serviceApi: WarehouseApi = Retrofit.Builder()
                .client(clientInstance)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(fetchCallUrl())
                .build()
                .create(WarehouseApi::class.java)

            val result = serviceApi.addWarehouseAddress(
                WarehouseSubmitBody(
                    id = requireView().findViewById<ClearImageEditText>(R.id.addressId)
                        .text.let {
                            // A blank warehouse number is sent as null. Otherwise the untrimmed
                            // text is sent, while the phone below is trimmed.
                            if (!TextUtils.isEmpty(it?.trim())) it.toString() else null
                        },
                    name = requireView().findViewById<ClearImageEditText>(R.id.warehouseName)
                        .text.toString(),
                    phone = requireView().findViewById<ClearImageEditText>(R.id.numberInput)
                        .text?.trim()?.toString()?:"",
                    province_code = mAddressTableItem!!.province_code.toString(),
                    city_code = mAddressTableItem!!.city_code.toString(),
                    district_code = mAddressTableItem!!.district_code.toString(),
                    detail_address = requireView().findViewById<ClearImageEditText>(R.id.addressInput)
                        .text.toString(),
                    postal_code = mAddressTableItem!!.postal_code.toString(),
                    src_name = requireView().findViewById<ClearImageEditText>(R.id.nameInput).text.toString()
                )
            ).awaitFlashResponse()
            // The dialog is dismissed whatever the outcome, once the awaited response returns.
            mDialog?.dismiss()
            // Only code 1 counts as success. Any other code, or a null result, leaves the form
            // open for another try.
            result?.code?.let { code ->
                if (code == 1) {
                    // The caller gets RESULT_OK with an empty bundle, and then this screen closes
                    // the same way the back button does.
                    setFragmentResult(Activity.RESULT_OK, Bundle())
                    if (preFragment == null) {
                        _mActivity.finish()
                    } else {
                        pop()
                    }

                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * This request code identifies the address picker's result in onActivityResult.
         */
        private const val REQUEST_ADDRESS_CODE = 281
    }
}
