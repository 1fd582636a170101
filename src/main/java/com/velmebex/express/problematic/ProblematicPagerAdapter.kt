/*
 * Builds a two-page pager with one UntreatedFragment for pending items and one for solved items,
 * each given the same seller type and phone. Tab titles are kept at matching indices, so getItem
 * and getPageTitle read parallel lists.
 */
package com.velmebex.express.problematic

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velmebex.express.my.R

open class ProblematicPagerAdapter(mSellerType:Int,context:Context,fm: FragmentManager,mPhone:String=""):FragmentPagerAdapter(fm) {


    protected open var fragmentList : List<Fragment> = emptyList()
    var fragmentTitle : List<String> = emptyList()

    init {

        // Title order must match the fragment order below, since both lists are indexed by the
        // same position.
        fragmentTitle+=arrayListOf(context.getString(R.string.to_be_processed_),context.getString(R.string.processed))

        fragmentList +=arrayListOf(
                UntreatedFragment().apply{pageType="USER_PENDING";sellerType=mSellerType;phone=mPhone},
                UntreatedFragment().apply{pageType="SOLVED";sellerType=mSellerType;phone=mPhone}

        )

    }


    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {

        return fragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence {

        return fragmentTitle[position]
    }



}
