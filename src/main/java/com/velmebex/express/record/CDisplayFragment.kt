package com.velmebex.express.record

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.record.data.OrderDetail
import com.velmebex.widget.dialog.LoadingDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_deliver.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import money.MoneyFormatter

/**
 * Suppresses the lint warning for building displayed text by concatenation, as the detail lines
 * below do.
 */
@SuppressLint("SetTextI18n")
class CDisplayFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_deliver
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // The detail container stays hidden until showOrderDetail receives parsed data.
        svInfo.visibility = View.GONE
        titleBar.getBack().visibility = View.VISIBLE
        titleBar.getTvTitle().text = getString(R.string.parcelDetial)
        titleBar.getBack().setOnClickListener {
            // Pops back when a fragment precedes this one; otherwise closes the host activity.
            if (preFragment != null) pop() else _mActivity.finish()
        }

        // Without an "orderID" argument no request is made and the details stay hidden.
        val orderId = arguments?.getString("orderID")
        if (orderId != null) {
            getNetData(orderId)
        }
    }


    /**
     * Fills the shared delivery layout as a read-only view by hiding the agreement, contact
     * arrows, material picker and submit button.
     */
    private fun showOrderDetail(it: OrderDetail) {
        svInfo.visibility = View.VISIBLE
        llAgreement.visibility = View.GONE
        deliverContact.mContactRight.visibility = View.GONE
        receiverContact.mContactRight.visibility = View.GONE

        deliverContact.updateViews(
            it.src_name.toString(),
            it.src_phone.toString(),
            it.src_detail_address + "\n" +
                    "${it.src_district_name} ${it.src_city_name}" +
                    " ${it.src_province_name}",
            it.src_postal_code
        )

        // Home phone, when present, is joined after the mobile number: "123" and "456" give
        // "123,456"; a null or empty home phone leaves only dst_phone.
        receiverContact.updateViews(
            it.dst_name.toString(),
            if (it.dst_home_phone.isNullOrEmpty()) it.dst_phone else it.dst_phone + "," + it.dst_home_phone,
            it.dst_detail_address + "\n" +
                    "${it.dst_district_name} ${it.dst_city_name}" +
                    " ${it.dst_province_name}",
            it.dst_postal_code
        )

        typeAndWeight.tvMiddle.text = it.article_category_text + "  " + MoneyFormatter.getWeightText(it.weight) + " KG"
        typeAndWeight.ivRight.visibility = View.GONE

        materialView.visibility = View.GONE


        // A null remark shows as blank rather than the text "null".
        remarksView.tvMiddle.text = it.remark ?: ""
        remarksView.ivRight.visibility = View.GONE

        val colorFultText = SpannableString("${resources.getString(R.string.deliver_price_calculate)}   ${MoneyFormatter.getMoneyText(it.total_amount)}")
        val colorSpan2 = ForegroundColorSpan(resources.getColor(R.color.color_fe00))
        // The span starts at the full length minus the amount text's length, so only the trailing
        // amount is colored; a 5-character amount colors the last 5 characters.
        colorFultText.setSpan(colorSpan2,
            colorFultText.length - MoneyFormatter.getMoneyText(it.total_amount).length,
            colorFultText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tvTotalPrice.text = colorFultText

        submitOrder.visibility = View.GONE
    }


    private fun getNetData(orderId : String) {
        val loadingDialog = LoadingDialog(_mActivity)
        // The dialog closes on the first result, on an error, or when the flow ends without a result.
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.show()
        //使用协程获取数据
        lifecycleScope.launchWhenCreated {
            //获取网络数据
            val orderListFlow = flow {
                // Runs on Dispatchers.IO because of the flowOn below; a null response leaves data
                // at its initial value, which is still passed to decrypt.
                val ciphertext = OrderRecordSource().getOrderDetail1(orderId)
                var data = ""
                ciphertext?.let {
                    data = ciphertext.get("data").asString
                }

                val plaintext = AESHelper.decrypt(data)
                // A null decrypt result emits nothing, so collect ends without calling
                // showOrderDetail.
                plaintext?.let {
                    val result = Gson().fromJson<OrderDetail>(plaintext, OrderDetail::class.java)
                    emit(result)
                }

            }.flowOn(Dispatchers.IO)
                .catch {
                    // Any exception from the request, the "data" lookup, decryption or parsing is
                    // swallowed here, so collect completes normally instead of failing the
                    // coroutine.
                    loadingDialog.dismiss()
                }.flowOn(Dispatchers.Main)
            // Collects in lifecycleScope on the main thread, where views can be updated;
            // launchWhenCreated suspends this work while the lifecycle is below CREATED.
            orderListFlow.collect {
                loadingDialog.dismiss()
                it.let {
                    showOrderDetail(it)
                }
            }
            loadingDialog.dismiss()
        }
    }
}
