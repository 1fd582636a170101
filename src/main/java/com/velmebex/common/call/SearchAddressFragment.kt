/*
 * Lets the user type an address query and lists matching places, sending a suggestion request
 * through FlashLocationViewModel 1000 ms after the last non-empty edit, or at once when the
 * keyboard search action is pressed. Each request carries the fragment's single UUID token plus
 * msourceType and msource, so every suggestion and detail call from one instance shares one token.
 * Replies arrive through two observers set up in initListener, which wrap this fragment in
 * callback objects. showRvWithData and showRvWithPlaceResult each swap a fresh adapter into the
 * one RecyclerView, and both teardown hooks cancel the pending delayed search.
 */
package com.velmebex.common.call

import com.velmebex.core.fragment.BaseFragment
import android.app.Activity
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
import com.velmebex.common.call.adapter.AddressPlaceAdapter
import com.velmebex.common.location.AddressData
import com.velmebex.common.location.AddressDetailBody
import com.velmebex.common.location.NewAddressSuggestionBody
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.widget.titlebar.TitleBar
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.net.PlacesClient
import dagger.hilt.android.AndroidEntryPoint
import result.onSuccess
import com.velmebex.express.my.R
import java.util.UUID

@AndroidEntryPoint(BaseFragment::class)
class SearchAddressFragment : Hilt_SearchAddressFragment() {
    private var mPlaceClient: PlacesClient? = null
    /**
     * Scoped to this fragment by viewModels(), so it outlives view re-creation while the observers
     * below are registered again for each new view.
     */
    protected val flashLocationViewModel: FlashLocationViewModel by viewModels()
    var placeDetailTotal = 0
    var sessionTotal = 0
    var title: String = ""
    /**
     * Created once per fragment instance; its string form goes into every suggestion and detail
     * body, so all requests from this instance carry the same token.
     */
    val mToken = UUID.randomUUID()
    /**
     * Sent unchanged in both request bodies; public, so a caller can set them before any search
     * runs.
     */
    var msourceType: String = "3"
    var msource: String = "app_android_createOrder"

    private val mHandler = Handler(Looper.getMainLooper())
    private val delayMillis = 1000L  //延時1000毫秒
    /**
     * Built lazily once and then reused, so removeCallbacks in onTextChanged and in the teardown
     * hooks matches the exact Runnable that was posted.
     */
    private val inputChecker: Runnable by lazy {
        Runnable {
            searchAddress()
        }
    }

    /**
     * Requests details for a tapped row under the same token as the search; the reply comes back
     * on the newGetDetailAddress observer.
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
                // Debounce: each non-empty change removes the pending search and posts a new one.
                // Keystrokes at 0, 300 and 500 ms therefore give a single search at 1500 ms, which
                // reads whatever the field holds then.
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                    // Empty text returns before the handler is touched, so a search that is
                    // already posted stays queued; searchAddress skips blank text when it runs.
                    if (charSequence == null || charSequence.isEmpty()) {
                        return
                    }
                    mHandler.removeCallbacks(inputChecker)
                    mHandler.postDelayed(inputChecker, delayMillis)
                }

                override fun afterTextChanged(editable: Editable?) {}
            })
        // The search action runs a search at once, apart from the delayed Runnable, and returning
        // true consumes it; any other action returns false and keeps default handling.
        requireView().findViewById<AppCompatEditText>(R.id.searchView)
            .setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 处理搜索操作
                    searchAddress()
                    return@setOnEditorActionListener true
                }
                false
            }
        // Bound to viewLifecycleOwner, so these observers stop with the view, and the next
        // initListener call can register new ones without doubling them.
        flashLocationViewModel.newGetDetailAddress.observe(viewLifecycleOwner, ResultObserver {
            it.onSuccess(NewCoordinateCallback(this))
        })
        flashLocationViewModel.newGetSuggestionAddress.observe(viewLifecycleOwner, ResultObserver {
            it.onSuccess(SuggestionAddressCallback(this))
        })
    }

    override fun initView() {
        // title is read only here, so it must be set before the view is prepared to show up.
        requireView().findViewById<TitleBar>(R.id.titleBar).tvTitle.text = title
        requireView().findViewById<RecyclerView>(R.id.v_fragment_confirm_pickup_location_rv).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Reads the field when it runs rather than using the TextWatcher argument; input of only
     * spaces trims to empty and sends nothing.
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
     * Each call builds a new AddressAdapter that replaces the previous one, so only the latest
     * list shows; tapping a row calls getAddressDetail with that row's placeId.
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

    /**
     * Shows place predictions. Tapping one returns it as a Parcelable under "selected_address"
     * with Activity.RESULT_OK, then pops this fragment.
     */
    private fun showRvWithPlaceResult(list: List<AutocompletePrediction>) {
        val rv = requireView().findViewById<RecyclerView>(R.id.v_fragment_confirm_pickup_location_rv) ?: return

        val adapter: BaseAdapter<AutocompletePrediction> = AddressPlaceAdapter()
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<AutocompletePrediction> {
            override fun onItemClick(item: AutocompletePrediction, position: Int) {
                val bundle = Bundle().apply {
                    putParcelable("selected_address", item)
                }
                // 设置 Fragment 结果
                setFragmentResult(Activity.RESULT_OK, bundle)
                pop()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.v_fragment_confirm_pickup_location_rv).adapter = adapter
        adapter.updateData(list)
    }

    override fun getLayoutRes() = com.velmebex.express.my.R.layout.fragment_search_address

    /**
     * Removes the Runnable again when the fragment is destroyed; the try/catch only logs anything
     * that is thrown.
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
     * Cancels before super, so a queued search cannot run after the view is gone, when
     * requireView() in searchAddress would throw.
     */
    override fun onDestroyView() {
        mHandler.removeCallbacks(inputChecker)
        super.onDestroyView()
    }

    /**
     * Runs once the view exists: initView sets the title and layout manager, then initListener
     * wires input handling and the observers.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initView()
        initListener()
    }

}
