/*
 * Lets the user edit an existing parcel order on the fill form it inherits, then sends the changes
 * to the server. getInitData reads the "parcelData" argument, picks the express category, starts
 * loading the order and wires the click handlers. dataObserver subscribes to the configViewModel
 * streams, whose results set the delivery method, lock or unlock the COD field and recompute the
 * fee. saveParcelData checks the air-transport fields, posts an AlterSubmitBody through a freshly
 * built Retrofit service, and on success hands a result back and pops. Before saving, mOrderData,
 * mReceiverAddressData and mTypeData must all be non-null, because the submit code reads them with
 * !!.
 */
package com.velmebex.enterpriseuser.record

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.operation.CdcDialog
import com.velmebex.express.operation.DeliveryMethodDialog
import com.velmebex.utils.ExpressCategory
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.enterpriseuser.fill.BaseFillFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_fill.*
import money.MoneyFormatter
import org.jetbrains.anko.alert
import result.onError
import result.onFail
import result.onSuccess
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast

@AndroidEntryPoint(BaseFillFragment::class)
open class AlterParcelFragment : Hilt_AlterParcelFragment() {
    /**
     * Order being edited; other classes reach it only through getMOrderData/setMOrderData, and the
     * save dereferences it with !!.
     */
    private var mOrderData: OrderDetailData? = null

    /**
     * All observers are registered first and config() is called last, so its result is handled by
     * configSuccessCallback.
     */
    override fun dataObserver() {
        super.dataObserver()
        configViewModel.bizRules.observe(this, ResultObserver {
            it.onSuccess { _, _, result ->
                when (deliveryMethodFlag) {
                    1 -> {
                        // Example: a reply with exactly one method shows its note, selects it and
                        // recomputes the fee, while a reply with three methods under flag 1 leaves
                        // deliveryMethod unchanged.
                        if (result.delivery_method.delivery_methods.size == 1) {
                            tvHint_delivery.visibility = View.VISIBLE
                            tvHint_delivery.text = result.delivery_method.note
                            _delivery_method.tvMiddle.text =
                                result.delivery_method.delivery_methods[0].message_text
                            deliveryMethod = result.delivery_method.delivery_methods[0]
                            getPriceFee()
                        } else {
                            tvHint_delivery.visibility = View.GONE
                        }
                    }
                    2 -> {
                        if (result.delivery_method.delivery_methods.size == 1) {
                            tvHint_delivery.visibility = View.VISIBLE
                            tvHint_delivery.text = result.delivery_method.note
                            _delivery_method.tvMiddle.text =
                                result.delivery_method.delivery_methods[0].message_text
                            deliveryMethod = result.delivery_method.delivery_methods[0]
                            getPriceFee()
                        } else {
                            tvHint_delivery.visibility = View.GONE
                            DeliveryMethodDialog(
                                _mActivity,
                                null,
                                result.delivery_method.delivery_methods,
                                deliveryMethodSelectedCallback(this),
                            )
                        }
                    }
                }
            }
        })

        configViewModel.prompt.observe(this, ResultObserver {
            it.onSuccess(promptSuccessCallback(this))
        })

        configViewModel.codCheck.observe(this, ResultObserver { it ->
            it.onSuccess {_, _, data ->
                val promptByType = data.filter {
                    listOf("APP_ORDER_UPDATE_3PL_DISABLE_COD_01").contains(it.type)
                }
                // The two checks run one after the other on the current text. An empty field is
                // judged only by type 01 prompts and a filled field only by type 02 prompts, so at
                // most one of them acts on each reply.
                if (TextUtils.isEmpty(codInput.text.toString())) {
                    //可输入
                    if (promptByType.isEmpty()) {
                        // An empty codErrorMsg stops the tap toast on codInput from showing.
                        codErrorMsg = ""
                        codInput.isFocusable = true
                        codInput.isFocusableInTouchMode = true
                        llCod.setBackgroundColor(resources.getColor(R.color.color_fff))
                        codInput.setBackgroundColor(resources.getColor(R.color.color_fff))
                    } else {
                        //不可输入
                        codErrorMsg = promptByType[0].message
                        codInput.isFocusable = false
                        codInput.isFocusableInTouchMode = false
                        llCod.setBackgroundColor(resources.getColor(R.color.color_f7f8fa))
                        codInput.setBackgroundColor(resources.getColor(R.color.color_f7f8fa))
                    }
                }

                val promptByType1 = data.filter {
                    it.type == "APP_ORDER_UPDATE_3PL_DISABLE_COD_02"
                }
                if (!TextUtils.isEmpty(codInput.text.toString())) {
                    //可输入
                    if (promptByType1.isEmpty()) {
                        codErrorMsg = ""
                        codInput.isFocusable = true
                        codInput.isFocusableInTouchMode = true
                        llCod.setBackgroundColor(resources.getColor(R.color.color_fff))
                        codInput.setBackgroundColor(resources.getColor(R.color.color_fff))
                    } else {
                        //不可输入
                        codInput.setText("")
                        codInput.isFocusable = false
                        codInput.isFocusableInTouchMode = false
                        llCod.setBackgroundColor(resources.getColor(R.color.color_f7f8fa))
                        codInput.setBackgroundColor(resources.getColor(R.color.color_f7f8fa))
                        // The fee is recomputed because the COD amount was just dropped.
                        getPriceFee()
                        val dialog = requireActivity().alert {
                            message = promptByType1[0].message
                            positiveButton(
                                getString(R.string.i_know), iKnowConfirmListener
                            )
                        }.show() as Dialog?
                        dialog?.setCanceledOnTouchOutside(false)
                    }
                }
            }
        })

        // Success, failure and error each go to their own callback, and these decide the
        // airTransport-related form state.
        configViewModel.airTransport.observe(this, ResultObserver {
            it.onSuccess(airTransportSuccessCallback(this))
            it.onFail(airTransportFailCallback(this))
            it.onError(block = airTransportErrorCallback(this))
        })

        configViewModel.config.observe(this, ResultObserver { it ->
            it.onSuccess(configSuccessCallback(this))
        })
        configViewModel.config()
    }

