/*
 * Runs a three-level cascading choice, such as province, city and district, inside one ListView
 * with three tab labels and an indicator that slides under the active tab. The caller hands over
 * the adapters with updateListAdapter, and the first level then loads off the UI thread. Clicking
 * a row records its position in SelectedIndices, clears the deeper levels, and loads the item's
 * children into the next adapter before switching to that tab. When there are no children, no next
 * adapter, or the third level was picked, notifySelection sends the chosen items to
 * onItemSelectedListener and resets the indices.
 */
package com.velmebex.express.address.addressdialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.velmebex.configuration.api.data.NamedItemData
import com.velmebex.express.my.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import com.velmebex.express.my.R.id as ViewIds

class ThreeListItemSelector<F : NamedItemData, S : NamedItemData, T : NamedItemData>(context: Context) : AdapterView.OnItemClickListener {


    /**
     * Gets one item per level, or null for any level that was not chosen.
     */
    var onItemSelectedListener: ((F?, S?, T?) -> Unit)? = null
    internal var firstAdapter: NamedItemAdapter<F>? = null
    private var secondAdapter: NamedItemAdapter<S>? = null
    private var thirdAdapter: NamedItemAdapter<T>? = null
    /**
     * Chooses which adapter the list shows, which tab is disabled and which tab the indicator
     * moves to.
     */
    private var currentTab = TAB_FIRST
    val view: View
    internal val progressBar: ProgressBar
    internal val listView: ListView
    private val indicator: View
    private val firstTextView: TextView
    private val secondTextView: TextView
    private val thirdTextView: TextView

