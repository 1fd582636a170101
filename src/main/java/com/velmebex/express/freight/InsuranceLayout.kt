/*
 * Builds the insurance row of a shipment form and keeps the declared value and the insurance value
 * it shows. The row creates one InsuranceDialog up front. The dialog's callback writes the chosen
 * values into the row's text views, stores them and passes them to FeeChangeListener. A tap on the
 * row reads the cached user, trying the common user first and then the KA user. The dialog opens,
 * preloaded with the stored values, only when that user's beneficiary_enabled is exactly false.
 * Otherwise the choice goes to OpenInsuranceListener. The host can also push values in with
 * setParams and read them back through getDeclaredValue and getIsEnable.
 */
package com.velmebex.express.freight

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.MoneyUtils
import profile.AppProfileUtils
import me.yokeyword.fragmentation.SupportActivity
import money.MoneyFormatter
import com.velmebex.express.my.R.id as ViewIds

class InsuranceLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The single dialog instance is created in init and reused on every tap, so it carries its
     * state between openings.
     */
    var apply: InsuranceDialog? = null
    /**
     * Both values are null until the dialog reports or setParams supplies a non-zero declared
     * value, and they are reset to null when setParams clears the row.
     */
    private var declaredValue: Int? = null
    private var insuranceValue: Int? = null
    var mFeeChange: FeeChangeListener? = null
    var mOpenInsurance: InsuranceLayout.OpenInsuranceListener? = null
    var mItemName: String? = null

    /**
     * Resolved lazily, so the cache service is first looked up on the first tap rather than when
     * the layout is built.
     */
    private val mUserCacheService: UserCacheService by lazy { injectLazy() }

    init {
        // Inflation must come first because initInsuranceDialog looks up the inflated child views
        // by id.
        LayoutInflater.from(context).inflate(R.layout.insurance_layout, this, true)
        initInsuranceDialog()
    }

    private fun initInsuranceDialog() {
        apply = InsuranceDialog().apply {
            mCallback = object : InsuranceDialog.PriceCallback {
                override fun callPrice(insuranceValue: Int?, declaredValue: Int?, itemName: String?) {
                    // A null or zero insurance value hides the row's values: the explanation
                    // becomes GONE while the price becomes INVISIBLE and keeps its space.
                    if (insuranceValue != null && insuranceValue != 0) {
                        findViewById<TextView>(ViewIds._explain_price).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds._insurance_price).visibility = View.VISIBLE
                        // With a null declared value, the explanation is made visible but keeps
                        // whatever text it had before.
                        if (declaredValue != null) {
                            findViewById<TextView>(ViewIds._explain_price).text = "${getString(R.string.declared_value)}${MoneyFormatter.getMoneyText(declaredValue)}"
                        }

                            findViewById<TextView>(ViewIds._insurance_price).text = MoneyFormatter.getMoneyText(insuranceValue)


                    } else {
                        findViewById<TextView>(ViewIds._explain_price).visibility = View.GONE
                        findViewById<TextView>(ViewIds._insurance_price).visibility = View.INVISIBLE
                    }

                    // Values are stored and the listener is notified in both branches, so every
                    // report from the dialog reaches mFeeChange.
                    this@InsuranceLayout.declaredValue = declaredValue
                    this@InsuranceLayout.insuranceValue = insuranceValue
                    mFeeChange?.change(insuranceValue,declaredValue,itemName)
                }

            }
        }
        findViewById<ConstraintLayout>(ViewIds._insurance_layout).run {
            setOnClickListener {
                onInsuranceClick(it)
            }
        }

        if ("MY" == "MY") {
            // An empty max_insure profile value falls back to 50000000, and the number is
            // formatted by MoneyUtils.getNumNormal before being put into insured_infos together
            // with RM.
            val maxInsureValue = AppProfileUtils.getCustomAppProfile("max_insure")
            val maxInsure: Long = if (!TextUtils.isEmpty(maxInsureValue)) {
                maxInsureValue.toLong()
            }
            else {
                50000000
            }
            val money = MoneyUtils.getNumNormal(maxInsure)
            val feeTipsDetailText = this.context.getString(R.string.insured_infos)
            val feeTipsDetail = "${String.format(feeTipsDetailText, money, "RM")}"
            // The safe call leaves the tip unset when the layout has no fee_tips_detail view.
            findViewById<TextView>(ViewIds.fee_tips_detail)?.text = feeTipsDetail
        }
    }

    private fun onInsuranceClick(view: View) {

        val normalUser = mUserCacheService.commonUser()
        val kaInfo = mUserCacheService.kaUser()
        if (normalUser != null) {   //普通用户
            // Only an explicit false opens the dialog; a null or true flag goes to mOpenInsurance
            // with amount type 2 and no KA type.
            if (normalUser.profile?.beneficiary_enabled != null && normalUser.profile?.beneficiary_enabled != true) {
                // The dialog is shown only when it is not already added, but setParams runs either
                // way, so an open dialog is refreshed with the stored values.
                if (apply == null || apply?.isAdded != true) { //防呆判断
                    showInsuranceDialog()
                }
                apply?.setParams(insuranceValue, declaredValue, mItemName)

            } else {
                mOpenInsurance?.open("2", null)
            }
        } else {    //KA用户
            // The KA path uses the same exactly-false rule, but it reports amount type 1 to the
            // listener.
            if (kaInfo?.profile?.beneficiary_enabled != null && kaInfo.profile?.beneficiary_enabled != true) {
                if (apply == null || apply?.isAdded != true) { //防呆判断
                    showInsuranceDialog()
                }
                apply?.setParams(insuranceValue, declaredValue, mItemName)

            } else {
                // Without a KA user or profile, the KA type is passed as null.
                mOpenInsurance?.open("1", kaInfo?.profile?.authentication_type)
            }
        }

    }

    /**
     * Only a top activity that is a SupportActivity is used, and that type extends
     * FragmentActivity, so the cast holds; any other activity means nothing is shown.
     */
    private fun showInsuranceDialog() {
        val activity = ExpressApplication.instance().mTopActivity
        val fragmentActivity = if (activity is SupportActivity) {
            activity as FragmentActivity
        } else {
            null
        }
        fragmentActivity?.let {
            val supportFragmentManager = it.supportFragmentManager
            supportFragmentManager?.let { it1 ->
                apply?.show(it1, "dialog_fragment")
            }
        }
    }

    /**
     * 设置数据
     */
    fun setParams(insuranceValue: Int? = 0, declaredValue: Int?, itemName: String? = null) {
        this.mItemName = itemName
        // Here the declared value decides, not the insurance value as in the dialog callback. For
        // example, setParams(null, 2000) shows the declared 2000 and an insurance text for 0, but
        // stores insuranceValue as null.
        if (declaredValue != null && declaredValue != 0) {
            //有值的情况下 显示止损说明
            findViewById<TextView>(ViewIds._explain_price).text = "${this.context.getString(R.string.declared_value)}${MoneyFormatter.getMoneyText(declaredValue)}"
            findViewById<TextView>(ViewIds._insurance_price).text = MoneyFormatter.getMoneyText(insuranceValue?:0)
            findViewById<TextView>(ViewIds._explain_price).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds._insurance_price).visibility = View.VISIBLE
            this.insuranceValue = insuranceValue
            this.declaredValue = declaredValue

        } else {
            // Clearing hides only the explanation and blanks the price text, resets both stored
            // values and calls clearStatus on the dialog.
            findViewById<TextView>(ViewIds._explain_price).visibility = View.GONE
            findViewById<TextView>(ViewIds._insurance_price).text = ""
            this.declaredValue = null
            this.insuranceValue = null
            apply?.clearStatus()

        }
    }

    fun getDeclaredValue(): Int? = declaredValue

    /**
     * True only when a non-zero declared value is stored, whether it came from the dialog or from
     * setParams.
     */
    fun getIsEnable () :Boolean= declaredValue != null && declaredValue != 0

    fun setOnChangeListener(changeListener: FeeChangeListener) {
        this.mFeeChange = changeListener
    }

    fun setOpenInsuranceListener(changeListener: InsuranceLayout.OpenInsuranceListener) {
        this.mOpenInsurance = changeListener
    }

    /**
     * As fun interfaces, both listeners can be given as Kotlin lambdas.
     */
    fun interface FeeChangeListener {
        fun change(insuranceValue: Int?, declaredValue: Int?, itemName: String?)
    }

    fun interface OpenInsuranceListener {
        fun open(amountType: String, kAType: Int?)
    }

}
