/*
 * Shows one submitted suggestion or complaint, taken from the fragment arguments, and lets the
 * user say whether the reply solved the problem. onViewPrepared reads the SuggestionItem and the
 * question type, registers listeners and observers, then hands the item to addData. addData fills
 * the header and the user's images, then picks the reply and result sections by reply status,
 * using addReplyContent and addResult. Tapping resolved or unresolved stores a status in
 * resolveStatus and posts it through SuggestionViewModel; the observer reads that same field to
 * choose the result panel. The customer-service link can go through CallCenterViewModel, whose
 * success opens a web page.
 */
package com.velmebex.express.suggestion

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.fragment.app.viewModels

import com.velmebex.common.CallCenterViewModel
import com.velmebex.common.evaluate.adapter.ImageRecyclerAdapter
import com.velmebex.common.evaluate.data.EvaluateImage
import com.velmebex.core.app.ExpressApplication
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.express.image.GlideImageLoader
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel
import com.velmebex.express.utils.SchemeFromUtil
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.utils.clickWithTrigger

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_feedback_detail_layout.*

import result.onSuccess

import org.jetbrains.anko.support.v4.startActivity

import com.lzy.imagepicker.ImagePicker

/**
 * Hilt fills fcpForeignApi and visibilitySwitch by injection; addResult reads both when it builds
 * its clickable links.
 */
@AndroidEntryPoint(com.velmebex.core.fragment.BaseFragment::class)
class FeedBackDetailFragment : Hilt_FeedBackDetailFragment() {

    /**
     * Both view models are observed in listener with this fragment as lifecycle owner.
     */
    private val mViewModel by viewModels<SuggestionViewModel>()
    private val mCallCenterViewModel by viewModels<CallCenterViewModel>()

    @Inject
    lateinit var fcpForeignApi: FcpForeignApi

    /**
     * Assigned only inside addData, and only when the item has images.
     */
    private lateinit var mSuggestionAdapter: ImageRecyclerAdapter
    /**
     * Assigned only inside addReplyContent, and only when the reply has images.
     */
    private lateinit var mReplyAdapter: ImageRecyclerAdapter

    /**
     * Set from the DETAIL argument. It stays null when that argument is missing or is not a
     * SuggestionItem; then addData shows nothing and both judge buttons do nothing.
     */
    var detail: SuggestionItem? = null
    /**
     * Holds the last status sent by a judge button: 2 for resolved, 3 for unresolved, 0 until a
     * button is tapped.
     */
    private var resolveStatus: Int = 0
    /**
     * Set from the QUESTION_TYPE argument. "1" selects the suggestion header; any other value,
     * including the empty default, selects the complaint header.
     */
    var questionType: String? = null

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /**
     * Argument keys read in onViewPrepared.
     */
    companion object {
        const val QUESTION_TYPE = "question_type"
        const val DETAIL = "detail"
    }

