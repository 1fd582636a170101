/*
 * Receiver form for placing a new order. It adds an address-book picker and sets up COD entry from
 * the cached user's profile. initView decides whether the COD field takes whole numbers or up to
 * two decimals, and whether the COD row is shown at all.
 */
package com.velmebex.express.placeorder

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velmebex.express.placeorder.BasePlaceOrderFragment as BaseReceiverFragment
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.numberinput.DecimalInputFilter
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.internals.AnkoInternals

@AndroidEntryPoint(BaseReceiverFragment::class)
open class BReceiverFillFragment : Hilt_BReceiverFillFragment() {

    override fun initView() {

        // Both the cached user and its profile must exist here; either being null throws.
        val kaUserData = userCacheService.kaUser()!!
        // 是否支持COD小数
        twoDecimalCod = kaUserData.profile!!.support_two_decimal_cod_enabled
        // With decimal COD enabled, the field accepts a decimal point and DecimalInputFilter(2)
        // limits fractional digits to two. For example, 12.5 is allowed and 12.345 is blocked.
        // Otherwise only digits are accepted.
        if (twoDecimalCod) {
            requireView().findViewById<ClearImageEditText>(R.id.codInput).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            requireView().findViewById<ClearImageEditText>(R.id.codInput).filters =
                arrayOf<InputFilter>(DecimalInputFilter(2))
        } else {
            requireView().findViewById<ClearImageEditText>(R.id.codInput).inputType = InputType.TYPE_CLASS_NUMBER
        }

        // Unlike the !! read above, a missing user or profile here just hides the COD row, as does
        // cod_enabled being false.
        requireView().findViewById<LinearLayout>(R.id.llCod).visibility =
            if (userCacheService.kaUser()?.profile?.cod_enabled == true) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        super.initListener()

        // Same address-book launch as the order-change screen. It uses request code 20001, so a
        // result handler keyed on that code serves both screens.
        requireView().findViewById<TextView>(R.id.address_from_books).clickWithTrigger {
            val bundle = Bundle()
            bundle.putString("title", getString(com.velmebex.express.my.R.string.chooseReceiverAddress))
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    UserShellActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "fragment_class_name" to BChooseReceiverFragment::class.java.canonicalName,
                        "params" to bundle
                    )
                ),
                20001
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
