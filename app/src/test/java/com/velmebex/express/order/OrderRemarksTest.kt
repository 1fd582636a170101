/*
 * Opens RemarksFragment inside UserShellActivity by naming the fragment class in the launch
 * intent, then idles the main looper so the fragment's views exist. One test taps preset remark
 * tags and confirms, expecting the joined text back as the activity result under REMARKS_TEXT. The
 * other types a remark one character over the limit and expects a toast and no finish.
 */
package com.velmebex.express.order

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.velmebex.core.activity.BaseActivity
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.remarks.RemarksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J8 remarks: pick preset remarks or type one on the remarks page; the text goes back to the order form. */
@RunWith(RobolectricTestRunner::class)
class OrderRemarksTest {

    private fun open(): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), UserShellActivity::class.java)
            .putExtra(BaseActivity.EXTRA_FRAGMENT_CLASS_NAME, RemarksFragment::class.java.name)
        val activity = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun returnsTheRemarksPicked() {
        val activity = open()
        val tags = activity.findViewById<ViewGroup>(R.id.commonRemarks)
        // Tags 0 and 2 are joined in the order tapped, with a single space between them; tag 1 is
        // left out.
        tags.getChildAt(0).performClick()
        tags.getChildAt(2).performClick()
        val input = activity.findViewById<EditText>(R.id.remarksInput)
        assertEquals("Call before delivery Deliver on weekdays only", input.text.toString())
        activity.findViewById<Button>(R.id.confirmBtn).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The returned extra equals whatever the input field holds when confirm is clicked.
        assertEquals(input.text.toString(), shadowOf(activity).resultIntent.getStringExtra(RemarksFragment.REMARKS_TEXT))
    }

    @Test
    fun refusesRemarksOverTheLimit() {
        val activity = open()
        // 351 characters is one over the 350 named in the toast.
        activity.findViewById<EditText>(R.id.remarksInput).setText("x".repeat(351))
        activity.findViewById<Button>(R.id.confirmBtn).performClick()
        assertEquals("Remarks can be at most 350 characters", ShadowToast.getTextOfLatestToast())
        // A refused remark leaves the page open, so no result is returned.
        assertFalse(activity.isFinishing)
    }
}
