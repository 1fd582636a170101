package com.velmebex.express.record

import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.RecordService
import com.velmebex.express.network.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The consumer's pickup tasks: the record list (CRecordListIndexFragment, loadNetData) pages them
 * newest first with their parcels and amounts; the task screen takes one parcel out
 * (deleteParcelRequest), and taking out the last parcel of a task is refused with the server's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class RecordTaskListJobTest {

    /** As the record screens build it: the shared client over AppUrls.fetchCallUrl(). */
    private fun <T> api(service: Class<T>): T = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl()).build()
        .create(service)

    @Test
    fun tasksAreListedAndLoseAParcel() {
        val session = CTestSession("0123330301")
        val older = session.order("Aina", 1_700_000_000L, "Ben", "Chong")
        val newer = session.order("Aina", 1_700_100_000L, "Dev")

        val page = await { api(ParcelAlterApi::class.java).getTaskList(1).awaitFlashResponse() }!!.data!!
        assertEquals(listOf(newer, older), page.records.map { it.id })
        assertEquals(listOf(1, 2), page.records.map { it.parcel_number })
        assertEquals(listOf("Dev", "Ben"), page.records.map { it.dst_name })
        assertEquals(650L + 750L, page.records[1].total_amount)
        assertTrue(page.records.all { it.state == 1 && it.cancelable })
        assertTrue(page.last_page)

        val records = api(RecordService::class.java)
        assertEquals(1, await { records.deleteParcel(older, "VBR${older}1").awaitFlashResponse() }!!.code)
        val left = await { api(ParcelAlterApi::class.java).getParcelList(older).awaitFlashResponse() }!!.data!!
        assertEquals(listOf("Ben"), left.map { it.dst_name })

        val refused = await { records.deleteParcel(newer, "VBR${newer}0").awaitFlashResponse() }!!
        assertEquals("An order keeps at least one parcel", refused.message)
    }
}
