/*
 * Builds the agreement list screen. Each row's click handler passes the hosting activity and one
 * address from BaseURL to startWebActivity, and the title bar's back control calls pop(). Every
 * handler is attached in onViewPrepared, so none exist before the view is prepared.
 */
package com.velmebex.express.settings

import android.os.Bundle
import android.view.View
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.core.BaseURL
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.utils.startWebActivity
import kotlinx.android.synthetic.main.fragment_agreement.*

class AgreementFragment : BaseFragment() {

    override fun getLayoutRes(): Int = R.layout.fragment_agreement

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        _titileBar.back.setOnClickListener {
            pop()
        }
        _user_agreement.setOnClickListener {
            // _mActivity is accessed through a safe call. When it is null, the let block is
            // skipped and nothing is launched, rather than passing null on.
            _mActivity?.let {
                startWebActivity(it, BaseURL.serviceAgreementUrl())
            }
        }
        _freight_agreement.setOnClickListener {
            _mActivity?.let {
                startWebActivity(it, BaseURL.freightAgreementUrl())
            }
        }
        _insurance_agreement.setOnClickListener {
            _mActivity?.let {
                startWebActivity(it, BaseURL.insuranceAgreementUrl())
            }
        }
        v_fragment_agreement_speed.setOnClickListener {
            _mActivity?.let {
                startWebActivity(it, BaseURL.speedAgreementUrl())
            }
        }
        // This row is wired through clickWithTrigger, while every other row uses
        // setOnClickListener. Each row still launches a single fixed BaseURL address.
        v_fragment_agreement_opd.clickWithTrigger {
            _mActivity?.let {
                startWebActivity(it, BaseURL.optInsureUrl())
            }
        }
        v_fragment_privacy.setOnClickListener {
            _mActivity?.let {
                startWebActivity(it, BaseURL.getPrivacyUrl())
            }
        }
        v_fragment_fruit.setOnClickListener {
            _mActivity?.let {
                startWebActivity(it, BaseURL.optFruitUrl())
            }
        }
        v_fragment_cod.setOnClickListener {
            _mActivity?.let {
                startWebActivity(it, BaseURL.optCodUrl())
            }
        }
        v_fragment_cod_receive.setOnClickListener {
            _mActivity?.let {
                startWebActivity(it, BaseURL.optReceiveCodUrl())
            }
        }
    }

}
