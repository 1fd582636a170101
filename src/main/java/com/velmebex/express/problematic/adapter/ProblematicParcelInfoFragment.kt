/*
 * Shows parcel info in its own layout, filling it from mParcelDetailData when the view is
 * prepared; the field must be set beforehand, and null leaves the page unfilled.
 */
package com.velmebex.express.problematic.adapter

import android.os.Bundle
import android.view.View
import com.velmebex.enterpriseuser.record.ParcelInfoFragment
import com.velmebex.express.my.R
import com.velmebex.express.record.data.ParcelInfoData

open class ProblematicParcelInfoFragment : ParcelInfoFragment({ }) {

    var mParcelDetailData : ParcelInfoData? = null

    override fun getLayoutRes(): Int {
        return  R.layout.fragment_info
    }
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        mParcelDetailData?.let {
            setInitData(it)
        }
    }
}
