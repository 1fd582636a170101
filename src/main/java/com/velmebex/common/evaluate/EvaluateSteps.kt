package com.velmebex.common.evaluate

import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.evaluate.adapter.ImageRecyclerAdapter
import com.velmebex.common.evaluate.data.EvaluateImage
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import com.velmebex.widget.flowlayout.TagFlowLayout

/**
 * Loads the labels of this kind of evaluation; once they are there, the star chosen before the dialog
 * opened picks its labels and the submit button follows.
 */
internal suspend fun loadLabelList(type: String, fragment: BaseEvaluateFragment) {
    val response = evaluateService().labelList(type).awaitFlashResponse()
    if (response?.code == 1 && response.data != null && fragment.isAdded) {
        fragment.labelData = response.data
        fragment.getChooseStarNumber()
        fragment.judgeSubmitEnable()
    }
}

/** A new photo (camera or album) goes into the photo row, at most three. */
private fun addPhoto(uri: Uri, fragment: BaseEvaluateFragment) {
    (fragment.rootView.findViewById<RecyclerView>(R.id.imageListView).adapter as? ImageRecyclerAdapter)
        ?.setItemImage(EvaluateImage(uri, null, null))
}

internal fun takePictureResult(uri: Uri, fragment: BaseEvaluateFragment) = addPhoto(uri, fragment)

internal fun chooseAlbumResult(uri: Uri, fragment: BaseEvaluateFragment) = addPhoto(uri, fragment)

/** A complaint needs at least one label: the submit button follows the label choice while the complaint switch is on. */
private fun labelsChanged(fragment: BaseEvaluateFragment) {
    if (fragment.labelData == null || !fragment.isComplaints) return
    val selected = fragment.rootView.findViewById<TagFlowLayout>(R.id.TagChoose).selectedList
    fragment.rootView.findViewById<TextView>(R.id.submitEvaluate).isEnabled = selected.isNotEmpty()
}

internal fun onSelectTags(fragment: BaseEvaluateFragment) = labelsChanged(fragment)

internal fun onDisSelectTags(fragment: BaseEvaluateFragment) = labelsChanged(fragment)
