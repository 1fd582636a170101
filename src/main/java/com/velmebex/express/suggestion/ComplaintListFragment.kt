package com.velmebex.express.suggestion

import dagger.hilt.android.AndroidEntryPoint

/**
 * The complaints tab of the feedback centre: the feedback list asking for type "2".
 */
@AndroidEntryPoint(FeedBackListFragment::class)
class ComplaintListFragment : Hilt_ComplaintListFragment() {
    override var suggestType: String = "2"
}
