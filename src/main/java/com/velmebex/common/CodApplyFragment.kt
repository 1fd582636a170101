/*
 * Lets a user apply for COD, gated on identity verification. onViewPrepared reads the cached
 * common and kaUser users once and wires the apply button: a common user goes through
 * applyCommonUserCod in a coroutine, a kaUser through openStartCodPage. openStartCodPage first
 * calls _checkIdentificationDialog, which either shows a dialog leading to the ID-card screen or
 * lets the start-cod web page open for a result. onActivityResult writes cod_enabled back into the
 * cached user and closes the activity. visibilitySwitch.flag picks which approval field is checked
 * and the page background.
 */
package com.velmebex.common

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppUrls
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.identity.certification.ApproveState
import com.velmebex.identity.certification.IdCardFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.fragment_cod_apply.*
import kotlinx.android.synthetic.main.tips_layout.view.*
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.intentFor

@AndroidEntryPoint(BaseFragment::class)
class CodApplyFragment : Hilt_CodApplyFragment() {
    companion object {
        const val REQUEST_CODE_COD = 30
        const val REQUEST_CODE_ALT = 1877
    }

    /**
     * Source of the cached common and kaUser users, read to gate the flow and written back once
     * COD is enabled.
     */
    @Inject
    lateinit var userCacheService:UserCacheService

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    // Identity verification is needed while the approval state is still to be uploaded or was rejected;
    // flag 3 checks the real-name approval state instead of the regular one.
    private fun needsIdentityCheck(): Boolean {
        val flagV = visibilitySwitch.flag
        val userInfo = userCacheService.commonUser()
        // With flag 3 approve_enabled is not consulted; a missing user or profile compares null
        // with the ordinals and yields false.
        return if (flagV == 3) {
            userInfo?.profile?.real_approve_state == ApproveState.TO_BE_UPLOAD.ordinal ||
                    userInfo?.profile?.real_approve_state == ApproveState.REJECT.ordinal
        } else if (userInfo?.profile?.approve_enabled == true) {
            val approveState = userCacheService.commonUser()?.profile?.approve_state
            approveState == ApproveState.TO_BE_UPLOAD.ordinal ||
                    approveState == ApproveState.REJECT.ordinal
        } else false
    }

    /**
     * Returns true when it has shown the verification dialog, telling the caller to stop; false
     * lets the web page open.
     */
    private fun _checkIdentificationDialog(): Boolean {
        if (!needsIdentityCheck()) return false
        // The click listener is built before the dialog exists, so it dismisses through this
        // holder, which show() fills below.
        val dlg = Ref.ObjectRef<DialogInterface>()
        dlg.element = _mActivity.alert {
            val contentView =
                LayoutInflater.from(_mActivity).inflate(R.layout.tips_layout, null)
            val userInfo = userCacheService.commonUser()
            val stateInt = if (visibilitySwitch.flag != 3) {
                userInfo?.profile?.approve_state
            } else {
                userInfo?.profile?.real_approve_state
            }
            // Only these two states swap in the confirm label and the identify hint; other states
            // keep the layout's own texts.
            if (stateInt == ApproveState.TO_BE_UPLOAD.ordinal || stateInt == ApproveState.REJECT.ordinal) {
                contentView.tvConfirm.text =
                    getString(R.string.confirm_text)
                contentView.tvHint.text =
                    getString(R.string.open_cod_need_identify)
            }
            contentView.tvConfirm.setOnClickListener {
                dlg.element?.dismiss()
                // Extras for UserShellActivity, which hosts the fragment named by
                // fragment_class_name: skip text off and show_input set to 1.
                val data = Bundle()
                data.putBoolean("show_right_text_skip", false)
                val types = 1
                data.putInt("show_input", types)
                _mActivity.startActivity<UserShellActivity>(
                    "fragment_class_name" to IdCardFragment::class.java.canonicalName,
                    "params" to data
                )
            }
            customView = contentView
        }.show()
        return true
    }

    fun openStartCodPage() {
        context?.also {
            if (_checkIdentificationDialog()) return
            // The path "start-cod" is appended directly to the user_ui base, so any separator must
            // come from that base.
            val uri = AppUrls.fetchCallUrl(
                false,
                "user_ui"
            ) + "start-cod"
            startActivityForResult(
                intentFor<FlashWebActivity>(FlashWebActivity.WEB_PARAM_URL to uri),
                REQUEST_CODE_COD
            )
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_cod_apply

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK)
            return
        if (requestCode == REQUEST_CODE_COD && data != null) {
            // A missing cod_enable extra reads as false, which leaves the cache untouched and the
            // activity open.
            val enable = data.getBooleanExtra("cod_enable", false)
            if (enable) {
                val commonUser = userCacheService.commonUser()
                val kaUser = userCacheService.kaUser()
                // The common user takes precedence: if both are cached, only its profile is
                // updated, via saveUser; a lone kaUser goes through saveKaUser.
                if (commonUser != null) {
                    userCacheService.commonUser()?.apply {
                        profile?.cod_enabled = true
                        userCacheService.saveUser(this)
                    }
                } else if (kaUser != null) {
                    userCacheService.kaUser()?.apply {
                        profile?.cod_enabled = true
                        userCacheService.saveKaUser(this)
                    }
                }
                _mActivity?.finish()
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        val commonUser = userCacheService.commonUser()
        val kaUser = userCacheService.kaUser()

        cod_title.run {
            back.setOnClickListener {
                _mActivity.onBackPressed()
            }
        }
        btn_cod_apply.run {
            setOnClickListener {
                // Users were captured when the view was prepared; the branches are independent, so
                // with both cached both actions run.
                commonUser?.also {
                    lifecycleScope.launch {
                        applyCommonUserCod(it,this@CodApplyFragment)
                    }
                }
                kaUser?.also {
                    openStartCodPage()
                }
            }
        }
        // Only flag 1 swaps in the COD background; other flags keep the layout's default.
        if (visibilitySwitch.flag == 1) {
            cod_bg.run {
                setBackgroundResource(R.drawable.cod_apply_background)
            }
        }
    }

}