    override fun getInitData() {
        // The inherited fill layout is reused with a modify title, and the contact icon on the
        // right is hidden.
        fill_title.tvTitle.text = getString(R.string.modify)
        deliverContact.mContactRight.visibility = View.INVISIBLE
        arguments?.run {
            (getSerializable("parcelData") as OrderListData?)?.run {
                // Example: express_category 2 gives SPEED, 4 gives BULKY, and any other value,
                // such as 1, gives COMMON.
                mExpressCategory = when (express_category) {
                    2 -> {
                        ExpressCategory.SPEED
                    }
                    4 -> {
                        ExpressCategory.BULKY
                    }
                    else -> {
                        ExpressCategory.COMMON
                    }
                }
                getNetData(id)
            }
        }
        // The tap does nothing until a receiver address exists. It sets flag 2 so that the
        // bizRules reply may open the chooser.
        _delivery_method?.clickWithTrigger {
            mReceiverAddressData?.let {
                deliveryMethodFlag = 2
                configViewModel.bizRules(
                    DeliveryMethodBody(
                        country_code = it.country_code,
                        province_code = it.province_code,
                        city_code = it.city_code,
                        district_code = it.district_code
                    )
                )
            }
        }
        codInput.clickWithTrigger {
            if (!TextUtils.isEmpty(codErrorMsg)) {
                userToast(codErrorMsg)
            }
        }
        _cdc_type.clickWithTrigger {
            // A null or empty settlement list opens no dialog. Otherwise the current
            // mSettlementType is passed in as the preselected choice.
            mSettlementTypeList?.let { list ->
                (if (list.isEmpty()) null else list)?.let { nonEmptyList ->
                    CdcDialog(_mActivity, nonEmptyList, getInitDataCdcCallback(this), mSettlementType)
                }
            }
        }
    }

