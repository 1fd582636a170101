/*
 * Fills an Anko alert for reviewing parsed address data. The confirm button runs
 * AddressParseReviewSaveAction with the fragment and user data, and the cancel button runs
 * AddressParseCancelAction.
 */
package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class AddressParseReviewAlert(private val batchFragment: BatchFragment, private val userData: BatchUserData):(AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        val confirmStr = batchFragment.resources.getString(R.string.confirm);
        builder.positiveButton(confirmStr, AddressParseReviewSaveAction(batchFragment, userData));

        // Both labels come from the fragment's resources, so the fragment must be attached to a
        // context whenever this builder block runs.
        var cancelStr = batchFragment.resources.getString(R.string.cancel);
        builder.negativeButton(cancelStr, AddressParseCancelAction)
    }


}
