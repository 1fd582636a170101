/*
 * Shows warehouse addresses in a RecyclerView, with a single empty-state row once data has loaded
 * but none exists. updateData replaces or appends items and stores the search keyword and empty
 * hint. onBindViewHolder then uses these to highlight matching text in red and fill the empty
 * view. Item, edit and delete taps go to the listener with the item at the holder's current
 * adapter position. mIsChoose hides each card's operation row and divider.
 */
package com.velmebex.enterpriseuser.warehouse.adapter

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.enterpriseuser.warehouse.data.WarehouseAddressData
import com.velmebex.express.address.adapter.ViewType
import com.velmebex.express.my.R

open class WarehouseAddressAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 网点数据
    var items: ArrayList<WarehouseAddressData> = ArrayList()
    private var listener: WarehouseActionListener? = null
    /**
     * Stays false until the first updateData call, so before any load the count is zero and no
     * empty row appears.
     */
    private var dataLoaded = false
    private var emptyHint: String? = null
    // 用户输入搜素词
    protected var mSearchKeyword: String? = null

    var mIsChoose: Boolean = false

    fun setOnItemClickListener(itemClickListener: WarehouseActionListener) {
        listener = itemClickListener
    }

    // 更新适配器数据 默认为全量更新
    fun updateData(datas: List<WarehouseAddressData>, isLoadMore: Boolean, keyword: String? = "", hint: String? = "") {
        // A load-more call keeps existing items and appends; any other call clears first. Keyword
        // and hint are overwritten on every call, even when appending.
        if (!isLoadMore) {
            items.clear()
        }
        emptyHint = hint;
        mSearchKeyword = keyword;
        dataLoaded = true;
        items.addAll(datas)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Loaded but empty data counts as one row so the empty view can show, e.g. after
        // updateData(emptyList(), false) the count is 1, not 0.
        return if (items.size <= 0 && dataLoaded) 1 else items.size

    }


    /**
     * 设置高亮显示
     */
    private fun highlightKeyword(text: CharSequence?): CharSequence? {
        return if (!TextUtils.isEmpty(mSearchKeyword)) {
            // Newlines become <br> before HTML parsing, because Html.fromHtml collapses plain line
            // breaks; the two-line address from onBindViewHolder depends on this.
            var str = text?.replace(Regex("\\n"), "<br>")
            // The keyword is escaped so characters such as '.' match literally, and matching
            // ignores case. Each match is replaced by the keyword as typed, so keyword "ab" on
            // "AB1" shows a red "ab" followed by "1".
            str = str?.replace(
                Regex.escape(mSearchKeyword ?: "").toRegex(RegexOption.IGNORE_CASE),
                Regex.escapeReplacement("<font color='red'>$mSearchKeyword</font>")
            )
            Html.fromHtml(str)
        } else {
            text
        }
    }


    // 获取不同的item类型
    override fun getItemViewType(position: Int): Int {
        // TYPE_EMPTY is used only for the empty state, matching the single extra row getItemCount
        // adds.
        return if (items.size == 0) ViewType.TYPE_EMPTY.ordinal else ViewType.TYPE_NORMAL.ordinal
    }

    fun notifyDataRemoved(position: Int) {
        items.removeAt(position);
        // Removing the last item must bring in the empty row, which a plain removal notification
        // would not add, so the whole list is refreshed.
        if (items.isEmpty() && dataLoaded) {
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WarehouseViewHolder) {
            val item = items[position]
            holder.warehouseInfoTx.text = highlightKeyword(item.getName().toString())
            val id = item.getWarehouse_no()
            // An empty id is hidden rather than shown as a blank line.
            holder.warehouseIdTx.text = highlightKeyword(if (!id.isNullOrEmpty()) id else "")
            holder.warehouseIdTx.visibility = if (!id.isNullOrEmpty()) View.VISIBLE else View.GONE
            // Detail address sits on the first line; district, city, province and postal code
            // follow on the second.
            val address = item.getDetail_address() + " \n" + item.getDistrict_name() + " " + item.getCity_name() + " " + item.getProvince_name() + " " + item.getPostal_code()
            holder.warehouseAddressTx.text = highlightKeyword(address)
            holder.warehouseContactTx.text = highlightKeyword(item.getSrc_name())
            holder.warehouseUserPhoneTx.text = highlightKeyword(item.getPhone())
            // In choose mode the edit/delete row and its divider are hidden.
            holder.llOperate.visibility = if (mIsChoose) View.GONE else View.VISIBLE
            holder.line.visibility = if (mIsChoose) View.GONE else View.VISIBLE
        } else if (holder is EmptyViewHolder) {
            // Without a hint the layout's own text is kept.
            if (!TextUtils.isEmpty(emptyHint)) {
                holder.emptyHintView.text = emptyHint;
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.TYPE_NORMAL.ordinal) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_warehouse, parent, false)
            WarehouseViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_empty_address_layout, parent, false)
            EmptyViewHolder(v)
        }
    }

    // 网点接口交互事件
    interface WarehouseActionListener {
        // 删除网点
        fun onDeleteWarehouse(warehouse: WarehouseAddressData, position: Int)

        // 编辑网点
        fun onEditWarehouse(warehouse: WarehouseAddressData)

        // 设置网点
        fun onItemClick(warehouse: WarehouseAddressData)
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var emptyHintView: TextView

        init {
            emptyHintView = itemView.findViewById(R.id.textView3)
        }
    }

    /**
     * 网点ViewHolder
     */
    inner class WarehouseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var warehouseInfoTx: TextView

        var warehouseIdTx: TextView

        var warehouseAddressTx: TextView

        var warehouseContactTx: TextView

        var warehouseUserPhoneTx: TextView

        var llOperate: View

        var line: View

        var editAddress: TextView

        var deleteAddress: TextView

        init {
            warehouseInfoTx = itemView.findViewById(R.id.warehouseInfo)
            warehouseIdTx = itemView.findViewById(R.id.warehouseId)
            warehouseAddressTx = itemView.findViewById(R.id.warehouseAddress)
            warehouseContactTx = itemView.findViewById(R.id.warehouseContact)
            warehouseUserPhoneTx = itemView.findViewById(R.id.warehouseUserPhone)
            llOperate = itemView.findViewById(R.id.llOperate)
            line = itemView.findViewById(R.id.line)
            editAddress = itemView.findViewById(R.id.editAddress)
            deleteAddress = itemView.findViewById(R.id.deleteAddress)

            itemView.setOnClickListener {
                // A tap during a pending layout change has no position and is ignored, so items is
                // never indexed with -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onItemClick(items[getAdapterPosition()])
            }
            editAddress.setOnClickListener {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onEditWarehouse(items[getAdapterPosition()])
            }
            deleteAddress.setOnClickListener {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return@setOnClickListener
                // The position is passed along so the caller can hand it back to notifyDataRemoved
                // after deleting.
                listener?.onDeleteWarehouse(items[getAdapterPosition()], getAdapterPosition())
            }
        }
    }
}
