/*
 * Sets up the type-and-weight screen for parcels: it keeps config items other than ids 0 and 11,
 * reports the fruit-product option as off, bounds the weight picker and validates weight and
 * dimensions. setNumber sets the pickerWeight minimum, start value and maximum, and checkSize
 * later reads that picker back, so the fragment's view must exist for both. Validation stops at
 * the first broken rule and shows a toast for it.
 */
package com.velmebex.common

import android.content.Context
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.express.my.R
import com.velmebex.widget.numberinput.NumberInputView
import toast.ToastUtils
import money.MoneyFormatter
import com.velmebex.express.my.R.id as ViewIds

class ParcelTypeWeightFragment : TypeAndWeightFragment() {

    companion object {
        /**
         * Serves as both the picker minimum and its start value; MIN_WEIGHT_ALT belongs only to
         * the branch the literal comparison never takes.
         */
        private const val MIN_WEIGHT = 5.0
        private const val MIN_WEIGHT_ALT = 5.01 // MIN_WEIGHT + 0.01
    }

    private fun minWeight(): Double {
        // The two literals differ, so this always returns MIN_WEIGHT, 5.0.
        val min_weight = if ("my" == "th") {
            MIN_WEIGHT_ALT
        } else {
            MIN_WEIGHT
        }
        return min_weight
    }

    /**
     * Overrides the base hook to report the fruit-product option as off for parcels.
     */
    override fun fruitProductEnable(): Boolean {
        return false
    }


    override fun updateTypeAndWeightData(list: List<ConfigItem>) {
        val articleCategory = ArrayList<ConfigItem>()
        for (configItem in list) {
            // Ids 0 and 11 are excluded, and 11 is the one item the document variant keeps.
            if (configItem.id != 0L && configItem.id != 11L) {
                articleCategory.add(configItem)
            }
        }
        this.mArticleCategory = articleCategory
        mAdapter.updateData(articleCategory, false)
    }

    override fun setNumber() {
        requireView().findViewById<NumberInputView>(ViewIds.pickerWeight).setMinNUmber(minWeight())
        // With the literal comparison false, the picker starts at minWeight(), 5.0, not 6.0; the
        // maximum is maxWeight converted through MoneyFormatter.getWeightTextLong.
        if ("my" == "th") {
            requireView().findViewById<NumberInputView>(ViewIds.pickerWeight).setInputNumber(6.0)
        } else {
            requireView().findViewById<NumberInputView>(ViewIds.pickerWeight).setInputNumber(minWeight())
        }
        requireView().findViewById<NumberInputView>(ViewIds.pickerWeight).setMaxNUmber(MoneyFormatter.getWeightTextLong(maxWeight).toDouble())
    }

    override fun checkSize(typeData: TypeWeightData, context: Context): Boolean {
        // flag is always false, so the three null checks below always apply and every side must be
        // entered.
        val flag = "my" == "th"
        if (typeData.length == null && !flag) {
            ToastUtils.userToast(context, R.string.lengthIsNull)
            return false
        } else if (typeData.width == null && !flag) {
            ToastUtils.userToast(context, R.string.widthIsNull)
            return false
        } else if (typeData.height == null && !flag) {
            ToastUtils.userToast(context, R.string.heightIsNull)
            return false
        } else if (requireView().findViewById<NumberInputView>(ViewIds.pickerWeight).inputNumber < minWeight()) {
            val toast = context.resources.getString(R.string.weight_above_five_kg)
            ToastUtils.userToast(context, toast)
            return false
        } else if (typeData.length != null && (typeData.length!!.toInt() < 1 || typeData.length!!.toInt() > maxLength)) {
            ToastUtils.userToast(context, context.resources.getString(R.string.lenghtExceed) + "[1-$maxLength" + "cm]!")
            return false
        } else if (typeData.width != null && (typeData.width!!.toInt() < 1 || typeData.width!!.toInt() > maxWidth)) {
            ToastUtils.userToast(context, context.resources.getString(R.string.widthExceed)  + "[1-$maxWidth" +"cm]!")
            return false
        } else if (typeData.height != null && (typeData.height!!.toInt() < 1 || typeData.height!!.toInt() > maxHeight)) {
            ToastUtils.userToast(context, context.resources.getString(R.string.heightExceed) + "[1-$maxHeight" +"cm]!")
            return false
        } else if (typeData.length != null && typeData.width != null && typeData.height != null && (typeData.length!!.toInt() + typeData.width!!.toInt() + typeData.height!!.toInt() > maxSumOfLWH)) {
            ToastUtils.userToast(context, context.resources.getString(R.string.sizeExceed) + "[$maxSumOfLWH"+"cm]")
            return false
        } else {
            return true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
