/*
 * Collects a sender address, kept in mDeliveryAddress, and a receiver address for a print order,
 * then submits the order and prints the label. Picking a sender opens a chooser screen. Its result
 * updates the contact card, copies the region codes into the inherited mSrc* fields and requests
 * SLA info, and every OK result re-evaluates the next button. uploadWithCODCheck validates the
 * optional COD amount and may ask for confirmation before calling uploadOrderData. That method
 * posts the order, turns the reply into a SingleResult through configured code handlers, and on
 * success prints before opening the finish screen.
 */
package com.velmebex.express.order.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment
import com.velmebex.enterpriseuser.task.MeowReqBody
import com.velmebex.enterpriseuser.task.MeowResData as ReceiptOrderDto
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.placeorder.LabelRateBatchBody
import com.velmebex.express.printer.log.ReportIdCache
import com.velmebex.express.scheme.api.SchemeKeys
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.widget.contacts.AdminContactsView
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.input.ScrollEditText
import com.velmebex.widget.numberinput.DecimalInputFilter
import com.velmebex.widget.tabview.UserTabView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import money.MoneyFormatter
import org.jetbrains.anko.alert
import postal.TrackingTextHelper
import results.OnFailHandler
import results.OnResponseHandler
import results.OnSuccessHandler
import result.onFail
import result.onResponse
import result.onSuccess
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils
import com.velmebex.express.my.R.id as ViewIds
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Specialises the base print-order screen: the sender comes from this class's own launcher, and
 * the receiver comes from the inherited mAddressTableItem and the receiver text fields.
 */
@AndroidEntryPoint(BasePrintOrderFragment::class)
class BPrintOrderFragment : Hilt_BPrintOrderFragment() {

  /*
  Delivery Address
   */
  private var mDeliveryAddress: AddressData? = null

