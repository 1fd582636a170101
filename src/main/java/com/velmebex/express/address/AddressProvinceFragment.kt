/*
 * Shows a list of provinces, taken from the global configuration or loaded when that data is
 * absent. Tapping a ProvinceItemData opens SelectCityFragment with that item stored under
 * PROVINCE_KEY. The adapter has to exist before initAdapterData and adapterItemClick run, because
 * both use the lateinit mAddressItemAdapter. These members are open so subclasses can supply other
 * data or click handling.
 */
package com.velmebex.express.address

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.configuration.AppConfiguration
import com.velmebex.configuration.api.data.AddressItemData
import com.velmebex.configuration.api.data.ProvinceItemData
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.address.adapter.AddressItemAdapter
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import profile.AppProfileUtils

open class AddressProvinceFragment : BaseFragment() {

    open lateinit var mAddressItemAdapter: AddressItemAdapter<AddressItemData>

    override fun getLayoutRes(): Int {
        return R.layout.fragment_address_item_list
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar).back.setOnClickListener {
            goBack(it)
        }

        requireView().findViewById<RecyclerView>(R.id.addressRecyclerView).apply {
            layoutManager = LinearLayoutManager(ExpressApplication.instance())

            // The adapter is created before the two calls below, since they would fail on an
            // uninitialised lateinit.
            this@AddressProvinceFragment.mAddressItemAdapter = AddressItemAdapter<AddressItemData>()

            initAdapterData()
            adapterItemClick()

            adapter = mAddressItemAdapter

            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)

                    // A view that is no longer bound returns a negative position, so like the
                    // first row it gets no top gap.
                    val itemPosition = parent.getChildAdapterPosition(view)

                    if (itemPosition > 0) {
                        // Every row after the first gets a top offset, so the list starts with no
                        // gap above it.
                        outRect.top = this@AddressProvinceFragment.resources.getDimension(R.dimen.view_margin_padding_10).toInt()
                    }
                }
            })
        }
    }

    open fun adapterItemClick() {
        mAddressItemAdapter.setOnItemClickListener(object : AddressItemAdapter.OnItemClickListener {
            override fun <T : AddressItemData> onItemClick(adapterData: T, view: View?) {
                // Clicks on other AddressItemData subtypes are ignored.
                if (adapterData is ProvinceItemData) {
                    val nextFragment = SelectCityFragment()

                    val argument = Bundle().apply {
                        putSerializable(PROVINCE_KEY, adapterData)
                    }

                    nextFragment.arguments = argument

                    start(nextFragment)
                }
            }
        })
    }

    open fun initAdapterData() {
        // 获取到全局的配置数据
        val currentCountryCityData = AppConfiguration.instance().configCountryData

        // When configCountryData is null, the data is loaded through loadProvinceData using the
        // stored resversion profile value and a progress dialog. Otherwise the cached data is
        // shown straight away.
        when(currentCountryCityData) {
            null -> {
                requireActivity().let {
                    val alertDialog = it.indeterminateProgressDialog(resources.getString(R.string.data_is_updating))
                    val currentResVersion = AppProfileUtils.getCustomAppProfile("resversion")

                    lifecycleScope.launchWhenCreated {
                        loadProvinceData(currentResVersion, alertDialog, this@AddressProvinceFragment)
                    }
                }
            }
            else -> {
                mAddressItemAdapter.updateData(currentCountryCityData)
            }
        }
    }

    internal fun updateConfigData(newUpdatedResVersion: String, currentResVersion: String) {
        // The task built from both version strings runs off the main thread through doAsync.
        doAsync(task = updateConfigDataTask(newUpdatedResVersion, currentResVersion, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun goBack(view: View?) {
        // With no earlier fragment on this stack, the whole activity is closed instead.
        if (preFragment != null) {
            pop()
        } else {
            _mActivity.finish()
        }
    }

    companion object {
        const val PROVINCE_KEY = "province"
    }

}
