/*
 * Shows a delivery-time picker with three mutually exclusive tabs, where picking "today" or
 * "tomorrow" also reveals that day's tag grid of time slots. Each tab's click handler ignores
 * clicks on the already selected tab and otherwise calls updateViewStatus with only its own flag
 * set. That method sets all three selections and then derives both grids' visibility from them.
 * Both grids share one adapter backed by deliverTimesData, so they list the same slots and each
 * reports picks to its own select listener.
 */
package com.velmebex.express.deliver

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.widget.flowlayout.FlowLayout
import com.velmebex.widget.flowlayout.TagAdapter
import com.velmebex.widget.flowlayout.TagFlowLayout
import com.velmebex.widget.tabview.UserTabView

class ReceiveTimeFragment : BaseFragment() {

    override fun getLayoutRes(): Int = R.layout.fragment_receive_time

    /**
     * Data source shared by both tag grids through the single adapter built in onViewPrepared;
     * every element must be a DeliverTimeData, because getView casts to it.
     */
    val deliverTimesData = ArrayList<DeliverTimeData>()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(root: View?, savedInstanceState: Bundle?) {

        // Views are looked up again on each click rather than cached, so the handlers always act
        // on the current root view.
        requireView().findViewById<UserTabView>(R.id.inTwoHoursTimes).setOnClickListener {
            if (requireView().findViewById<UserTabView>(R.id.inTwoHoursTimes).isSelected) {
            } else {
                // Negating the current state here always yields true, because this branch runs
                // only when the tab is unselected; the other two tabs are cleared.
                updateViewStatus(
                    !requireView().findViewById<UserTabView>(R.id.inTwoHoursTimes).isSelected,
                    false,
                    false
                )
            }
        }

        requireView().findViewById<UserTabView>(R.id.todayTimes).setOnClickListener {
            if (requireView().findViewById<UserTabView>(R.id.todayTimes).isSelected) {
            } else {
                updateViewStatus(
                    false,
                    !requireView().findViewById<UserTabView>(R.id.todayTimes).isSelected,
                    false
                )
            }
        }

        requireView().findViewById<UserTabView>(R.id.tomorrowTimes).setOnClickListener {
            if (requireView().findViewById<UserTabView>(R.id.tomorrowTimes).isSelected) {
            } else {
                updateViewStatus(
                    false,
                    false,
                    !requireView().findViewById<UserTabView>(R.id.tomorrowTimes).isSelected
                )
            }
        }

        // One adapter instance serves both grids, so a slot appears at the same position under
        // today and tomorrow.
        val adapter = object : TagAdapter<Any>(deliverTimesData) {
            override fun getView(parent: FlowLayout, position: Int, t: Any): View {
                // Inflated without a parent, so each call returns a fresh TextView that the flow
                // layout positions itself.
                val view = LayoutInflater.from(parent.context)
                    .inflate(com.velmebex.express.my.R.layout.view_tag_layout, null) as TextView
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                view.text = (t as DeliverTimeData).timeDesc
                return view
            }
        }

        requireView().findViewById<TagFlowLayout>(R.id.todayTimesFlow).adapter = adapter
        requireView().findViewById<TagFlowLayout>(R.id.todayTimesFlow)
            .setOnSelectListener(TodayTimesSelectListener())
        requireView().findViewById<TagFlowLayout>(R.id.tomorrowTimesFlow).adapter = adapter
        requireView().findViewById<TagFlowLayout>(R.id.tomorrowTimesFlow)
            .setOnSelectListener(TomorrowTimesSelectListener())

    }

    /**
     * Each flag sets one tab's selection. Grid visibility is read back from those selections, so
     * selecting the two-hour tab, for example (true, false, false), hides both grids.
     */
    private fun updateViewStatus(selectedOne: Boolean, selectedTwo: Boolean, selectedThree: Boolean) {


        requireView().findViewById<UserTabView>(R.id.inTwoHoursTimes).isSelected =
            selectedOne
        requireView().findViewById<UserTabView>(R.id.todayTimes).isSelected = selectedTwo
        requireView().findViewById<UserTabView>(R.id.tomorrowTimes).isSelected =
            selectedThree

        requireView().findViewById<TagFlowLayout>(R.id.todayTimesFlow).visibility =
            if (requireView().findViewById<UserTabView>(R.id.todayTimes).isSelected) View.VISIBLE else View.GONE
        requireView().findViewById<TagFlowLayout>(R.id.tomorrowTimesFlow).visibility = if (
            requireView().findViewById<UserTabView>(R.id.tomorrowTimes).isSelected) View.VISIBLE else View.GONE

    }


}
