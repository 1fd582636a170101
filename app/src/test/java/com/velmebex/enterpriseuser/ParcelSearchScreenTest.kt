/*
 * Both tests seed the TestServer's state, open BMainActivity, switch to the records tab and reach
 * the list fragments through the fragment managers. idleUntil drives the main looper until a
 * condition holds, and a condition that is true at once just lets pending work run. Before each
 * tap that starts an activity, the tests drain Robolectric's queue of started intents, so the next
 * nextStartedActivity read is the launch caused by that tap. That intent is then built into its
 * own UserShellActivity or checked as it stands. RecyclerViews and the ViewPager2 are measured and
 * laid out by hand before view holders are read.
 */
package com.velmebex.enterpriseuser

import com.velmebex.enterpriseuser.KaTestSession.Companion.parcel
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.velmebex.enterpriseuser.record.KAParcelHomeFragment
import com.velmebex.enterpriseuser.record.MyReceiveFragment
import com.velmebex.enterpriseuser.record.MyReceiveParcelListFragment
import com.velmebex.enterpriseuser.record.MySendFragment
import com.velmebex.enterpriseuser.record.PackageSearchFragment
import com.velmebex.enterpriseuser.record.ParcelDetailFragment
import com.velmebex.enterpriseuser.record.ReceivePackageSearchFragment
import com.velmebex.common.ImageDisplayActivity
import com.velmebex.common.record.MyReceivedParcelListFragment
import com.lzy.imagepicker.bean.ImageItem
import com.velmebex.enterpriseuser.record.adapter.MyParcelListAdapter
import com.velmebex.enterpriseuser.record.adapter.SearchHistoryAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.BMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.idleUntil
import com.velmebex.widget.tabview.UserTabView
import money.MoneyFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Parcels sent by a KA account, from the records tab of BMainActivity under the app's own DI
 * component: the sent list's search finds the parcels by phone, keeps each term in the account's history
 * (newest first) and searches again from it; a blank term starts no search; a found parcel opens its detail,
 * which shows its number and route from the server and its information rows. A signed parcel of the sent
 * list's received tab opens its detail, whose route shows the signature and each step; a tap on the
 * signature photo opens it in the image viewer. Parcels sent to the account's phone show on the received
 * side, whose search finds them.
 */
@RunWith(RobolectricTestRunner::class)
class ParcelSearchScreenTest {