    /**
     * Fills every section from the item, so it does nothing when detail is null. A new adapter is
     * created on each call, which means a repeat call replaces the image lists rather than adding
     * to them.
     */
    private fun addData(detail: SuggestionItem?) {
        ImagePicker.getInstance().setImageLoader(GlideImageLoader())
        detail?.apply {

            if (questionType == "1") {
                _feedback_type.text = resources.getString(R.string.you_suggestion)
                _pno_txt.visibility = View.GONE
            } else {
                _feedback_type.text = resources.getString(R.string.you_complaint)
                // The parcel line is hidden when pno is empty, but its text is still set.
                _pno_txt.visibility =
                if (TextUtils.isEmpty(this.pno)) View.GONE else View.VISIBLE
                _pno_txt.text = resources.getString(R.string.parcelNo) + this.pno
            }

            _feedback_status.text = this.reply_status_name
            _question_type_txt.text = resources.getString(R.string.problem_type) + ":" + this.type_info
            _question_detail_txt.text = resources.getString(R.string.detail_describe) + ":" + this.content
            _question_time.text = this.create_time
            // Each image string is parsed into a Uri and also kept as the raw string in
            // EvaluateImage.
            if(!this.img.isNullOrEmpty()){
                _question_photo.text = "${resources.getString(R.string.picture)}"
                imageListView.visibility = View.VISIBLE
                mSuggestionAdapter = ImageRecyclerAdapter()
                imageListView.adapter = mSuggestionAdapter

                val list = mutableListOf<EvaluateImage>()
                this.img.forEach {
                    list.add(EvaluateImage(Uri.parse(it), null, it))
                }
                mSuggestionAdapter.displayImage(list)
            }else{
                // With no images, the label is the picture title followed by the no-photo text in
                // parentheses.
                _question_photo.text = String.format(resources.getString(R.string.picture)+"(%s)",resources.getString(R.string.no_photo))
                imageListView.visibility = View.GONE
            }
            // The reply status decides which reply and result sections are shown
            when (this.reply_status) {
                "0" -> {
                    // Status 0: there is no reply yet, so only the result panel is shown, in its
                    // waiting state.
                    _group_reply.visibility = View.GONE
                    _include_resolve_judge.visibility = View.GONE
                    _include_resolve_result.visibility = View.VISIBLE
                    addResult(3)
                }
                "1" -> {
                    // Status 1: the reply is shown with the judge buttons, and no result is shown
                    // yet.
                    _group_reply.visibility = View.VISIBLE
                    _include_resolve_judge.visibility = View.VISIBLE
                    _include_resolve_result.visibility = View.GONE
                    addReplyContent(this)
                }
                "2" -> {
                    // Status 2: the reply and the thank-you result are shown, without judge
                    // buttons.
                    _group_reply.visibility = View.VISIBLE
                    _include_resolve_judge.visibility = View.GONE
                    _include_resolve_result.visibility = View.VISIBLE
                    addReplyContent(this)
                    addResult(1)
                }
                "3" -> {
                    // Status 3: the reply, the judge buttons and the unresolved result are all
                    // shown. Any other status leaves these views as the layout sets them.
                    _group_reply.visibility = View.VISIBLE
                    _include_resolve_judge.visibility = View.VISIBLE
                    _include_resolve_result.visibility = View.VISIBLE
                    addReplyContent(this)
                    addResult(2)
                }
            }
        }
    }

    /**
     * reply_time falls back to an empty string. Reply images go through a fresh adapter, built the
     * same way as the user's images.
     */
    private fun addReplyContent(detail: SuggestionItem) {
        _reply_content.text = detail.reply
        _reply_time.text = if (!TextUtils.isEmpty(detail.reply_time)) detail.reply_time else ""
        if(!detail.reply_img.isNullOrEmpty()){
            imageListView_2.visibility = View.VISIBLE
            mReplyAdapter = ImageRecyclerAdapter()
            imageListView_2.adapter = mReplyAdapter
            val list = mutableListOf<EvaluateImage>()
            detail.reply_img.forEach {
                list.add(EvaluateImage(Uri.parse(it), null, it))
            }
            mReplyAdapter.displayImage(list)
        }else{
            imageListView_2.visibility = View.GONE
        }
    }

