package com.velmebex.enterpriseuser.record

import android.text.SpannableStringBuilder
import android.widget.TextView
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.record.data.ParcelInfoData
import com.velmebex.express.user.api.UserCacheService
import dagger.hilt.android.AndroidEntryPoint
import postal.TrackingTextHelper
import javax.inject.Inject

/**
 * The sender and receiver of a parcel with their addresses, as ProblematicParcelInfoFragment (a
 * problem parcel's information page) shows them through setInitData; no screen opens this class
 * itself. The owner is told of each detail shown through [info]; the DI component sets the fields.
 */
@AndroidEntryPoint(BaseFragment::class)
open class ParcelInfoFragment(private val info: (ParcelInfoData) -> Unit) : Hilt_ParcelInfoFragment() {

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var fcpForeignApi: FcpForeignApi

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    /** Shows [parcelDetailData]; a detail arriving after the view is gone is dropped. */
    open fun setInitData(parcelDetailData: ParcelInfoData) {
        val root = view ?: return
        info(parcelDetailData)
        root.findViewById<TextView>(R.id.tvSrcName).text = SpannableStringBuilder(
            "${getString(R.string.sender_)}\t${parcelDetailData.src_name}\t${parcelDetailData.src_phone}"
        )
        root.findViewById<TextView>(R.id.sendAddress).text =
            "${parcelDetailData.src_detail_address}\n${parcelDetailData.src_district_name ?: ""} " +
                "${parcelDetailData.src_city_name} ${parcelDetailData.src_province_name}\n" +
                TrackingTextHelper.resolvePostalCode(parcelDetailData.src_postal_code)
        root.findViewById<TextView>(R.id.tvDstName).text = SpannableStringBuilder(
            "${getString(R.string.collect_)}\t${parcelDetailData.dst_name}\t${parcelDetailData.dst_phone}"
        )
        root.findViewById<TextView>(R.id.receiverAddress).text =
            "${parcelDetailData.dst_detail_address}\n${parcelDetailData.dst_district_name ?: ""} " +
                "${parcelDetailData.dst_city_name} ${parcelDetailData.dst_province_name}\n" +
                TrackingTextHelper.resolvePostalCode(parcelDetailData.dst_postal_code)
    }
}
