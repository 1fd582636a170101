/*
 * Reuses the compensating tab's list and detail, changing only the claim state asked for, the row
 * adapter and the tip alert.
 */
package com.velmebex.common.compensation

import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.alert

/** The tab of parcels whose claim was compensated. */
@AndroidEntryPoint(CompensatingFragment::class)
class CompensatedFragment : Hilt_CompensatedFragment() {
    /**
     * State 2 lists compensated claims.
     */
    override val claimState = 2

    override fun createAdapter(): CompensationAdapter = CompensatedAdapter()

    override fun payOffTip(tip: String) {
        requireActivity().alert(CompensatedFragmentPayOffTip(tip, this)).show()
    }
}
