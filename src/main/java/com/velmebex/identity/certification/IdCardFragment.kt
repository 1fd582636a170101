package com.velmebex.identity.certification

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.identity.data.CardTypeItem
import com.velmebex.identity.data.ImageInfo
import com.velmebex.identity.data.UpdateApproveBody
import com.velmebex.identity.widget.PhotoView
import com.velmebex.identity.work.UploadParamWork
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.input.ClearImageEditText
import org.jetbrains.anko.AlertBuilder

class IdCardFragment : BaseFragment() {


    private suspend fun submitApproveUpdate(
        frontPath: String,
        preFixFront: String,
        frontView: View,
        backPath: String,
        preFixBack: String,
        backView: View,
        nationalityCategory: Int
    ) {
        var frontObjectKey = ""
        var frontFileName = ""
        if (!TextUtils.isEmpty(frontPath)) {
            // The name is the prefix plus whole epoch seconds, e.g. prefix "f_" at 1234567 ms
            // gives "f_1234.jpg".
            frontFileName = "$preFixFront${System.currentTimeMillis() / 1000}.jpg"
            frontObjectKey = UploadParamWork.uploadFile(
                frontFileName,
                frontPath,
                frontView.getTag((frontView as PhotoView).id) as? String
            ) ?: ""
        }

        var backObjectKey = ""
        var backFileName = ""
        if (!TextUtils.isEmpty(backPath)) {
            backFileName = "$preFixBack${System.currentTimeMillis() / 1000}.jpg"
            backObjectKey = UploadParamWork.uploadFile(
                backFileName,
                backPath,
                backView.getTag((backView as PhotoView).id) as? String
            ) ?: ""
        }
        val imageList = arrayListOf<ImageInfo>()
        // Only successful uploads are listed, so a failed or skipped side is left out and the list
        // may be empty.
        if (!TextUtils.isEmpty(frontObjectKey)) {
            imageList.add(ImageInfo(frontFileName, frontObjectKey))
        }
        if (!TextUtils.isEmpty(backObjectKey)) {
            imageList.add(ImageInfo(backFileName, backObjectKey))
        }
        // Throws if the fragment no longer has a view.
        val number = view?.findViewById<ClearImageEditText>(R.id._certificates_num)!!.text.toString().trim()
        // Category 99 always sends type 8 and ignores the selection; otherwise the selected card
        // type id is sent, or 0 when none is selected.
        val type = if (nationalityCategory == 99) 8 else cardTypeItem?.id ?: 0
        val updateApproveResult =
            UploadParamWork.updateApprove(
                UpdateApproveBody(nationalityCategory, number, imageList, type)
            )
        // A false result shows nothing and leaves the user on this screen.
        if (updateApproveResult) {
            showToast(getString(R.string.commit_success))
            messageService.approveResult(true)
            if (arguments?.getBoolean("show_right_text_skip", false) == true) {
                messageService.skip(_mActivity)
            } else {
                messageService.afterSucceeded(_mActivity)
            }
        }
    }

    private suspend fun submitCertification(
        loadingDialog: LoadingDialog,
        frontPath: String,
        preFixFront: String,
        frontView: View,
        backPath: String,
        preFixBack: String,
        backView: View,
        nationalityCategory: Int
    ) {
        loadingDialog.show()
        // The trailing elvis operator applies to the whole if expression, so a null upload result
        // becomes "".
        val frontKey = if (TextUtils.isEmpty(frontPath)) {
            ""
        } else {
            val frontFile = "$preFixFront${System.currentTimeMillis() / 1000}.jpg"
            UploadParamWork.uploadFile(
                frontFile,
                frontPath,
                frontView.getTag((frontView as PhotoView).id) as? String
            )
        } ?: ""

        val backKey = if (TextUtils.isEmpty(backPath)) {
            ""
        } else {
            val backFile = "$preFixBack${System.currentTimeMillis() / 1000}.jpg"
            UploadParamWork.uploadFile(
                backFile,
                backPath,
                backView.getTag((backView as PhotoView).id) as? String
            )
        } ?: ""

        val number = view?.findViewById<ClearImageEditText>(R.id._certificates_num)!!.text.toString().trim()
        val customerType = arguments?.getInt("customer_type")
        val type = if (nationalityCategory == 99) 8 else cardTypeItem?.id ?: 0
        // Empty keys are still sent for sides with no photo or a failed upload.
        val approveResult =
            UploadParamWork.approve(frontKey, backKey, nationalityCategory, number, customerType, customer_mobile, type)
        if (approveResult) {
            showToast(getString(R.string.commit_success))
            // openCodFlag takes precedence over the skip argument.
            if (openCodFlag) {
                messageService.openCod(this@IdCardFragment)
            } else {
                if (arguments?.getBoolean("show_right_text_skip", false) == true) {
                    messageService.skip(_mActivity)
                } else {
                    messageService.afterSucceeded(_mActivity)
                }
            }
        }
        // Reached after the result handling, whether approval succeeded or not.
        loadingDialog.dismiss()
    }


    class CardTypeSelectListener(
        private val win: CardTypePopWin,
        private val fragment: IdCardFragment
    ) : CardTypeAdapter.CardTypeSelectCallback {
        override fun onItemClick(cardTypeItem: CardTypeItem) {
            win.dismiss()
            fragment.cardTypeItem = cardTypeItem
            fragment.view?.findViewById<TextView>(R.id._certificates_num_txt)!!.text =
                cardTypeItem.cardName
            fragment.updateNextButtonState()
        }
    }

    private class SkipAlertConfig(private val fragment: IdCardFragment) :
        (AlertBuilder<out DialogInterface>) -> Unit {
        override fun invoke(builder: AlertBuilder<out DialogInterface>) {
            builder.apply {
                title = fragment.getString(R.string.hint)
                message = if (fragment.openCodFlag) {
                    R.string.skip_message_one
                } else {
                    R.string.skip_message_two
                }.let { fragment.getString(it) }
                // Not cancelable, so the user has to press one of the two buttons.
                isCancelable = false
                // The positive button is labelled cancel and does nothing; the negative one,
                // labelled confirm, performs the skip.
                positiveButton(fragment.getString(R.string.cancel)) {

                }
                negativeButton(fragment.getString(R.string.confirm)) {
                    fragment.messageService.skip(fragment._mActivity)
                }
            }
        }
    }
}
