package com.velmebex.express.placeorder

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import com.velmebex.express.rate.RateService
import com.velmebex.express.rate.data.InsureRequestBody
import com.velmebex.widget.input.SimpleTextWatcher
import kotlinx.coroutines.launch
import money.MoneyFormatter
import org.jetbrains.anko.alert
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast

/**
 * Recommends the insurance service with [message]: the user types a declared value, its fee is
 * asked from the rate service, and "buy" or "I don't need" goes to mCallback (true with the fee
 * and the declared value, or false with nulls) before the dialog closes.
 */
class RecommendInsuranceDialog(private val message: String = "") : DialogFragment() {

    var mCallback: CallPriceListener? = null
    private var rootView: View? = null
    private var mInsuranceValue: Int? = null
    private var mDeclaredValue: Int? = null

    interface CallPriceListener {
        fun callPrice(bool: Boolean, insuranceValue: Int?, declaredValue: Int?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system (after a rotation) it has lost its message and callback: it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_recommend_insurance, null)
        rootView = view
        view.findViewById<TextView>(R.id.recommend_insurance_msg).text = message
        view.findViewById<EditText>(R.id.recommend_insurance_value).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // A new value drops the fee of the last one until its own fee arrives.
                mInsuranceValue = null
                view.findViewById<TextView>(R.id.recommend_insurance_fee).text = ""
                val text = s?.toString()?.trim()
                if (!text.isNullOrEmpty() && isNumber(text) && text.toDouble() > 0) {
                    val declared = multiplyCod(text).toInt()
                    mDeclaredValue = declared
                    lifecycleScope.launch { quote(declared) }
                } else {
                    mDeclaredValue = null
                }
            }
        })
        view.findViewById<TextView>(R.id._confirm_recommend_insurance).setOnClickListener {
            if (mInsuranceValue == null || mDeclaredValue == null) {
                userToast(R.string.please_input_declared_value)
            } else {
                mCallback?.callPrice(true, mInsuranceValue, mDeclaredValue)
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id._cancel_recommend_insurance).setOnClickListener {
            mCallback?.callPrice(false, null, null)
            dismiss()
        }
        return (requireActivity().alert { customView = view }.build() as Dialog).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    /** The fee of [declared] (cents); kept and shown only while that value is still the one typed. */
    private suspend fun quote(declared: Int) {
        val response = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build()
            .create(RateService::class.java)
            .calculateInsure(InsureRequestBody(declared.toLong()))
            .awaitFlashResponse()
        val price = response?.data
        if (response?.code == 1 && price != null && declared == mDeclaredValue) {
            mInsuranceValue = price.insure_amount.toInt()
            rootView?.findViewById<TextView>(R.id.recommend_insurance_fee)?.text =
                "RM" + MoneyFormatter.getMoneyText(price.insure_amount)
        }
    }
}
