/*
 * Lets the user search addresses as they type, list the matches and hand the chosen one back to
 * the host activity as its result. Each text change restarts one debounced coroutine that waits
 * 500 ms, fetches rows on the IO dispatcher and passes them, with the query, to the list adapter.
 * When the view is prepared, an empty query fills the list. Tapping a row either asks for
 * confirmation first, when the NEED_CONFIRM_KEY argument is true, or reports an analytics event
 * tagged with the kind of query. Both paths set RESULT_OK with the item and finish the activity.
 */
package com.velmebex.express.address

import analytics.EventReporter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.address.adapter.AddressSearchAdapter
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.my.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.address_search_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.jetbrains.anko.alert
import com.velmebex.express.utils.stampToDate
import java.util.regex.Pattern

class AddressSearchFragment : BaseFragment(),AddressSearchAdapter.SearchItemClickListener {

    /**
     * Holds the single pending search; each queryAddress call cancels it and replaces it.
     */
    private var queryJob : Job? = null
    /**
     * Read from the arguments in onViewPrepared; Bundle.getBoolean gives false when the key is
     * absent, so by default no dialog is shown.
     */
    private var needConfirm : Boolean = false

    companion object{
        const val ADDRESS_SEARCH_REQUEST_CODE = 281

        const val ADDRESS_ITEM_KEY = "address_item_key"
        const val ADDRESS_ITEM_JSON_KEY = "address_item_key_json"
        const val NEED_CONFIRM_KEY = "address_need_confirm"
    }

    override fun getLayoutRes(): Int = R.layout.address_search_layout

    override fun onDestroyView() {
        super.onDestroyView()

    }
    override fun onItemClick(addressItem: AddressTableItem) {
        closeInputMethodPanel(searchView)
        if(needConfirm){
            // The dialog text lists district, city, province and postal code in that order,
            // separated by spaces.
            val content = "${addressItem.district_name} ${addressItem.city_name} ${addressItem.province_name} ${addressItem.postal_code}"
            val title = getString(R.string.confirmAdminZone)
            requireActivity().alert(content,title) {
                positiveButton(resources.getString(R.string.confirm)) {
                    _mActivity.apply {
                        val intent = Intent()
                        // The result carries the item twice: as the object itself under
                        // ADDRESS_ITEM_KEY and as Gson JSON under ADDRESS_ITEM_JSON_KEY.
                        intent.putExtra(ADDRESS_ITEM_KEY, addressItem)
                        intent.putExtra(ADDRESS_ITEM_JSON_KEY, Gson().toJson(addressItem))
                        setResult(Activity.RESULT_OK, intent)
                    }
                    // setResult comes before finish so the host receives RESULT_OK with this
                    // intent.
                    _mActivity.finish()
                }
                negativeButton(resources.getString(R.string.cancel)) {
                    it.dismiss()
                }
            }.show()
        }else{
            val bundle = Bundle().apply {
                try {
                    // If stampToDate throws, the raw millisecond timestamp is stored under
                    // start_time_origin instead, so the event carries only one of the two keys.
                    putString("start_time", stampToDate(System.currentTimeMillis()))
                }catch (e:Exception){
                    putString("start_time_origin", System.currentTimeMillis().toString())
                }

                // classify the query as Thai text, Latin letters, a postal code or anything else
                val startMode : String = if(Pattern.compile("^[\u0e00-\u0e7f]+$").matcher(searchView.query).matches()){
                    "th"
                } else if(Pattern.compile("^([a-z]|[A-Z])+$").matcher(searchView.query).matches()){
                    "en"
                }else if(Pattern.compile("^\\d+$").matcher(searchView.query).matches()){
                    "postal_code"
                }else{
                    "empty"
                }
                // For example, "10110" gives postal_code and "Bangkok" gives en. "Bang kok", mixed
                // scripts and an empty query all give empty, because each pattern needs at least
                // one character.
                putString("type",startMode)
            }

            EventReporter.report("search_region",bundle)

            _mActivity.apply {
                val intent = Intent()
                intent.putExtra(ADDRESS_ITEM_KEY, addressItem)
                intent.putExtra(ADDRESS_ITEM_JSON_KEY, Gson().toJson(addressItem))
                setResult(Activity.RESULT_OK, intent)
            }
            _mActivity.finish()
        }
    }
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        arguments?.apply {
            needConfirm = getBoolean(NEED_CONFIRM_KEY)
        }
        searchView.apply {
            // Opens the search field expanded and focused, so the user can type at once.
            isIconified = false
            onActionViewExpanded()
            requestFocus()
        }
        searchedAddressView.apply{
            layoutManager = LinearLayoutManager(_mActivity)
            addItemDecoration(DividerItemDecoration(_mActivity, RecyclerView.VERTICAL))
            // The adapter reports row taps back to onItemClick.
            adapter = AddressSearchAdapter().apply {
                setOnItemClickListener(this@AddressSearchFragment)
            }
        }
        cancelView.apply {
            setOnClickListener {
                _mActivity.finish()
            }
        }
        searchView.apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                override fun onQueryTextChange(newText:String?): Boolean {
                    // A null text returns false, marking the event unhandled, and starts no
                    // search.
                    if (newText == null) return false
                    queryAddress(newText)
                    return true
                }
                override fun onQueryTextSubmit(query: String?): Boolean {
                    if (query == null) return false
                    queryAddress(query)
                    return true
                }
            })
        }
        // Loads the initial list through the same 500 ms debounce.
        queryAddress("")

    }

    fun queryAddress(queryCondition : String){
        // drop the pending search so only the latest query (after a 500 ms pause) is run
        queryJob?.cancel()
        // launchWhenCreated pauses the block while the fragment lifecycle is below CREATED, and
        // lifecycleScope cancels it when the fragment is destroyed.
        queryJob = (lifecycleScope.launchWhenCreated {
            delay(500)
            val result = queryAddressInBg(queryCondition)
            updateUIView(result,queryCondition)
        })
    }


    /**
     * Runs queryAddressRows on the IO dispatcher; the caller resumes in its own context with the
     * list.
     */
    private suspend fun queryAddressInBg(queryCondition : String) : List<AddressTableItem> = withContext(Dispatchers.IO) {
        queryAddressRows(queryCondition)
    }

    private fun updateUIView(result:List<AddressTableItem>,queryCondition: String){
        // If the list view lookup yields null, the update is skipped.
        searchedAddressView?.apply {
            (this.adapter as AddressSearchAdapter).updateAdapter(result,queryCondition)
            // Returns to the first row so new results are seen from the top.
            smoothScrollToPosition(0)
        }
    }
}
