package com.velmebex.identity.certification

import android.view.View
import com.velmebex.widget.dialog.LoadingDialog
import kotlinx.coroutines.CoroutineScope

/** The work of the Next button for a first submission: upload the photos, then submit (under the loading dialog). */
internal fun nextClickCoroutine(
    loadingDialog: LoadingDialog,
    frontPath: String,
    preFixFront: String,
    frontView: View,
    backPath: String,
    preFixBack: String,
    backView: View,
    nationalityCategory: Int,
    fragment: IdCardFragment
): suspend CoroutineScope.() -> Unit = {
    fragment.submitCertification(loadingDialog, frontPath, preFixFront, frontView, backPath, preFixBack, backView, nationalityCategory)
}

/**
 * The work of the Next button after a rejection: upload the photos that changed (a photo still shown
 * from the server keeps its key), then submit the corrected data.
 */
internal fun nextClickCoroutine(
    frontPath: String,
    frontCategoryName: String?,
    preFixFront: String,
    frontImageKey: String?,
    frontView: View,
    backPath: String,
    backCategoryName: String?,
    preFixBack: String,
    backImageKey: String?,
    backView: View,
    nationalityCategory: Int,
    fragment: IdCardFragment
): suspend CoroutineScope.() -> Unit = {
    fragment.submitApproveUpdate(frontPath, preFixFront, frontView, backPath, preFixBack, backView, nationalityCategory)
}
