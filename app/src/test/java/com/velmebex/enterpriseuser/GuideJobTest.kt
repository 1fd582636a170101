/*
 * Drives the new-user guide under Robolectric: openGuide starts GuideActivity hosting
 * GuideFragment, and each test clears the done flag in SchemeFromUtil before tapping views on the
 * pager's current page. The first test checks that one tap of the page button only moves to the
 * second page and leaves the flag false, and that a tap there sets the flag and finishes the
 * activity. The second test checks that an empty list handed to the adapter keeps both pages, and
 * that the close icon on the first page also sets the flag and finishes.
 */
package com.velmebex.enterpriseuser

import android.content.Intent
import android.widget.ImageView
import com.velmebex.core.app.ExpressApplication
import com.velmebex.enterpriseuser.guide.Guide
import com.velmebex.enterpriseuser.guide.GuideActivity
import com.velmebex.enterpriseuser.guide.GuideFragment
import com.velmebex.enterpriseuser.guide.GuidePagerAdapter
import com.velmebex.express.my.R
import com.velmebex.express.utils.SchemeFromUtil
import com.velmebex.widget.viewpager.NoScrollViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The guide for a new enterprise user: its button walks the two pages, then marks the guide done and closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class GuideJobTest {

    private fun openGuide(): GuideActivity {
        // GuideActivity is handed GuideFragment's canonical name under this key, the same key the
        // other screens in these tests are opened with.
        val intent = Intent(RuntimeEnvironment.getApplication(), GuideActivity::class.java)
            .putExtra("fragment_class_name", GuideFragment::class.java.canonicalName)
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs any work posted during that.
        return Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()
            .also { ShadowLooper.idleMainLooper() }
    }

    /** The pages are added to the pager in order, so the current one is the child at its position. */
    private fun currentPage(pager: NoScrollViewPager) = pager.getChildAt(pager.currentItem)

    @Test
    fun theButtonWalksThePagesThenMarksTheGuideDone() {
        val done = SchemeFromUtil(ExpressApplication.instance())
        // Starting from false means a later true can only come from the taps.
        done.saveHighDone(false)
        val activity = openGuide()
        val pager = activity.findViewById<NoScrollViewPager>(R.id._high_guide_vp)
        assertEquals(2, pager.adapter!!.count)

        currentPage(pager).findViewById<ImageView>(R.id._guide_click).performClick()
        ShadowLooper.idleMainLooper()
        // Checked after idling, so a page change posted to the main looper has run; one tap moves
        // from page 0 to page 1 and no further.
        assertEquals(1, pager.currentItem)
        assertFalse(activity.isFinishing)
        assertFalse(done.highDone())

        ShadowLooper.idleMainLooper()
        currentPage(pager).findViewById<ImageView>(R.id._guide_click).performClick()
        assertTrue(done.highDone())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closingOnTheFirstPageAlsoMarksItDoneAndEmptyPagesAreIgnored() {
        val done = SchemeFromUtil(ExpressApplication.instance())
        done.saveHighDone(false)
        val activity = openGuide()
        val pager = activity.findViewById<NoScrollViewPager>(R.id._high_guide_vp)
        (pager.adapter as GuidePagerAdapter).updateData(emptyList<Guide>())
        // Still 2 after updateData with an empty list, so an empty list leaves the pages as they
        // were.
        assertEquals(2, pager.adapter!!.count)

        currentPage(pager).findViewById<ImageView>(R.id._close).performClick()
        assertTrue(done.highDone())
        assertTrue(activity.isFinishing)
    }
}
