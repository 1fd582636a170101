package com.velmebex.express.record

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.downloadConfigResource
import com.velmebex.configuration.AppConfiguration
import com.velmebex.configuration.IConfiguration
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.idleUntil
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.common.UserDataServiceFileImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Order history's cancel (CRecordListIndexFragment, as the home screen opens it): the cancel screen lists
 * the reasons of the server's configuration, as the item-type page downloads it, and a picked reason
 * cancels the order.
 */
@RunWith(RobolectricTestRunner::class)
class OrderCancelJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun anOrderIsCancelledWithAPickedReason() {
        val session = CTestSession("0123319032")
        UserDataServiceFileImpl(app).saveUser(UserCacheService.getInstance().commonUser()!!)
        val id = session.order("Aina", 1_700_000_000L, "Ben")
        val sync = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create()).baseUrl(AppUrls.fetchCallUrl()).build()
            .create(IConfiguration::class.java).syncClientResource(0L).execute().body()!!
        AppConfiguration.instance().downloadConfigResource(sync, Fragment())

        val history = Robolectric.buildActivity(UserShellActivity::class.java, Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", CRecordListIndexFragment::class.java.canonicalName)).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recyclerRecordView)
        idleUntil("the history did not load") { (list.adapter?.itemCount ?: 0) == 1 }
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvCancelTask).performClick()

        val cancel = Robolectric.buildActivity(UserShellActivity::class.java, shadowOf(history).nextStartedActivity).setup().get()
        val reasons = cancel.findViewById<RecyclerView>(R.id.reasonRecyclerView)
        reasons.measure(1080, 1920)
        reasons.layout(0, 0, 1080, 1920)
        reasons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        cancel.findViewById<Button>(R.id.confirmBtn).performClick()
        idleUntil("the order was not cancelled") { cancel.isFinishing }
        assertEquals(4, session.server.state.find("orders", "id", id).get("status").asInt)
    }
}
