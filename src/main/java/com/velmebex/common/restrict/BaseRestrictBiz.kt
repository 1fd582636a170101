package com.velmebex.common.restrict

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.math.BigDecimal

/**
 * The weight restrictions of an order screen: initInterface loads them for the screen's scene,
 * then the screen asks whether they are on and what message a parcel or an area gets.
 */
open class BaseRestrictBiz {

    /** The loaded restrictions; null until loaded (or handed over by the screen). */
    var mData: RestrictData? = null

    /** Called once new restrictions have been loaded. */
    var mDataCallback: (() -> Unit)? = null

    private var context: Context? = null

    /** The scene whose restrictions this screen loads. */
    protected open val scene: String = "DELIVERY"

    /**
     * Loads the restrictions while owner is alive; the callback runs only while fragment is still
     * added. context gives the messages their wording.
     */
    fun initInterface(owner: LifecycleOwner, fragment: Fragment, context: Context) {
        this.context = context
        owner.lifecycleScope.launchWhenCreated {
            val api = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(RestrictApi::class.java)
            val result = api.restrictedRule(scene).awaitFlashResponse(shouldNotify = false)
            if (result?.code == 1) {
                mData = result.data
                if (fragment.isAdded) mDataCallback?.invoke()
            }
        }
    }

    /** True when restrictions are loaded and switched on. */
    fun checkRestrictSwitch(): Boolean = mData?.restricted_switch_enabled == true

    /** The message for the area of this postal code (or else this district), null when it has no rule. */
    fun getRuleMessage(postalCode: String?, districtCode: String?): String? {
        val rules = mData?.parcel_restricted_map ?: return null
        val rule = postalCode?.let { rules[it] } ?: districtCode?.let { rules[it] } ?: return null
        return getMessage(rule.min_weight, rule.max_weight)
    }

    /** "Weight must be between min and max kg"; null without a maximum. */
    fun getMessage(minWeight: Long?, maxWeight: Long?): String? {
        val max = maxWeight ?: return null
        val ctx = context ?: return null
        return ctx.getString(R.string.restrict_weight_message, kilograms(minWeight ?: 0L), kilograms(max))
    }

    private fun kilograms(grams: Long): String =
        BigDecimal(grams).divide(BigDecimal(1000)).stripTrailingZeros().toPlainString()
}
