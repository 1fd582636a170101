/*
 * Handles the speed-service time-limit response. It stores the predicted arrival and cut-off texts
 * on the fragment, shows each one in the speed tab only when it is non-empty, and clears the
 * stored speed error. It then either re-checks the speed tab if speed was chosen before, or resets
 * and requests a new price once both receiver address and type data are present.
 */
package com.velmebex.enterpriseuser.fill

import android.view.View
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData
import com.velmebex.express.my.R
import com.velmebex.widget.speed.FreightTabLayout
import com.velmebex.express.my.R.id as ViewIds

/**
 * 速运时效 ,进行速运服务 UI判断
 */
internal class DataObserverSpeedInfo(private val fragment: BaseFillFragment) : Function3<Int, String, SpeedSLAInfoAreaData?, Unit> {
    override fun invoke(code: Int, message: String, data: SpeedSLAInfoAreaData?) {
        fragment.mSpeedDeliveryTime = data?.theoretical_finished_at_text
        // Null data or empty text leaves this info row untouched, so a value shown earlier stays
        // visible.
        if (!fragment.mSpeedDeliveryTime.isNullOrEmpty()) {
            fragment.requireView().findViewById<FreightTabLayout>(ViewIds.v_fragment_fill_speed).mTvInfoOne.text =
                String.format(fragment.getString(R.string.speed_predict_arrive_date_fmt), fragment.mSpeedDeliveryTime)
            fragment.requireView().findViewById<FreightTabLayout>(ViewIds.v_fragment_fill_speed).mTvInfoOne.visibility = View.VISIBLE
        }
        fragment.mSpeedCutTime = data?.speed_cut_time_text
        if (!fragment.mSpeedCutTime.isNullOrEmpty()) {
            fragment.requireView().findViewById<FreightTabLayout>(ViewIds.v_fragment_fill_speed).mTvInfoTwo.text =
                String.format(fragment.getString(R.string.speed_priority_transport), fragment.mSpeedCutTime)
            fragment.requireView().findViewById<FreightTabLayout>(ViewIds.v_fragment_fill_speed).mTvInfoTwo.visibility = View.VISIBLE
        }
        fragment.mSpeedErrorMessage = null
        if (fragment.mIsCheckedSpeed) {
            //速运上次选择过
            fragment.requireView().findViewById<FreightTabLayout>(ViewIds.v_fragment_fill_speed).setCheck(true)
        } else {
            fragment.reset()
            // Without both inputs, no price request is made, though the reset above has already
            // run.
            if (fragment.mReceiverAddressData != null && fragment.mTypeData != null) {
                fragment.getPriceFee()
            }
        }

    }
}
