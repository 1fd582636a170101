package com.velmebex.express.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.velmebex.express.main.api.impl.MainApiImpl
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.common.UserDataServiceFileImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * The consumer's main screen as the program opens it once signed in (the user kept in the app's own
 * storage, MainApiImpl.start as the welcome page calls it), and the screens its entries start.
 */
object ConsumerMainScreen {

    private val app get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper (and the server calls the screens make) until [done] holds. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue(what, System.currentTimeMillis() < end)
            idle()
            Thread.sleep(5)
        }
    }

    /**
     * Signs [mobile] in and opens the main screen; what its pages opened on their own is dropped, and the
     * identity prompt it shows a new user (MainActivity.checkIdentificationDialog) is put away.
     */
    fun openController(mobile: String): ActivityController<UserMainActivity> {
        UserDataServiceFileImpl(app).saveUser(signInConsumer(mobile))
        MainApiImpl(UserCacheService.getInstance()).start(app, Bundle().apply { putString("index", "0") })
        val main = Robolectric.buildActivity(UserMainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        idle()
        while (shadowOf(app).nextStartedActivity != null) Unit
        ShadowDialog.getLatestDialog()?.dismiss()
        ShadowDialog.reset()
        ShadowAlertDialog.reset()
        return main
    }

    fun open(mobile: String): UserMainActivity = openController(mobile).get()

    /** The page of type [T] the activity shows. */
    inline fun <reified T : Fragment> page(activity: FragmentActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single()

    fun tap(view: View) {
        view.performClick()
        idle()
    }

    /** The next screen started, checked to be [cls] showing [fragment]. */
    fun started(cls: String, fragment: String?): Intent {
        val next = shadowOf(app).nextStartedActivity
        assertEquals(cls, next?.component?.className)
        assertEquals(fragment, next.getStringExtra("fragment_class_name"))
        return next
    }

    /** Opens the screen [intent] starts. */
    fun <A : Activity> openStarted(cls: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
}
