/*
 * Renders a white shipping-receipt preview from a MeowResData record. A constructor inflates the
 * receipt layout into this LinearLayout, and updateViews later fills its child views, so
 * updateViews must run after construction. It draws a Code 128 barcode, writes the sender and
 * recipient blocks, and sets whether the cash-on-delivery flag and the remarks section are
 * visible.
 */
package com.velmebex.express.order

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.velmebex.enterpriseuser.task.MeowResData
import com.velmebex.express.my.R
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScanBase
import kotlinx.android.synthetic.main.view_receipt_alison_layout.view.*
import postal.TrackingTextHelper

/**
 * Needed because initView accepts attrs but never reads it.
 */
@Suppress("UNUSED_PARAMETER")
class AlisonReceiptPreviewView: LinearLayout {

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_receipt_alison_layout, this, true)
        setBackgroundColor(Color.WHITE)
    }

    fun updateViews(meowResData: MeowResData) {
        val options = HmsBuildBitmapOption.Creator().setBitmapMargin(0)
                .setBitmapColor(Color.BLACK).setBitmapBackgroundColor(Color.TRANSPARENT).create()
        // Encodes encrypt_recent_pno, not the displayed meow_pno, as a 620 by 180 pixel Code 128
        // bitmap with no margin and a transparent background.
        val bar = ScanUtil.buildBitmap(meowResData.encrypt_recent_pno, HmsScanBase.CODE128_SCAN_TYPE, 620, 180, options)
        barcodeView.setImageBitmap(bar)
        parcelNo.text = meowResData.meow_pno.toString()
        deliveryFrom.text = "From\n${meowResData.src_abbreviation}"
        // The address parts are joined with tabs, and the text from resolvePostalCode is appended
        // straight after the province with no separator.
        deliveryDetailAddress.text = meowResData.src_detail_address +
                "\t${meowResData.src_district_name}\t${meowResData.src_city_name}" +
                "\t${meowResData.src_province_name}${TrackingTextHelper.resolvePostalCode(meowResData.src_postal_code)}"

        deliveryUser.text = "${meowResData.src_name}\n${meowResData.src_phone}"

        deliveryTo.text = "To\n${meowResData.dst_abbreviation}"

        receiveDetailAddress.text =
                "${meowResData.dst_detail_address}\t" +
                        "${meowResData.dst_district_name}\t" +
                        "${meowResData.dst_city_name}\t" +
                        "${meowResData.dst_province_name}" +
                        TrackingTextHelper.resolvePostalCode(meowResData.dst_postal_code)

        receiveUser.text = "${meowResData.dst_name}\n${meowResData.dst_phone}"
        // The COD flag is switched on here only when COD is enabled and an amount is present.
        if (meowResData.cod_enabled && meowResData.cod_amount != null) {
            codFlag.visibility = View.VISIBLE
        }
        // TextUtils.isEmpty treats null as empty, so the divider and the remarks line are hidden
        // when neither text has content.
        if (TextUtils.isEmpty(meowResData.remark) && TextUtils.isEmpty(meowResData.fh_delivery_note)) {
            _remarks_split.visibility = View.GONE
            _remarks_order.visibility = View.GONE
        } else {
            _remarks_split.visibility = View.VISIBLE
            _remarks_order.visibility = View.VISIBLE
            // With remark "Fragile" and an empty note, the text is "Fragile"; with both present,
            // it is the remark, a newline, then the note.
            _remarks_order.text = if (TextUtils.isEmpty(meowResData.fh_delivery_note)) {
                meowResData.remark
            } else if (TextUtils.isEmpty(meowResData.remark)) {
                meowResData.fh_delivery_note
            } else {
                "${meowResData.remark}\n${meowResData.fh_delivery_note}"
            }
        }
    }

}