    /**
     * This is a getter, so it reads the application on every access.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun sentParcelsAreSearchedWithHistoryAndOpened() {
        val session = KaTestSession("search-screen-" + System.nanoTime()).saveIn(app)
        // submitTask sends the three parcels as one task. The rows are then read back from the
        // server.
        session.submitTask(listOf(parcel("Farid", "0131110001"), parcel("Gina", "0131110002"), parcel("Hana", "0139990000")))
        // Maps each dst_name to its pno; the three names differ, so none is lost.
        val pnos = session.rows("parcels").associate { it.get("dst_name").asString to it.get("pno").asString }
        // the courier's side: Gina's parcel is picked up and signed, with a photo of the signature
        val signPic = session.server.url().trimEnd('/') + "/sign/" + pnos["Gina"] + ".png"
        // The edits are made while holding the state object's monitor, so code locking on the same
        // object never sees one change without the other.
        synchronized(session.server.state) {
            session.server.state.find("parcels", "pno", pnos["Gina"]).apply {
                // State 5 plus sign_info is what puts Gina's parcel on the sent list's received
                // tab in the wait below.
                addProperty("state", 5)
                add("sign_info", JsonObject().apply { addProperty("signer", "Gina"); addProperty("sign_pic", signPic) })
            }
            // PICKUP is added before SIGNED, and each routed_at is in seconds.
            for ((action, message) in listOf("PICKUP" to "Picked up by the courier", "SIGNED" to "Signed by Gina")) {
                session.server.state.table("parcel_routes").add(JsonObject().apply {
                    addProperty("pno", pnos["Gina"]); addProperty("route_action", action); addProperty("message", message)
                    addProperty("routed_at", System.currentTimeMillis() / 1000)
                })
            }
        }

        // the records tab, then the sent list's search
        val main = Robolectric.buildActivity(BMainActivity::class.java, Intent(app, BMainActivity::class.java)).setup().get()
        // Opening the records tab creates KAParcelHomeFragment. single() fails if there is not
        // exactly one of it or of MySendFragment.
        main.findViewById<View>(R.id.tab_records).performClick()
        idleUntil("tab") { true }
        val home = main.supportFragmentManager.fragments.filterIsInstance<KAParcelHomeFragment>().single()
        val sent = home.childFragmentManager.fragments.filterIsInstance<MySendFragment>().single()

        // the received tab of the sent list: the signed parcel's detail, its route and signature photo
        idleUntil("the received tab did not load") {
            // Waits until some received page's adapter holds exactly Gina's pno.
            sent.childFragmentManager.fragments.filterIsInstance<MyReceivedParcelListFragment>()
                .any { page -> page.mParcelListAdapter.items.map { it.pno } == listOf(pnos["Gina"]) }
        }
        val signedPage = sent.childFragmentManager.fragments.filterIsInstance<MyReceivedParcelListFragment>().single()
        val signedRows = signedPage.requireView().findViewById<RecyclerView>(R.id.parcelRecyclerView)
        signedRows.measure(1080, 1920)
        signedRows.layout(0, 0, 1080, 1920)
        // Empties the started-activity queue, so the read after the row tap gets the detail
        // launch.
        while (shadowOf(main).nextStartedActivity != null) Unit
        signedRows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val signedDetail = Robolectric.buildActivity(UserShellActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The route adapter is awaited at four items. The test reads the signer at position 0 and
        // the two messages at positions 2 and 3.
        idleUntil("the route did not load") { signedDetail.findViewById<RecyclerView>(R.id.routeRecycler)?.adapter?.itemCount == 4 }
        val route = signedDetail.findViewById<RecyclerView>(R.id.routeRecycler)
        route.measure(1080, 1920)
        route.layout(0, 0, 1080, 1920)
        val signRow = route.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 carries the signer from sign_info.
        assertEquals("Gina", signRow.findViewById<TextView>(R.id.routeSigner).text.toString())
        assertEquals(listOf("Picked up by the courier", "Signed by Gina"),
            (2..3).map { route.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.routeMessage).text.toString() })
        while (shadowOf(signedDetail).nextStartedActivity != null) Unit
        // Tapping the signature image must start ImageDisplayActivity with one ImageItem whose
        // path is signPic, and with isDisplay true.
        signRow.findViewById<View>(R.id.routeSignImage).performClick()
        val viewer = shadowOf(signedDetail).nextStartedActivity
        assertEquals(ImageDisplayActivity::class.java.name, viewer.component!!.className)
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(signPic), (viewer.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>).map { it.path })
        assertEquals(true, viewer.getBooleanExtra("isDisplay", false))
        // Drains the main activity's queue again before tapping the search entry.
        while (shadowOf(main).nextStartedActivity != null) Unit
        sent.requireView().findViewById<View>(R.id.toSearchMyPackage).performClick()
        val searchIntent = shadowOf(main).nextStartedActivity
        assertEquals(PackageSearchFragment::class.java.canonicalName, searchIntent.getStringExtra("fragment_class_name"))

        val screen = Robolectric.buildActivity(UserShellActivity::class.java, searchIntent).setup().get()
        val search = screen.supportFragmentManager.fragments.filterIsInstance<PackageSearchFragment>().single()
        val input = screen.findViewById<EditText>(R.id.searchInfoInput)
        val results = screen.findViewById<RecyclerView>(R.id.searchParcelList)
        val history = screen.findViewById<RecyclerView>(R.id.historyView)
        // Types the term, fires the keyboard's search action and waits for the loading dialog. A
        // null dialog keeps the wait going, so the dialog must exist and be closed. It returns the
        // result pnos in adapter order.
        fun searchFor(text: String): List<String> {
            input.setText(text)
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            idleUntil("no search answer") { search.loadingDialog?.isShowing == false }
            return (results.adapter as MyParcelListAdapter).items.map { it.pno }
        }
        // Clearing and then requesting focus on the input is what makes the screen show the
        // history again.
        fun historyShown(): List<String> {
            input.clearFocus()
            input.requestFocus()
            idleUntil("history") { true }
            return (history.adapter as SearchHistoryAdapter).historyList
        }

        // a blank term is not searched
        input.setText("   ")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A blank term creates no loading dialog at all, and nothing enters the history.
        assertEquals(null, search.loadingDialog)
        assertEquals(emptyList<String>(), historyShown())

        // "013111" matches Farid's 0131110001 and Gina's 0131110002, but not Hana's 0139990000.
        // The order is not fixed, so the results are compared as sets.
        assertEquals(setOf(pnos["Farid"], pnos["Gina"]), searchFor("013111").toSet())
        assertEquals(listOf("013111"), historyShown())
        assertEquals(listOf(pnos["Hana"]), searchFor("0139990000"))
        // Newest first: the second term is ahead of the first.
        assertEquals(listOf("0139990000", "013111"), historyShown())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.historyGroup).visibility)

        // a term from the history is searched again and moves to the top
        history.measure(1080, 1920)
        history.layout(0, 0, 1080, 1920)
        // Position 1 holds the older term, "013111". Tapping it puts that term in the input,
        // searches it again and moves it to the top.
        history.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.searchHistoryItem).performClick()
        idleUntil("no search answer") { search.loadingDialog?.isShowing == false }
        assertEquals("013111", input.text.toString())
        assertEquals(2, (results.adapter as MyParcelListAdapter).items.size)
        assertEquals(listOf("013111", "0139990000"), historyShown())

        // a found parcel opens its detail
        searchFor("0139990000")
        results.measure(1080, 1920)
        results.layout(0, 0, 1080, 1920)
        while (shadowOf(screen).nextStartedActivity != null) Unit
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detailIntent = shadowOf(screen).nextStartedActivity
        assertEquals(ParcelDetailFragment::class.java.canonicalName, detailIntent.getStringExtra("fragment_class_name"))
        val detail = Robolectric.buildActivity(UserShellActivity::class.java, detailIntent).setup().get()
        val pnoText = detail.findViewById<TextView>(R.id.pnoText)
        // The pno line is the parcelNo string, a space, then the pno.
        val expected = app.getString(R.string.parcelNo) + " " + pnos["Hana"]
        idleUntil("the route did not load") { pnoText.text.toString() == expected }
        // the parcel's province (MY07) as the server's address library names it
        assertEquals("Pulau Pinang", detail.findViewById<TextView>(R.id.dstCity).text.toString())
        // its information page shows the parcel's rows, as the sent list's detail does
        val hana = session.rows("parcels").single { it.get("pno").asString == pnos["Hana"] }
        // Tab 1 is the information page.
        detail.findViewById<TabLayout>(R.id.tabParcel).getTabAt(1)!!.view.performClick()
        val pages = detail.findViewById<ViewPager2>(R.id.vpParcel)
        fun row(id: Int) = detail.findViewById<UserTabView>(id)?.tvMiddle?.text?.toString()
        // The pager is measured and laid out inside the wait, so its page view gets created once
        // the data arrives.
        idleUntil("the information did not load") { pages.measure(1080, 1920); pages.layout(0, 0, 1080, 1920); !row(R.id.tabType).isNullOrEmpty() }
        // The weight row is MoneyFormatter's weight text followed by two spaces and "KG".
        assertEquals(listOf(hana.get("article_category_text").asString, MoneyFormatter.getWeightText(hana.get("exhibition_weight").asLong) + "  KG"),
            listOf(row(R.id.tabType), row(R.id.tabWeight)))
    }

    @Test
    fun receivedParcelsAreListedAndSearched() {
        val session = KaTestSession("received-screen-" + System.nanoTime()).saveIn(app)
        val state = TestServer.server.state
        // "0139" plus six digits from nanoTime, padded with zeros, gives a ten-digit phone that
        // differs per run.
        val mine = "0139" + (System.nanoTime() % 1_000_000).toString().padStart(6, '0')
        // synchronized returns its last expression, so received is the pno of the row sent to the
        // account's phone.
        val received = synchronized(state) {
            state.find("accounts", "id", session.accountId).addProperty("mobile", mine)
            // These rows belong to another account. Only dst_phone ties one of them to this
            // account.
            fun row(dstPhone: String) = ("VBR" + state.nextId("pno") + System.nanoTime() % 100000).also { pno ->
                state.table("parcels").add(JsonObject().apply {
                    addProperty("pno", pno)
                    addProperty("order_id", "none")
                    addProperty("account_id", "someone-else")
                    addProperty("dst_name", "Receiver $dstPhone")
                    addProperty("dst_phone", dstPhone)
                })
            }
            // This row is a decoy with a phone that is not the account's; it must not appear in
            // the search.
            row("0175550000")
            row(mine)
        }

        // the records tab, its received side, then the received list's search
        val main = Robolectric.buildActivity(BMainActivity::class.java, Intent(app, BMainActivity::class.java)).setup().get()
        main.findViewById<View>(R.id.tab_records).performClick()
        idleUntil("tab") { true }
        // myReceive switches the records tab to MyReceiveFragment.
        main.findViewById<View>(R.id.myReceive).performClick()
        val home = main.supportFragmentManager.fragments.filterIsInstance<KAParcelHomeFragment>().single()
        val receive = home.childFragmentManager.fragments.filterIsInstance<MyReceiveFragment>().single()
        // The received list must show the parcel before the test goes on to search.
        idleUntil("the received list did not load") {
            receive.childFragmentManager.fragments.filterIsInstance<MyReceiveParcelListFragment>()
                .any { page -> page.mParcelListAdapter.items.any { it.pno == received } }
        }
        while (shadowOf(main).nextStartedActivity != null) Unit
        receive.requireView().findViewById<View>(R.id.toSearchMyPackage).performClick()
        val searchIntent = shadowOf(main).nextStartedActivity
        assertEquals(ReceivePackageSearchFragment::class.java.canonicalName, searchIntent.getStringExtra("fragment_class_name"))

        val screen = Robolectric.buildActivity(UserShellActivity::class.java, searchIntent).setup().get()
        val search = screen.supportFragmentManager.fragments.filterIsInstance<ReceivePackageSearchFragment>().single()
        val input = screen.findViewById<EditText>(R.id.searchInfoInput)
        // The received search shows its own hint, myPackageSearchHint_.
        assertEquals(app.getString(R.string.myPackageSearchHint_), input.hint.toString())
        input.setText(mine)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The same wait as in the first test: the dialog must exist and be closed.
        idleUntil("no search answer") { search.loadingDialog?.isShowing == false }
        val found = (screen.findViewById<RecyclerView>(R.id.searchParcelList).adapter as MyParcelListAdapter).items
        assertEquals(listOf(received), found.map { it.pno })
        assertEquals(listOf(1), found.map { it.package_status })
    }
}
