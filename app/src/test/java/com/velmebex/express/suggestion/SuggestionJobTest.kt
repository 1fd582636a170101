/*
 * Covers feedback at two levels. The first goes through SuggestionViewModel over a repository
 * whose data source takes a session's php and app Retrofit instances. The second drives the real
 * screens opened from the main screen's home and Mine tabs. The view-model test files two
 * complaints and a suggestion, lists them by kind, writes a reply on the server with
 * RecordEndpoints and rates it. The screen tests fill the forms, return camera or album photos
 * through activity results and wait until the shell activity finishes. They then read the server's
 * suggestions and uploads tables under a lock on its state.
 */
package com.velmebex.express.suggestion

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import com.velmebex.common.HomeFragment
import com.velmebex.common.evaluate.adapter.ImageRecyclerAdapter
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.app.VelmeBexApplication
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.velmebex.express.main.ConsumerMainScreen
import com.velmebex.express.main.MineHomeFragment
import com.velmebex.express.main.ConsumerMainScreen.page
import com.velmebex.express.main.ConsumerMainScreen.tap
import com.velmebex.express.main.ConsumerMainScreen.waitUntil
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.idleUntil
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.record.CTestSession
import com.velmebex.express.network.await
import com.velmebex.express.record.CTestSession.Companion.awaitValue
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.RecordEndpoints
import java.io.ByteArrayInputStream

