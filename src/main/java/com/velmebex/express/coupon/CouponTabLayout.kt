/*
 * A checkbox row that collects a coupon code through a CouponDialog, shows the code next to its
 * title, and reports every change through confirmCallback. Checking the box opens the dialog
 * unless openDialogClick returns true, confirming in the dialog stores and displays the code, and
 * unchecking clears it. The title's text, boldness, colour and size, and the optional info icon,
 * come from ServicesTabLayoutStyle attributes read during construction.
 */
package com.velmebex.express.coupon

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.my.R
import me.yokeyword.fragmentation.SupportActivity
import utils.DimensionUtils

/**
 * 包含coupon框的title
 */
class CouponTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    lateinit var mServicesTitle: TextView
    lateinit var mServicesAmount: TextView
    lateinit var mServicesCheck: AppCompatCheckBox
    lateinit var mServicesInfo: ImageView
    /**
     * Kept in step with mServicesAmount's text by setCouponCode, the dialog confirm handler and
     * the unchecked branch of the checkbox listener.
     */
    private var couponCode: String=""
    var expressCategory: Int = 1
    var confirmCallback: ((couponCode: String) -> Unit)? = null
    /**
     * Returning true blocks the dialog: the box is unchecked again right away and no dialog is
     * shown.
     */
    var openDialogClick: (() -> Boolean)? = null
    private var couponDialog: CouponDialog? = null

    fun getCouponCode(): String = couponCode

    /**
     * Sets both the field and the visible text without touching the checkbox or invoking
     * confirmCallback.
     */
    fun setCouponCode(coupon: String) {
        mServicesAmount.text = coupon
        couponCode = coupon
    }

    init {
        initView(context, attrs, defStyleAttr)
    }

    private fun initCouponDialog() {
        couponDialog = CouponDialog().also {
            it.mCallback = object : CouponDialog.OnConfirmListener {
                override fun onConfirm(couponCode: String) {
                    // An empty code also unchecks the box, which goes through the unchecked branch
                    // of the checkbox listener below.
                    if (TextUtils.isEmpty(couponCode)) setCheck(false)
                    this@CouponTabLayout.couponCode = couponCode
                    mServicesAmount.text = couponCode
                    confirmCallback?.invoke(couponCode)
                }
            }
        }
        mServicesCheck.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // When blocked, setCheck(false) fires this same listener with isChecked false, so
                // couponCode is reset to "" and confirmCallback receives "".
                if (openDialogClick?.invoke() == true){
                    mServicesAmount.text = ""
                    setCheck(false)
                }else{
                    showCouponDialog()
                    // The dialog receives the current code, so a code confirmed earlier is passed
                    // back in when the box is checked again.
                    couponDialog?.setParams(couponCode)
                }
            } else {
                mServicesAmount.text = ""
                couponCode=""
                confirmCallback?.invoke("")
            }
        }
    }

    /**
     * The child views must be found before initCouponDialog runs, because it attaches a listener
     * to mServicesCheck.
     */
    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_services_tab_layout, this, true)
        mServicesTitle = findViewById(R.id.service_title)
        mServicesAmount = findViewById(R.id.service_amount)
        mServicesCheck = findViewById(R.id.service_check)
        mServicesInfo = findViewById(R.id.service_info)
        // The numeric arguments are positional indices into the ServicesTabLayoutStyle array, and
        // each read falls back to the default given beside it.
        with(context.obtainStyledAttributes(attrs, R.styleable.ServicesTabLayoutStyle)) {
            mServicesTitle.text = getString(7)
            val titleTextStyle = getBoolean(8, false)
            if (titleTextStyle) {
                mServicesTitle.typeface = Typeface.DEFAULT_BOLD
            }
            val titleTextColor = getColor(
                9, ContextCompat.getColor(
                    context, R.color.color_333
                )
            )
            val titleTextSize = getDimensionPixelSize(
                10, DimensionUtils.getSp(14)
            ).toFloat()
            mServicesTitle.setTextColor(titleTextColor)
            mServicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)

            val showDrawable = getBoolean(5, false)
            if (showDrawable) {
                mServicesInfo.visibility = View.VISIBLE
                mServicesInfo.setBackgroundResource(
                    getResourceId(
                        6, R.drawable.service_info_icon
                    )
                )
            } else {
                mServicesInfo.visibility = View.GONE
            }
            // This call is made while the typed array is still open, and recycle follows it.
            initCouponDialog()

            recycle()
        }
    }

    /**
     * When the top activity is not a SupportActivity, nothing is shown and the box stays checked.
     */
    private fun showCouponDialog() {
        (ExpressApplication.instance().mTopActivity as? SupportActivity)?.let {
            couponDialog?.show(it.supportFragmentManager, "coupon_dialog_fragment")
        }
    }

    val isChecked: Boolean
        get() = mServicesCheck.isChecked

    fun setCheck(b: Boolean) {
        mServicesCheck.isChecked = b
    }

    /**
     * This replaces the listener set in initCouponDialog, so checking the box no longer opens the
     * dialog or clears the code.
     */
    fun setInfoListener(callBack: (Boolean) -> Unit) {
        mServicesCheck.setOnCheckedChangeListener { _, isChecked ->
            callBack(isChecked)
        }
    }
}
