/*
 * Shows a dialog offering an insurance add-on; the constructor supplies its fee and message, and a
 * key phrase in the agreement sentence opens a web page. onCreateDialog inflates the layout, fills
 * it through onViewPrepared and wraps it in an Anko alert, and onStart then stretches the window
 * to full width and centres it. The caller sets mCallback before showing the dialog. Cancel
 * reports false and closes. Confirm reports true and closes only when beneficiary is disabled;
 * otherwise it opens AddInsuranceFragment inside UserShellActivity and leaves the dialog open
 * without calling back.
 */
package com.velmebex.express.placeorder

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.velmebex.express.my.R.id as ViewIds
import di.WarehouseApi
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.core.BaseURL
import com.velmebex.express.my.R
import com.velmebex.express.order.AddInsuranceFragment
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.WebActivityLauncher
import dagger.hilt.android.EntryPointAccessors
import money.MoneyFormatter
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class RecommendBoxShieldDialog(private val message: String = "",
		private val amount: Long = 0) : DialogFragment() {

	var rootView: View? = null
	var mCallback: PriceCallback? = null
	/**
	 * UserCacheService is resolved through the Hilt entry point on the application instance as
	 * soon as the dialog is constructed.
	 */
	private val userCacheService: UserCacheService = EntryPointAccessors.fromApplication(ExpressApplication.instance(), WarehouseApi::class.java).userCacheService()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Recreated by the system (after a rotation) it has lost its message, amount and callback: it closes.
		if (savedInstanceState != null) dismissAllowingStateLoss()

		// The layout is inflated without a parent, so its root layout parameters are ignored;
		// onStart sets the window size instead.
		rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_recommend_box_shield, null)
		onViewPrepared()
		val dialog = requireActivity().alert {
			customView = rootView!!
		}.build() as Dialog
		// Back presses and outside touches cannot close the dialog, so only its buttons can end
		// it.
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(false)
		return dialog
	}

	override fun onStart() {
		super.onStart()
		val dialog = dialog
		// safety check
		if (dialog != null && dialog.window != null) {
			// The transparent window background lets the layout's own background and shape show
			// through.
			dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			val params = dialog.window?.attributes
			params?.gravity = Gravity.CENTER
			dialog.window?.attributes = params
		}
	}

	/**
	 * Uses the common user's profile when a common user is cached, otherwise the ka user's
	 * profile. Only an explicit beneficiary_enabled of false returns true; a null flag, null
	 * profile or no cached user returns false.
	 */
	private fun isBeneficiaryDisabled():Boolean{
		val commonUser = userCacheService.commonUser()
		val kaUser = userCacheService.kaUser()

		var isBeneficiaryDisabled = false
		if (commonUser != null) {
			commonUser.profile?.run {
				isBeneficiaryDisabled = this.beneficiary_enabled == false
			}
		} else {
			if (kaUser != null) {
				kaUser.profile?.run {
					isBeneficiaryDisabled = this.beneficiary_enabled == false
				}
			}
		}
		return isBeneficiaryDisabled
	}

	private fun onConfirmClick(view: View) {

		if (isBeneficiaryDisabled()) {
			mCallback?.callPrice(true)
			dismiss()
		}else {
			// The insurance screen is started with the string "2" under "amount". The dialog stays
			// open and mCallback is not called.
			val args = Bundle()
			args.putString("amount", "2")
			val fragment = AddInsuranceFragment::class.java.canonicalName
			requireActivity().startActivity<UserShellActivity>("fragment_class_name" to fragment, "params" to args)
		}
	}

	private fun onCancelClick(view: View) {
		mCallback?.callPrice(false)
		dismiss()
	}

	/**
	 * The caller implements this; it receives true from the confirm path when beneficiary is
	 * disabled and false from cancel.
	 */
	interface PriceCallback {
		fun callPrice(choose: Boolean)
	}

	private fun onViewPrepared() {
		// MoneyFormatter formats amount, and the result is prefixed with "RM" for the fee label.
		rootView?.findViewById<TextView>(ViewIds.recommend_box_shield_fee)?.text = "RM" + MoneyFormatter.getMoneyText(amount)
		rootView?.findViewById<TextView>(ViewIds.recommend_box_shield_msg)?.text = message

		// keyMsg is the end of wholeMsg, so indexOf finds it right after the first text unless
		// that text already contains the same phrase earlier.
		val wholeMsg = getString(R.string.buy_insure_appply_i_agree) + getString(R.string.opd_insure_agreement)
		val keyMsg = getString(R.string.opd_insure_agreement)
		val onceClickMsg = rootView?.findViewById<TextView>(ViewIds.recommend_box_shield_msg_agreement)
		onceClickMsg?.run {
			val spannableString = SpannableString(wholeMsg)

			val redClickKeyMsg = object : ClickableSpan() {
				override fun onClick(widget: View) {
					this@RecommendBoxShieldDialog.context?.let { WebActivityLauncher.startWebActivity(it, BaseURL.optInsureUrl()) }
				}

				// The phrase is drawn in the color_0e91 resource color with no underline.
				override fun updateDrawState(ds: TextPaint) {
					super.updateDrawState(ds)
					ds.color = this@RecommendBoxShieldDialog.resources.getColor(R.color.color_0e91)
					ds.isUnderlineText = false
				}
			}
			spannableString.setSpan(redClickKeyMsg, wholeMsg.indexOf(keyMsg), wholeMsg.indexOf(keyMsg) + keyMsg.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
			text = spannableString
		}
		// The transparent highlight hides the tap flash. Without LinkMovementMethod the
		// ClickableSpan would never receive clicks.
		rootView?.findViewById<TextView>(ViewIds.recommend_box_shield_msg_agreement)?.highlightColor = Color.parseColor("#00FFFFFF")
		rootView?.findViewById<TextView>(ViewIds.recommend_box_shield_msg_agreement)?.movementMethod = LinkMovementMethod.getInstance()
		val btnConfirm = rootView?.findViewById<TextView>(ViewIds._confirm_box_shield)
		btnConfirm?.run {
			setOnClickListener { view -> onConfirmClick(view) }
		}
		val btnCancel = rootView?.findViewById<TextView>(ViewIds._cancel_box_shield)
		btnCancel?.setOnClickListener { view -> onCancelClick(view) }
	}
}
