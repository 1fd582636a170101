/*
 * Applies a speed SLA result to the batch detail screen. It writes the predicted arrival text and
 * the cut-time text into the speed tab, clears any stored speed error and stores the new data in
 * the batch. It then either re-checks the tab or resets the fragment, depending on speedIsChecked.
 */
package com.velmebex.express.order.batch

import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData
import com.velmebex.express.my.R
import com.velmebex.widget.speed.FreightTabLayout
import com.velmebex.express.my.R.id as ViewIds

class SpeedSlaInfoUpdater(private val fragment: BatchDetailFragment) : (Int, String, SpeedSLAInfoAreaData?) -> Unit {
    override fun invoke(i: Int, message: String, data: SpeedSLAInfoAreaData?) {
        // A null data or a missing text formats as an empty string, so the tab still shows the
        // template text.
        fragment.view!!.findViewById<FreightTabLayout>(ViewIds.v_batch_detail_speed).mTvInfoOne.setText(java.lang.String.format(fragment.getString(R.string.speed_predict_arrive_date_fmt),data?.theoretical_finished_at_text ?: "") )
        fragment.view!!.findViewById<FreightTabLayout>(ViewIds.v_batch_detail_speed).mTvInfoTwo.setText(java.lang.String.format(fragment.getString(R.string.speed_priority_transport), data?.speed_cut_time_text ?: ""))
        fragment.mBatchData?.speedErrorMsg = null
        fragment.mBatchData?.speedSlaInfoData = data
        // A null mBatchData compares as not true, so that case falls through to reset.
        if (fragment.mBatchData?.speedIsChecked == true) {
            fragment.view!!.findViewById<FreightTabLayout>(ViewIds.v_batch_detail_speed).setCheck(true)
        }else {
            fragment.reset()
        }
    }
}
