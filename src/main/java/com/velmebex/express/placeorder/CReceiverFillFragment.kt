/*
 * Sets up the receiver-filling order page's COD amount field from the cached user profile and
 * prompts the user to open COD when an amount is typed but the account cannot use it. initView
 * picks whole-number or two-decimal input and shows the COD row only when the profile allows COD
 * registration. initListener opens the receiver chooser from the address-book link. It also
 * watches the COD field's focus: on leaving it, a nonzero numeric amount on an account whose
 * cod_enabled is false leads to startCod. startCod clears the field and opens the start-cod web
 * page, sometimes after an identity alert.
 */
package com.velmebex.express.placeorder

import com.velmebex.express.placeorder.BasePlaceOrderFragment as BaseFragment
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.velmebex.core.app.AppUrls
import com.velmebex.express.address.CChooseReceiverFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.identity.certification.ApproveState
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.numberinput.DecimalInputFilter
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.alert
import org.jetbrains.anko.support.v4.startActivityForResult

@AndroidEntryPoint(BaseFragment::class)
open class CReceiverFillFragment :Hilt_CReceiverFillFragment() {

    /**
     * Each of these getters looks the view up again on every access, and view!! throws if the
     * fragment has no view yet or any more.
     */
    private val codInput: ClearImageEditText
        get() = view!!.findViewById(R.id.codInput)

    private val llCod: LinearLayout
        get() = view!!.findViewById(R.id.llCod)

    private val address_from_books: TextView
        get() = view!!.findViewById(R.id.address_from_books)

    override fun initView() {
        // Both !! throw if no user or profile is cached, so initView needs the user cache filled
        // first; the flag goes into the inherited twoDecimalCod.
        twoDecimalCod = userCacheService.commonUser()!!.profile!!.support_two_decimal_cod_enabled
        if (twoDecimalCod) {
            //支持两位小数
            codInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

            // Per the comment above, the filter allows up to 2 digits after the point.
            codInput.filters = arrayOf<InputFilter>(DecimalInputFilter(2))
        } else {
            // Whole numbers only, with no filter set.
            codInput.inputType = InputType.TYPE_CLASS_NUMBER
        }

        // Only an explicit true shows the row, so a missing user or profile hides it.
        llCod.visibility =
            if (userCacheService.commonUser()?.profile?.register_cod_enabled == true) View.VISIBLE else View.GONE// 开通COD按钮是否显示

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initListener() {
        super.initListener()
        address_from_books.clickWithTrigger {
            // The chooser fragment is named by its canonical class name and gets its title through
            // the params bundle; 20001 is the request code.
            startActivityForResult<UserShellActivity>(20001,"fragment_class_name" to CChooseReceiverFragment::class.java.canonicalName
            ,"params" to bundleOf("title" to getString(R.string.chooseReceiverAddress)))
        }

        codInput.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Posting moves the caret after the current focus event, e.g. "12.5" puts it at 4.
                codInput.post {
                    val text = codInput.text
                    if (text != null) {
                        codInput.setSelection(text.length)
                    } else {
                        codInput.setSelection(0)
                    }
                }
            } else {
                if (pageStatus == 2) {
                    return@setOnFocusChangeListener
                }
                val inputCod = codInput.text.toString().trim()
                // Only an explicit false counts, so a null profile never triggers the prompt.
                val isShowRegistration: Boolean = userCacheService.commonUser()?.profile?.cod_enabled == false
                // Empty, non-numeric, or text whose CogsValidator.multiplyCod result is 0 passes
                // without a prompt.
                if (isShowRegistration && !TextUtils.isEmpty(inputCod)
                    && CogsValidator.isNumber(inputCod)
                    && CogsValidator.multiplyCod(inputCod) != 0L
                ) {
                    startCod()
                }
            }
        }



    }

    private fun startCod() {
        // The amount is cleared before anything opens, so it stays cleared even if the user later
        // cancels the alert.
        codInput.setText("")
        if (visibilitySwitch.flag != 3) {
            startActivityForResult<FlashWebActivity>(20005, FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(false, "user_ui") + "start-cod",
                FlashWebActivity.WEB_PARAM_TITLETEXT to "")
        } else {
            // With no cached user nothing opens, though the field is already empty.
            val user = userCacheService.commonUser() ?: return
            // identity not uploaded yet or rejected
            val isOk = user?.profile?.real_approve_state !=null && (user?.profile?.real_approve_state == ApproveState.TO_BE_UPLOAD.ordinal || user?.profile?.real_approve_state == ApproveState.REJECT.ordinal)
            if (isOk) {
                // Confirm opens the same start-cod page, and cancel just closes the alert.
                requireActivity().alert {
                    title = getString(R.string.tips)
                    message = getString(R.string.open_cod_need_identify)
                    positiveButton(getString(R.string.confirm)) {
                        startActivityForResult<FlashWebActivity>(20005, FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(false, "user_ui") + "start-cod",
                            FlashWebActivity.WEB_PARAM_TITLETEXT to "")
                    }
                    negativeButton(getString(R.string.cancel)) {}
                }.show()
            } else {
                // Any other identity state goes straight to the start-cod page.
                startActivityForResult<FlashWebActivity>(20005, FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(false, "user_ui") + "start-cod",
                    FlashWebActivity.WEB_PARAM_TITLETEXT to "")
            }

        }
    }

}
