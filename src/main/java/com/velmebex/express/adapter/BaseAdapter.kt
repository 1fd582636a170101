/*
 * Base RecyclerView adapter that keeps rows in a mutable list, inflates one layout for every row
 * and leaves binding to subclasses through fillData. Data enters through addData, updateData or
 * the data property, and each of these redraws the whole list. onBindViewHolder then passes the
 * row to fillData and wires a throttled click to the optional item listener.
 */
package com.velmebex.express.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.utils.clickWithTrigger

abstract class BaseAdapter<T>(@LayoutRes itemLayoutId: Int) :
    RecyclerView.Adapter<BaseViewHolder>() {
    var layoutId: Int = itemLayoutId
    /**
     * The list is nullable only by type, and every access uses ?., so a null list reads as zero
     * rows.
     */
    var mDatas: ArrayList<T>? = ArrayList()
    private var onItemClickListener: OnItemClickListener<T>? = null

    interface OnItemClickListener<T> {
        fun onItemClick(item: T, position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<T>) {
        this.onItemClickListener = onItemClickListener
    }

    fun addData(list: List<T>?) {
        // A null or empty list is ignored and no redraw happens.
        if (list != null && list.isNotEmpty()) {
            mDatas?.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mDatas?.size ?: 0
    }

    fun updateData(data: List<T>) {
        mDatas?.clear()
        mDatas?.addAll(data)
        notifyDataSetChanged()
    }

    /** The rows; setting it replaces them and redraws. */
    var data: List<T>
        get() = mDatas ?: emptyList()
        set(value) = updateData(value)

    fun updateData(data: Set<T>) {
        mDatas?.clear()
        mDatas?.addAll(data)
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // This needs mDatas to be non-null and position to be within its size.
        fillData(holder, position, mDatas!![position])
        holder.itemView.clickWithTrigger {
            onItemClickListener?.onItemClick(mDatas!![position], position)
        }
    }


    abstract fun fillData(holder: BaseViewHolder, position: Int, data: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        )
    }

}
