package com.velmebex.express.suggestion

import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.record.CTestSession
import com.velmebex.express.network.await
import com.velmebex.express.record.CTestSession.Companion.awaitValue
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.RecordEndpoints

/**
 * Complaints and suggestions: the user picks a complaint type, uploads a photo as the complaint screen
 * does, files two complaints on their parcels and a suggestion, lists them by kind, and rates the
 * customer service's reply; a complaint without text is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class SuggestionJobTest {

    private fun viewModel(session: CTestSession) = SuggestionViewModel(
        SuggestionRepository(SuggestionDataSource(session.phpRetrofit(), session.appRetrofit()))
    )

    /** As ComplaintFragment.uploadImagePro and SuggestionFragment.uploadImage: a key, then the PUT. */
    private fun uploadPhoto(): String {
        val item = (await {
            Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl(true, "php")).build()
                .create(SuggestionService::class.java).getOssKey("Android_Evaluate_1.jpg").singleResult()
        } as SingleResult.Success).data!!
        val put = Request.Builder().url(item.put_url!!)
            .put(byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType())).build()
        assertTrue(HttpClientProvider.getClientInstance().newCall(put).execute().use { it.isSuccessful })
        return item.object_key!!
    }

    @Test
    fun complaintsAndSuggestionsAreFiledListedAndRated() {
        val session = CTestSession("0122220001")
        session.parcel("VBS0000001", "0133333333")
        session.parcel("VBS0000002", "0133333334")
        val viewModel = viewModel(session)

        viewModel.getSuggestTag(TagType("2"))
        val types = (awaitValue { viewModel.suggestTagResult.value } as SingleResult.Success).data!!.type
        assertEquals(listOf("Pickup", "Delivery", "Courier attitude"), types.map { it.type_info })
        val damaged = types[1].sub_list.first { it.type_info == "Parcel damaged" }

        val photo = uploadPhoto()
        viewModel.addSuggest(SuggestBody("The box was crushed", damaged.id, listOf(photo), "VBS0000001", "2"))
        assertTrue(awaitValue { viewModel.suggestResult.value } is SingleResult.Success)
        viewModel.suggestResult.value = null
        viewModel.addSuggest(SuggestBody("Two days late", types[1].sub_list[0].id, emptyList(), "VBS0000002", "2"))
        assertTrue(awaitValue { viewModel.suggestResult.value } is SingleResult.Success)
        viewModel.suggestResult.value = null
        viewModel.addSuggest(SuggestBody("Please add dark mode", 11, emptyList()))
        assertTrue(awaitValue { viewModel.suggestResult.value } is SingleResult.Success)

        viewModel.getSuggestionList(SuggestType(1, "2"))
        val complaints = (awaitValue { viewModel.suggestionListResult.value } as SingleResult.Success).data!!
        assertEquals(listOf("VBS0000002", "VBS0000001"), complaints.data.map { it.pno })
        assertEquals(1, complaints.getCurrentPage())
        assertEquals("Parcel damaged", complaints.data[1].type_info)
        assertEquals(1, complaints.data[1].img!!.size)
        viewModel.suggestionListResult.value = null
        viewModel.getSuggestionList()
        val suggestions = (awaitValue { viewModel.suggestionListResult.value } as SingleResult.Success).data!!
        assertEquals(listOf("Please add dark mode"), suggestions.data.map { it.content })

        val crushed = complaints.data[1]
        RecordEndpoints.reply(session.server.state, crushed.id, "We have refunded the parcel")
        viewModel.suggestResolve(ResolveBody(crushed.id, 2))
        assertEquals(2, (awaitValue { viewModel.suggestResolve.value } as SingleResult.Success).data)
        viewModel.suggestionListResult.value = null
        viewModel.getSuggestionList(SuggestType(1, "2"))
        val rated = (awaitValue { viewModel.suggestionListResult.value } as SingleResult.Success).data!!
        assertEquals("2", rated.data.first { it.id == crushed.id }.reply_status)
        assertEquals("We have refunded the parcel", rated.data.first { it.id == crushed.id }.reply)
    }

    @Test
    fun aComplaintWithoutTextIsRefused() {
        val viewModel = viewModel(CTestSession("0122220002"))
        viewModel.addSuggest(SuggestBody("", 221, emptyList(), "", "2"))
        val refused = awaitValue { viewModel.suggestResult.value } as SingleResult.Fail
        assertEquals("Please describe the problem", refused.message)
    }
}
