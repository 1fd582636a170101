/*
 * Shows a form for adding a beneficiary, checks its fields and asks for confirmation in a dialog.
 * onViewPrepared reads amountType and kaType from the arguments, then checks the injected
 * visibility switch: flag 4 uses initMyViews and initMyListeners, and any other flag uses
 * initViews and initListener, which pick a form from the arguments. Each add button stops with a
 * toast if a required field is empty, and otherwise opens a dialog wired to that form's confirm
 * and cancel actions. addInsurance runs addInsuranceBlock for a BeneficiaryBody in the lifecycle
 * scope.
 */
package com.velmebex.express.order

import com.velmebex.core.fragment.BaseFragment
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.configuration.AppConfiguration
import com.velmebex.express.insurance.data.BeneficiaryBody
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import toast.ToastUtils
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_add_insurance.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.selector

/**
 * 添加受益人
 */

@AndroidEntryPoint(BaseFragment::class)
class AddInsuranceFragment : Hilt_AddInsuranceFragment() {

    // Only read from the arguments when amountType is AMOUNT_TYPE_ONE
    private var kaType:Int = 1

    /**
     * Set only in onViewPrepared when arguments exist, and read by initViews; a missing "amount"
     * key gives "2".
     */
    private lateinit var amountType: String

    override fun getLayoutRes(): Int = R.layout.fragment_add_insurance

    /**
     * Id of the entry picked in showIdentityPicker; it stays 0 until the user picks one.
     */
    private var beneficiaryId: Long = 0

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewPrepared(view: View?, instanceBundle: Bundle?) {

        arguments?.let {
            // Example: with no amount key this gives "2", kaType keeps 1, and initViews takes the
            // "2" branch and shows view_amount_1.
            amountType = it.getString(AMOUNT_KEY, "2")
            if (amountType == AMOUNT_TYPE_ONE) {
                kaType = it.getInt(KA_TYPE_KEY, 1)
            }
        }

        // Flag 4 shows the single-beneficiary layout
        if(visibilitySwitch.flag == 4){
            initMyViews()
            initMyListeners()
        }else{
            initViews()
            initListener()
        }


    }

    private fun initMyViews() {
        tv_ai_warn.text = getString(R.string.my_Insurance_beneficiary_tips)
        ai_titleBar.tvTitle.text = resources.getString(R.string.Insurance_beneficiary_title)
        view_amount_1.visibility = View.GONE
        view_amount_2.visibility = View.GONE
        // Hides both amount forms, so only the single-name form shows whatever amountType and
        // kaType hold.
        view_amount_my.visibility = View.VISIBLE
    }

    private fun initMyListeners() {
        ai_titleBar.back.clickWithTrigger {
            _mActivity.finish()
        }
        bt_my.clickWithTrigger {
            // Only the name is required here, unlike the three fields checked in initListener.
            if (TextUtils.isEmpty(et_my_name.text.toString())) {
                ToastUtils.userToast(this@AddInsuranceFragment, R.string.insurance_info_tip_one)
                return@clickWithTrigger
            }
            val dialogString = getString(R.string.insurance_tip_warn_dialog)
            // The dialog has no title; its confirm button runs confirmMyAction built with this
            // fragment, and cancel runs cancelMyAction.
            requireActivity().alert(dialogString, null) {
                positiveButton(R.string.confirm_text, confirmMyAction(this@AddInsuranceFragment))
                negativeButton(R.string.cancel, cancelMyAction)
            }.show()

        }
    }

    override fun initListener() {
        ai_titleBar.back.clickWithTrigger {
            _mActivity.finish()
        }
        et_vai_identity.clickWithTrigger {
            showIdentityPicker()
        }
        //添加
        bt_vai.clickWithTrigger {
            // Identity, name and number must all be non-empty, or the click ends with the tip_one
            // toast and no dialog.
            if (TextUtils.isEmpty(et_vai_identity.text.toString())
                || TextUtils.isEmpty(et_vai_name.text.toString())
                || TextUtils.isEmpty(et_vai_number.text.toString())) {
                ToastUtils.userToast(this@AddInsuranceFragment, R.string.insurance_info_tip_one)
                return@clickWithTrigger
            }
            val dialogString = getString(R.string.insurance_tip_warn_dialog)
            requireActivity().alert(dialogString, null) {
                positiveButton(R.string.confirm_text, confirmVaiAction(this@AddInsuranceFragment))
                negativeButton(R.string.cancel, cancelVaiAction)
            }.show()
        }

        bt_vat.clickWithTrigger {
            // This form needs only name and number, and shows the tip_two toast when either is
            // empty.
            if (TextUtils.isEmpty(et_vat_name.text.toString())
                || TextUtils.isEmpty(et_vat_number.text.toString())) {
                ToastUtils.userToast(this@AddInsuranceFragment, R.string.insurance_info_tip_two)
                return@clickWithTrigger
            }
            val dialogString = getString(R.string.insurance_tip_warn_dialog)
            requireActivity().alert(dialogString, null) {
                positiveButton(R.string.confirm_text, confirmVatAction(this@AddInsuranceFragment))
                negativeButton(R.string.cancel, cancelVatAction)
            }.show()
        }
    }

    private fun initViews() {
        // amountType "1" picks the form by kaType, and "2" always shows view_amount_1. Any other
        // amountType, or a kaType other than 1 or 2, changes no visibility, so the layout's own
        // settings stay.
        if (amountType == AMOUNT_TYPE_ONE) {

            when (kaType) {
                1 -> {
                    // The title uses the same tip_two string that bt_vat shows when its name or
                    // number is empty.
                    ai_titleBar.tvTitle.text = resources.getString(R.string.insurance_info_tip_two)
                    view_amount_1.visibility = View.GONE
                    view_amount_2.visibility = View.VISIBLE
                    view_amount_my.visibility = View.GONE
                }
                2 -> {
                    ai_titleBar.tvTitle.text = resources.getString(R.string.insurance_info_tip_one)
                    view_amount_1.visibility = View.VISIBLE
                    view_amount_2.visibility = View.GONE
                    view_amount_my.visibility = View.GONE
                }
            }
        } else if (amountType == "2") {
            ai_titleBar.tvTitle.text = resources.getString(R.string.insurance_info_tip_one)
            view_amount_1.visibility = View.VISIBLE
            view_amount_2.visibility = View.GONE
            view_amount_my.visibility = View.GONE
        }
    }


    private fun showIdentityPicker() {
        val identityCategory = AppConfiguration.instance().getConfigItemListFromJson("beneficiary_appellation_category")
        // With no configured categories the picker does not open and beneficiaryId keeps its
        // value.
        if (identityCategory.isNullOrEmpty()) {
            return
        }
        val list = arrayListOf<String>()
        for (category in identityCategory) {
            // A null text becomes an empty entry rather than being skipped, so index i in the
            // callback still matches identityCategory[i].
            list.add(category.text ?: "")
        }
        var title = resources.getString(R.string.person_identity)
        requireActivity().selector(title, list) { _, i ->
            et_vai_identity.text = list[i]
            // The shown text and the id come from the same index, which keeps them in step.
            beneficiaryId = identityCategory[i].id
        }
    }

    fun addInsurance(body: BeneficiaryBody) {
        // launchWhenCreated holds the block until the lifecycle reaches CREATED and cancels it
        // when the lifecycle is destroyed.
        lifecycleScope.launchWhenCreated(addInsuranceBlock(body, this@AddInsuranceFragment))
    }

    companion object {
        const val AMOUNT_KEY = "amount"
        const val KA_TYPE_KEY = "kaType"
        const val AMOUNT_TYPE_ONE = "1"
    }

}
