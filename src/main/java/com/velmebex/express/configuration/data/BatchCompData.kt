package com.velmebex.express.configuration.data

import com.velmebex.common.upcountry.UpcountryData
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData
import java.io.Serializable

/**
 * A row of the batch list: the receiver, its speed service promise (or the reason speed is not
 * offered), the express category chosen, whether speed is ticked, the address-parse report id, the
 * up-country fee of its zone and whether the add-on purchase dialog was answered for it.
 */
data class BatchCompData(
    var batchData: BatchData,
    var speedSlaInfoData: SpeedSLAInfoAreaData?,
    var speedErrorMsg: String?,
    var expressCategory: Int,
    var speedIsChecked: Boolean = false,
    var report_id: String? = null
) : Serializable {
    var upcountryData: UpcountryData? = null

    var promotionDialogClick: Boolean = false

    /** The add-on purchase dialog is still to be offered for this row: it has not been answered yet. */
    val isShowPromotionDialog: Boolean
        get() = !promotionDialogClick

    var isPromotionDialogClick: Boolean
        @JvmName("isPromotionDialogClicked") get() = promotionDialogClick
        @JvmName("setPromotionDialogClicked") set(value) {
            promotionDialogClick = value
        }

    @JvmName("changeExpressCategory")
    fun setExpressCategory(category: Int) {
        expressCategory = category
    }
}
