/*
 * Exercises problem parcels against the stub server held by CTestSession.
 * RecordEndpoints.reportProblem writes problems straight into server state. Repository calls run
 * through await and come back as SingleResult.Success or Fail. Screens opened through
 * ConsumerMainScreen are driven by taps, synthetic touches and waitUntil polling. Server tables
 * are also read directly to obtain ids and codes that a user would otherwise get from the app.
 */
package com.velmebex.express.problematic

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.common.activity.delivery.IssueOrderActivity
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.app.VelmeBexApplication
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ConsumerMainScreen
import com.velmebex.express.my.R
import com.velmebex.express.record.CTestSession
import com.velmebex.express.network.await
import com.velmebex.express.record.CTestSession.Companion.awaitValue
import com.velmebex.problem.shipment.api.data.ChangeInfoBody
import com.velmebex.problem.shipment.api.data.ChangeProblematicBody
import com.velmebex.problem.shipment.api.data.ImageVerifyBody
import com.velmebex.problem.shipment.impl.ProblemShipmentRepository
import com.velmebex.express.web.FlashWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.RecordEndpoints
import java.time.Duration

/**
 * Problem parcels: the courier side raises problems on two of the user's parcels; the repository
 * (as SingletonComponent builds it) counts and lists them, the user returns one to the sender and gives
 * the other a new receiver, after which both are solved; a second choice is refused. The
 * order-verification page shows the phone's image code as the server draws it, and the typed code
 * opens the page of the phone's problem parcels; a wrong code is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class ProblemShipmentJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun problemsAreCountedListedAndHandled() {
        // All server state, Retrofit clients and parcels in this test belong to this session's
        // phone number.
        val session = CTestSession("0121110001")
        session.parcel("VBP0000001", "0133333333")
        session.parcel("VBP0000002", "0144444444")
        // The returned JSON object keeps the customer_diff_id, which both handling calls below
        // must send back.
        val first = RecordEndpoints.reportProblem(session.server.state, "VBP0000001", "Address not found")
        val second = RecordEndpoints.reportProblem(session.server.state, "VBP0000002", "Receiver refused")
        // The repository is built by hand from the session's two Retrofit clients, with no
        // injection.
        val repository = ProblemShipmentRepository(session.autoUserRetrofit(), session.flashGateWayRetrofit())

        val count = await { repository.getUntreatNum() } as SingleResult.Success
        assertEquals(2, count.data!!.untreated_diff_heart_beat)
        // Page 1 of USER_PENDING lists the two parcels in report order and is marked last_page,
        // since both fit on one page.
        val pending = await { repository.getProblematicList(1, "USER_PENDING") } as SingleResult.Success
        assertEquals(listOf("VBP0000001", "VBP0000002"), pending.data!!.list.map { it.pno })
        assertEquals("Receiver refused", pending.data!!.list[1].diff_marker_category_text)
        assertTrue(pending.data!!.last_page)

        // VBP0000001 is returned to the sender with the CUSTOMER_RETURN_SRC choice, tied to its
        // own problem id.
        val returned = await {
            repository.changeProblematicStatus(
                ChangeProblematicBody("CUSTOMER_RETURN_SRC",
                    "VBP0000001", first.get("customer_diff_id").asString)
            )
        }
        assertTrue(returned is SingleResult.Success)
        // VBP0000002 gets the new receiver name, phone, an empty third field and a new address,
        // tied to the second problem id.
        val changed = await {
            repository.changeParcelInfo(
                ChangeInfoBody("Hana", "0155555555", "", "3 Jalan Baru", "VBP0000002", second.get("customer_diff_id").asString)
            )
        }
        assertTrue(changed is SingleResult.Success)

        // Once both choices are made, no untreated problems remain.
        assertEquals(0, (await { repository.getUntreatNum() } as SingleResult.Success).data!!.untreated_diff_heart_beat)
        val solved = await { repository.getProblematicList(1, "SOLVED") } as SingleResult.Success
        // The solved texts come back in the same order as the parcels, one per choice.
        assertEquals(listOf("Return to sender", "Deliver to the new receiver"), solved.data!!.list.map { it.negotiation_result_text })

        // A second choice on a handled problem comes back as Fail with the server's message, and
        // the call does not throw.
        val again = await {
            repository.changeProblematicStatus(
                ChangeProblematicBody("DISCARD_RETURN_BKK", "VBP0000001", first.get("customer_diff_id").asString)
            )
        } as SingleResult.Fail
        assertEquals("This parcel has already been handled", again.message)
    }

    // The pending list of problem parcels (UntreatedFragment, the first page of ProblematicTabFragment,
    // whose hub entry this app's switch leaves hidden): a later page is added after the first.
    @Test
    @Config(application = VelmeBexApplication::class)
    fun aLaterPageOfProblemsIsAddedToTheList() {
        val session = CTestSession("0121110003")
        // %02d pads the index, so i = 1 gives VBP1000001 and i = 11 gives VBP1000011. That is
        // eleven parcels, one more than the ten rows the first page is expected to hold.
        for (i in 1..11) {
            session.parcel("VBP10000%02d".format(i), "0133333333")
            RecordEndpoints.reportProblem(session.server.state, "VBP10000%02d".format(i), "Address not found")
        }
        // UserShellActivity hosts whichever fragment the fragment_class_name extra names, here the
        // pending list.
        val screen = ConsumerMainScreen.openStarted(UserShellActivity::class.java, Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", UntreatedFragment::class.java.canonicalName))
        val pending = ConsumerMainScreen.page<UntreatedFragment>(screen)
        val rows = pending.requireView().findViewById<RecyclerView>(R.id.parcelRecyclerView)
        // Advancing the main looper 500 ms runs delayed work posted during start-up before polling
        // begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        ConsumerMainScreen.waitUntil("the first page did not load") { rows.adapter!!.itemCount == 10 }
        // the whole first page laid out, the user pulls up at its end
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rows.layout(0, 0, 1080, rows.measuredHeight)
        val refresh = pending.requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)
        val now = SystemClock.uptimeMillis()
        // ACTION_DOWN at y 1500 followed by ACTION_MOVE to y 900 is a 600-pixel upward drag, which
        // the refresh layout takes as a pull-up to load more.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500f, 1500f, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500f, 900f, 0))
        // The count of 11 is 10 rows from page one plus 1 from page two, so the second page is
        // appended and does not replace the first.
        ConsumerMainScreen.waitUntil("the second page was not added") { rows.adapter!!.itemCount == 11 }
    }

    /** The page as Send → Resolve a problem parcel opens it. */
    @Test
    @Config(application = VelmeBexApplication::class)
    fun theVerificationPageChecksThePhoneByItsImageCode() {
        val session = CTestSession("0121110002")
        // The params bundle sets Seller_Type to 2, which reappears as seller_type=2 in the URL
        // checked below.
        val screen = ConsumerMainScreen.openStarted(IssueOrderActivity::class.java, Intent(app, IssueOrderActivity::class.java)
            .putExtra("fragment_class_name", OrderVerificationFragment::class.java.canonicalName)
            .putExtra("params", bundleOf("Seller_Type" to 2)))
        val page = ConsumerMainScreen.page<OrderVerificationFragment>(screen).requireView()
        val code = page.findViewById<ImageCodeInputView>(R.id.imageCodeInput)
        val query = page.findViewById<View>(R.id.warrant_query)
        page.findViewById<EditText>(R.id.et_phone).setText("0166666666")
        // Tapping the code image requests an image code for the phone typed above.
        ConsumerMainScreen.tap(code.mVerifyCodeView)
        ConsumerMainScreen.waitUntil("no code image") { code.mVerifyCodeView.drawable != null }
        // 4 × 24 + 8 = 104 pixels wide.
        assertEquals(4 * 24 + 8, (code.mVerifyCodeView.drawable as BitmapDrawable).bitmap.width) // four digits drawn
        // The query button stays disabled while no code has been typed.
        assertFalse(query.isEnabled)

        // The issued code is read from the server's problem_image_codes table, using the last row
        // for this phone, because the page shows it only as pixels.
        val issued = session.server.state.table("problem_image_codes").last { it.get("phone").asString == "0166666666" }
        code.mCodeInputEditView.setText(issued.get("code").asString)
        ConsumerMainScreen.tap(query)
        // The test polls because the verification request completes asynchronously before the web
        // page starts.
        ConsumerMainScreen.waitUntil("no problem page") { shadowOf(app).peekNextStartedActivity() != null }
        // The URL is the server base plus the problem/verified path, with the typed phone and the
        // seller type as query parameters.
        assertEquals(session.server.url() + "problem/verified?phone=0166666666&seller_type=2",
            shadowOf(app).nextStartedActivity.getStringExtra(FlashWebActivity.WEB_PARAM_URL))

        // a wrong code is refused
        val viewModel = ProblematicViewModel(ProblemShipmentRepository(session.autoUserRetrofit(), session.flashGateWayRetrofit()))
        viewModel.verifyImageCode(ImageVerifyBody("0166666666", "0000", 0))
        // awaitValue polls the verifyImageCode LiveData until the ViewModel posts the Fail result.
        assertEquals("The image code is wrong", (awaitValue { viewModel.verifyImageCode.value } as SingleResult.Fail).message)
    }
}
