/*
 * Verifies a phone number with an image captcha and, when verification succeeds, opens a web page
 * at the URL the server returns. initView reads the seller type from the arguments. initListener
 * wires the click handlers and text watchers, which validate input and call the view model's
 * getImageCode or verifyImageCode. initObservers handles those results: it decodes the captcha
 * image into the view, hides the loading indicator and starts the web activity.
 */
package com.velmebex.express.problematic

import com.velmebex.core.fragment.BaseFragment
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import androidx.fragment.app.viewModels
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.problem.shipment.api.data.ImageBody
import com.velmebex.problem.shipment.api.data.ImageCode
import com.velmebex.problem.shipment.api.data.ImageVerifyBody
import com.velmebex.problem.shipment.api.data.UrlData
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_order_verification.*
import result.ResultHandler
import toast.ToastUtils

@AndroidEntryPoint(BaseFragment::class)
class OrderVerificationFragment : Hilt_OrderVerificationFragment() {

    private val viewModel by viewModels<ProblematicViewModel>()
    private var phone = ""
    /**
     * Sent as the third field of ImageVerifyBody; stays 0 when there are no arguments or no
     * "Seller_Type" entry.
     */
    private var sellerType = 0

    override fun getLayoutRes(): Int = R.layout.fragment_order_verification

    override fun initView() {
        arguments?.let {
            sellerType = it.getInt("Seller_Type", 0)
        }

    }


    override fun initListener() {
        titleBar_ov.back.clickWithTrigger {
            _mActivity.finish()
        }
        // The checks run in order (empty phone, phone shorter than 9 characters, empty code), and
        // the first failure shows a toast and returns before any request. For example, "12345678"
        // has 8 characters and fails the length check.
        warrant_query.clickWithTrigger(2000L) {
            if (TextUtils.isEmpty(et_phone.text.toString())) {
                ToastUtils.userToast(this, R.string.mobile_number_hint)
                return@clickWithTrigger
            }
            if (et_phone.length() < 9) {
                ToastUtils.userToast(this,R.string.phone_error)
                return@clickWithTrigger
            }
            if (TextUtils.isEmpty(imageCodeInput.mCodeInputEditView.text.toString())) {
                ToastUtils.userToast(this,R.string.image_code_hint)
                return@clickWithTrigger
            }
            // The loading indicator shown here is hidden only by onResponseCallback, when a
            // verifyImageCode result arrives.
            showLoading()
            viewModel.verifyImageCode(
                ImageVerifyBody(
                    et_phone.text.toString(),
                    imageCodeInput.mCodeInputEditView.text.toString(),
                    sellerType
                )
            )
        }
        // Both watchers recompute the submit button's enabled state after every edit of either
        // field.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                updateSubmitState()
            }
        })
        imageCodeInput.mCodeInputEditView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                updateSubmitState()
            }
        })
        // Tapping the refresh control or the captcha image requests a new captcha for the phone
        // currently typed, so an empty phone is rejected first.
        imageCodeInput.mVerifyCodeRefreshView.clickWithTrigger {
            if (TextUtils.isEmpty(et_phone.text.toString())) {
                ToastUtils.userToast(this,R.string.mobile_number_hint)
                return@clickWithTrigger
            }
            viewModel.getImageCode(ImageBody(et_phone.text.toString()))
        }
        imageCodeInput.mVerifyCodeView.clickWithTrigger {
            if (TextUtils.isEmpty(et_phone.text.toString())) {
                ToastUtils.userToast(this,R.string.mobile_number_hint)
                return@clickWithTrigger
            }
            viewModel.getImageCode(ImageBody(et_phone.text.toString()))
        }

    }

    override fun initObservers() {
        // The response callback is registered before the success callback, so the loading
        // indicator is hidden for any verify result, not only for a successful one.
        viewModel.verifyImageCode.observe(this, ResultObserver {
            ResultHandler.onResponse(it, onResponseCallback())
            ResultHandler.onSuccess(it, onSuccessCallback())
        })

        viewModel.getImageCode.observe(this, ResultObserver {
            ResultHandler.onSuccess(it,onSuccessImageCodeCallback())
        })
    }

    /**
     * A null image is decoded as an empty string, which gives zero bytes; decodeByteArray then
     * returns null and the view is left without a bitmap.
     */
    private fun onSuccessImageCodeCallback() = { code: ImageCode ->
        val bytes = Base64.decode(code.image ?: "", Base64.DEFAULT)
        imageCodeInput.mVerifyCodeView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }



    private fun onSuccessCallback() = { result: UrlData ->
        startWebActivity(result.url)
    }

    private fun onResponseCallback() = { _: SingleResult<UrlData> ->
        hideLoading()
    }

    /**
     * The button is enabled only when both fields are non-empty; the 9-character phone rule is
     * checked only on click.
     */
    private fun updateSubmitState() {
        warrant_query.isEnabled =
            !TextUtils.isEmpty(et_phone.text.toString()) && !TextUtils.isEmpty(imageCodeInput.mCodeInputEditView.text.toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
