/*
 * Lists AddressTableItem search results, each row showing a local address line and, where one
 * exists, an English line, with the first case-insensitive occurrence of the search key drawn in
 * red. updateAdapter swaps in a new result list and key together and refreshes every row.
 * onBindViewHolder builds both lines and passes them through highlightKeyword, which takes its
 * start positions from findMatchIndices. Clicking a row hands its item to the listener from
 * setOnItemClickListener.
 */
package com.velmebex.express.address.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.my.R

class AddressSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val addressItems = ArrayList<AddressTableItem>()
    private var itemClickListener: SearchItemClickListener? = null
    private var searchKey: String? = null
    override fun getItemCount(): Int {
        return addressItems.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // District, city and province, then two spaces before the postal code.
        var address = "${addressItems[position].district_name} ${addressItems[position].city_name} ${addressItems[position].province_name}  ${addressItems[position].postal_code}"
        (holder as? SearchViewHolder)?.tvAddress?.text = highlightKeyword(address, searchKey)
        val cityEnName = addressItems[position].city_en_name
        // With no English city name the English line is hidden. It is also hidden whenever the
        // country string resource equals "PH", even though its text is still set.
        if (cityEnName.isNullOrEmpty()) {
            (holder as? SearchViewHolder)?.tvEnAddress?.visibility = View.GONE
        } else {
            (holder as? SearchViewHolder)?.tvEnAddress?.visibility = View.VISIBLE
            address = "${addressItems[position].district_en_name} ${addressItems[position].city_en_name} ${addressItems[position].province_en_name}  ${addressItems[position].postal_code}"
            (holder as? SearchViewHolder)?.tvEnAddress?.text = highlightKeyword(address, searchKey)
            if((ExpressApplication.instance().resources.getString(R.string.country) == "PH")){
                (holder as? SearchViewHolder)?.tvEnAddress?.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_query_address, parent, false)
        return SearchViewHolder(view)
    }

    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvAddress: TextView = itemView.findViewById(R.id.item_query_address_tv)
        var tvEnAddress: TextView = itemView.findViewById(R.id.item_query_address_en_tv)
        init {
            itemView.setOnClickListener {
                // Ignores clicks on rows that have no current position, for example during a
                // removal.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                itemClickListener?.onItemClick(addressItems[adapterPosition])
            }
        }
    }

    interface SearchItemClickListener {
        fun onItemClick(addressTableItem: AddressTableItem)
    }

    fun setOnItemClickListener(onItemClickListener: SearchItemClickListener) {
        this.itemClickListener = onItemClickListener
    }

    @SuppressLint("NotifyDataSetChanged")
    @Synchronized
    fun updateAdapter(addressList: List<AddressTableItem>, searchKey: String) {
        // The key and the list are replaced in one synchronized call, and then every row is
        // rebound against the new key.
        this.searchKey = searchKey
        this.addressItems.clear()
        this.addressItems.addAll(addressList)
        notifyDataSetChanged()
    }

    /**
     * 匹配出与输入内容相同的地址
     */
    private fun highlightKeyword(srcStr: String, key: String?): CharSequence {
        val indexList = findMatchIndices(srcStr, key)
        return if (indexList.isNotEmpty()) {
            // Each span covers key.length characters from a match start. With "Ab Cd" and key "cd"
            // the start is 3, so characters 3 up to 5 turn red.
            val paddingLength = key?.length ?: 0
            val ss = SpannableString(srcStr)
            for (index in indexList) {
                ss.setSpan(
                    ForegroundColorSpan(Color.RED),
                    index,
                    index + paddingLength,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            ss
        } else {
            // With no match the plain string is returned, without spans.
            srcStr
        }
    }

    private fun findMatchIndices(srcStr: String, key: String?): List<Int> {
        val result = ArrayList<Int>()
        // A null or empty key produces no matches.
        val k = if ((key?.length ?: 0) > 0) key else null
        if (k != null) {
            // Only the first occurrence is found, so the list holds at most one index and later
            // repeats of the key stay uncoloured.
            val index = srcStr.indexOf(k, ignoreCase = true)
            if (index != -1) result.add(index)
        }
        return result
    }
}
