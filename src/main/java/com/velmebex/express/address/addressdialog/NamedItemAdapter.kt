/*
 * Base ListView adapter for one level of a NamedItemData picker: it holds its own copy of the
 * items and draws each row with the item name. The row at the subclass-supplied selectedIndex gets
 * a check mark. Subclasses also supply each item's child list, which ThreeListItemSelector loads
 * into the next level.
 */
package com.velmebex.express.address.addressdialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.velmebex.configuration.api.data.NamedItemData
import com.velmebex.express.my.R

abstract class NamedItemAdapter<T : NamedItemData> : BaseAdapter {
    protected val dataList: ArrayList<T> = ArrayList()

    /**
     * Row to mark as chosen; ThreeListItemSelector.INDEX_INVALID (-1) marks none.
     */
    protected abstract val selectedIndex: Int

    constructor() : super()

    constructor(datas: ArrayList<T>) : this() {
        updateListData(datas)
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): T {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * ThreeListItemSelector reads this to fill the first level. The default returns dataList
     * itself, not a copy, so subclasses override it to provide the source data.
     */
    open val listSourceData: List<NamedItemData>?
        get() = dataList

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: Holder
        if (convertView == null) {
            val inflater = LayoutInflater.from(parent.context)
            convertView = inflater.inflate(R.layout.item_area, parent, false)
            holder = Holder()
            holder.textView = convertView!!.findViewById(R.id.textView)
            holder.imageViewCheckMark = convertView.findViewById(R.id.imageViewCheckMark)
            convertView.tag = holder
        } else {
            // Reused rows carry their Holder in the tag, so findViewById runs only when a row is
            // first inflated.
            holder = convertView.tag as Holder
        }
        val item = getItem(position)
        holder.textView!!.text = item.name
        // For the chosen row, the text is disabled and the check mark shown; with selectedIndex 2,
        // only row 2 gets the mark.
        val enabled = selectedIndex != ThreeListItemSelector.INDEX_INVALID && selectedIndex == position
        holder.textView!!.isEnabled = !enabled
        holder.imageViewCheckMark!!.visibility = if (enabled) View.VISIBLE else View.GONE
        return convertView
    }

    fun updateListData(list: List<T>?) {
        // A null list leaves the data and the view untouched, while an empty list clears every
        // row.
        if (null != list) {
            dataList.clear()
            dataList.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Children of the item at position for the next level; returning null makes it a leaf, which
     * ends the selection in ThreeListItemSelector.
     */
    abstract fun getSubListData(position: Int): List<NamedItemData>?
}
