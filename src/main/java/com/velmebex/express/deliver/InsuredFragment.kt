/*
 * Lets the user enter a declared value for insurance and returns that value with an insurance
 * amount to the calling activity as a result. Each edit resets mInsureAmount to 0 and, after a 500
 * ms pause in typing, QueryInsureRunnable passes the entered value times 100 to queryInsureRun
 * along with a progress dialog. back2Previous reads mInsureAmount and the input field to build the
 * result. The confirm button is enabled only while the protocol box is checked and the trimmed
 * input is non-empty.
 */
package com.velmebex.express.deliver

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import java.math.BigDecimal

import androidx.lifecycle.lifecycleScope

import com.velmebex.core.app.AppUrls
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.utils.WebActivityLauncher

import kotlinx.android.synthetic.main.fragment_insured_express.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.sp

class InsuredFragment : BaseFragment() {
    /**
     * Returned under INSURED_PRICE; set to 0 on every text edit, and also decides whether the
     * typed value is returned.
     */
    internal var mInsureAmount: Double = 0.0

    private fun back2Previous() {
        _mActivity.setResult(Activity.RESULT_OK,
        Intent().putExtra(INSURED_PRICE, mInsureAmount).putExtra(INSURED_PRICE_INPUTED, (if(mInsureAmount > 0) inputedPrice.text else 0).toString().toDouble()))
        _mActivity.finish()
    }

    private fun initProtocolView() {
        val tipsTitle = resources.getString(R.string.insureTipsTitle)
        val tips = tipsTitle + resources.getString(R.string.insureTips)
        val tipsSp = SpannableString(tips)
        val absSpan = AbsoluteSizeSpan(sp(15))
        // The first five characters are enlarged to 15sp, while the color span below covers the
        // whole title length.
        tipsSp.setSpan(absSpan, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.color_fe00))
        tipsSp.setSpan(colorSpan, 0, tipsTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        insureTips.text = tipsSp

        val readProtocol = resources.getString(R.string.readProtocol)
        val protocolLink = resources.getString(R.string.insured_protocol_link)
        val protocolString = readProtocol + protocolLink
        val spannableString = SpannableString(protocolString)
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                _mActivity?.run {
                    WebActivityLauncher.startWebActivity(this, AppUrls.fetchCallUrl(false) + "web/api/about/insure_agreement")
                }
            }
        }
        // Both spans cover only the link text at the end, so only that tail opens the agreement
        // page.
        spannableString.setSpan(clickSpan, protocolString.length- protocolLink.length,
                protocolString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val pColorSpan = ForegroundColorSpan(resources.getColor(R.color.color_169b))
        spannableString.setSpan(pColorSpan, protocolString.length- protocolLink.length,
                protocolString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight hides the tap flash.
        insuredProtocol.movementMethod = LinkMovementMethod.getInstance()
        insuredProtocol.highlightColor = Color.TRANSPARENT
        insuredProtocol.text = spannableString
    }

    companion object {
        val INSURED_PRICE = "insure_price"
        val INSURED_PRICE_INPUTED = "inputed_insure_price"
    }

    override fun getLayoutRes() = R.layout.fragment_insured_express

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        insurePrice.tvName.text = resources.getString(R.string.insuredPrice)
        inputedPrice.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        initProtocolView()

        titleBar.back.setOnClickListener {
            _mActivity.finish()
        }
        titleBar.tvRight.setOnClickListener {
            // Clearing the text runs the watcher first, which sets mInsureAmount to 0, so
            // back2Previous returns 0.0 for both extras.
            inputedPrice.setText("")
            back2Previous()
        }

        // One runnable instance is shared so removeCallbacks can cancel the pending query before a
        // new one is posted.
        val runnable = QueryInsureRunnable()
        inputedPrice.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                confirmBtn.isEnabled = insuredProtocol.isChecked && !TextUtils.isEmpty(inputedPrice.text?.trim())
                // Only query the fee once typing has paused
                inputedPrice.removeCallbacks(runnable)

                // Any edit discards the previous amount until a new query is posted.
                mInsureAmount = 0.0
                if (s!!.isEmpty()) {
                    insurePrice.tvMiddle.text = ""
                } else {
                    inputedPrice.postDelayed(runnable, 500)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // getDouble yields 0.0 when the key is absent, so only a positive stored value is
        // restored; setting the text fires the watcher and schedules a query.
        arguments?.getDouble(INSURED_PRICE_INPUTED)?.let {
            if(it > 0) {
                try {
                    // Strips zeros so a double such as 12.50 shows as "12.5" instead of "12.50".
                    inputedPrice?.setText(BigDecimal.valueOf(it).stripTrailingZeros().toPlainString())
                } catch (e: NumberFormatException) {
                    inputedPrice?.setText(it.toString())
                }
            }
        }

        insuredProtocol.setOnCheckedChangeListener { buttonView, isChecked ->
            confirmBtn.isEnabled = isChecked && !TextUtils.isEmpty(inputedPrice.text?.trim())
        }
        confirmBtn.setOnClickListener {
            back2Previous()
        }
    }

    inner class QueryInsureRunnable : Runnable {
        override fun run() {
            // The delayed post can fire after the view is gone, so it exits then.
            if (view == null || !isAdded) return
            // Non-numeric text such as "." aborts the query; "12.5" becomes 1250.0.
            val price = try { inputedPrice.text.toString().toDouble() * 100 } catch (ex: NumberFormatException) { ex.printStackTrace(); return }
            val dialog = requireActivity().indeterminateProgressDialog("", null) { setCancelable(false) }
            // launchWhenCreated runs the query only while the fragment's lifecycle is at least
            // CREATED.
            this@InsuredFragment.lifecycleScope.launchWhenCreated {
                queryInsureRun(price, dialog, this@InsuredFragment)
            }
        }
    }
}
