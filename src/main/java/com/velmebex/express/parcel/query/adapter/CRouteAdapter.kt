/*
 * Lays out a parcel's tracking rows in a RecyclerView from two pieces of state that updateData
 * sets together: the route list and the optional signature. Item count, view type and binding all
 * take the same row offset from hasSign(), so a signature row moves every route row down by one.
 * Clicks go to whichever listener setOnItemClickListener last registered.
 */
package com.velmebex.express.parcel.query.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velmebex.express.my.R
import com.velmebex.express.parcel.query.api.RouteInfo
import com.velmebex.express.parcel.query.api.SignInfo
import money.MoneyFormatter

/**
 * The route of a parcel, one row a step (its message and time), newest first as given; with a
 * signature (showSignInfo), a first row shows the signer and the signature photo, whose tap hands
 * the photo's address to the listener. With no steps, one row says so.
 */
class CRouteAdapter(flavor: String, private val showSignInfo: Boolean = true) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val routes = ArrayList<RouteInfo>()
    private var signInfo: SignInfo? = null
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(item: RouteInfo, view: View?)
        fun onImageClick(imageUrl: String)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Replaces the whole list and the signature, then redraws every row. The elements are copied
     * into routes, so later changes to the caller's list are not seen.
     */
    fun updateData(list: List<RouteInfo>, signInfo: SignInfo?) {
        routes.clear()
        routes.addAll(list)
        this.signInfo = signInfo
        notifyDataSetChanged()
    }

    /**
     * Needs both the constructor flag and a present signature. With showSignInfo false, a
     * signature passed to updateData is kept but never shown.
     */
    private fun hasSign(): Boolean = showSignInfo && signInfo != null

    /**
     * The empty case still yields one row, for the placeholder. No routes and no signature gives
     * 1; three routes with a signature give 4.
     */
    override fun getItemCount(): Int {
        val count = routes.size + if (hasSign()) 1 else 0
        return if (count == 0) 1 else count
    }

    /**
     * The empty check comes first, so position 0 of an empty adapter becomes the placeholder and
     * never a route row that would index an empty list.
     */
    override fun getItemViewType(position: Int): Int = when {
        routes.isEmpty() && !hasSign() -> TYPE_EMPTY
        hasSign() && position == 0 -> TYPE_SIGN
        else -> TYPE_ROUTE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_SIGN -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_route_sign, parent, false)) {}
            TYPE_ROUTE -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_route, parent, false)) {}
            else -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_route_empty, parent, false)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder row has no fields to fill, so TYPE_EMPTY binds nothing.
        when (holder.itemViewType) {
            TYPE_SIGN -> {
                // A sign row exists only while hasSign() is true, so signInfo is non-null here.
                val sign = signInfo!!
                holder.itemView.findViewById<TextView>(R.id.routeSigner).text = sign.signer
                val image = holder.itemView.findViewById<ImageView>(R.id.routeSignImage)
                val picture = sign.sign_pic
                if (picture.isNullOrEmpty()) {
                    image.visibility = View.GONE
                } else {
                    image.visibility = View.VISIBLE
                    Glide.with(image).load(picture).into(image)
                    // The listener is read at tap time, so one registered after binding still gets
                    // the tap.
                    image.setOnClickListener { listener?.onImageClick(picture) }
                }
            }
            TYPE_ROUTE -> {
                // Skips the sign row. With a signature, position 1 maps to routes[0]; without one,
                // position 0 does.
                val route = routes[position - if (hasSign()) 1 else 0]
                holder.itemView.findViewById<TextView>(R.id.routeMessage).text = route.message
                holder.itemView.findViewById<TextView>(R.id.routeTime).text =
                    if (route.routed_at > 0) MoneyFormatter.getStandardDate(route.routed_at) else ""
                holder.itemView.setOnClickListener { listener?.onItemClick(route, it) }
            }
        }
    }

    companion object {
        private const val TYPE_ROUTE = 0
        private const val TYPE_SIGN = 1
        private const val TYPE_EMPTY = 2
    }
}
