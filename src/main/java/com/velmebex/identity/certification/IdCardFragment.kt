/*
 * Runs an identity-certification form in which the user picks ID card or passport, types a
 * document number and attaches document photos through PhotoView widgets, then submits them
 * through UploadParamWork. onViewPrepared reads the arguments, wires the listeners, and then
 * starts coroutines that may pre-fill the form from a rejected or already approved record fetched
 * through messageService. The pre-filled object key and image name travel on each PhotoView as
 * view tags and are read back when the form is submitted. Each photo makes a round trip: PhotoView
 * calls back through PopCallback, the permission check runs, PhotoUtils opens the camera or album,
 * and onActivityResult writes the image back into the view. cardTypeItem, set by pre-fill or by
 * the card-type popup, gates the next button for ID cards and supplies the submitted type.
 */
package com.velmebex.identity.certification

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.identity.data.ApproveInfo
import com.velmebex.identity.data.CardTypeItem
import com.velmebex.identity.data.RejectBody
import com.velmebex.identity.util.PhotoUtils
import com.velmebex.identity.widget.PhotoView
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.titlebar.TitleBar

import org.jetbrains.anko.alert

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

import com.velmebex.identity.widget.PopCallback
import com.velmebex.identity.data.ImageInfo
import com.velmebex.identity.data.UpdateApproveBody
import com.velmebex.identity.work.UploadParamWork
import org.jetbrains.anko.AlertBuilder

@RuntimePermissions
class IdCardFragment : BaseFragment(), PopCallback {

    /**
     * Argument keys and values read from the fragment's arguments. TYPE_ID_CARD, TYPE_PASSPORT and
     * TYPE_VISA are compared against cardType to decide whether back_id_card is shown.
     * REQUEST_CODE_COD is matched in onActivityResult.
     */
    companion object {
        const val KEY_SHOW_RIGHT_TEXT_SKIP = "show_right_text_skip"

        const val KEY_CARD_TYPE = "card_type"
        const val TYPE_ID_CARD = 1
        const val TYPE_PASSPORT = 2
        const val TYPE_VISA = 3
        const val KEY_OPEN_COD_FLAG = "open_cod_flag"

        const val REQUEST_CODE_COD = 5

        const val KEY_UPDATE_APPROVE = "update_approve"

        const val KEY_CUSTOMER_MOBILE = "customer_mobile"

        const val KEY_CUSTOMER_TYPE = "customer_type"

        const val KEY_SHOW_INPUT = "show_input"
    }

    /**
     * When true, a successful first submission hands off to messageService.openCod instead of
     * skipping or finishing, and the skip dialog shows skip_message_one.
     */
    private var openCodFlag = false
    /**
     * Chooses between the two submit paths in nextClick and triggers the searchApprove pre-fill in
     * onViewPrepared.
     */
    private var updateApprove = false
    /**
     * Defaults to TYPE_ID_CARD when the argument is missing. It only affects whether back_id_card
     * is visible.
     */
    private var cardType = TYPE_ID_CARD
    /**
     * Set from a reject body, from approve info or from the popup selection. The next button stays
     * disabled for ID cards while this is null, and its id becomes the submitted type for
     * non-passport submissions, or 0 when it is null.
     */
    private var cardTypeItem: CardTypeItem? = null
    /**
     * Passed unchanged to UploadParamWork.approve on first submission.
     */
    private var customerMobile: String? = null

