/*
 * Feeds a fixed list of strings to an AdapterView, one TextView per entry. The given list is
 * copied at construction, so later changes to the caller's list are not seen.
 */
package com.velmebex.express.address.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.my.R

class StringListAdapter(data: MutableList<String>) : BaseAdapter() {
    var mDataList = ArrayList<String>()

    init {
        mDataList.addAll(data)
    }

    override fun getView(index: Int, view: View?, parent: ViewGroup?): View {
        // A recycled view is reused as it is. A new one is inflated from item_popreim, whose root
        // must be a TextView for the cast below.
        val tv = view ?: View.inflate(ExpressApplication.instance(), R.layout.item_popreim, null)
        (tv as TextView).text = mDataList[index]
        return tv
    }

    override fun getItem(position: Int): Any {
        return mDataList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mDataList.size
    }
}
