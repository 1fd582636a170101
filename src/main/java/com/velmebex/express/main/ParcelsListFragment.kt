/*
 * Keeps its own copy of the parcel list from the arguments and lets the user edit, delete or
 * re-price entries. Every change goes through showParcels, which refreshes the adapter, rewrites
 * the count and total, and replaces the host activity's result with the current list. So whenever
 * the screen closes, the form receives the latest state. Edits round-trip through FillFragment in
 * UserShellActivity under request 116. Re-pricing runs once, when the view is prepared, if a
 * RateOrderListBody was passed.
 */
package com.velmebex.express.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.fill.FillFragment
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.enterpriseuser.task.RateOrderListBody
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import money.MoneyFormatter
import org.jetbrains.anko.intentFor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The parcels of the consumer's and the enterprise's order forms ("parcels"): each receiver with its
 * freight, and a delete per row. A tap on a row opens the parcel form on that parcel, with the form's
 * "extraData_key" and "bulky_enter_enabled"; the edited parcel replaces it. After a sender change
 * ("key_rate_list_data") the parcels are priced again from the new sender. The list as it stands goes
 * back to the form as "key_return_parcel_data".
 */
class ParcelsListFragment : BaseFragment() {

    /**
     * Filled from the arguments in onViewPrepared as a new ArrayList, so deletes do not touch the
     * list held in the arguments; the adapter and every method read this one list.
     */
    private var parcels: ArrayList<ParcelItem> = arrayListOf()
    private val adapter = ParcelsAdapter()

    override fun getLayoutRes(): Int = R.layout.fragment_list_parcel

    @Suppress("UNCHECKED_CAST")
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleListParcel).back.setOnClickListener { _mActivity.finish() }
        (arguments?.getSerializable("parcels") as? ArrayList<ParcelItem>)?.let { parcels = ArrayList(it) }
        requireView().findViewById<RecyclerView>(R.id.recyclerParcelList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ParcelsListFragment.adapter
        }
        // Shows the list and sets the activity result at once, so backing out straight away still
        // returns the parcels.
        showParcels()
        (arguments?.getSerializable("key_rate_list_data") as? RateOrderListBody)?.let { requestRateOrderList(it) }
    }

    /** Prices the parcels from the new sender; each parcel takes the amount of its row. */
    private fun requestRateOrderList(body: RateOrderListBody) {
        lifecycleScope.launchWhenCreated {
            showLoading()
            val response = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(fetchCallUrl())
                .build()
                .create(TaskService::class.java)
                .rateOrderList(body)
                .awaitFlashResponse()
            dismissLoading()
            // The answer can arrive after the view is gone; showParcels calls requireView, which
            // would throw, so the update is dropped.
            if (view == null) return@launchWhenCreated
            // Only an answer with code 1 is applied. Rates go to parcels by index: with 3 parcels
            // and 2 rates, parcels 0 and 1 take the new amounts and parcel 2 keeps its old one;
            // extra rates are ignored.
            response?.takeIf { it.code == 1 }?.data?.order_list?.forEachIndexed { i, rate ->
                if (i < parcels.size) parcels[i].estimate_total_amount = rate.total_amount
            }
            showParcels()
        }
    }

    /** Opens the parcel form on the parcel at [position]; the edited parcel comes back under request 116. */
    private fun openFillFragment(position: Int) {
        startActivityForResult(
            requireActivity().intentFor<UserShellActivity>(
                "fragment_class_name" to FillFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    putSerializable("business_parcel", parcels[position])
                    // The position travels with the parcel so that onActivityResult can put the
                    // edited parcel back in its row.
                    putInt("position", position)
                    putBoolean("is_edit", true)
                    putSerializable("extraData_key", arguments?.getSerializable("extraData_key"))
                    putBoolean("bulky_enter_enabled", arguments?.getBoolean("bulky_enter_enabled") ?: false)
                }), 116
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val parcel = data?.getSerializableExtra("business_parcel") as? ParcelItem
        // A missing extra yields -1, which the indices check below rejects.
        val position = data?.getIntExtra("position", -1) ?: -1
        // The range check drops a result whose position no longer exists, e.g. position 2 after
        // the list shrank to two parcels.
        if (requestCode == 116 && resultCode == Activity.RESULT_OK && parcel != null && position in parcels.indices) {
            parcels[position] = parcel
            showParcels()
        }
    }

    /** Shows the list and its total, and hands the list as it stands back to the form. */
    private fun showParcels() {
        adapter.notifyDataSetChanged()
        // Shows the count and the summed estimated freight: two parcels of 1500 and 2500 show 2
        // and the formatted 4000.
        requireView().findViewById<TextView>(R.id.tvDetial).text =
            "${parcels.size}  ${MoneyFormatter.getMoneyText(parcels.sumOf { it.estimate_total_amount })}"
        // Overwritten on every change, so only the last call counts when the activity finishes.
        _mActivity.setResult(Activity.RESULT_OK, Intent().putExtra("key_return_parcel_data", parcels))
    }

    private inner class ParcelsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = parcels.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The first child, weighted to take the spare width, holds the parcel text;
                // onBindViewHolder finds it and the delete label by child index 0 and 1.
                addView(TextView(parent.context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(TextView(parent.context).apply { setText(R.string.delete) })
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView as LinearLayout
            val parcel = parcels[position]
            (row.getChildAt(0) as TextView).text = "${parcel.dst_name ?: ""}  ${parcel.dst_phone ?: ""}\n" +
                "${parcel.dst_detail_address ?: ""}  ${MoneyFormatter.getMoneyText(parcel.estimate_total_amount)}"
            row.setOnClickListener {
                // The holder's current position is read at click time, not the bound position,
                // since deletes shift rows; NO_POSITION means the row is being removed or rebound.
                val index = holder.adapterPosition
                if (index != RecyclerView.NO_POSITION) openFillFragment(index)
            }
            row.getChildAt(1).setOnClickListener {
                val index = holder.adapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    parcels.removeAt(index)
                    showParcels()
                }
            }
        }
    }
}
