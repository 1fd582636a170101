/*
 * Feeds a RecyclerView with a claim's detail: row 0 is a CompensationDetailHeadView filled from
 * the whole ClaimDetailData, and each later row shows one schedule entry. updateData stores the
 * data and redraws the full list. After that, the count, view type and binding methods all assume
 * this header-plus-entries layout, with view types passed as ItemViewType ordinals. A schedule
 * row's title color and icon come from its entry's style, and its connector color comes from
 * comparing its position with current_step.
 */
package com.velmebex.common.compensation

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.my.R
import com.velmebex.express.my.R as Res

class CompensationDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until updateData is called, which keeps the list empty.
     */
    private var mClaimDetailData: ClaimDetailData? = null

    enum class ItemViewType {
        TYPE_TITLE, TYPE_SCHEDULE_ITEM
    }

    inner class DetailHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class ScheduleItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var statusIconView: ImageView = itemView.findViewById<ImageView>(Res.id.statusIcon)
        var scheduleTitleView: TextView = itemView.findViewById<TextView>(Res.id.scheduleTitle)
        var scheduleTimeView: TextView = itemView.findViewById<TextView>(Res.id.scheduleTime)
        var scheduleRemarkView: TextView = itemView.findViewById<TextView>(Res.id.scheduleRemark)
        var statusProgress: ImageView = itemView.findViewById<ImageView>(Res.id.statusProgress)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            ItemViewType.TYPE_TITLE
        } else {
            ItemViewType.TYPE_SCHEDULE_ITEM
        }.ordinal
    }

    fun updateData(data: ClaimDetailData) {
        mClaimDetailData = data
        notifyDataSetChanged()
    }

    // header row plus one row per schedule item; nothing until data arrives
    override fun getItemCount() = mClaimDetailData?.let { (it.schedule?.size ?: 0) + 1 } ?: 0

    /**
     * Style 1 and any unknown style both give color_b7b7.
     */
    private fun getItemTextColor(style: Int): Int{
        return when (style) {
            1 -> R.color.color_b7b7
            2 -> R.color.color_0190
            3 -> R.color.color_0202
            4 -> R.color.color_ff00
            else -> R.color.color_b7b7
        }
    }

    /**
     * Styles other than 2, 3 and 4 show icon_end_status on the last row and icon_next_status
     * elsewhere.
     */
    private fun getItemStatusIcon(style: Int, isEnd: Boolean): Int{
        return when (style) {
            2 -> R.drawable.icon_claim_state_normal
            3 -> R.drawable.icon_claim_state_complete
            4 -> R.drawable.icon_claim_state_error
            else -> if (isEnd) R.drawable.icon_end_status else R.drawable.icon_next_status
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) === ItemViewType.TYPE_TITLE.ordinal) {
            val titleView = (holder as DetailHeaderViewHolder).itemView as CompensationDetailHeadView
            titleView.refreshUI(mClaimDetailData!!)
        } else {
            val listViewHolder = holder as ScheduleItemViewHolder
            // Positions shift by one for the header: with three entries, positions 1 to 3 read
            // schedule[0] to schedule[2]. Missing fields show as empty text.
            listViewHolder.scheduleTitleView.text = mClaimDetailData?.schedule?.get(position - 1)?.title ?: ""
            listViewHolder.scheduleTimeView.text = mClaimDetailData?.schedule?.get(position - 1)?.date_time ?: ""
            listViewHolder.scheduleRemarkView.text = mClaimDetailData?.schedule?.get(position - 1)?.remark ?: ""
            // Empty time or remark views are collapsed, not just blanked.
            listViewHolder.scheduleTimeView.visibility = if(TextUtils.isEmpty(mClaimDetailData?.schedule?.get(position - 1)?.date_time)) View.GONE else View.VISIBLE
            listViewHolder.scheduleRemarkView.visibility = if(TextUtils.isEmpty(mClaimDetailData?.schedule?.get(position - 1)?.remark)) View.GONE else View.VISIBLE
            // The connector is hidden only on the last row, e.g. position 3 when itemCount is 4.
            listViewHolder.statusProgress.visibility = if(position != itemCount - 1) View.VISIBLE else View.GONE
            listViewHolder.scheduleTitleView.setTextColor(holder.itemView.resources.getColor(this.getItemTextColor(mClaimDetailData?.schedule?.get(position - 1)?.style ?: 0)))
            listViewHolder.statusIconView.setBackgroundResource(this.getItemStatusIcon(mClaimDetailData?.schedule?.get(position - 1)?.style ?: 0, position == itemCount - 1))
            // With current_step 2, positions 1 and 2 get color_1fa6 and position 3 gets
            // color_d8d8.
            listViewHolder.statusProgress.setBackgroundResource(if (position > mClaimDetailData?.current_step!!) R.color.color_d8d8 else R.color.color_1fa6)
        }
     }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType === ItemViewType.TYPE_TITLE.ordinal) {
            // The header is built in code rather than inflated, so its layout params are set here:
            // full width, content height.
            val view = CompensationDetailHeadView(parent.context)
            val lp = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            )
            view.layoutParams = lp
            DetailHeaderViewHolder(view)
        } else {
            // attachToRoot false lets the row take the RecyclerView's layout params while
            // RecyclerView adds the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.compensation_schedule_item, parent, false)
            ScheduleItemViewHolder(view)
        }
     }

}
