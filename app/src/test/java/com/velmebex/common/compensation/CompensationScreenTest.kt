/*
 * Opens CompensationActivity on CompensationFragment for a signed-in KA user with two claims, one
 * of them paid through the operator endpoint. Each tab's list is checked once its adapter has
 * items. The tab pages are found in the fragment's child manager by exact class. The paid claim's
 * row is clicked to open CompensationDetailFragment, whose steps list is then awaited.
 */
package com.velmebex.common.compensation

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.HomeTestSupport
import com.velmebex.common.activity.home.CompensationActivity
import com.velmebex.common.invoice.SignedInKaUser
import com.velmebex.express.my.R
import com.velmebex.express.network.postToServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.InvoiceEndpoints

/** The claims page as the home tab opens it: its two tabs list the claims by state, and a claim paid by the operator's side opens its steps. */
@RunWith(RobolectricTestRunner::class)
class CompensationScreenTest {

    /**
     * A RecyclerView that was never measured and laid out has no bound rows, so
     * findViewHolderForAdapterPosition would return null. This gives it an exact 1080 width and at
     * most 1920 height first.
     */
    private fun RecyclerView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun claimsAreListedByStateWithTheirDetail() {
        val user = SignedInKaUser("claimant")
        InvoiceEndpoints.addClaim(user.server.state, user.accountId, "PC001", 5000)
        InvoiceEndpoints.addClaim(user.server.state, user.accountId, "PC003", 2500)
        // Paying PC003 moves it to the paid tab and leaves PC001 alone in the open one.
        postToServer("operator/pay-claim?pno=PC003", "") // the README's line
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, CompensationActivity::class.java).putExtra("fragment_class_name", CompensationFragment::class.java.canonicalName)
        val screen = Robolectric.buildActivity(CompensationActivity::class.java, intent).setup().get()
        val tabs = (screen.supportFragmentManager.fragments.single() as CompensationFragment).childFragmentManager
        fun list(state: Int): RecyclerView {
            // The exact class is compared because CompensatedFragment also passes the filter as a
            // CompensatingFragment. State 1 picks the open-claims page and any other value picks
            // the paid one; single() fails unless that page is there exactly once.
            val page = tabs.fragments.filterIsInstance<CompensatingFragment>().single { it.javaClass == if (state == 1) CompensatingFragment::class.java else CompensatedFragment::class.java }
            val recycler = page.requireView().findViewById<RecyclerView>(R.id.compensationRecyclerView)
            // The rows arrive after a network answer, so the main looper is idled until the
            // adapter has items.
            HomeTestSupport.waitFor { (recycler.adapter as CompensationAdapter).items.isNotEmpty() }
            return recycler
        }
        assertEquals(listOf("PC001"), (list(1).adapter as CompensationAdapter).items.map { it.pno })
        val paid = list(2)
        assertEquals(listOf("PC003"), (paid.adapter as CompensationAdapter).items.map { it.pno })

        paid.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id._view_compensation).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The detail may be added to the tabs' child manager or to the activity's own manager; the
        // child manager is checked first.
        val detail = tabs.fragments.filterIsInstance<CompensationDetailFragment>().singleOrNull()
            ?: screen.supportFragmentManager.fragments.filterIsInstance<CompensationDetailFragment>().single()
        val steps = detail.requireView().findViewById<RecyclerView>(R.id.scheduleRecyclerView)
        HomeTestSupport.waitFor { steps.adapter!!.itemCount == 4 } // the header and the claim's three steps
    }
}