/**
 * Complaints and suggestions: the user picks a complaint type, files two complaints on their parcels
 * and a suggestion with a photo uploaded as the suggestion screen does, lists them by kind, and rates
 * the customer service's reply; the complaint screen files one with two photos; suggestions filed on
 * their page are listed in the feedback centre and open; a COD problem reported from home is listed among the
 * complaints; a complaint without text is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class SuggestionJobTest {

    /** The home tab's suggestion page, as its entry opens it, with the first tag picked and [text] typed; the page's screen and view. */
    private fun suggestion(main: UserMainActivity, text: String): Pair<SuggestionShellActivity, View> {
        // The entry's tap leaves an intent naming SuggestionFragment, and openStarted builds the
        // shell from that intent.
        tap(page<HomeFragment>(main).requireView().findViewById(R.id.exceptionComplaint))
        val shell = ConsumerMainScreen.openStarted(SuggestionShellActivity::class.java,
            ConsumerMainScreen.started(SuggestionShellActivity::class.java.name, SuggestionFragment::class.java.canonicalName))
        val form = page<SuggestionFragment>(shell).requireView()
        // The tags arrive from the server, so the recycler is polled until a first child exists
        // before it is tapped.
        waitUntil("no tags") { form.findViewById<ViewGroup>(R.id._recycler).childCount > 0 }
        tap(form.findViewById<ViewGroup>(R.id._recycler).getChildAt(0))
        form.findViewById<EditText>(R.id.editText).setText(text)
        return shell to form
    }

    /** Mine's feedback centre as its entry opens it: the list of tab [tab] (0 complaints, 1 suggestions), once it has [n] rows. */
    private fun centreRows(main: UserMainActivity, tab: Int, n: Int): RecyclerView {
        tap(main.findViewById(R.id.tab_mine))
        tap(page<MineHomeFragment>(main).requireView().findViewById(R.id.complaint))
        val centre = page<ComplaintSuggestionFragment>(ConsumerMainScreen.openStarted(SuggestionShellActivity::class.java,
            ConsumerMainScreen.started(SuggestionShellActivity::class.java.name, ComplaintSuggestionFragment::class.java.canonicalName)))
        // Selecting the tab brings its list page forward in the centre's child fragments.
        centre.requireView().findViewById<TabLayout>(R.id._tab_cs).getTabAt(tab)!!.select()
        // single throws unless exactly one child matches. For tab 0 the match is the
        // ComplaintListFragment; for tab 1 it is the one child that is not.
        val list = centre.childFragmentManager.fragments.single { (it is ComplaintListFragment) == (tab == 0) }.requireView()
        val rows = list.findViewById<RecyclerView>(R.id.parcelRecyclerView)
        // Waits for exactly n rows, so a list holding more rows than expected never satisfies the
        // wait.
        idleUntil("feedback not listed") { rows.childCount == n }
        return rows
    }

    private fun viewModel(session: CTestSession) = SuggestionViewModel(
        SuggestionRepository(SuggestionDataSource(session.phpRetrofit(), session.appRetrofit()))
    )

    /** As SuggestionFragment.uploadImagePro: a key, then the PUT. */
    private fun uploadPhoto(): String {
        // A separate Retrofit on the php base URL asks for a key for this file name. The cast
        // fails the test if the answer is a Fail.
        val item = (await {
            Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl(true, "php")).build()
                .create(SuggestionService::class.java).getOssKey("Android_Evaluate_1.jpg").singleResult()
        } as SingleResult.Success).data!!
        // The upload goes straight to the returned put_url with the shared OkHttp client, outside
        // Retrofit, as a three-byte image/jpeg body.
        val put = Request.Builder().url(item.put_url!!)
            .put(byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType())).build()
        // use closes the response once isSuccessful has been read.
        assertTrue(HttpClientProvider.getClientInstance().newCall(put).execute().use { it.isSuccessful })
        // The object key, not the upload URL, is what a suggestion carries in its photo list.
        return item.object_key!!
    }

    @Test
    fun complaintsAndSuggestionsAreFiledListedAndRated() {
        val session = CTestSession("0122220001")
        // Two parcel numbers are registered for the session so that the complaints can name them.
        session.parcel("VBS0000001", "0133333333")
        session.parcel("VBS0000002", "0133333334")
        val viewModel = viewModel(session)

        // The same "2" is passed with each complaint body and with the complaint list query below.
        viewModel.getSuggestTag(TagType("2"))
        val types = (awaitValue { viewModel.suggestTagResult.value } as SingleResult.Success).data!!.type
        assertEquals(listOf("Pickup", "Delivery", "Courier attitude"), types.map { it.type_info })
        // The second top-level type's sub-list holds the damaged case. Its id is filed so that the
        // listing can later be matched back by type_info.
        val damaged = types[1].sub_list.first { it.type_info == "Parcel damaged" }

        // Uploaded before filing, so that its key can go into the suggestion's photo list.
        val photo = uploadPhoto()
        viewModel.addSuggest(SuggestBody("The box was crushed", damaged.id, emptyList(), "VBS0000001", "2"))
        assertTrue(awaitValue { viewModel.suggestResult.value } is SingleResult.Success)
        // Clearing the LiveData keeps awaitValue, which reads value, from returning the previous
        // Success at once.
        viewModel.suggestResult.value = null
        viewModel.addSuggest(SuggestBody("Two days late", types[1].sub_list[0].id, emptyList(), "VBS0000002", "2"))
        assertTrue(awaitValue { viewModel.suggestResult.value } is SingleResult.Success)
        viewModel.suggestResult.value = null
        // The suggestion body gives no parcel number and no trailing argument, and it carries the
        // uploaded key as its only photo.
        viewModel.addSuggest(SuggestBody("Please add dark mode", 11, listOf(photo)))
        assertTrue(awaitValue { viewModel.suggestResult.value } is SingleResult.Success)

        // SuggestType(1, "2") lists the complaints; the call without arguments below lists the
        // suggestions.
        viewModel.getSuggestionList(SuggestType(1, "2"))
        val complaints = (awaitValue { viewModel.suggestionListResult.value } as SingleResult.Success).data!!
        // Newest first: the second complaint filed comes back at index 0, so index 1 is the
        // crushed-box complaint.
        assertEquals(listOf("VBS0000002", "VBS0000001"), complaints.data.map { it.pno })
        assertEquals(1, complaints.getCurrentPage())
        assertEquals("Parcel damaged", complaints.data[1].type_info)
        viewModel.suggestionListResult.value = null
        viewModel.getSuggestionList()
        val suggestions = (awaitValue { viewModel.suggestionListResult.value } as SingleResult.Success).data!!
        assertEquals(listOf("Please add dark mode"), suggestions.data.map { it.content })
        // The key attached when filing comes back as a single img entry.
        assertEquals(1, suggestions.data[0].img!!.size)

        val crushed = complaints.data[1]
        // The reply is written straight into the server state, so the complaint has a reply before
        // it is rated.
        RecordEndpoints.reply(session.server.state, crushed.id, "We have refunded the parcel")
        // ResolveBody carries the complaint id and the rating 2, and the answer's data is expected
        // to be that same 2.
        viewModel.suggestResolve(ResolveBody(crushed.id, 2))
        assertEquals(2, (awaitValue { viewModel.suggestResolve.value } as SingleResult.Success).data)
        viewModel.suggestionListResult.value = null
        viewModel.getSuggestionList(SuggestType(1, "2"))
        val rated = (awaitValue { viewModel.suggestionListResult.value } as SingleResult.Success).data!!
        // After rating, reply_status is listed as the string "2", and the reply text comes back
        // with it.
        assertEquals("2", rated.data.first { it.id == crushed.id }.reply_status)
        assertEquals("We have refunded the parcel", rated.data.first { it.id == crushed.id }.reply)
    }

    /** The complaint screen as the home tab's "other" entry opens it: two camera photos, the typed parcel, the first type. */
    @Test
    @Config(application = VelmeBexApplication::class)
    fun theComplaintScreenFilesTwoPhotos() {
        // The profile id is the value the server stores as account_id on its rows.
        val accountId = signInConsumer("0122220003").profile!!.id.toString()
        val state = TestServer.server.state
        // The parcel row is added directly to the server table, under the lock, and tied to this
        // account.
        synchronized(state) { state.table("parcels").add(JsonObject().apply { addProperty("pno", "VBS0000003"); addProperty("account_id", accountId) }) }
        val main = ConsumerMainScreen.open("0122220003")
        tap(page<HomeFragment>(main).requireView().findViewById(R.id._other))
        val shell = ConsumerMainScreen.openStarted(SuggestionShellActivity::class.java,
            ConsumerMainScreen.started(SuggestionShellActivity::class.java.name, ComplaintFragment::class.java.canonicalName))
        val complaint = page<ComplaintFragment>(shell)
        fun <V : android.view.View> v(id: Int) = complaint.requireView().findViewById<V>(id)
        // The parcel is typed (the screen opens no parcel chooser); the photos come back as the camera hands them on.
        v<EditText>(R.id._pno).setText("VBS0000003")
        // takePhotoResult is called directly with file addresses, so no camera screen or
        // permission prompt is involved.
        complaint.takePhotoResult(Uri.parse("file:///sdcard/complaint/1.jpg"))
        complaint.takePhotoResult(Uri.parse("file:///sdcard/complaint/2.jpg"))
        tap(v(R.id._problem_type))
        // The type picker appears only after a delay, so the test polls until a dialog is showing.
        // ds_confirm then accepts its choice.
        waitUntil("no type picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ds_confirm))
        assertEquals("Courier did not come", v<TextView>(R.id._problem_type).text.toString())
        v<EditText>(R.id._detail_describe).setText("Nobody came, twice")
        // Submit must be enabled once the parcel, both photos, a type and the text are in place.
        assertTrue(v<TextView>(R.id._submit).isEnabled)
        tap(v(R.id._submit))
        // The shell finishes after the filing, so its finishing flag marks that the filing is
        // complete.
        waitUntil("complaint not filed") { shell.isFinishing }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.thanks_you_complaint), ShadowToast.getTextOfLatestToast())
        // last picks this account's newest row, since the shared server table can hold rows from
        // other tests.
        val filed = synchronized(state) { state.table("suggestions").last { it["account_id"].asString == accountId } }
        assertEquals("VBS0000003", filed["pno"].asString)
        assertEquals(211, filed["type"].asInt)
        // Both photos reach the server, as two img entries.
        assertEquals(2, filed["img"].asJsonArray.size())
    }

    /** A photo taken for a complaint while the system recreated its screen (the camera in front) comes back to the new screen. */
    @Test
    @Config(application = VelmeBexApplication::class)
    fun aPhotoTakenWhileTheComplaintScreenIsRecreatedComesBack() {
        signInConsumer("0122220004")
        val main = ConsumerMainScreen.open("0122220004")
        tap(page<HomeFragment>(main).requireView().findViewById(R.id._other))
        // The shell is built with Robolectric's controller rather than openStarted, because
        // recreate is a controller method.
        val intent = ConsumerMainScreen.started(SuggestionShellActivity::class.java.name, ComplaintFragment::class.java.canonicalName)
        val screen = Robolectric.buildActivity(SuggestionShellActivity::class.java, intent).setup()
        // The camera permission is granted beforehand, so the photo button can start the capture
        // intent.
        shadowOf(screen.get().application).grantPermissions(Manifest.permission.CAMERA)
        val photos = page<ComplaintFragment>(screen.get()).requireView().findViewById<RecyclerView>(R.id.imageListView)
        // The recycler is measured and laid out by hand, so that its first item view exists for
        // findViewHolderForAdapterPosition.
        photos.measure(1080, 1920)
        photos.layout(0, 0, 1080, 1920)
        tap(photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.evaluateImage))
        // The photo choices appear in a popup window, which is read from the application's shadow.
        tap(shadowOf(screen.get().application).latestPopupWindow.contentView.findViewById(R.id.btn_take_photo))
        val camera = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera was told to write to this Uri. Registering a stream for it makes the photo
        // readable when the result comes back.
        val target = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        shadowOf(screen.get().contentResolver).registerInputStream(target, ByteArrayInputStream(byteArrayOf(1, 2, 3)))

        // recreate destroys the activity and its fragments and builds new ones, as the system does
        // while the camera is in front.
        val recreated = screen.recreate().get()
        // The result is dispatched to the new activity's registry under the original request code.
        // The data intent is null because the camera writes to EXTRA_OUTPUT.
        recreated.activityResultRegistry.dispatchResult(camera.requestCode, Activity.RESULT_OK, null)
        ConsumerMainScreen.idle()
        // One image in the new fragment's adapter shows that the photo reached the recreated
        // screen.
        assertEquals(1, (page<ComplaintFragment>(recreated).requireView().findViewById<RecyclerView>(R.id.imageListView).adapter as ImageRecyclerAdapter).getImageList().size)
    }

    /** Two suggestions filed on the home tab's suggestion page; Mine's feedback centre lists both on its suggestion tab and opens one. */
    @Test
    @Config(application = VelmeBexApplication::class)
    fun filedSuggestionsAreListedAndOpened() {
        val main = ConsumerMainScreen.open("0122220004")
        // Each filing opens its own shell and waits for it to finish before the next one starts.
        listOf("Please add dark mode", "Show the courier on the map").forEach { text ->
            val (shell, form) = suggestion(main, text)
            tap(form.findViewById(R.id._confirm))
            waitUntil("suggestion not filed") { shell.isFinishing }
        }
        // Tab 1 holds the suggestions; the wait ends only when exactly two rows are shown.
        val rows = centreRows(main, 1, 2)
        // Listed newest first, so the second text filed is at position 0.
        assertEquals(listOf("Show the courier on the map", "Please add dark mode"),
            (0 until 2).map { rows.getChildAt(it).findViewById<TextView>(R.id._question_content).text.toString() })
        // Row 1 is the older suggestion, the first one filed.
        tap(rows.getChildAt(1))
        val detail = page<FeedBackDetailFragment>(ConsumerMainScreen.openStarted(SuggestionShellActivity::class.java,
            ConsumerMainScreen.started(SuggestionShellActivity::class.java.name, FeedBackDetailFragment::class.java.canonicalName)))
        // endsWith allows other text ahead of the content in that view.
        assertTrue(detail.requireView().findViewById<TextView>(R.id._question_detail_txt).text.endsWith("Please add dark mode"))
    }

    /** Home's COD report: the report screen offers the report types as it opens, files the picked one, and the centre lists it among the complaints. */
    @Test
    @Config(application = VelmeBexApplication::class)
    fun aCodProblemIsReportedAndListed() {
        val main = ConsumerMainScreen.open("0122220006")
        // This entry opens the same ComplaintFragment as the other complaint entry, but the type
        // picker shows as soon as it opens.
        tap(page<HomeFragment>(main).requireView().findViewById(R.id.complaintReportCOD))
        val shell = ConsumerMainScreen.openStarted(SuggestionShellActivity::class.java,
            ConsumerMainScreen.started(SuggestionShellActivity::class.java.name, ComplaintFragment::class.java.canonicalName))
        val report = page<ComplaintFragment>(shell).requireView()
        waitUntil("no type picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ds_confirm))
        report.findViewById<EditText>(R.id._detail_describe).setText("The courier kept the COD money")
        tap(report.findViewById(R.id._submit))
        waitUntil("report not filed") { shell.isFinishing }
        // Tab 0 holds the complaints, and the COD report must be its only row.
        val row = centreRows(main, 0, 1).getChildAt(0)
        assertEquals("COD not paid", row.findViewById<TextView>(R.id._question_type).text.toString())
    }

    /** A suggestion with an album photo, which the album hands over by a content address: the photo is uploaded and filed with it. */
    @Test
    @Config(application = VelmeBexApplication::class)
    fun aSuggestionWithAnAlbumPhotoIsFiled() {
        val main = ConsumerMainScreen.open("0122220005")
        val (shell, form) = suggestion(main, "Please add dark mode")
        tap(form.findViewById(R.id.evaluateImage))
        // The photo menu is searched for across every window root, since it is not in the
        // activity's view tree. single throws unless exactly one root has the album button.
        val g = WindowManagerGlobal.getInstance()
        tap(g.viewRootNames.mapNotNull { g.getRootView(it)?.findViewById<View>(R.id.btn_choose_album) }.single())
        // The album request is removed as it is read, and it is answered below with a content Uri.
        val album = shadowOf(shell).nextStartedActivityForResult
        val photo = Uri.parse("content://media/external/images/media/7")
        // Exactly 24 bytes are registered so that the uploaded size can be matched afterwards.
        shadowOf(shell.contentResolver).registerInputStream(photo, ByteArrayInputStream(ByteArray(24)))
        shadowOf(shell).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(photo))
        tap(form.findViewById(R.id._confirm))
        waitUntil("suggestion not filed") { shell.isFinishing }
        val state = TestServer.server.state
        // Takes the single photo key of the newest suggestion. The part after /suggestion/oss/ is
        // the key under which the uploads table records the file.
        val key = synchronized(state) { state.table("suggestions").last()["img"].asJsonArray.single().asString }
        // The uploaded size must match the 24 bytes registered for the album Uri.
        assertEquals(24, synchronized(state) { state.find("uploads", "object_key", key.substringAfter("/suggestion/oss/"))!!["size"].asInt })
    }

    @Test
    fun aComplaintWithoutTextIsRefused() {
        val viewModel = viewModel(CTestSession("0122220002"))
        // An empty description is sent with an empty parcel number, and the refusal's message is
        // read from the Fail.
        viewModel.addSuggest(SuggestBody("", 221, emptyList(), "", "2"))
        val refused = awaitValue { viewModel.suggestResult.value } as SingleResult.Fail
        assertEquals("Please describe the problem", refused.message)
    }
}
