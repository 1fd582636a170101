package com.velmebex.common

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.google.gson.JsonObject
import com.velmebex.common.record.MyParcelListFragment
import com.velmebex.enterpriseuser.record.adapter.MyParcelListAdapter
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.record.CUserMyParcelListFragment
import com.velmebex.express.user.common.UserDataServiceFileImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The consumer's parcel list (MyParcelListFragment, as the records tab shows the sent parcels on
 * their way): the signed-in user's parcels on their way are listed by number, dragging for more on
 * the last page says there is no more, and a reload refused for an ended session says so.
 */
@RunWith(RobolectricTestRunner::class)
class HomeParcelListTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        TestServer.server
    }

    /** A parcel of the account in the parcels table, as placing an order leaves it, in the given state. */
    private fun parcel(accountId: String, pno: String, state: Int) = synchronized(TestServer.server.state) {
        TestServer.server.state.table("parcels").add(JsonObject().apply {
            addProperty("pno", pno)
            addProperty("order_id", "none")
            addProperty("account_id", accountId)
            addProperty("dst_name", "Receiver")
            addProperty("dst_phone", "0123456789")
            addProperty("state", state)
        })
    }

    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /** A finger dragging the list up (the gesture as the refresh layout sees it over its list). */
    private fun dragUp(layout: BGARefreshLayout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 1080, 1920)
        val now = SystemClock.uptimeMillis()
        layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 800f, 0))
        layout.onInterceptTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10f, 100f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mySentParcelsOnTheirWayAreListed() {
        val user = signInConsumer("0177001010")
        UserDataServiceFileImpl(app).saveUser(user)
        val accountId = user.profile!!.id.toString()
        parcel(accountId, "VBHOME0001", 2)
        parcel(accountId, "VBHOME0002", 3)
        parcel(accountId, "VBHOME0003", 5) // signed: another page

        val main = Robolectric.buildActivity(UserMainActivity::class.java, Intent(app, UserMainActivity::class.java).putExtra("index", "2"))
            .setup().get()
        lateinit var list: MyParcelListFragment
        HomeTestSupport.waitFor {
            main.supportFragmentManager.all().firstOrNull { it.javaClass == CUserMyParcelListFragment::class.java && it.view != null }
                ?.let { list = it as MyParcelListFragment } != null
        }
        val rows = list.requireView().findViewById<RecyclerView>(R.id.parcelRecyclerView)
        HomeTestSupport.waitFor { rows.adapter!!.itemCount == 2 }

        ShadowToast.reset()
        val refresh = list.requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)
        dragUp(refresh)
        assertEquals(app.getString(R.string.hintNoMoreData), ShadowToast.getTextOfLatestToast())
        // The rows show the two parcels on their way, newest first, by their numbers.
        val tip = app.getString(R.string.parcelNoTip)
        assertEquals(listOf("$tip VBHOME0002", "$tip VBHOME0001"), (0 until rows.childCount).map {
            (rows.getChildViewHolder(rows.getChildAt(it)) as MyParcelListAdapter.ParcelViewHolder).parcelNoTx!!.text.toString()
        })

        // A refused reload (the session has ended): the code's own message, the rows stay.
        synchronized(TestServer.server.state) { TestServer.server.state.sessions.values.remove(accountId) }
        refresh.beginRefreshing()
        HomeTestSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.login_expired) }
        assertEquals(2, rows.adapter!!.itemCount)
    }
}
