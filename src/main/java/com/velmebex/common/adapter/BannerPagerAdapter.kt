/*
 * Supplies ViewPager pages that each show one banner image loaded with Glide. Images come from a
 * list of BannerItem objects or, while that list is empty, from drawable resource ids. Each page
 * is inflated for its position, with corners rounded by roundLength when haveRat is true. Taps
 * reach the single callback only on pages backed by a BannerItem.
 */
package com.velmebex.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.velmebex.common.banner.data.BannerItem
import com.velmebex.express.my.R

class BannerPagerAdapter(
        val context: Context,
        val ratio: Float,
        val haveRat:Boolean = false,
        val roundLength:Float = 0F
) : PagerAdapter() {
    /**
     * Once this list is non-empty it takes precedence over resIds, both for the page count and for
     * choosing each page's image.
     */
    private val items = ArrayList<BannerItem>()
    private var resIds = emptyList<Int>()

    private var itemClickCallback: ((item: BannerItem) -> Unit)? = null

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so banners added
     * later replace pages already showing resource images.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getCount(): Int {
        return if (items.isNotEmpty()) items.size else resIds.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.home_center_adv_layout, null) as ImageView

        // Example: with two items and one resource id, position 1 loads the second item's img_url
        // and the resource id is ignored.
        val resource = if (items.isNotEmpty()) {
            items[position].img_url
        } else {
            "res:///${resIds[position]}"
        }
        if (haveRat){
            Glide.with(context)
                    .load(resource)
                    .centerCrop()
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(roundLength.toInt())))
                    .into(view)
        }else{
            Glide.with(context)
                    .load(resource)
                    .centerCrop()
                    .into(view)
        }
        // Taps on resource-only pages do nothing because dispatchItemClick first checks that items
        // is non-empty.
        view.run { setOnClickListener { dispatchItemClick(position) } }
        container.addView(view)

        return view
    }

    private fun dispatchItemClick(position: Int) {
        if (items.isNotEmpty()) {
            val item = items[position]
            itemClickCallback?.invoke(item)
        }
    }

    fun setOnItemClickCallback(itemClickCallback: (item: BannerItem) -> Unit) {
        this.itemClickCallback = itemClickCallback
    }

    fun updateData(vararg resData: Int) {
        // Ids are appended rather than replaced, so repeated calls accumulate pages.
        this.resIds += resData.toList()
        notifyDataSetChanged()
    }

    fun updateData(list: List<BannerItem>?) {
        if (list != null) {
            // A null or empty list leaves the pages unchanged; otherwise the new entries are
            // appended after any earlier items.
            if (list.isNotEmpty()){
                items.addAll(list)
                notifyDataSetChanged()
            }
        }
    }
}
