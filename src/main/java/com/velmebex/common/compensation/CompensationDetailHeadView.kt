/*
 * Header block of the claim detail list: a ConstraintLayout that inflates
 * compensation_detail_title into itself from either constructor. refreshUI copies the title,
 * amount, pno, state text and remark from a ClaimDetailData into the inflated text views, looking
 * each view up again on every call.
 */
package com.velmebex.common.compensation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmebex.express.my.R
import money.MoneyFormatter
import com.velmebex.express.my.R as Res

class CompensationDetailHeadView: ConstraintLayout {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.compensation_detail_title, this, true)
    }

    fun refreshUI(claimDetailData: ClaimDetailData) {
        // A null title falls back to the apply_claim string, and the currency label is fixed at
        // RM.
        findViewById<TextView>(Res.id._tips).text = claimDetailData.title?: resources.getString(R.string.apply_claim)
        findViewById<TextView>(Res.id._dollar).text = "RM"
        findViewById<TextView>(Res.id._amount).text = MoneyFormatter.getMoneyText(claimDetailData.money)
        findViewById<TextView>(Res.id._num).text = claimDetailData.pno
        findViewById<TextView>(Res.id._state).text = claimDetailData.state_text
        findViewById<TextView>(Res.id._remark).text = claimDetailData.remark
    }

}
