package com.velmebex.enterpriseuser.record

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.parcel.ParcelViewModel
import com.velmebex.express.parcel.data.ParcelDetailBody
import com.velmebex.express.record.data.ParcelInfoData
import com.velmebex.express.user.api.UserCacheService
import dagger.hilt.android.AndroidEntryPoint
import postal.TrackingTextHelper
import result.ResultHandler
import javax.inject.Inject

/**
 * The parcel-information page of an enterprise parcel: sender and receiver with their addresses,
 * loaded for the "pno" argument (or handed in by a subclass through setInitData). The owner is told
 * of each detail shown through [info].
 */
@AndroidEntryPoint(BaseFragment::class)
open class ParcelInfoFragment(private val info: (ParcelInfoData) -> Unit) : Hilt_ParcelInfoFragment() {

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var fcpForeignApi: FcpForeignApi

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    override fun getLayoutRes(): Int = R.layout.fragment_info

    private val orderViewModel: ParcelViewModel by viewModels()

    /** Loads the detail of the "pno" argument, sent or ("isReceiveParcel") received; none without it. */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        val pno = arguments?.getString("pno") ?: return
        val isReceiveParcel = arguments?.getBoolean("isReceiveParcel") ?: false
        orderViewModel.parcelDetail.observe(this, ResultObserver<ParcelInfoData> {
            ResultHandler.onSuccess(it) { data -> setInitData(data) }
        })
        orderViewModel.parcelDetail(ParcelDetailBody(pno, if (isReceiveParcel) "SEND_TO_ME" else "MY_SEND"))
    }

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