    override fun saveParcelData() {
        //航空件，申报价值必填
        if (airTransport) {
            val toString: String = _cogs_declared_value.text.toString()
            // Empty, non-numeric, below 1 and above 1000 * 50 = 50000 are rejected. The message
            // quotes 50000 as the upper figure.
            if (TextUtils.isEmpty(toString) || !toString.isNumber() || toString.toDouble() < 1 || toString.toDouble() > (1000 * 50)) {
                userToast(
                    getString(R.string.please_input_declared_value) + String.format(
                        getString(R.string.only_input_1_50000),
                        (1000 * 50)
                    )
                )
                return
            }
        }
        //物品类型为其他时，填写物品类型
        if (airTransport && (mTypeData?.id == 99L)) {
            if (TextUtils.isEmpty(otherArticleDesc)) {
                userToast(getString(R.string.please_input_item_type))
                return
            }
        }
        // The dialog cannot be cancelled by the user and is dismissed only after
        // awaitFlashResponse returns.
        val mProgressDialog = LoadingDialog(_mActivity)
        mProgressDialog.setCancelable(false)
        mProgressDialog.show()
        // The request runs in lifecycleScope, so it is cancelled once the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launchWhenCreated {
            // A new Retrofit instance is built on every save, sharing the client from
            // HttpClientProvider and using fetchCallUrl as the base URL.
            val api = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(fetchCallUrl())
                .build()
                .create(RecordService::class.java)
            // The weight is rounded after multiplying by 1000, so 1.25 becomes 1250. COD counts as
            // enabled only when the trimmed text gives at least one cent, so "0.004" gives 0 and
            // false. goods_price is rounded cents, so "12.345" becomes 1235. total_fee adds
            // mCodFee to mParcelAmount.
            val response = api.alterParcelInfo(
                id = mOrderData!!.id,
                //收件人信息
                AlterSubmitBody(
                    customer_name = mReceiverAddressData!!.name,
                    customer_mobile = mReceiverAddressData!!.phone,
                    customer_phone = mReceiverAddressData!!.phone2,
                    country_code = mReceiverAddressData!!.country_code,
                    province_code = mReceiverAddressData!!.province_code,
                    city_code = mReceiverAddressData!!.city_code,
                    district_code = mReceiverAddressData!!.district_code,
                    detail_address = mReceiverAddressData!!.detail_address,
                    postal_code = mReceiverAddressData!!.postal_code,
                    //重量
                    order_weight = Math.round(mWeightValue * 1000),
                    //保险类型
                    insured = _insurance_layout.getIsEnable(),
                    declared_value = _insurance_layout.getDeclaredValue(),
                    //是否代收货款
                    cod_enabled = !TextUtils.isEmpty(codInput.text?.trim()) && (codInput.text.toString()
                        .toDouble() * 100).toInt() > 0,
                    //COD金额
                    cod_amount = if ((!TextUtils.isEmpty(codInput.text))) MoneyFormatter.multiply(
                        codInput.text.toString()
                    ) else 0,
                    //快件类型
                    express_category = mExpressCategory.value,
                    product_type = mTypeData!!.id.toInt(),
                    //商品总价格,费用合计
                    total_fee = mCodFee + mParcelAmount,
                    price_policy_id = pricePolicy,
                    //物品尺寸
                    length = mLength,
                    width = mWidth,
                    height = mHeight,
                    small_member_flag = _freight_layout.isChecked,
                    request_id = mReceiverAddressData?.request_id,
                    src_addr_detail_id = mReceiverAddressData?.addr_core_id,
                    delivery_method = deliveryMethod?.code,
                    packaging = _packaging_insurance_layout.isChecked,
                    other_article_desc = otherArticleDesc,
                    goods_price = if (!TextUtils.isEmpty(_cogs_declared_value.text))
                        Math.round(_cogs_declared_value.text.toString().toDouble() * 100).toInt() else 0,
                    settlement_currency = mSettlementType?.code,
                    coupon = _coupon.getCouponCode()
                )
            ).awaitFlashResponse()
            mProgressDialog.dismiss()
            // Only code 1 counts as success; it returns result -1 with an empty Bundle to the
            // caller and closes the screen. Any other reply, or null, leaves the form open with
            // the progress dialog already dismissed.
            if (response != null) {
                if (response.code == 1) {
                    setFragmentResult(-1, Bundle())
                    pop()
                }
            }
        }
    }

    private fun getNetData(id: String) {
        // The order is fetched inside getNetDataCoroutine, which receives the id and this
        // fragment.
        lifecycleScope.launchWhenCreated(getNetDataCoroutine(id, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A type id of 11 also asks for the "APP_FRUIT_EDIT_ORDER_Y" prompt. The COD check is
     * requested every time, for both disable types, and its reply is handled by the codCheck
     * observer.
     */
    fun getFruitSpeedLimit() {
        if (mTypeData?.id == 11L) {
            configViewModel.prompt(
                PromptBody(
                    src_province_code = extraDeliveryData?.province_code,
                    prompt_types = listOf("APP_FRUIT_EDIT_ORDER_Y"),
                    postal_code = mReceiverAddressData?.postal_code
                )
            )
        }
        configViewModel.codCheck(
            PromptBody(
                district_code = mReceiverAddressData?.district_code,
                postal_code = mReceiverAddressData?.postal_code,
                prompt_types = listOf("APP_ORDER_UPDATE_3PL_DISABLE_COD_01", "APP_ORDER_UPDATE_3PL_DISABLE_COD_02")
            )
        )
    }

      /**
       * These accessors are the only way code outside this class can read or replace mOrderData.
       */
      protected fun getMOrderData(): OrderDetailData? {
        return this.mOrderData
    }

      protected fun setMOrderData(orderDetailData: OrderDetailData?) {
        this.mOrderData = orderDetailData
    }
}
