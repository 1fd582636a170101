/*
 * Narrows the inherited type-and-weight screen to the single config item with id 11 and checks
 * parcel dimensions against the inherited maxLength, maxWidth, maxHeight and maxSumOfLWH limits.
 * updateTypeAndWeightData stores the filtered list in mArticleCategory and pushes it to mAdapter,
 * while checkSize reports the first broken rule with a toast.
 */
package com.velmebex.common

import android.content.Context
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.express.my.R
import toast.ToastUtils

class DocumentTypeWeightFragment : TypeAndWeightFragment() {

    override fun updateTypeAndWeightData(list: List<ConfigItem>) {
        val articleCategory = ArrayList<ConfigItem>()
        for (configItem in list) {
            // Only id 11 is kept, so a list without that item leaves the adapter with an empty
            // list.
            if (configItem.id == 11L) {
                articleCategory.add(configItem)
            }
        }
        this.mArticleCategory = articleCategory
        mAdapter.updateData(articleCategory, false)
    }

    /**
     * Rules run in order and only the first failure is shown before returning false; true means
     * every dimension that was set passed.
     */
    override fun checkSize(typeData: TypeWeightData, context: Context): Boolean {
        // A null dimension skips its range check; a set one must lie in 1..max after toInt.
        if (typeData.length != null && (typeData.length!!.toInt() < 1 || typeData.length!!.toInt() > maxLength)) {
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