  /**
   * Handles the chooser result only when it reports RESULT_OK; a cancelled chooser leaves both the
   * address and the button state untouched.
   */
  private val mDeliveryAddressLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    if (it.resultCode == Activity.RESULT_OK) {
      // The safe cast yields null when the extra is missing or of another type, and then only
      // checkPrintStatus runs.
      val data = it.data?.getSerializableExtra("address_data") as? AddressData
      if (data != null) {
        var isTheSame = false
        if (mDeliveryAddress != null) {
          // Compares every declared field of the two objects with equals; if reflection throws,
          // isTheSame stays false and the new address is applied anyway.
          try {
            // 逐个字段比较新旧地址
            isTheSame =
                AddressData::class.java.declaredFields.indices.all {
                  AddressData::class.java.declaredFields.toList()[it].isAccessible = true
                  AddressData::class.java.declaredFields.toList()[it].isAccessible = true
                  AddressData::class.java.declaredFields.toList()[it].get(data) ==
                    AddressData::class.java.declaredFields.toList()[it].get(mDeliveryAddress)
                }
          } catch (ignore: Exception) {
          }
        }
        // Picking an address equal to the current one skips the card refresh, the code sync and
        // the SLA request.
        if (!isTheSame) {
          mDeliveryAddress = data
          // The address text is the detail line, a newline, then province, two spaces, city, one
          // space, district, followed by whatever resolvePostalCode returns. For detail "A",
          // province "P", city "C" and district "D" that gives "A", a newline, then "P  C D" and
          // the postal part. A null postal code is passed as "".
          requireView().findViewById<AdminContactsView>(ViewIds.deliveryContactView).updateViews(
              userName = data.name,
              userPhone = data.phone,
              userAddress =
                data.detail_address +
                  "\n" +
                  data.province_name +
                  "  " +
                  data.city_name +
                  " " +
                  data.district_name +
                  TrackingTextHelper.resolvePostalCode(data.postal_code ?: ""),
              remarks = null)
          // Source codes are replaced before requestSpeedSlaInfo is called, so that request runs
          // only after the codes match the new address.
          syncSourceCodes()
          requestSpeedSlaInfo()
        }
      }
      // Runs on every OK result, including an unchanged or missing address, so the button reflects
      // the current fields.
      checkPrintStatus()
    }
  }

  /*
  用 mDeliveryAddress 覆盖源地址相关 code 字段。
   */
  private fun syncSourceCodes() {
    // Does nothing while no address is chosen, so earlier mSrc* values stay in place.
    mDeliveryAddress?.let {
      mSrcProvinceCode = it.province_code
      mSrcCityCode = it.city_code
      mSrcDistrictCode = it.district_code
    }
  }

  /**
   * True for anything Double.parseDouble accepts, for example "12.50" or "1e3"; "12a" or an empty
   * string throws NumberFormatException and gives false.
   */
  private fun String.isNumber(): Boolean {
    return try {
      java.lang.Double.parseDouble(this)
      true
    } catch (e: NumberFormatException) {
      false
    }
  }

    /**
     * Enables the next-order button only when every condition holds, checked in this order. If the
     * printReceipt view is absent, it returns without touching the button. The receiver name,
     * mobile and address fields must be non-blank after trimming, mAddressTableItem must be set,
     * and the delivery contact card must show a name. Finally visibilitySwitch.flag must be 2, or
     * 1 or 4 with printOrderData.settlement_type set. For example, flag 4 with settlement_type
     * null leaves the button disabled even when every field is filled.
     */
    override fun checkPrintStatus() {
      // 若视图不存在则直接返回
      if (view?.findViewById<TextView>(ViewIds.printReceipt) == null) return
        val next = requireView().findViewById<TextView>(ViewIds.nextOrder)
        var enabled = false
        val isDeliverContactNull = TextUtils.isEmpty(requireView().findViewById<AppCompatEditText>(ViewIds.receiverName).text?.trim())
        if (!isDeliverContactNull) {
          val isDeliverPhoneNull = TextUtils.isEmpty(requireView().findViewById<AppCompatEditText>(ViewIds.receiverMobile).text?.trim())
          if (!isDeliverPhoneNull) {
            val isDeliverAddressNull = TextUtils.isEmpty(requireView().findViewById<AppCompatEditText>(ViewIds.receiverAddress).text?.trim())
            if (!isDeliverAddressNull) {
              if (mAddressTableItem != null) {
                if (requireView().findViewById<AdminContactsView>(ViewIds.deliveryContactView)?.mContactName?.text?.isNotEmpty() == true) {
                  if (
                    visibilitySwitch.flag == 2
                    || (listOf(1, 4).contains(visibilitySwitch.flag) && printOrderData.settlement_type != null)
                  ) {
                    enabled = true
                  }
                }
              }
            }
          }
        }
        next.isEnabled = enabled
    }

    /**
     * True once a sender address has been picked through the chooser.
     */
    override fun deliveryAddress(): Boolean {
      return mDeliveryAddress != null
    }
    /**
     * Both addresses must be set, otherwise the !! throws. The s* fields come from the sender and
     * the d* fields from the receiver; product_type falls back to 1 when no settlement type is
     * chosen.
     */
    override fun getLabelRateBatchBody(): LabelRateBatchBody {
        val deliveryAddress = mDeliveryAddress!!
        val receiverAddress = mAddressTableItem!!
        return LabelRateBatchBody(
          sl = deliveryAddress.country_code,
          sp = deliveryAddress.province_code,
          sc = deliveryAddress.city_code,
          sd = deliveryAddress.district_code,
          sz = deliveryAddress.postal_code,
          dl = receiverAddress.country_code,
          dp = receiverAddress.province_code,
          dc = receiverAddress.city_code,
          dd = receiverAddress.district_code,
          dz = receiverAddress.postal_code,
          product_type = printOrderData.settlement_type ?: 1
        )
    }

  override fun hasCodView(): Boolean {
    return false
  }

  /**
   * The base initialisation runs first; syncSourceCodes then has an effect only if an address is
   * already held.
   */
  override fun initBiz() {
    super.initBiz()
    syncSourceCodes()
  }
    override fun initListener() {
      super.initListener()
    }
    /**
     * The COD input group is made visible only when the current KA user's profile has cod_enabled
     * true; uploadOrderData later reads this visibility to decide rcv_cod_enabled.
     */
    override fun initView() {
      super.initView()
      userCacheService.kaUser()?.profile?.let { profile ->
          if (profile.cod_enabled == true) {
              requireView().findViewById<Group>(ViewIds.codInputContainer).visibility = View.VISIBLE
              requireView().findViewById<ClearImageEditText>(ViewIds.codInput).filters = arrayOf<InputFilter>(DecimalInputFilter(2))
          }
      }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Opens the shared chooser screen flagged as a delivery pick; its result arrives in
     * mDeliveryAddressLauncher.
     */
    override fun toDeliverAddressList() {
      mDeliveryAddressLauncher.launch(
        Intent(requireContext(), UserShellActivity::class.java).putExtra("fragment_class_name", BChooseReceiverFragment::class.java.canonicalName)
          .putExtra("params", Bundle().apply {
            putBoolean(SchemeKeys.KEY_IS_FROM_DELIVERY,true)
            putString("title",getString(R.string.chooseDeliverAddress))
          })
      )
    }
    /**
     * Opens the same chooser without the delivery flag; the result goes to
     * mReceiverAddressChooseLauncher instead.
     */
    override fun toReceiverAddressList() {
      mReceiverAddressChooseLauncher.launch(
        Intent(requireContext(), UserShellActivity::class.java).putExtra("fragment_class_name", BChooseReceiverFragment::class.java.canonicalName)
          .putExtra("params", Bundle().apply {putString("title",getString(R.string.chooseReceiverAddress))})
      )
    }

    /**
     * Returns without a request when the printReceipt view is gone or either address is unset,
     * before any loading indicator is shown. A new Retrofit instance is built on each call. Sender
     * fields come from mDeliveryAddress, receiver region codes from mAddressTableItem, and
     * receiver name, phone and detail address from the edit texts as typed.
     */
    override suspend fun uploadOrderData() {
      // 若视图不存在则直接返回
      if (view?.findViewById<TextView>(ViewIds.printReceipt) == null) return
      val printerInfo = VelmeBexPrinter.getPrintInfo()
      val deliveryAddress = mDeliveryAddress ?: return
      val receiverAddress = mAddressTableItem ?: return
      showLoading()
      val taskService = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create()).baseUrl(fetchCallUrl())
        .build().create(TaskService::class.java)

      // Null district codes are sent as "", and missing printer info gives "" for mac, device type
      // and account. rcv_cod_enabled needs the COD group to be visible and its text to be
      // non-blank and not just ".".
      val call = taskService.createReceiptOrder(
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
          is_add_addr_book = requireView().findViewById<UserTabView>(ViewIds.saveToAddrBook)?.isSelected ?: false,
          dst_name = requireView().findViewById<AppCompatEditText>(ViewIds.receiverName).text.toString(),
          dst_phone = requireView().findViewById<AppCompatEditText>(ViewIds.receiverMobile).text.toString(),
          dst_country_code = receiverAddress.country_code,
          dst_province_code = receiverAddress.province_code,
          dst_city_code = receiverAddress.city_code,
          dst_district_code = receiverAddress.district_code ?: "",
          dst_postal_code = receiverAddress.postal_code,
          dst_detail_address = requireView().findViewById<AppCompatEditText>(ViewIds.receiverAddress).text.toString(),
          mac = printerInfo?.mac ?: "",
          rcv_cod_enabled = requireView().findViewById<Group>(ViewIds.codInputContainer)
            .visibility == View.VISIBLE
            && !requireView().findViewById<ClearImageEditText>(ViewIds.codInput).text.isNullOrBlank()
            && requireView().findViewById<ClearImageEditText>(ViewIds.codInput).text.toString() != ".",
          rcv_cod_amount = requireView().findViewById<ClearImageEditText>(ViewIds.codInput).text?.takeIf {
            // The amount is sent only under the same text conditions, after
            // MoneyFormatter.multiply; otherwise it is null.
            it.isNotBlank() && it.toString() != "."
          }?.let { text ->
            MoneyFormatter.multiply(text.toString())
          },
          freight_insure_enabled = printOrderData.freight_insure_enabled,
          insured = printOrderData.insured,
          insure_declare_value = printOrderData.insure_declare_value?.toInt(),
          express_category = printOrderData.express_category,
          recommendRequestId = this@BPrintOrderFragment.recommendRequestId,
          addrCoreId = addrCoreId,
          remark = requireView().findViewById<ScrollEditText>(ViewIds._remarks_input).text.toString().trim(),
          device_type = printerInfo?.deviceType ?: "",
          user_account = printerInfo?.userAccount ?: "",
          report_id = ReportIdCache.report_id,
          opd_insure_enabled = printOrderData.opd_insure_enabled,
          settlement_type = printOrderData.settlement_type,
          order_item_info_list = printOrderData.order_item_info_list,
          otherArticleDesc = printOrderData.otherArticleDesc
        )
      )
      // BIZ handlers are matched against the response body's code, and NET handlers against the
      // code of a FlashErrorResponseX failure.
      val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
      runCatching {
        // Bridges the callback into the coroutine. A non-2xx status or empty body becomes an
        // HttpException, and a transport failure is rethrown as is, so both reach recover.
        val response1 = suspendCancellableCoroutine<ResponseData<ReceiptOrderDto>> { continuation ->
          call.enqueue(object : Callback<ResponseData<ReceiptOrderDto>> {
            override fun onResponse(
              call: Call<ResponseData<ReceiptOrderDto>>,
              response: Response<ResponseData<ReceiptOrderDto>>
            ) {
              val body = response.body()
              if (response.isSuccessful && body != null) continuation.resume(body)
              else continuation.resumeWithException(HttpException(response))
            }

            override fun onFailure(call: Call<ResponseData<ReceiptOrderDto>>, t: Throwable) {
              continuation.resumeWithException(t)
            }
          })
        }
        // The handler's return value is not used here; the result is Success whatever the code,
        // and the map step decides by code.
        val specifiedCodeHandler =
          codeHandlers.find { it.codeType == CodeType.BIZ && it.handleCode == response1.code }
        specifiedCodeHandler?.handle(
          response1.code,
          response1.message,
          response1.data,
          call.request()
        )
        DoubleResult.Success(
          code = response1.code,
          message = response1.message,
          data = response1.data
        )
      }.recover {
        // A FlashErrorResponseX with no matching NET handler becomes a plain Fail; every other
        // throwable becomes Error, including HttpException.
        if (it is FlashErrorResponseX) {
          val specifiedCodeHandler =
            codeHandlers.find { it1 -> it1.codeType == CodeType.NET && it1.handleCode == it.code }
          if (specifiedCodeHandler == null) DoubleResult.Fail(it.code, it.message, it.data)
          else {
            // 把错误响应的原始报文重新解析为业务数据再交给处理器
            val responseData: ResponseData<ReceiptOrderDto>? =
              Gson().fromJson(it.oriString, object : TypeToken<ResponseData<ReceiptOrderDto>>() {}.type)
            // The data is serialised back to JSON and parsed as ReceiptOrderDto. A missing
            // responseData serialises to "null", which parses to null data.
            val data: ReceiptOrderDto? =
              Gson().fromJson(Gson().toJson(responseData?.data), object : TypeToken<ReceiptOrderDto>() {}.type)
            // RETRY sends the request one more time and maps its outcome; INTERCEPT fails with
            // intercepted set; any other outcome is a plain Fail.
            when (specifiedCodeHandler.handle(
              it.code,
              it.message,
              data,
              call.request()
            )) {
              HandleType.RETRY -> {
                try {
                  // A Retrofit Call can be executed only once, so the retry uses a clone of the
                  // call that already ran.
                  val clone = call.clone()
                  val result = suspendCancellableCoroutine<ResponseData<ReceiptOrderDto>> { continuation ->
                    clone.enqueue(object : Callback<ResponseData<ReceiptOrderDto>> {
                      override fun onResponse(
                        call: Call<ResponseData<ReceiptOrderDto>>,
                        response: Response<ResponseData<ReceiptOrderDto>>
                      ) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) continuation.resume(body)
                        else continuation.resumeWithException(HttpException(response))
                      }

                      override fun onFailure(call: Call<ResponseData<ReceiptOrderDto>>, t: Throwable) {
                        continuation.resumeWithException(t)
                      }
                    })
                  }
                  // A failure of the retry is not passed to the handlers again; a
                  // FlashErrorResponseX becomes Fail and anything else becomes Error.
                  DoubleResult.Success(
                    code = result.code,
                    message = result.message,
                    data = result.data
                  )
                } catch (e: FlashErrorResponseX) {
                  DoubleResult.Fail(e.code, e.message, e.data)
                } catch (e: IOException) {
                  DoubleResult.Error(e)
                } catch (e: Throwable) {
                  DoubleResult.Error(e)
                }
              }
              HandleType.INTERCEPT -> DoubleResult.Fail<ReceiptOrderDto>(it.code, it.message, it.data).apply {
                intercepted = true
              }
              else -> DoubleResult.Fail(it.code, it.message, it.data)
            }
          }
        } else if (it is IOException) DoubleResult.Error(it)
        else DoubleResult.Error(it)
      }.map {
        // Only body code 1 counts as success, so HTTP 200 with code 0 becomes SingleResult.Fail
        // carrying the server message. Because recover turns every earlier failure into a result,
        // the later getOrThrow throws only for exceptions raised inside recover or this map
        // itself.
        when (it) {
          is DoubleResult.Success -> {
            if (it.code == 1) SingleResult.Success(
              code = it.code,
              message = it.message,
              data = it.data
            ) else {
              SingleResult.Fail(
                code = it.code,
                message = it.message,
                data = it.data
              )
            }
          }
          is DoubleResult.Fail -> {
            // Failure data is dropped, but the intercepted flag is carried over.
            SingleResult.Fail<ReceiptOrderDto>(
              code = it.code,
              message = it.message,
              data = null,
            ).apply {
              this.intercepted = it.intercepted
            }
          }
          is DoubleResult.Error -> {
            // Connection-type failures show a generic unreachable-network toast, cancellation is
            // only logged, and other errors toast their message when they have one.
            when (it.exception) {
              is SocketException, is SocketTimeoutException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                // The application context lets the toast show even when this fragment is no longer
                // attached.
                val applicationContext = ExpressApplication.instance().applicationContext
                Toast.makeText(
                  applicationContext,
                  applicationContext.getString(R.string.network_is_unreachable, 1),
                  Toast.LENGTH_LONG
                ).show()
              }
              is CancellationException -> Log.e(
                "jobcancel",
                "${call.request().url} ${it.exception.message}"
              )
              else -> {
                it.exception.message?.let { it1 ->
                  Toast.makeText(ExpressApplication.instance().applicationContext, it1, Toast.LENGTH_LONG).show()
                }
              }
            }
            SingleResult.Error(it.exception)
          }
        }
      }.getOrThrow().onResponse(object : OnResponseHandler{
        override val dialogHost: LifecycleOwner
          get() = this@BPrintOrderFragment

        override fun doSomethingStart() {
          showLoading()
        }

        override fun doSomethingStop() {
          dismissLoadingDialog()
        }

      }).onSuccess(object : OnSuccessHandler<ReceiptOrderDto>{
        // On success, printing runs in lifecycleScope. If runPrintReceipt returns false the user
        // stays here; otherwise the finish screen opens with the taskId and the host activity,
        // which must be a BasePrintActivity, is finished. data must be non-null on success.
        override fun handle(httpCode: Int, code: Int, message: String, data: ReceiptOrderDto?) {
          // The label is printed first; the finish page opens once it is.
          lifecycleScope.launch {
          if (!runPrintReceipt(data!!)) return@launch
          val intent = Intent(requireContext(), UserShellActivity::class.java)
            .putExtra(
              "fragment_class_name",
              BPrintFinishFragment::class.java.canonicalName
            )
            .putExtra(
              "params",
              BPrintFinishFragment.getArgs(
                  taskId = data!!.taskId
              )
            )
          startActivity(intent)
          (requireActivity() as BasePrintActivity).doFinish()
          }
        }

      }).onFail(object: OnFailHandler{
        // Failures get no further handling here beyond the toasts raised while mapping errors.
        override fun handle(httpCode: Int, code: Int, message: String, data: Any?) {
        }
      })
    }

  /**
   * Has three outcomes. Non-blank text that is not a number shows a toast and uploads nothing.
   * Blank text uploads without COD. Any other text asks for confirmation first. For example, "abc"
   * shows the toast, "" uploads straight away, and "25" opens the dialog.
   */
  override suspend fun uploadWithCODCheck() {
    val codInput = requireView().findViewById<ClearImageEditText>(ViewIds.codInput)
    if(!codInput.text.isNullOrBlank()&&!codInput.text.toString().isNumber()){
      ToastUtils.userToast(this,R.string.codNumberLess1)
      return
    }
    if(codInput.text.isNullOrBlank()||codInput.text.toString()=="."){
      // Clearing the field means uploadOrderData sees blank text and sends no COD amount.
      codInput.setText("")
      uploadOrderData()
      return
    }
    val cod = codInput.text
    // The dialog title shows the amount after MoneyFormatter.multiply and getMoneyText; the
    // message is empty.
    requireActivity().alert (getString(R.string.confirmCodAmount)+ MoneyFormatter.getMoneyText(MoneyFormatter.multiply(cod.toString())),""){
      // Dialog callbacks are not suspending, so confirming starts the upload in lifecycleScope;
      // cancelling only dismisses.
      this.positiveButton(getString(R.string.confirm)) { lifecycleScope.launch { uploadOrderData() } }
      this.negativeButton (getString(R.string.cancel)) { it.dismiss() }
    }.show()
  }
}
