/*
 * Inflates a receipt layout into this view and fills it from a MeowResData record: a CODE128
 * barcode of meow_pno, the parcel number, and the sender and receiver blocks. Both constructors go
 * through initView, so the child views exist before updateViews looks them up. Call updateViews
 * after construction; barcode generation inside it may throw WriterException. The COD flag is only
 * ever switched to visible here.
 */
package com.velmebex.express.order

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velmebex.enterpriseuser.task.MeowResData
import com.velmebex.express.my.R
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.hmsscankit.WriterException
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScanBase
import com.velmebex.express.my.R.id as ViewIds

class ReceiptPreviewView : LinearLayout {

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)  {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Passing this with attachToRoot true puts the inflated children directly under this
        // LinearLayout, which is what lets the later findViewById calls find them.
        LayoutInflater.from(context).inflate(R.layout.view_receipt_layout, this, true)
        setBackgroundColor(Color.WHITE)
    }

    @Throws(WriterException::class)
    fun updateViews(meowResData: MeowResData) {
        // Zero margin, black bars and a transparent background let the barcode fill its bitmap and
        // show the view's white background behind it.
        val batOptions = HmsBuildBitmapOption.Creator()
                .setBitmapMargin(0)
                .setBitmapColor(Color.BLACK)
                .setBitmapBackgroundColor(Color.TRANSPARENT)
                .create()
        // Draws an 800x200 pixel CODE128 bitmap; a WriterException from ScanUtil propagates to the
        // caller and stops the remaining fields from being filled.
        findViewById<ImageView>(ViewIds.barcodeView).setImageBitmap(ScanUtil.buildBitmap(meowResData.meow_pno, HmsScanBase.CODE128_SCAN_TYPE, 800, 200, batOptions))
        findViewById<TextView>(ViewIds.parcelNo).text = meowResData.meow_pno.toString()
        findViewById<TextView>(ViewIds.deliveryFrom).text = "From\n${meowResData.src_abbreviation}"
        // Address parts are tab-separated in the order detail, district, city, province, postal
        // code; the receiver line uses the same order.
        findViewById<TextView>(ViewIds.deliveryDetailAddress).text = "${meowResData.src_detail_address}\t${meowResData.src_district_name}\t${meowResData.src_city_name}\t${meowResData.src_province_name}\t${meowResData.src_postal_code}"
        findViewById<TextView>(ViewIds.deliveryUser).text = "${meowResData.src_name}\n${meowResData.src_phone}"

        findViewById<TextView>(ViewIds.deliveryTo).text = "To\n${meowResData.dst_abbreviation}"
        findViewById<TextView>(ViewIds.receiveDetailAddress).text = "${meowResData.dst_detail_address}\t${meowResData.dst_district_name}\t${meowResData.dst_city_name}\t${meowResData.dst_province_name}\t${meowResData.dst_postal_code}"
        findViewById<TextView>(ViewIds.receiveUser).text = "${meowResData.dst_name}\n${meowResData.dst_phone}"
        // The flag is shown only when both conditions hold; cod_enabled with a null cod_amount
        // leaves the flag at its layout visibility.
        if(meowResData.cod_enabled && meowResData.cod_amount != null) {
            findViewById<TextView>(ViewIds.codFlag).visibility = View.VISIBLE
        }

    }
}
