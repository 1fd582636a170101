/*
 * Pager adapter that inflates one page for each Guide entry. Each page shows the entry's image, a
 * close button and a main button whose image and action depend on whether the page is the last
 * one. Both buttons only call BehaviorListener, and the host decides what happens next. Each page
 * View is added to and removed from the container directly and also serves as its own key object.
 */
package com.velmebex.enterpriseuser.guide

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.my.R.id as ViewIds

class GuidePagerAdapter(val context: Context, private val behaviorListener: BehaviorListener) : PagerAdapter() {

  private val pageImageData = arrayListOf<Guide>()

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    // Inflated with no parent, then attached by hand through addView below.
    val pageView = LayoutInflater.from(context).inflate(R.layout.item_guide_layout, null)
    pageView.findViewById<ImageView>(ViewIds._guide_view).setImageResource(pageImageData[position].source)
    pageView.findViewById<ImageView>(ViewIds._close).clickWithTrigger {
      behaviorListener.close()
    }
    // With two entries, position 1 is last and gets the done image; position 0 gets the next
    // image.
    pageView.findViewById<ImageView>(ViewIds._guide_click).setImageResource(if (position == pageImageData.size - 1) R.drawable.enterprise_guide_iv_done else R.drawable.enterprise_guide_iv_next)
    pageView.findViewById<ImageView>(ViewIds._guide_click).clickWithTrigger {
      behaviorListener.behavior(position == pageImageData.size - 1)
    }
    container.addView(pageView)
    return pageView
  }

  /**
   * instantiateItem returns the page View itself as the key, so a plain equality check matches a
   * page to its key.
   */
  override fun isViewFromObject(view: View, any: Any): Boolean = view == any

  override fun getCount(): Int = pageImageData.size

  override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
    container.removeView(any as View)
  }

  override fun getItemPosition(any: Any): Int = pageImageData.indexOf(any)

  /**
   * Appends to the current pages instead of replacing them; null or empty input changes nothing
   * and sends no notification.
   */
  fun updateData(newData: List<Guide>?) {
    if (!newData.isNullOrEmpty()) {
      pageImageData.addAll(newData)
      notifyDataSetChanged()
    }
  }

  /**
   * behavior is called for a page's main button with whether that page is last; close is called
   * for the close button.
   */
  interface BehaviorListener {
    fun behavior(last: Boolean)
    fun close()
  }

}
