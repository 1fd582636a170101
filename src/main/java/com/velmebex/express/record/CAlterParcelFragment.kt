/*
 * Edits an existing parcel order: the receiver contact view opens one of two picker screens, and
 * saving checks the COD and air-freight inputs before sending the whole edited order to the
 * server. Inherited state such as mOrderData, mReceiverAddressData, weight, item type and fees is
 * combined with values read from the views into one AlterSubmitBody. A non-cancelable loading
 * dialog covers the request, and a response code of 1 hands RESULT_OK back to the caller and
 * closes this screen.
 */
package com.velmebex.express.record

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.address.CChooseReceiverFragment
import com.velmebex.express.address.ReceiverAddressSupplierFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.coupon.CouponLayout
import com.velmebex.express.freight.InsuranceLayout
import com.velmebex.express.my.R
import com.velmebex.express.record.data.AlterSubmitBody
import com.velmebex.widget.contacts.NewContactsView
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.speed.FreightTabLayout
import dagger.hilt.android.AndroidEntryPoint
import money.MoneyFormatter
import org.jetbrains.anko.internals.AnkoInternals
import com.velmebex.express.my.R as ViewR
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

/**
 * With this Hilt form, the generated Hilt_CAlterParcelFragment extends BaseParcelFragment, so the
 * fields and hooks used below come through that base class.
 */
@AndroidEntryPoint(BaseParcelFragment::class)
class CAlterParcelFragment : Hilt_CAlterParcelFragment() {

    /**
     * The two listeners split the contact view: a tap anywhere opens the address picker, while the
     * right-hand part opens the receiver chooser instead.
     */
    override fun onViewPrepared(view: View?, bundle: Bundle?) {
        super.onViewPrepared(view, bundle)

        val receiverContact = requireView().findViewById<NewContactsView>(ViewR.id.receiverContact)
        receiverContact.setOnClickListener { openReceiverAddressPicker(it) }
        receiverContact.mContactRight.setOnClickListener { openReceiverChooser(it) }
    }