    /**
     * Moves the indicator to the tab's x and resizes it to the tab's measured width in a single
     * animation; both values are only valid after layout, so callers go through
     * scheduleIndicatorAnimation.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun createTabAnimator(tab: TextView?): AnimatorSet {
        val tabAnimator = ObjectAnimator.ofFloat(indicator, "X", indicator.x, tab!!.x)
        val sizeAnimator = ValueAnimator.ofInt(
            indicator.layoutParams.width, tab
                .measuredWidth
        )
        val params = indicator.layoutParams
        // Each frame writes the new width back by reassigning layoutParams, which makes the
        // indicator lay out again.
        sizeAnimator.addUpdateListener {
            updateIndicatorWidth(
                params,
                this@ThreeListItemSelector,
                it
            )
        }
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = FastOutSlowInInterpolator()
        animatorSet.playTogether(tabAnimator, sizeAnimator)
        return animatorSet
    }

    init {
        val inflater = LayoutInflater.from(context)
        view = inflater.inflate(R.layout.address_selector, null)
        progressBar = view.findViewById(ViewIds.progressbar)
        listView = view.findViewById<UninterceptableListView>(ViewIds.listview)
        indicator = view.findViewById(ViewIds.indicator)
        firstTextView = view.findViewById(ViewIds.textViewFirst)
        secondTextView = view.findViewById(ViewIds.textViewSecond)
        thirdTextView = view.findViewById(ViewIds.textViewThird)
        bindListeners()
        // Posted, so the first animation runs after the tabs have been measured.
        scheduleIndicatorAnimation()
    }

    private fun notifySelection() {
        if (null == onItemSelectedListener) {
            return
        }
        // An item is resolved only when its index is set and the adapter has rows; after a leaf
        // province, for example, the second and third items are null.
        val firstItem = if (SelectedIndices.firstListIndex != INDEX_INVALID && firstAdapter!!.count != 0) firstAdapter!!.getItem(
            SelectedIndices.firstListIndex
        ) else null
        val secondItem = if (SelectedIndices.secondListIndex != INDEX_INVALID && secondAdapter!!.count != 0) secondAdapter!!.getItem(
            SelectedIndices.secondListIndex
        ) else null
        val thirdItem = if (SelectedIndices.thirdListIndex != INDEX_INVALID && thirdAdapter!!.count != 0) thirdAdapter!!.getItem(
            SelectedIndices.thirdListIndex
        ) else null
        onItemSelectedListener?.invoke(firstItem, secondItem, thirdItem)
        // The indices are cleared only after the callback, so the listener sees the full choice,
        // while the tab labels keep showing the chosen names.
        SelectedIndices.firstListIndex = INDEX_INVALID
        SelectedIndices.secondListIndex = INDEX_INVALID
        SelectedIndices.thirdListIndex = INDEX_INVALID
    }

    private fun bindListeners() {
        firstTextView.setOnClickListener { view ->
            currentTab = TAB_FIRST
            listView.adapter = firstAdapter
            // Going back to a tab scrolls its list to the row picked earlier.
            if (SelectedIndices.firstListIndex != INDEX_INVALID) {
                listView.setSelection(SelectedIndices.firstListIndex)
            }
            updateTabVisibility()
            scheduleIndicatorAnimation()
        }
        secondTextView.setOnClickListener { view ->
            currentTab = TAB_SECOND
            listView.adapter = secondAdapter
            if (SelectedIndices.secondListIndex != INDEX_INVALID) {
                listView.setSelection(SelectedIndices.secondListIndex)
            }
            updateTabVisibility()
            scheduleIndicatorAnimation()
        }
        thirdTextView.setOnClickListener { view ->
            currentTab = TAB_THIRD
            listView.adapter = thirdAdapter
            if (SelectedIndices.thirdListIndex != INDEX_INVALID) {
                listView.setSelection(SelectedIndices.thirdListIndex)
            }
            updateTabVisibility()
            scheduleIndicatorAnimation()
        }
        listView.onItemClickListener = this
    }

    private fun initViewWithFirstAdapter() {
        progressBar.visibility = View.VISIBLE
        // listSourceData is read on a background thread and applied on the UI thread; if there is
        // no adapter or no data, nothing is applied and the progress bar stays visible.
        doAsync {
            val adapter = firstAdapter
            if (adapter != null) {
                val sourceData = adapter.listSourceData
                if (sourceData != null) {
                    uiThread {
                        // The toList copy matters: updateListData clears dataList before adding,
                        // and the default listSourceData is dataList itself, so without the copy
                        // the list would empty itself.
                        firstAdapter?.updateListData((sourceData as List<F>).toList())
                        firstTextView.text = view.resources.getString(R.string.please_select_province)
                        secondTextView.text = view.resources.getString(R.string.please_select_city)
                        thirdTextView.text = view.resources.getString(R.string.please_select_district)
                        listView.adapter = firstAdapter
                        updateTabVisibility()
                        updateProgressVisibility()
                        scheduleIndicatorAnimation()

                    }
                }

            }
        }

    }

    private fun scheduleIndicatorAnimation() {
        // Deferring to the view's queue lets tab visibility and text changes lay out before
        // positions are measured.
        view.post { animateIndicator(this@ThreeListItemSelector)}
    }

    private fun updateProgressVisibility() {
        // The spinner shows while the current level has no rows.
        progressBar.visibility =
            if (listView.adapter.count > 0) android.view.View.GONE else android.view.View.VISIBLE
    }

    private fun updateTabVisibility() {
        // Levels without data lose their tab, and the active tab is disabled, which also stops
        // clicks on it.
        firstTextView.visibility =
            if (firstAdapter != null && firstAdapter!!.count != 0) android.view.View.VISIBLE else android.view.View.GONE
        secondTextView.visibility =
            if (secondAdapter != null && secondAdapter!!.count != 0) android.view.View.VISIBLE else android.view.View.GONE
        thirdTextView.visibility =
            if (thirdAdapter != null && thirdAdapter!!.count != 0) android.view.View.VISIBLE else android.view.View.GONE
        firstTextView.isEnabled = currentTab != TAB_FIRST
        secondTextView.isEnabled = currentTab != TAB_SECOND
        thirdTextView.isEnabled = currentTab != TAB_THIRD
    }

    /**
     * A click on a level stores its index, clears the deeper indices and labels, and asks the
     * level's adapter for children. Children plus a next adapter move the view down a level;
     * anything else finishes through notifySelection.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        if (currentTab == TAB_FIRST) {
            if (null != firstAdapter) {
                val item = firstAdapter?.getItem(position)
                firstTextView.text = item!!.name
                secondTextView.setText(view.resources.getString(R.string.please_select_city))
                thirdTextView.setText(view.resources.getString(R.string.please_select_district))
                // Picking row 4 of the first list sets the indices to 4, -1, -1.
                SelectedIndices.firstListIndex = position
                SelectedIndices.secondListIndex = INDEX_INVALID
                SelectedIndices.thirdListIndex = INDEX_INVALID
                // Redraws the rows so the check mark follows the new choice.
                firstAdapter?.notifyDataSetChanged()
                val childDataList = firstAdapter?.getSubListData(position)
                if (null != childDataList) {
                    if (null != secondAdapter) {
                        // An unchecked cast: the first adapter's children must really be of type
                        // S.
                        secondAdapter!!.updateListData(childDataList as List<S>?)
                        listView.adapter = secondAdapter
                        currentTab = TAB_SECOND
                    } else {
                        // Without a second adapter, the first level is the last one.
                        notifySelection()
                    }
                } else {
                    notifySelection()
                }
            }
        } else if (currentTab == TAB_SECOND) {
            if (null != secondAdapter) {
                val item = secondAdapter!!.getItem(position)
                secondTextView.text = item!!.name
                thirdTextView.setText(view.resources.getString(R.string.please_select_district))
                SelectedIndices.secondListIndex = position
                SelectedIndices.thirdListIndex = INDEX_INVALID
                secondAdapter!!.notifyDataSetChanged()
                val childDataList = secondAdapter!!.getSubListData(position)
                if (null != childDataList) {
                    if (null != thirdAdapter) {
                        thirdAdapter!!.updateListData(childDataList as List<T>?)
                        listView.adapter = thirdAdapter
                        currentTab = TAB_THIRD
                    } else {
                        notifySelection()
                    }
                } else {
                    notifySelection()
                }
            }
        } else if (currentTab == TAB_THIRD) {
            if (null != thirdAdapter) {
                val item = thirdAdapter!!.getItem(position)
                thirdTextView.text = item!!.name
                SelectedIndices.thirdListIndex = position
                thirdAdapter!!.notifyDataSetChanged()
                // A pick in the third level always ends the selection.
                notifySelection()
            }
        }
        // Runs after every click, including ones that called notifySelection, so the tabs, spinner
        // and indicator match the new state.
        updateTabVisibility()
        updateProgressVisibility()
        scheduleIndicatorAnimation()
    }

    /**
     * Nothing appears until this is called, because it starts the first level's load.
     */
    fun updateListAdapter(
        firstAdapter: NamedItemAdapter<F>?, secondAdapter: NamedItemAdapter<S>?,
        thirdAdapter: NamedItemAdapter<T>?
    ) {
        this.firstAdapter = firstAdapter
        this.secondAdapter = secondAdapter
        this.thirdAdapter = thirdAdapter
        initViewWithFirstAdapter()
    }

    companion object {
        private val TAB_FIRST = 0
        private val TAB_SECOND = 1
        private val TAB_THIRD = 2
        /**
         * Shared with NamedItemAdapter, where -1 means no row is checked.
         */
        val INDEX_INVALID = -1
        private fun updateIndicatorWidth(
            params: ViewGroup.LayoutParams, selector: ThreeListItemSelector<*, *, *>,
            animation: ValueAnimator
        ) {
            params.width = animation.animatedValue as Int
            selector.indicator.layoutParams = params
        }

        /**
         * Receives the selector explicitly because it is posted from scheduleIndicatorAnimation
         * and moves the indicator to whichever tab currentTab names.
         */
        private fun animateIndicator(selector: ThreeListItemSelector<*, *, *>) {
            if (selector.currentTab == TAB_FIRST) {
                selector.createTabAnimator(selector.firstTextView).start()
            } else if (selector.currentTab == TAB_SECOND) {
                selector.createTabAnimator(selector.secondTextView).start()
            } else if (selector.currentTab == TAB_THIRD) {
                selector.createTabAnimator(selector.thirdTextView).start()
            }
        }
    }
}
