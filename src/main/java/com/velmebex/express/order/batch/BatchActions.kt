package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData
import com.velmebex.express.configuration.data.BatchUserData

/** The pasted text could not be parsed: the user goes on to correct it in the edit dialog. */
internal class AddressParseSaveAction(private val batchFragment: BatchFragment, private val inputText: String) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        batchFragment.showEditDialog(inputText)
    }
}

/** The receiver is already in the list and the user adds it again, with the zone just parsed. */
internal class AddressParseReviewSaveAction(private val batchFragment: BatchFragment, private val userData: BatchUserData) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        batchFragment.addressItem?.let { batchFragment.addBatchItem(userData, it) }
    }
}

/** The receiver is not added again. */
internal object AddressParseCancelAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** The list is empty and the user leaves: the batch label page closes. */
internal class BatchFirstConfirmAction(private val batchFragment: BatchFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        batchFragment.requireActivity().finish()
    }
}

internal object BatchFirstCancelAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** The user goes back and gives up the rows entered. */
internal class BatchSecondConfirmAction(private val batchFragment: BatchFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        batchFragment.mData.clear()
        batchFragment.requireActivity().finish()
    }
}

internal object BatchSecondCancelAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** The user clears the list. */
internal class BatchThirdConfirmAction(private val batchFragment: BatchFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        batchFragment.mData.clear()
    }
}

internal object BatchThirdCancelAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/**
 * The user leaves the row's page and gives up the changes: [back] gets the row's speed promise, or,
 * with none, the page goes back at once.
 */
class SpeedSlaConfirmClick(private val back: (SpeedSLAInfoAreaData) -> Unit, private val fragment: BatchDetailFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.mBatchData?.speedSlaInfoData?.let(back) ?: fragment.back2Previous()
    }
}

/** The user stays on the row's page. */
object SpeedSlaCancelClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}