    private fun openReceiverAddressPicker(view: View) {
        // UserShellActivity hosts the fragment named by fragment_class_name and hands it the
        // params bundle; request code 120 tells this result apart from the chooser's 122.
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                UserShellActivity::class.java,
                arrayOf(
                    "fragment_class_name" to ReceiverAddressSupplierFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        // The current receiver address is passed so the picker can start from it;
                        // if none is chosen yet, null is stored.
                        putSerializable("address_data", mReceiverAddressData)
                        putInt("address_type", 2)
                        putString("prompt_types", "APP_ORDER_HISTORY")
                        putInt("type_from", 2)
                    }
                )
            ),
        120
        )
    }

    private fun openReceiverChooser(view: View) {
        // Uses request code 122, so its result can be told apart from the address picker's 120.
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                UserShellActivity::class.java,
                arrayOf(
                    "fragment_class_name" to CChooseReceiverFragment::class.java.canonicalName,
                    "params" to Bundle().apply {
                        putString("title", getString(R.string.chooseReceiverAddress))
                    }
                )
            ),
            122
        )
    }

    /**
     * Validation steps return early with a toast, so no request or dialog is started when a check
     * fails.
     */
    override fun saveParcelData() {
        val user = userCacheService.commonUser()
        val codInput = requireView().findViewById<ClearImageEditText>(ViewR.id.codInput)
        val cogsDeclaredValue = requireView().findViewById<ClearImageEditText>(ViewR.id._cogs_declared_value)
        // COD amount is cleared when the user is not allowed to use COD
        if (!TextUtils.isEmpty(codInput.text?.trim())
            && (codInput.text.toString().toDouble() * 100).toInt() != 0) {
            // The amount is taken in cents, so text like 0.004 gives 0 and the field is left as
            // is; a nonzero amount is cleared unless cod_enabled is true, including when the user
            // or profile is null.
            when (user?.profile?.cod_enabled) {
                null -> codInput.setText("")
                true -> { }
                false -> codInput.setText("")
            }
        }

        // Air transport needs a numeric declared value from 1 to 50000 inclusive; for example 0.5
        // or 50001 shows the toast and stops the save.
        if (airTransport
            &&
            (
                TextUtils.isEmpty(cogsDeclaredValue.text.toString())
                || !isNumber(cogsDeclaredValue.text.toString())
                || cogsDeclaredValue.text.toString()
                    .toDouble() < 1.0
                || cogsDeclaredValue.text.toString()
                    .toDouble() > 50000
                )
        ) {
            // The message joins the input prompt with the range text, whose placeholder is filled
            // with 50000.
            ToastUtils.userToast(this,
                getString(R.string.please_input_declared_value)+
                        String.format(getString(R.string.only_input_1_50000), 50000))
            return
        }

        // Under air transport, item type id 99 also needs the free-text description in
        // otherArticleDesc.
        if (airTransport && mTypeData?.id == 99L && TextUtils.isEmpty(otherArticleDesc)) {
            ToastUtils.userToast(this, getString(R.string.please_input_item_type))
            return
        }

        // The dialog cannot be cancelled, so the user cannot dismiss it while the request is
        // running.
        val loading = LoadingDialog(_mActivity)
        loading.setCancelable(false)
        loading.show()
        // The block runs only while the lifecycle is at least CREATED and is cancelled when it is
        // destroyed.
        lifecycleScope.launchWhenCreated {
            // A Retrofit client is built on each save, using the shared HTTP client and the base
            // URL from AppUrls.
            val apiService =
                Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl())
                    .build()
                    .create(ParcelAlterApi::class.java)
            val insuranceLayout = requireView().findViewById<InsuranceLayout>(ViewR.id._insurance_layout)
            // Weight is sent as mWeightValue times 1000, rounded, so 1.25 becomes 1250. The COD
            // flag is true only when the amount in cents is above zero. The COD-goods declared
            // value is sent in cents, so 12.34 becomes 1234, or 0 when empty. The fee field is
            // mCodFee plus mParcelAmount.
            val response = apiService.alterParcelInfo(mOrderData!!.id,
                AlterSubmitBody(
                    mOrderData!!.src_name,
                    mOrderData!!.src_phone,
                    mOrderData!!.src_province_code,
                    mOrderData!!.src_city_code,
                    mOrderData!!.src_district_code,
                    mOrderData!!.src_detail_address,
                    mOrderData!!.src_postal_code,

                    mReceiverAddressData!!.name,
                    mReceiverAddressData!!.phone,
                    mReceiverAddressData!!.phone2,
                    mReceiverAddressData!!.country_code,
                    mReceiverAddressData!!.province_code,
                    mReceiverAddressData!!.city_code,
                    mReceiverAddressData!!.district_code,
                    mReceiverAddressData!!.detail_address,
                    mReceiverAddressData!!.postal_code,
                    Math.round(mWeightValue * 1000),

                    insuranceLayout.getIsEnable(),
                    insuranceLayout.getDeclaredValue(),


                    !TextUtils.isEmpty(codInput.text?.trim())
                            && (codInput.text.toString().toDouble() * 100).toInt() > 0,

                    if(!TextUtils.isEmpty(codInput.text?.trim()))  MoneyFormatter.multiply(codInput.text.toString()) else 0,
                    mExpressCategory.value,
                    mTypeData!!.id.toInt(),
                    mCodFee + mParcelAmount,
                    pricePolicy,

                    mLength,
                    mWidth,
                    mHeight,
                    isUpCountry(),
                    upCountryAmount,

                    requireView().findViewById<FreightTabLayout>(ViewR.id._freight_layout).isChecked,
                    mReceiverAddressData?.request_id,
                    mReceiverAddressData?.addr_core_id,
                    deliveryMethod?.code,
                    requireView().findViewById<FreightTabLayout>(ViewR.id._packaging_insurance_layout).isChecked,

                    otherArticleDesc,
                    if(!TextUtils.isEmpty(cogsDeclaredValue.text)) Math.round(cogsDeclaredValue.text.toString()
                        .toDouble() * 100).toInt() else 0,
                    mSettlementType?.code,
                    requireView().findViewById<CouponLayout>(ViewR.id._coupon).getCouponCode()
                )).awaitFlashResponse()
            // The dialog is dismissed whatever the response is; any code other than 1 leaves the
            // screen open so the user can try again.
            loading.dismiss()
            if (response?.code == 1) {
                // The result is set before pop so the caller receives RESULT_OK when this fragment
                // closes.
                setFragmentResult(Activity.RESULT_OK, Bundle())
                pop()
            }
        }
    }
}