    // type: 1 resolved, 2 unresolved, 3 waiting for a resolution
    private fun addResult(type: Int) {
        when (type) {

            1 -> {
                _thank_select_flash.visibility = View.VISIBLE
                _group_unresolved.visibility = View.GONE
                _wait_resolve_problem.visibility = View.GONE
            }
            2 -> {
                _thank_select_flash.visibility = View.GONE
                _group_unresolved.visibility = View.VISIBLE
                _wait_resolve_problem.visibility = View.GONE
                // Pre-checks the unresolved option so it matches the result being shown.
                _unresolved.isChecked = true
                // The hard-coded number is appended to the localized prefix. The span range is
                // found by searching the text for the number: a 9-character prefix gives 9 to 22,
                // because the number is 13 characters long.
                val callPhoneText = String.format(resources.getString(R.string.can_call_phone)+"%s","012 3456 7890")
                _can_call_phone.apply {
                    val spa = SpannableString(callPhoneText)
                    spa.setSpan(object : ClickableSpan() {
                        override fun onClick(view: View) {
                            // Opens a call dialog through the injected API, then gives the tapped
                            // view a transparent background.
                            fcpForeignApi.toCallPhoneDialog(_mActivity, "012 3456 7890")
                            view.setBackgroundColor(Color.parseColor("#00ffffff"))
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // Colours only the linked part of the text; the rest keeps the
                            // TextView's own colour.
                            ds.color = this@FeedBackDetailFragment.resources.getColor(R.color.color_1989FA)
                        }
                    }, callPhoneText.indexOf("012 3456 7890"),
                        callPhoneText.indexOf("012 3456 7890") + "012 3456 7890".length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                    _can_call_phone.movementMethod = LinkMovementMethod.getInstance()
                    this.text = spa
                }
                // The customer-service link is built only when the flag is 1 or 2; otherwise the
                // line is cleared.
                if (visibilitySwitch.flag == 1 || visibilitySwitch.flag == 2) {
                    val callCenterText = resources.getString(R.string.callCentre)
                    val text = String.format(resources.getString(R.string.or_contact_customer_service)+"%s",callCenterText)
                    _or_contact_customer_service.apply {
                        val spa = SpannableString(text)
                        spa.setSpan(object : ClickableSpan() {
                            override fun onClick(view: View) {
                                // Flag 1 asks CallCenterViewModel for a redirect using
                                // callCenterPh, and the observer in listener opens the web page on
                                // success. Flag 2 opens FCOMM directly. Both require callCenterPh
                                // to be non-empty.
                                when (visibilitySwitch.flag) {
                                    1 -> {
                                        if (!TextUtils.isEmpty(SchemeFromUtil(ExpressApplication.instance())
                                                .callCenterPh)
                                        ) {
                                           mCallCenterViewModel.getRedirect(
                                                SchemeFromUtil(ExpressApplication.instance()).callCenterPh
                                                    ?: ""
                                            )
                                        }
                                    }
                                    2 -> {
                                        if (!TextUtils.isEmpty(SchemeFromUtil(ExpressApplication.instance())
                                                .callCenterPh)
                                        ) {
                                            this@FeedBackDetailFragment.startActivity<FlashWebActivity>(FlashWebActivity.WEB_PARAM_URL to visibilitySwitch.FCOMM)
                                        }
                                    }
                                    4 -> {
                                        if (!TextUtils.isEmpty(SchemeFromUtil(ExpressApplication.instance())
                                                .callCenterPh)
                                        ) {
                                            this@FeedBackDetailFragment.startActivity<FlashWebActivity>(FlashWebActivity.WEB_PARAM_URL to visibilitySwitch.FCOMM)
                                        }
                                    }
                                }
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = this@FeedBackDetailFragment.resources.getColor(R.color.color_1989FA)
                            }
                        }, text.indexOf(callCenterText),
                            text.indexOf(callCenterText) + callCenterText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        _or_contact_customer_service.movementMethod = LinkMovementMethod.getInstance()
                        this.text = spa
                    }
                }else{
                    _or_contact_customer_service.text = ""
                }
            }
            3 -> {
                // Type 3 shows only the waiting message.
                _thank_select_flash.visibility = View.GONE
                _group_unresolved.visibility = View.GONE
                _wait_resolve_problem.visibility = View.VISIBLE
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_feedback_detail_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // If arguments is null, detail and questionType stay null. getString falls back to an
        // empty string when the key is absent.
        arguments?.apply {
            this@FeedBackDetailFragment.detail = getSerializable(DETAIL) as? SuggestionItem
            this@FeedBackDetailFragment.questionType = this.getString(QUESTION_TYPE,"") ?: ""
        }
        // Listeners and observers are registered before addData fills the views.
        listener()
        addData(detail)
    }

    private fun listener() {
        // The back button finishes the hosting activity, not just this fragment.
        _feed_back_detail_title.getBack().clickWithTrigger {
            _mActivity.finish()
        }
        // Sends the item id with status 3. The result panel changes only when the observer below
        // sees a successful response.
        _unresolved.clickWithTrigger {
            detail?.let {
                resolveStatus = 3
                mViewModel.suggestResolve(ResolveBody(it.id, resolveStatus))
            }
        }
        // Sends the item id with status 2, which the observer maps to the thank-you panel.
        _resolved.clickWithTrigger {
            detail?.let {
                resolveStatus = 2
                mViewModel.suggestResolve(ResolveBody(it.id, resolveStatus))
            }
        }
        // On success, shows the result panel and maps resolveStatus: 2 gives addResult(1), the
        // thank-you panel, and 3 gives addResult(2), the unresolved panel. The field is read when
        // the response arrives.
        mViewModel.suggestResolve.observe(this, ResultObserver {
            onSuccess(it) {
                _include_resolve_result.visibility = View.VISIBLE
                addResult(if (resolveStatus == 2) 1 else 2)
            }
        })
        // On a successful redirect, opens FlashWebActivity with FCOMM; the response value itself
        // is not used.
        mCallCenterViewModel.getRedirect.observe(this, ResultObserver {
            onSuccess(it) {
                startActivity<FlashWebActivity>(FlashWebActivity.WEB_PARAM_URL to visibilitySwitch.FCOMM)
            }
        })
    }
}