    /**
     * Resolved once when the fragment is constructed, so it is ready before any view callback
     * runs.
     */
    private val messageService: AppIdCertification = IdCertificationBizImplHelper.getMessageService()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_idcard_certification_my
    }

    /**
     * Arguments must be read before initListener, because initListener uses cardType to set
     * back_id_card visibility.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        cardType = arguments?.getInt(KEY_CARD_TYPE, TYPE_ID_CARD) ?: TYPE_ID_CARD
        openCodFlag = arguments?.getBoolean(KEY_OPEN_COD_FLAG, false) ?: false
        updateApprove = arguments?.getBoolean(KEY_UPDATE_APPROVE, false) ?: false
        customerMobile = arguments?.getString(KEY_CUSTOMER_MOBILE)

        initListener()

        // launchWhenCreated runs this block once the lifecycle reaches CREATED. The reject and
        // approve pre-fills are separate coroutines, so if both set cardTypeItem, the one that
        // finishes last wins.
        lifecycleScope.launchWhenCreated {
            if (messageService.getApproveState(_mActivity) == ApproveState.REJECT.ordinal) {
                // Expects a reject body to exist whenever the state equals REJECT's ordinal; a
                // null here throws.
                val rejectBody = messageService.getApproveReject(_mActivity)!!
                // Rebuilds the selected card type from the rejected record, so an ID-card
                // resubmission passes the cardTypeItem check in updateNextButtonState without
                // reopening the popup.
                cardTypeItem = CardTypeItem(rejectBody.credentials_category, rejectBody.credentials_category_text)
                // 显示拒绝原因
                showRejectInfo(rejectBody)
            }
        }

        // The lookup only runs for the update flow; applyApproveInfo ignores a null or incomplete
        // result.
        lifecycleScope.launchWhenCreated {
            if (updateApprove) {
                messageService.searchApprove().also {
                    applyApproveInfo(it)
                }
            }
        }

        // Sets the initial button state before any pre-fill arrives. With an empty number field
        // the button starts disabled.
        updateNextButtonState()
    }

    /**
     * A nationality_category of 1 selects the ID-card layout; every other value, including 0,
     * takes the passport path. The apply step is posted 300 ms later on radio_group's queue, and
     * nothing is posted if radio_group is absent. The trailing updateNextButtonState therefore
     * runs before the delayed apply. The callOnClick inside the apply triggers onIdCardChecked or
     * onPassportChecked, which refresh the button again.
     */
    private fun showRejectInfo(body: RejectBody?) {
        if (body != null) {
            if (body.nationality_category == 1) {
                view?.findViewById<RadioGroup>(R.id.radio_group)?.postDelayed({
                    applyRejectIdCard(body)
                }, 300)
            } else {
                view?.findViewById<RadioGroup>(R.id.radio_group)?.postDelayed({
                    applyRejectPassport(body)
                }, 300)
            }
        }
        updateNextButtonState()
    }

    /**
     * callOnClick runs onIdCardChecked to switch the visible views, and check() moves the
     * RadioGroup selection, since callOnClick alone does not toggle the button.
     */
    private fun applyRejectIdCard(rejectBody: RejectBody) {
        if (view?.findViewById<View>(R.id.id_card) != null) {
            requireView().findViewById<RadioButton>(R.id.id_card).callOnClick()
            requireView().findViewById<RadioGroup>(R.id.radio_group).check(requireView().findViewById<RadioButton>(R.id.id_card).id)
        }
        when {
            // One image fills only the front slot and two or more fill front and back, with extra
            // entries ignored. An empty list sets no images, but the error tip is still shown.
            // Each slot is marked failed and tagged, under its own view id, with the object key
            // that the submit methods later pass to uploadFile.
            rejectBody.image_info_list.size == 1 -> {
                view?.findViewById<PhotoView>(R.id.front_id_card)?.setImageUrl(rejectBody.image_info_list[0].object_url)
                view?.findViewById<PhotoView>(R.id.front_id_card)?.showFailedTip()
                if (view?.findViewById<View>(R.id.front_id_card) != null) {
                    requireView().findViewById<PhotoView>(R.id.front_id_card)?.setTag(requireView().findViewById<PhotoView>(R.id.front_id_card).id, rejectBody.image_info_list[0].object_key)
                }
            }
            rejectBody.image_info_list.size >= 2 -> {
                view?.findViewById<PhotoView>(R.id.front_id_card)?.setImageUrl(rejectBody.image_info_list[0].object_url)
                view?.findViewById<PhotoView>(R.id.back_id_card)?.setImageUrl(rejectBody.image_info_list[1].object_url)
                view?.findViewById<PhotoView>(R.id.front_id_card)?.showFailedTip()
                view?.findViewById<PhotoView>(R.id.back_id_card)?.showFailedTip()
                if (view?.findViewById<View>(R.id.front_id_card) != null && view?.findViewById<View>(R.id.back_id_card) != null) {
                    requireView().findViewById<PhotoView>(R.id.front_id_card)?.setTag(requireView().findViewById<PhotoView>(R.id.front_id_card).id, rejectBody.image_info_list[0].object_key)
                    requireView().findViewById<PhotoView>(R.id.back_id_card)?.setTag(requireView().findViewById<PhotoView>(R.id.back_id_card).id, rejectBody.image_info_list[1].object_key)
                }
            }
        }
        // Reveals the error tip; the remark text is shown only when the user taps it.
        showErrorTip(rejectBody.remark)
    }

    /**
     * Only the first image is used, and only front_visa is filled, because the passport layout
     * shows a single photo.
     */
    private fun applyRejectPassport(rejectBody: RejectBody) {
        if (view?.findViewById<View>(R.id.id_card) != null) {
            requireView().findViewById<RadioButton>(R.id.passport).callOnClick()
            requireView().findViewById<RadioGroup>(R.id.radio_group).check(requireView().findViewById<RadioButton>(R.id.passport).id)
        }
        when {
            rejectBody.image_info_list.isNotEmpty() -> {
                view?.findViewById<PhotoView>(R.id.front_visa)?.setImageUrl(rejectBody.image_info_list[0].object_url)
                view?.findViewById<PhotoView>(R.id.front_visa)?.showFailedTip()
                if (view?.findViewById<View>(R.id.front_visa) != null && view?.findViewById<View>(R.id.back_visa) != null) {
                    requireView().findViewById<PhotoView>(R.id.front_visa).setTag(requireView().findViewById<PhotoView>(R.id.front_visa).id, rejectBody.image_info_list[0].object_key)
                }
            }
        }
        showErrorTip(rejectBody.remark)
    }

    /**
     * Returns early when info is null, when credentials_category is 0, or when the category text
     * is empty. cardTypeItem is stored before the view check, so it survives even when nextBtn
     * cannot be found. A category of 1 selects the ID-card fill and any other value the passport
     * fill, each posted 300 ms later on radio_group.
     */
    private fun applyApproveInfo(info: ApproveInfo?) {
        if (info == null || info.credentials_category == 0 || TextUtils.isEmpty(info.credentials_category_text)) return
        cardTypeItem = CardTypeItem(info.credentials_category, info.credentials_category_text)
        if (view?.findViewById<Button>(R.id.nextBtn) == null) return
        if (info.credentials_category == 1) {
            view?.findViewById<RadioGroup>(R.id.radio_group)?.postDelayed({
                applyApprovedIdCard(info)
            }, 300)
        } else {
            view?.findViewById<RadioGroup>(R.id.radio_group)?.postDelayed({
                applyApprovedPassport(info)
            }, 300)
        }
    }

    /**
     * The order matters. callOnClick first runs onIdCardChecked, which may clear the number field
     * when the tip text differs. Only after that is the stored number written, so it is not wiped.
     */
    private fun applyApprovedIdCard(approve: ApproveInfo) {
        if (view?.findViewById<View>(R.id.id_card) != null) {
            requireView().findViewById<RadioButton>(R.id.id_card).callOnClick()
            requireView().findViewById<RadioGroup>(R.id.radio_group).check(requireView().findViewById<RadioButton>(R.id.id_card).id)
            // Enabled directly here. The setText below fires the TextWatcher, which recomputes the
            // state: with cardTypeItem set by applyApproveInfo and a non-empty number, it stays
            // enabled.
            requireView().findViewById<Button>(R.id.nextBtn).isEnabled = true
            requireView().findViewById<TextView>(R.id._certificates_num_tip)
                .text = resources.getString(R.string.card_number_my)
            requireView().findViewById<ClearImageEditText>(R.id._certificates_num).setText(approve.credentials_num)
            // Along with the object key, each slot stores image_name under R.id.tag_name;
            // nextClick reads both tags back in the update flow. With one image only the front
            // slot is filled; with two or more, front and back are filled.
            when {
                approve.images.size == 1 -> {
                    requireView().findViewById<PhotoView>(R.id.front_id_card)?.setImageUrl(approve.images[0].object_url)
                    if (requireView().findViewById<View>(R.id.front_id_card) != null) {
                        requireView().findViewById<PhotoView>(R.id.front_id_card)
                            .setTag(requireView().findViewById<PhotoView>(R.id.front_id_card).id, approve.images[0].object_key)
                        requireView().findViewById<PhotoView>(R.id.front_id_card)
                            .setTag(R.id.tag_name, approve.images[0].image_name)
                    }
                }
                approve.images.size >= 2 -> {
                    requireView().findViewById<PhotoView>(R.id.front_id_card)?.setImageUrl(approve.images[0].object_url)
                    requireView().findViewById<PhotoView>(R.id.back_id_card)?.setImageUrl(approve.images[1].object_url)
                    if (requireView().findViewById<View>(R.id.front_id_card) != null && requireView().findViewById<View>(R.id.back_id_card) != null) {
                        requireView().findViewById<PhotoView>(R.id.front_id_card)
                            .setTag(requireView().findViewById<PhotoView>(R.id.front_id_card).id, approve.images[0].object_key)
                        requireView().findViewById<PhotoView>(R.id.back_id_card)
                            .setTag(requireView().findViewById<PhotoView>(R.id.back_id_card).id, approve.images[1].object_key)
                        requireView().findViewById<PhotoView>(R.id.front_id_card)
                            .setTag(R.id.tag_name, approve.images[0].image_name)
                        requireView().findViewById<PhotoView>(R.id.back_id_card)
                            .setTag(R.id.tag_name, approve.images[1].image_name)
                    }
                }
            }
        }
    }

    /**
     * The same order as the ID-card fill: the passport click handler runs before the number is
     * written, so its clearing step cannot erase the restored number.
     */
    private fun applyApprovedPassport(approve: ApproveInfo) {
        if (view?.findViewById<View>(R.id.passport) != null) {
            requireView().findViewById<RadioButton>(R.id.passport).callOnClick()
            requireView().findViewById<RadioGroup>(R.id.radio_group).check(requireView().findViewById<RadioButton>(R.id.passport).id)
            requireView().findViewById<Button>(R.id.nextBtn).isEnabled = true
            requireView().findViewById<ClearImageEditText>(R.id._certificates_num).setText(approve.credentials_num)
            requireView().findViewById<TextView>(R.id._certificates_num_tip).text = resources.getString(R.string.passport_id)
            when {
                // Only front_visa receives the first image's URL, object key and name.
                approve.images.isNotEmpty() -> {
                    requireView().findViewById<PhotoView>(R.id.front_visa)?.setImageUrl(approve.images[0].object_url)
                    if (requireView().findViewById<View>(R.id.front_visa) != null && requireView().findViewById<View>(R.id.back_visa) != null) {
                        requireView().findViewById<PhotoView>(R.id.front_visa)
                            .setTag(requireView().findViewById<PhotoView>(R.id.front_visa).id, approve.images[0].object_key)
                        requireView().findViewById<PhotoView>(R.id.front_visa)
                            ?.setTag(R.id.tag_name, approve.images[0].image_name)
                    }
                }
            }
        }
    }

    /**
     * Does nothing once the fragment is detached and context is null.
     */
    internal fun showToast(text: String?) {
        context?.let {
            Toast.makeText(it, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Re-binding the listener replaces any earlier one, so a later reject remark overrides the
     * first.
     */
    private fun showErrorTip(rejectReason: String) {
        view?.findViewById<TextView>(R.id.error_tip)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.error_tip)?.setOnClickListener {
            onErrorTipClick(rejectReason)
        }
    }

    /**
     * The dialog variable is captured by the confirm listener and assigned from show(). Any click
     * comes after that assignment, so dismiss reaches the shown dialog.
     */
    private fun onErrorTipClick(rejectReason: String) {
        context?.let { ctx ->
            var dialog: DialogInterface? = null
            val builder = AlertDialog.Builder(ctx)
            val errorDialog = LayoutInflater.from(activity).inflate(R.layout.error_reason_layout, null)
            errorDialog.findViewById<TextView>(R.id.tvHint).text = rejectReason
            errorDialog.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                dialog?.dismiss()
            }
            dialog = builder.setView(errorDialog).show()
        }
    }

    /**
     * Returns silently when the service has no card-type list. The listener holds both the popup
     * and this fragment, so a selection can close the window and update cardTypeItem.
     */
    private fun showCardTypePopup(view: View) {
        val cardTypeList = messageService.getCardTypeList() ?: return
        val win = CardTypePopWin(_mActivity)
        val adapter = CardTypeAdapter(cardTypeList)
        adapter.onItemClickListener = CardTypeSelectListener(win, this)
        win.card_type_rv?.adapter = adapter
        win.showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    /**
     * True only when both media permissions are already granted. takePhoto and chooseAlbum use it
     * on API 33 and above to decide which permission set to request.
     */
    private fun checkSpePermission(): Boolean {
        return ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * requireArguments and requireView throw unless the fragment has arguments and an inflated
     * view, so this must run from onViewPrepared or later.
     */
    override fun initListener() {
        val bundle = requireArguments()
        if (bundle.getBoolean(KEY_SHOW_RIGHT_TEXT_SKIP, false)) {
            requireView().findViewById<TitleBar>(R.id.titleBar).back.visibility = View.GONE
            requireView().findViewById<TitleBar>(R.id.titleBar).tvRight.visibility = View.VISIBLE
            requireView().findViewById<TitleBar>(R.id.titleBar).tvRight.text = getString(R.string.identify_photo_skip)
            requireView().findViewById<TitleBar>(R.id.titleBar).tvRight.setOnClickListener {
                onSkipClick()
            }
        } else {
            requireView().findViewById<TitleBar>(R.id.titleBar).back.visibility = View.VISIBLE
        }

        // back_id_card is shown only for TYPE_PASSPORT or TYPE_VISA. For the default TYPE_ID_CARD
        // it is GONE, and nextClick then uploads only what its path holds.
        requireView().findViewById<PhotoView>(R.id.back_id_card).visibility =
            if ((cardType == TYPE_PASSPORT) or (cardType == TYPE_VISA)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // Each handler is a small private method, so programmatic callOnClick from the pre-fill
        // code runs the same logic as a user tap.
        requireView().findViewById<TitleBar>(R.id.titleBar).back.setOnClickListener { onBackClick() }
        requireView().findViewById<RadioButton>(R.id.id_card).setOnClickListener { onIdCardChecked() }
        requireView().findViewById<RadioButton>(R.id.passport).setOnClickListener { onPassportChecked() }

        // the tag is the request code used when picking or taking the photo
        requireView().findViewById<PhotoView>(R.id.front_id_card).apply {
            // Each view's plain tag, 162 to 165, is the request code that onActivityResult matches
            // to route the returned image back to this view.
            setPopCallBack(this@IdCardFragment)
            setTag(162)
            setOnClickListener { onFrontIdCardClick() }
        }

        requireView().findViewById<PhotoView>(R.id.back_id_card).apply {
            setPopCallBack(this@IdCardFragment)
            setTag(163)
            setOnClickListener { onBackIdCardClick() }
        }

        requireView().findViewById<PhotoView>(R.id.front_visa).apply {
            setPopCallBack(this@IdCardFragment)
            setTag(164)
            setOnClickListener { onFrontVisaClick() }
        }

        requireView().findViewById<PhotoView>(R.id.back_visa).apply {
            setPopCallBack(this@IdCardFragment)
            setTag(165)
            setOnClickListener { onBackVisaClick() }
        }

        // The TextWatcher re-evaluates the next button after every edit, including programmatic
        // setText calls from the pre-fill and the radio handlers.
        requireView().findViewById<Button>(R.id.nextBtn).setOnClickListener { onNextBtnClick() }
        requireView().findViewById<TextView>(R.id._certificates_num_txt).setOnClickListener { onCertificatesNumTxtClick() }
        requireView().findViewById<ClearImageEditText>(R.id._certificates_num).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateNextButtonState()
            }

        })
    }

    /**
     * Shown when the camera permission is denied or permanently refused. The confirm button only
     * closes the dialog through onDialogConfirm.
     */
    private fun openCameraRequireDialog() {
        context?.let { ctx ->
            AlertDialog.Builder(ctx)
                .setTitle(ctx.resources.getString(R.string.warning))
                .setMessage(ctx.getString(R.string.permission))
                .setPositiveButton(ctx.getString(R.string.confirm)) { dialog, which ->
                    onDialogConfirm(dialog, which)
                }
                .show()
        }
    }

    private fun onDialogConfirm(dialog: DialogInterface, which: Int) {

    }

    /**
     * For ID cards, both a chosen card type and a non-empty number are required. For the passport
     * layout, only the number matters. Example: ID card with number typed but no type picked gives
     * disabled; switching to passport with the same number gives enabled. Photos are not checked
     * here. Returns early when the view is gone.
     */
    internal fun updateNextButtonState() {
        if (view?.findViewById<RadioButton>(R.id.id_card) == null) return
        if (requireView().findViewById<RadioButton>(R.id.id_card)?.isChecked == true) {
            requireView().findViewById<Button>(R.id.nextBtn).isEnabled =
                cardTypeItem != null
                        && !TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(R.id._certificates_num).text)
        } else {
            requireView().findViewById<Button>(R.id.nextBtn).isEnabled =
                !TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(R.id._certificates_num).text)
        }
    }

    /**
     * Anko's alert applies SkipAlertConfig to the builder before showing the dialog.
     */
    private fun onSkipClick() {
        requireActivity().alert(SkipAlertConfig(this)).show()
    }

    private fun onBackClick() {
        messageService.onBack(_mActivity)
    }

    /**
     * The number is cleared only when switching from another layout, detected by the tip text
     * differing from card_number_my. Re-clicking the same radio button keeps the typed number.
     */
    private fun onIdCardChecked() {
        requireView().findViewById<Group>(R.id._group_card_type).visibility = View.VISIBLE
        if (requireView().findViewById<TextView>(R.id._certificates_num_tip)
                .text.toString() != resources.getString(R.string.card_number_my)
        ) {
            // Clearing the field fires the TextWatcher, so the button is disabled until a new
            // number is typed.
            requireView().findViewById<ClearImageEditText>(R.id._certificates_num).setText("")
        }

        requireView().findViewById<TextView>(R.id._certificates_num_tip)
            .text = resources.getString(R.string.card_number_my)
        requireView().findViewById<PhotoView>(R.id.back_visa).visibility = View.GONE
        requireView().findViewById<PhotoView>(R.id.front_visa).visibility = View.GONE
        requireView().findViewById<PhotoView>(R.id.front_id_card).visibility = View.VISIBLE
        requireView().findViewById<PhotoView>(R.id.back_id_card).visibility =
            if ((cardType == TYPE_PASSPORT) or (cardType == TYPE_VISA)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<TextView>(R.id.tips)
            .text = getString(R.string.please_input_card_number_my)
        updateNextButtonState()
    }

    /**
     * Mirrors onIdCardChecked for the passport layout: it hides the card-type group and both
     * ID-card photo views, shows only front_visa, and clears the number unless the tip already
     * reads passport_id.
     */
    private fun onPassportChecked() {
        requireView().findViewById<Group>(R.id._group_card_type).visibility = View.GONE
        if (requireView().findViewById<TextView>(R.id._certificates_num_tip)
                .text.toString() != resources.getString(R.string.passport_id)
        ) {
            requireView().findViewById<ClearImageEditText>(R.id._certificates_num).setText("")
        }

        requireView().findViewById<TextView>(R.id._certificates_num_tip)
            .text = resources.getString(R.string.passport_id)
        requireView().findViewById<PhotoView>(R.id.back_visa).visibility = View.GONE
        requireView().findViewById<PhotoView>(R.id.front_visa).visibility = View.VISIBLE
        requireView().findViewById<PhotoView>(R.id.front_id_card).visibility = View.GONE
        requireView().findViewById<PhotoView>(R.id.back_id_card).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tips)
            .text = getString(R.string.identify_visa_tip_my)
        updateNextButtonState()
    }

    /**
     * Each PhotoView click opens its delete popup when the view is marked isToDelete, and its
     * choose popup otherwise. Those popups call back into takePhoto, chooseAlbum or delete on this
     * fragment.
     */
    private fun onFrontIdCardClick() {
        if (requireView().findViewById<PhotoView>(R.id.front_id_card).isToDelete) {
            requireView().findViewById<PhotoView>(R.id.front_id_card).deletePop()
        } else {
            requireView().findViewById<PhotoView>(R.id.front_id_card).choosePop()
        }
    }

    private fun onBackIdCardClick() {
        if (requireView().findViewById<PhotoView>(R.id.back_id_card).isToDelete) {
            requireView().findViewById<PhotoView>(R.id.back_id_card).deletePop()
        } else {
            requireView().findViewById<PhotoView>(R.id.back_id_card).choosePop()
        }
    }

    private fun onFrontVisaClick() {
        if (requireView().findViewById<PhotoView>(R.id.front_visa).isToDelete) {
            requireView().findViewById<PhotoView>(R.id.front_visa).deletePop()
        } else {
            requireView().findViewById<PhotoView>(R.id.front_visa).choosePop()
        }
    }

    private fun onBackVisaClick() {
        if (requireView().findViewById<PhotoView>(R.id.back_visa).isToDelete) {
            requireView().findViewById<PhotoView>(R.id.back_visa).deletePop()
        } else {
            requireView().findViewById<PhotoView>(R.id.back_visa).choosePop()
        }
    }

    private fun onNextBtnClick() {
        nextClick()
    }

    /**
     * Collects the selected layout's photo paths, views and key prefixes, rejects an empty number
     * with a type-specific toast, and then launches a coroutine. The first-submission path adds a
     * non-cancelable LoadingDialog. The update path also reads the object-key and image-name tags
     * left by the approve pre-fill. The vals are assigned once in each branch, and the tag-related
     * ones are assigned only on the update path.
     */
    private fun nextClick() {
        val isIdCard = requireView().findViewById<RadioButton>(R.id.id_card).isChecked
        val frontImagePath: String
        val backImagePath: String
        val front: View
        val back: View
        // 1 for the id card, 99 for the passport
        val credentialsCategory: Int
        val frontImageKey: String?
        val backImageKey: String?
        val frontCategoryName: String?
        val backCategoryName: String?
        val frontImageKeyPrefix: String
        val backImageKeyPrefix: String
        // The first-submission path is taken when the fragment was not opened with
        // KEY_UPDATE_APPROVE.
        if (!updateApprove) {
            if (isIdCard) {
                frontImagePath =
                    requireView().findViewById<PhotoView>(R.id.front_id_card).path
                backImagePath =
                    requireView().findViewById<PhotoView>(R.id.back_id_card).path
                front = requireView().findViewById<View>(R.id.front_id_card)
                back = requireView().findViewById<View>(R.id.back_id_card)
                credentialsCategory = 1
                frontImageKeyPrefix = "FOID-"
                backImageKeyPrefix = "BOIC-"
            } else {
                frontImagePath =
                    requireView().findViewById<PhotoView>(R.id.front_visa).path
                // The passport layout never sends a back photo; an empty path makes the submit
                // code skip that upload.
                backImagePath = ""
                front = requireView().findViewById<View>(R.id.front_visa)
                back = requireView().findViewById<View>(R.id.back_visa)
                credentialsCategory = 99
                frontImageKeyPrefix = "PPIP-"
                backImageKeyPrefix = "TVPP-"
            }
            // Only emptiness is checked here; surrounding spaces pass, and the submit code trims
            // them later.
            val inputId =
                requireView().findViewById<ClearImageEditText>(R.id._certificates_num).text.toString()
            if (TextUtils.isEmpty(inputId)) {
                val msg = if (isIdCard) {
                    R.string.please_input_id_card
                } else {
                    R.string.please_input_passport
                }
                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                return
            }
            // Not cancelable, so the user cannot dismiss it while the upload coroutine is running.
            val lodingDialog = LoadingDialog(_mActivity)
            lodingDialog.setCancelable(false)
            // launchWhenResumed suspends the block whenever the fragment drops below RESUMED.
            // nextClickCoroutine builds the suspend block from the collected values.
            lifecycleScope.launchWhenResumed(
                nextClickCoroutine(
                    lodingDialog,
                    frontImagePath,
                    frontImageKeyPrefix,
                    front,
                    backImagePath,
                    backImageKeyPrefix,
                    back,
                    credentialsCategory,
                    this
                )
            )
        } else {
            if (isIdCard) {
                frontImagePath = requireView().findViewById<PhotoView>(R.id.front_id_card).path
                backImagePath = requireView().findViewById<PhotoView>(R.id.back_id_card).path
                front = requireView().findViewById<View>(R.id.front_id_card)
                back = requireView().findViewById<View>(R.id.back_id_card)
                // The key is stored under the view's own id as tag key. It is null when the view
                // was not pre-filled, so the as? cast yields null instead of throwing.
                frontImageKey =
                    requireView().findViewById<PhotoView>(R.id.front_id_card)
                        .getTag(requireView().findViewById<PhotoView>(R.id.front_id_card).id) as? String
                backImageKey =
                    requireView().findViewById<PhotoView>(R.id.back_id_card)
                        .getTag(requireView().findViewById<PhotoView>(R.id.back_id_card).id) as? String
                frontCategoryName =
                    requireView().findViewById<PhotoView>(R.id.front_id_card).getTag(R.id.tag_name) as? String
                backCategoryName =
                    requireView().findViewById<PhotoView>(R.id.back_id_card)
                        .getTag(R.id.tag_name) as? String
                credentialsCategory = 1
                frontImageKeyPrefix = "FOID-"
                backImageKeyPrefix = "BOIC-"
            } else {
                frontImagePath = requireView().findViewById<PhotoView>(R.id.front_visa).path
                backImagePath = ""
                front = requireView().findViewById<View>(R.id.front_visa)
                back = requireView().findViewById<View>(R.id.back_visa)
                frontImageKey =
                    requireView().findViewById<PhotoView>(R.id.front_visa)
                        .getTag(requireView().findViewById<PhotoView>(R.id.front_visa).id) as? String
                // The passport layout has no back image, so its key and name are empty strings
                // rather than null.
                backImageKey = ""
                frontCategoryName =
                    requireView().findViewById<PhotoView>(R.id.front_visa).getTag(R.id.tag_name) as? String
                backCategoryName = ""
                credentialsCategory = 99
                frontImageKeyPrefix = "PPIP-"
                backImageKeyPrefix = "TVPP-"
            }
            val inputId =
                requireView().findViewById<ClearImageEditText>(R.id._certificates_num).text.toString()
            if (TextUtils.isEmpty(inputId)) {
                val msg = if (isIdCard) {
                    R.string.please_input_id_card
                } else {
                    R.string.please_input_passport
                }
                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                return
            }
            // Unlike the first-submission path, no loading dialog is created here.
            lifecycleScope.launchWhenResumed(
                nextClickCoroutine(
                    frontImagePath,
                    frontCategoryName,
                    frontImageKeyPrefix,
                    frontImageKey,
                    front,
                    backImagePath,
                    backCategoryName,
                    backImageKeyPrefix,
                    backImageKey,
                    back,
                    credentialsCategory,
                    this
                )
            )
        }
    }

    /**
     * Opens the card-type popup anchored at the tapped text view; the selection comes back through
     * CardTypeSelectListener.
     */
    private fun onCertificatesNumTxtClick() {
        showCardTypePopup(requireView().findViewById<TextView>(R.id._certificates_num_txt))
    }

    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)
    fun checkCameraNew(requestCode: Int) {
        PhotoUtils.toTakePhoto(this, requestCode)
    }

    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun checkCameraOld(requestCode: Int) {
        PhotoUtils.toTakePhoto(this, requestCode)
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun checkCameraOnly(requestCode: Int) {
        PhotoUtils.toTakePhoto(this, requestCode)
    }

    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)
    fun checkStorageNew(requestCode: Int) {
        PhotoUtils.toChooseAlbum(this, requestCode)
    }

    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun checkStorageOld(requestCode: Int) {
        PhotoUtils.toChooseAlbum(this, requestCode)
    }

    /**
     * On API 33 and above, when both media permissions are already granted, only CAMERA is
     * requested; otherwise CAMERA plus the media permissions. Below API 33, CAMERA plus the legacy
     * storage permissions are requested.
     */
    override fun takePhoto(requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSpePermission()) {
                // camera only permission
                checkCameraOnlyWithPermissionCheck(requestCode)
            } else {
                // camera READ_MEDIA_IMAGES READ_MEDIA_AUDIO permission
                checkCameraNewWithPermissionCheck(requestCode)
            }
        } else {
            // camera WRITE_EXTERNAL_STORAGE READ_EXTERNAL_STORAGE permission
            checkCameraOldWithPermissionCheck(requestCode)
        }
    }

    /**
     * On API 33 and above, the album opens directly, without a permission request, when both media
     * permissions are already granted. In every other case the matching storage variant is
     * requested first.
     */
    override fun chooseAlbum(requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSpePermission()) {
                PhotoUtils.toChooseAlbum(this, requestCode)
            } else {
                // camera READ_MEDIA_IMAGES READ_MEDIA_AUDIO permission
                checkStorageNewWithPermissionCheck(requestCode)
            }
        } else {
            // camera WRITE_EXTERNAL_STORAGE READ_EXTERNAL_STORAGE permission
            checkStorageOldWithPermissionCheck(requestCode)
        }
    }

    /**
     * Denial and never-ask-again for CAMERA both lead to the same explanatory dialog.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraPermissionDenied() {
        openCameraRequireDialog()
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraPermissionNeverAsk() {
        openCameraRequireDialog()
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After the COD screen returns, the code records cod_enable (false when absent) and then
        // skips or finishes according to the skip-argument flag. It returns even when data is
        // null, so a COD result never reaches the photo routing below.
        if (requestCode == REQUEST_CODE_COD) {
            data?.let {
                val codEnable = it.getBooleanExtra("cod_enable", false)
                messageService.codResult(codEnable)
                if (arguments?.getBoolean(KEY_SHOW_RIGHT_TEXT_SKIP, false) == true) {
                    messageService.skip(_mActivity)
                } else {
                    messageService.afterSucceeded(_mActivity)
                }
            }
            return
        }

        // request codes are the tags set on the photo views in initListener
        if (resultCode == 18) {
            // With resultCode 18, the image location comes from the image_path extra. Unknown
            // request codes leave every view unchanged, but the button state is still refreshed.
            when (requestCode) {
                162 -> {
                    requireView().findViewById<PhotoView>(R.id.front_id_card)
                        .setImage(data?.getStringExtra("image_path"))
                }
                163 -> {
                    requireView().findViewById<PhotoView>(R.id.back_id_card)
                        .setImage(data?.getStringExtra("image_path"))
                }
                164 -> {
                    requireView().findViewById<PhotoView>(R.id.front_visa)
                        .setImage(data?.getStringExtra("image_path"))
                }
                165 -> {
                    requireView().findViewById<PhotoView>(R.id.back_visa)
                        .setImage(data?.getStringExtra("image_path"))
                }
            }
            updateNextButtonState()
        } else {
            // Any other result code reads the URI from data. A null intent or URI returns before
            // updateNextButtonState.
            val uri = data?.data ?: return
            when (requestCode) {
                162 -> requireView().findViewById<PhotoView>(R.id.front_id_card)
                    .setImage(uri.toString())
                163 -> requireView().findViewById<PhotoView>(R.id.back_id_card)
                    .setImage(uri.toString())
                164 -> requireView().findViewById<PhotoView>(R.id.front_visa)
                    .setImage(uri.toString())
                165 -> requireView().findViewById<PhotoView>(R.id.back_visa)
                    .setImage(uri.toString())
            }
            updateNextButtonState()
        }
    }

    /**
     * delete
     */
    override fun delete() {
        // Called through PopCallback after a photo is removed, so the button state can reflect it.
        updateNextButtonState()
    }

    /**
     * Java-style accessors on cardTypeItem and customerMobile for code outside this class.
     */
    fun getCardTypeItem(): CardTypeItem? {
        return cardTypeItem
    }

    fun setCardTypeItem(item: CardTypeItem?) {
        cardTypeItem = item
    }

    fun getCustomer_mobile(): String? {
        return customerMobile
    }

    fun setCustomer_mobile(mobile: String?) {
        customerMobile = mobile
    }

    /**
     * Each non-empty path is uploaded under a name made of its prefix and the current epoch
     * seconds, along with any object key tagged on the view. Example: prefix FOID- at 12,345,678
     * ms gives FOID-12345.jpg. A null upload result becomes an empty key, and empty keys are left
     * out of the image list, so a failed upload silently drops that image. The view arguments must
     * be PhotoViews, or the cast throws.
     */
    internal suspend fun submitApproveUpdate(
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
        // Each ImageInfo pairs the generated file name with the object key the upload returned.
        val imageList = arrayListOf<ImageInfo>()
        if (!TextUtils.isEmpty(frontObjectKey)) {
            imageList.add(ImageInfo(frontFileName, frontObjectKey))
        }
        if (!TextUtils.isEmpty(backObjectKey)) {
            imageList.add(ImageInfo(backFileName, backObjectKey))
        }
        // Requires the view to still exist; the !! throws once the view is destroyed.
        val number = view?.findViewById<ClearImageEditText>(R.id._certificates_num)!!.text.toString().trim()
        // For nationalityCategory 99 the type is always 8; otherwise it is the selected card
        // type's id, or 0 when none is selected. Example: ID card with an item whose id is 3 gives
        // 3.
        val type = if (nationalityCategory == 99) 8 else cardTypeItem?.id ?: 0
        val updateApproveResult =
            UploadParamWork.updateApprove(
                UpdateApproveBody(nationalityCategory, number, imageList, type)
            )
        // Only success triggers feedback and navigation; a false result leaves the user on the
        // form with no message.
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

    /**
     * First-submission flow: it shows the loading dialog, uploads the front and back photos under
     * the same timestamped naming as submitApproveUpdate, and then calls UploadParamWork.approve
     * with both keys, the trimmed number, the customer type and mobile, and the derived type. An
     * empty path or a null upload result both yield an empty key.
     */
    internal suspend fun submitCertification(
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
        // The trailing elvis operator applies to the whole if-expression, so a null returned by
        // uploadFile becomes an empty string.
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
        // Reads the same key as KEY_CUSTOMER_TYPE. getInt yields 0 when the key is missing, and
        // the whole expression is null when there are no arguments.
        val customerType = arguments?.getInt("customer_type")
        val type = if (nationalityCategory == 99) 8 else cardTypeItem?.id ?: 0
        // The same type rule as in submitApproveUpdate: category 99 always sends 8, and other
        // categories send cardTypeItem's id or 0.
        val approveResult =
            UploadParamWork.approve(frontKey, backKey, nationalityCategory, number, customerType, customerMobile, type)
        if (approveResult) {
            showToast(getString(R.string.commit_success))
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
        // Reached whether approve returned true or false, so the dialog closes in both cases.
        loadingDialog.dismiss()
    }


    /**
     * Popup item handler. It closes the window, stores the chosen type on the fragment, shows its
     * name in the card-type text view and re-evaluates the button. The !! requires the fragment's
     * view to still exist when the item is tapped.
     */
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

    /**
     * Configures the skip confirmation. The message depends on openCodFlag, and back-press
     * cancellation is disabled.
     */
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
                isCancelable = false
                // The positive button carries the cancel label and only closes the dialog.
                positiveButton(fragment.getString(R.string.cancel)) {

                }
                // The negative button carries the confirm label and is the one that actually
                // skips, through messageService.
                negativeButton(fragment.getString(R.string.confirm)) {
                    fragment.messageService.skip(fragment._mActivity)
                }
            }
        }
    }
}
