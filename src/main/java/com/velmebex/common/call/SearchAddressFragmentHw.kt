/*
 * Searches addresses as the user types. Non-empty edits schedule a suggestion request on the
 * main-thread Handler 1000 ms later, and the keyboard search action sends one at once, both
 * through the fragment-scoped FlashLocationViewModel. Every suggestion and detail body carries the
 * same per-instance UUID token, together with msourceType and msource. Replies reach observers set
 * up in initListener, which pass them to callback objects built around this fragment.
 * showRvWithData renders the address rows and turns a tap into a detail request.
 */
package com.velmebex.common.call

import com.velmebex.core.fragment.BaseFragment
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.FlashLocationViewModel
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.common.call.adapter.AddressAdapter
import com.velmebex.common.location.AddressData
import com.velmebex.common.location.AddressDetailBody
import com.velmebex.common.location.NewAddressSuggestionBody
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import result.onSuccess
import com.velmebex.express.my.R
import java.util.UUID

@AndroidEntryPoint(BaseFragment::class)
class SearchAddressFragmentHw : Hilt_SearchAddressFragmentHw() {
    protected val flashLocationViewModel: FlashLocationViewModel by viewModels()
    var placeDetailTotal = 0
    var sessionTotal = 0
    var title: String = ""
    /**
     * One UUID per fragment instance, stringified into every request body so that all calls from
     * this screen share it.
     */
    val mToken = UUID.randomUUID()
    var msourceType: String = "3"
    var msource: String = "app_android_createOrder"

    private val mHandler = Handler(Looper.getMainLooper())
    private val delayMillis = 1000L  //延時1000毫秒
    /**
     * A single lazily created instance, needed because removeCallbacks only cancels the same
     * Runnable object that postDelayed queued.
     */
    private val inputChecker: Runnable by lazy {
        Runnable {
            searchAddress()
        }
    }

    /**
     * The detail lookup reuses the search token; its reply is handled by the newGetDetailAddress
     * observer.
     */
    private fun getAddressDetail(placeId: String) {
        val token = mToken.toString()
        val params = AddressDetailBody(placeId, token, msourceType, msource)
        flashLocationViewModel.newGetDetailAddress(params)
    }

    override fun initListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar).back.setOnClickListener {
            pop()
        }
        requireView().findViewById<AppCompatEditText>(R.id.searchView)
            .onFocusChangeListener = View.OnFocusChangeListener { view, b ->
        }
        requireView().findViewById<AppCompatEditText>(R.id.searchView)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                // Each non-empty change cancels and reposts the search. Edits at 0 and 800 ms give
                // one request at 1800 ms with the text current at that moment.
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                    // A cleared field skips the handler entirely, so an earlier posted search is
                    // not cancelled; searchAddress drops blank text anyway.
                    if (charSequence == null || charSequence.isEmpty()) {
                        return
                    }
                    mHandler.removeCallbacks(inputChecker)
                    mHandler.postDelayed(inputChecker, delayMillis)
                }

                override fun afterTextChanged(editable: Editable?) {}
            })
        // IME_ACTION_SEARCH triggers an immediate search and is consumed by returning true; other
        // actions fall through with false.
        requireView().findViewById<AppCompatEditText>(R.id.searchView)
            .setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 处理搜索操作
                    searchAddress()
                    return@setOnEditorActionListener true
                }
                false
            }
        // Tied to the view lifecycle, so re-creating the view and calling initListener again does
        // not stack observers.
        flashLocationViewModel.newGetDetailAddress.observe(viewLifecycleOwner, ResultObserver {
            it.onSuccess(NewCoordinateCallback(this))
        })
        flashLocationViewModel.newGetSuggestionAddress.observe(viewLifecycleOwner, ResultObserver {
            it.onSuccess(SuggestionAddressCallback(this))
        })
    }

    override fun initView() {
        // Sets a vertical, non-reversed list layout; title must already be assigned, since it is
        // read only here.
        requireView().findViewById<TitleBar>(R.id.titleBar).tvTitle.text = title
        requireView().findViewById<RecyclerView>(R.id.v_fragment_confirm_pickup_location_rv).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Trims the current field text, so whitespace-only input sends no request.
     */
    private fun searchAddress() {
        val searchView = requireView().findViewById<AppCompatEditText>(R.id.searchView)
        val text = searchView.text.toString().trim()
        if (!TextUtils.isEmpty(text)) {
            val token = mToken.toString()
            val suggestionBody = NewAddressSuggestionBody(null, null, text, token, msourceType, msource)
            flashLocationViewModel.newGetSuggestionAddress(suggestionBody)
        }
    }

    /**
     * Replaces any earlier adapter with a new one on each call; a row tap requests that row's
     * place details.
     */
    fun showRvWithData(list: List<AddressData>) {
        val rv = requireView().findViewById<RecyclerView>(R.id.v_fragment_confirm_pickup_location_rv) ?: return

        val adapter: BaseAdapter<AddressData> = AddressAdapter()
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<AddressData> {
            override fun onItemClick(item: AddressData, position: Int) {
                getAddressDetail(item.placeId)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.v_fragment_confirm_pickup_location_rv).adapter = adapter
        adapter.updateData(list)
    }

    override fun getLayoutRes() = com.velmebex.express.my.R.layout.fragment_search_address

    /**
     * Second removal at fragment destruction; an exception here is only printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mHandler.removeCallbacks(inputChecker)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removal happens before super, so the delayed search cannot call requireView() after the view
     * is destroyed.
     */
    override fun onDestroyView() {
        mHandler.removeCallbacks(inputChecker)
        super.onDestroyView()
    }

    /**
     * initView runs first, then initListener attaches listeners and observers to the new view.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initView()
        initListener()
    }

}
