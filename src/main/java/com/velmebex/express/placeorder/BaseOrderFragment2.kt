package com.velmebex.express.placeorder

import android.text.InputFilter
import android.text.InputType
import com.velmebex.widget.numberinput.DecimalInputFilter
import kotlinx.android.synthetic.main.fragment_place_order_layout.*

/**
 * Base of the pages that send a previous parcel again: the parcel form of BasePlaceOrderFragment,
 * whose COD input takes two decimals when the cached user's profile allows it (the common user
 * first, else the KA user).
 */
abstract class BaseOrderFragment2 : BasePlaceOrderFragment() {

    override fun initView() {
        twoDecimalCod = userCacheService.commonUser()?.profile?.support_two_decimal_cod_enabled
            ?: userCacheService.kaUser()?.profile?.support_two_decimal_cod_enabled ?: false
        if (twoDecimalCod) {
            codInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            codInput.filters = arrayOf<InputFilter>(DecimalInputFilter(2))
        } else {
            codInput.inputType = InputType.TYPE_CLASS_NUMBER
        }
    }
}
