package com.velmebex.express.parcel

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.velmebex.enterpriseuser.record.adapter.MyParcelListAdapter
import com.velmebex.enterpriseuser.record.adapter.SearchHistoryAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.idleUntil
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.record.CMyReceiveOtherDeliveringParcelListFragment
import com.velmebex.express.record.CMyReceiverFragment
import com.velmebex.express.record.CParcelDetailFragment
import com.velmebex.express.record.CReceivePackageSearchFragment
import com.velmebex.express.record.RouteFragment2
import com.velmebex.express.user.common.UserDataServiceFileImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Parcel lists, search, detail and route as the consumer's records tab opens them, under the app's own
 * DI component (each screen's ParcelViewModel over ParcelRepository and ParcelDataSource as Hilt wires
 * them): the parcels sent to the signed-in user are listed on the received side; its search
 * (CReceivePackageSearchFragment) finds one by number and keeps the terms in the history, and a number
 * that matches nothing leaves the code's empty row; a listed parcel opens CParcelDetailFragment with
 * its route and its detail page. (The sent list is HomeParcelListTest's, the enterprise search and
 * detail ParcelSearchScreenTest's, tracking by number ParcelTrackingJobTest's.)
 */
@RunWith(RobolectricTestRunner::class)
class ParcelJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    private fun <V : View> V.laidOut(): V = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /** The texts of the given view in the rows the list shows once laid out. */
    private fun RecyclerView.shown(id: Int): List<String> =
        laidOut().run { (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() } }

    /** A parcel someone else sends to [dstPhone], as placing an order leaves it; returns its number. */
    private fun parcel(srcName: String, dstPhone: String): String = synchronized(TestServer.server.state) {
        val state = TestServer.server.state
        ("VBP" + state.nextId("pno") + System.nanoTime() % 100000).also { pno ->
            state.table("parcels").add(JsonObject().apply {
                addProperty("pno", pno)
                addProperty("order_id", "none")
                addProperty("order_no", "CO-$pno")
                addProperty("account_id", "someone-else")
                addProperty("src_name", srcName)
                addProperty("src_phone", "0121112222")
                addProperty("dst_name", "Receiver")
                addProperty("dst_phone", dstPhone)
                addProperty("state", 2)
            })
        }
    }

    @Test
    fun receivedParcelsAreListedSearchedAndOpenedWithTheirRoute() {
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0123100011"))
        val first = parcel("Aina", "0123100011")
        val second = parcel("Badrul", "0123100011")
        parcel("Chong", "0199999999") // not sent to this user
        synchronized(TestServer.server.state) {
            TestServer.server.state.table("parcel_routes").add(JsonObject().apply {
                addProperty("pno", second)
                addProperty("route_action", "PICKUP")
                addProperty("message", "Picked up by the courier")
                addProperty("routed_at", 1_700_000_100L)
            })
        }

        // the records tab, its received side: the parcels on their way to the user, newest first
        val main = Robolectric.buildActivity(UserMainActivity::class.java, Intent(app, UserMainActivity::class.java).putExtra("index", "2"))
            .setup().get()
        idleUntil("no records tab") { main.supportFragmentManager.all().any { it is CMyReceiverFragment && it.view != null } }
        main.findViewById<View>(R.id.myReceive).performClick()
        val receive = main.supportFragmentManager.all().filterIsInstance<CMyReceiverFragment>().single()
        lateinit var list: CMyReceiveOtherDeliveringParcelListFragment
        idleUntil("the received list did not load") {
            receive.childFragmentManager.fragments.firstOrNull { it.javaClass == CMyReceiveOtherDeliveringParcelListFragment::class.java }
                ?.let { list = it as CMyReceiveOtherDeliveringParcelListFragment; list.mParcelListAdapter.items.size == 2 } == true
        }
        assertEquals(listOf(second, first), list.mParcelListAdapter.items.map { it.pno })

        // the received side's search: a number is found, an unknown one gets the no-parcel row, both kept in the history
        while (shadowOf(main).nextStartedActivity != null) Unit
        receive.requireView().findViewById<View>(R.id.toSearchMyPackage).performClick()
        val searchIntent = shadowOf(main).nextStartedActivity
        assertEquals(CReceivePackageSearchFragment::class.java.canonicalName, searchIntent.getStringExtra("fragment_class_name"))
        val screen = Robolectric.buildActivity(UserShellActivity::class.java, searchIntent).setup().get()
        val search = screen.supportFragmentManager.fragments.filterIsInstance<CReceivePackageSearchFragment>().single()
        val input = screen.findViewById<EditText>(R.id.searchInfoInput)
        val results = screen.findViewById<RecyclerView>(R.id.searchParcelList)
        fun searchFor(text: String) {
            input.requestFocus() // a tap on the box shows the history kept so far
            input.setText(text)
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            idleUntil("no search answer") { search.loadingDialog?.isShowing == false }
        }
        searchFor(first)
        assertEquals(listOf(first), (results.adapter as MyParcelListAdapter).items.map { it.pno })
        searchFor("VB-NO-SUCH")
        assertEquals(listOf(app.getString(R.string.noRecord)), results.shown(R.id.empty_reason))
        input.clearFocus()
        input.requestFocus()
        idleUntil("history") { true }
        assertEquals(listOf("VB-NO-SUCH", first), (screen.findViewById<RecyclerView>(R.id.historyView).adapter as SearchHistoryAdapter).historyList)

        // a listed parcel opens its detail: its route, then its detail page
        val rows = list.requireView().findViewById<RecyclerView>(R.id.parcelRecyclerView)
        rows.laidOut()
        while (shadowOf(main).nextStartedActivity != null) Unit
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detailIntent = shadowOf(main).nextStartedActivity
        assertEquals(CParcelDetailFragment::class.java.canonicalName, detailIntent.getStringExtra("fragment_class_name"))
        val detailScreen = Robolectric.buildActivity(UserShellActivity::class.java, detailIntent).setup()
        val detail = detailScreen.get()
        assertEquals(app.getString(R.string.parcelNo) + " " + second, detail.findViewById<TextView>(R.id.pnoText).text.toString())
        val route = detail.supportFragmentManager.all().filterIsInstance<RouteFragment2>().single()
        idleUntil("the route did not load") { route.mAdapter.itemCount == 2 }
        assertEquals(listOf("Order CO-$second placed", "Picked up by the courier"),
            route.requireView().findViewById<RecyclerView>(R.id.routeRecycler).shown(R.id.routeMessage))
        detail.findViewById<ViewPager2>(R.id.vpParcel).currentItem = 1
        val srcName = "${app.getString(R.string.sender_)}\tBadrul\t0121112222"
        idleUntil("the detail did not load") {
            detail.findViewById<ViewPager2>(R.id.vpParcel).laidOut()
            detail.findViewById<TextView>(R.id.tvSrcName)?.text?.toString() == srcName
        }

        // turned (recreated by the system), the detail comes back with its parcel's information
        val turned = detailScreen.recreate().get()
        idleUntil("the detail did not come back") {
            turned.findViewById<ViewPager2>(R.id.vpParcel)?.laidOut()
            turned.findViewById<TextView>(R.id.tvSrcName)?.text?.toString() == srcName
        }
    }
}
