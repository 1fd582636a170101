package com.velmebex.express.record

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.idleUntil
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.widget.tabview.UserTabView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.LoginEndpoints

/**
 * Send again from a row of the sender's parcel list (MyParcelListFragment.packageAgain): the order form
 * opens with the placed parcel's receiver and zone filled.
 */
@RunWith(RobolectricTestRunner::class)
class SendAgainJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun sendAgainOpensTheFormWithTheReceiver() {
        val session = CTestSession("0123319031")
        val user = UserCacheService.getInstance().commonUser()!!
        UserDataServiceFileImpl(app).saveUser(user)
        val order = """{"src_name":"Aina","src_phone":"0123319031","src_province_code":"MY14","src_city_code":"MY1401",
            "src_district_code":"MY140101","src_postal_code":"55100","src_detail_address":"1 Jalan Alor","src_lat":"3.148",
            "src_lng":"101.71","parcels":[{"dst_name":"Farid","dst_phone":"0131234567","dst_province_code":"MY07",
            "dst_city_code":"MY0701","dst_district_code":"MY070101","dst_postal_code":"10200",
            "dst_detail_address":"12 Lebuh Pantai","weight":2500}]}"""
        OkHttpClient().newCall(Request.Builder().url(session.server.url() + "oms/customer/app/order")
            .header(LoginEndpoints.SESSION_HEADER, user.session_id!!)
            .post(order.toRequestBody("application/json".toMediaType())).build()).execute().close()

        val screen = Robolectric.buildActivity(UserShellActivity::class.java, Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", CUserMyParcelListFragment::class.java.canonicalName)
            .putExtra("params", Bundle())).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.parcelRecyclerView)
        idleUntil("the list did not load") { (list.adapter?.itemCount ?: 0) == 1 }
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        while (shadowOf(app).nextStartedActivity != null) Unit
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.price_again).performClick()

        val form = Robolectric.buildActivity(UserShellActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Farid", form.findViewById<EditText>(R.id.receiverName).text.toString())
        assertEquals("Georgetown George Town Pulau Pinang 10200",
            form.findViewById<UserTabView>(R.id.addressZoneSelector).tvName.text.toString())
    }
}
