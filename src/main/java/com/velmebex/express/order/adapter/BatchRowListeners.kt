package com.velmebex.express.order.adapter

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.widget.TextView
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.configuration.data.BatchCompData
import com.velmebex.express.configuration.data.BatchData
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.core.BaseURL
import com.velmebex.express.freight.InsuranceLayout
import com.velmebex.express.my.R
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.ExpressCategory
import com.velmebex.widget.input.ScrollEditText
import com.velmebex.widget.input.SimpleTextWatcher
import com.velmebex.widget.speed.FreightTabLayout
import toast.ToastUtils

/** Opens the page on up-country fees. */
class UpcountryClick(private val context: Context) : () -> Unit {
    override fun invoke() = WebActivityLauncher.startWebActivity(context, BaseURL.remoteAreaUrl(0))
}

/** Opens the page on travel-area fees. */
class TravelAreaClick(private val context: Context) : () -> Unit {
    override fun invoke() = WebActivityLauncher.startWebActivity(context, BaseURL.remoteAreaUrl(1))
}

/** Opens the open-package (packaging damage) insurance agreement. */
class PackagingInsuranceInfoClick(private val context: Context) : () -> Unit {
    override fun invoke() = WebActivityLauncher.startWebActivity(context, BaseURL.optInsureUrl())
}

/** Opens the freight insurance agreement. */
class InsuranceInfoClick(private val context: Context) : () -> Unit {
    override fun invoke() = WebActivityLauncher.startWebActivity(context, BaseURL.freightAgreementUrl())
}

/** Opens the speed service agreement. */
class SpeedInfoClick(private val context: Context) : () -> Unit {
    override fun invoke() = WebActivityLauncher.startWebActivity(context, BaseURL.speedAgreementUrl())
}

/**
 * The row's insurance was set or cleared in its insurance layout: the receiver keeps the fee, the
 * declared value and the item name, and is insured while a declared value is set.
 */
class InsuranceChangeListener(
    private val user: BatchUserData,
    private val holder: BaseViewHolder,
    private val adapter: BatchAdapter,
    private val item: BatchCompData
) : InsuranceLayout.FeeChangeListener {
    override fun change(insuranceValue: Int?, declaredValue: Int?, itemName: String?) {
        user.insure_amount = insuranceValue
        user.insure_declare_value = declaredValue
        user.other_article_desc = itemName
        user.insured = (declaredValue ?: 0) > 0
    }
}

/**
 * The row's speed box was ticked or cleared. Speed can be ticked only where the route has a speed
 * promise; otherwise the box clears and the reason (or the plain notice) is shown.
 */
class SpeedCheckedListener(
    private val item: BatchCompData,
    private val context: Context,
    private val speedLayout: FreightTabLayout,
    private val adapter: BatchAdapter,
    private val batchData: BatchData,
    private val position: Int
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked && item.speedSlaInfoData == null) {
            speedLayout.setCheck(false)
            ToastUtils.userToast(context, item.speedErrorMsg ?: context.getString(R.string.speed_not_available))
            return
        }
        item.speedIsChecked = checked
        item.expressCategory = if (checked) ExpressCategory.SPEED.value else ExpressCategory.COMMON.value
    }
}

/** Copies the row's remark into the receiver while it is typed, and shows its length against the cap. */
class RemarksTextWatcher(
    private val remarksInput: ScrollEditText,
    private val position: Int,
    private val user: BatchUserData,
    private val remarksNum: TextView
) : SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        if (remarksInput.tag != position) return
        user.remark = s?.toString()
        val max = remarksInput.filters.filterIsInstance<InputFilter.LengthFilter>().firstOrNull()?.max
        val length = s?.length ?: 0
        remarksNum.text = if (max != null) "$length/$max" else length.toString()
    }
}
