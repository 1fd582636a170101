/*
 * Fills in the hooks of the shared home tab for enterprise users. Its ID and record entries open
 * enterprise pages in UserShellActivity, passing each page's class name as the fragment_class_name
 * extra. The COD entry follows the KA profile's cod_enabled flag.
 */
package com.velmebex.enterpriseuser.main

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.velmebex.common.HomeFragment as MainBaseFragment
import com.velmebex.enterpriseuser.main.BIDBarcodeFragment as IDNumberFragment
import com.velmebex.enterpriseuser.record.RecordListIndexFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.jetbrains.anko.startActivity
import com.velmebex.express.my.R.id as ViewIds

/**
 * The home tab of the enterprise (KA) main screen (BMainActivity): the home hub with the KA pages
 * behind its pickup and ID entries and the KA profile's COD entry.
 */
@AndroidEntryPoint(MainBaseFragment::class)
class BHomeFragment @Inject constructor() : Hilt_BHomeFragment() {
  override fun onDestroyView() {
    super.onDestroyView()

  }

  override fun toIDNumberFragment() {
    // The page is BIDBarcodeFragment, imported under the alias IDNumberFragment.
    requireActivity().startActivity<UserShellActivity>("fragment_class_name" to IDNumberFragment::class.java.canonicalName)
  }

  override fun startRecordListFragment() {
    requireActivity().startActivity<UserShellActivity>("fragment_class_name" to RecordListIndexFragment::class.java.canonicalName)

  }


  override fun codEntryEnable() {
    // Shows the entry only when a KA profile exists and its cod_enabled is false. With no KA user
    // or profile, the let gives null, null == true is false, and the entry is hidden.
    if (userCacheService.kaUser()?.profile?.let { !it.cod_enabled } == true) {
      // view!! throws if this runs without a view, so the view must already exist.
      view!!.findViewById<ConstraintLayout>(ViewIds.cl_tab_nav).visibility = View.VISIBLE
      Glide.with(_mActivity).load(R.drawable.mn_order_pic_off181211_21).into(view!!.findViewById<ImageView>(ViewIds.im_tab_nav))
    } else {
      view!!.findViewById<ConstraintLayout>(ViewIds.cl_tab_nav).visibility = View.GONE
    }

  }

}
