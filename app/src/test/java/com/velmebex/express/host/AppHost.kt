package com.velmebex.express.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.velmebex.express.network.TestServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command's host (README, "Start"): Robolectric stands in for the device. It starts the server
 * stand-in, launches the manifest's launcher activity and follows the activities the app starts, driven by
 * typed lines:
 *
 *     tap <id name or text>      type <id name> <text>      back      show      shot <file.png>      quit
 *
 * It holds no app logic: it only forwards taps, text and back presses to the views and shows what is visible.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    private val stack = ArrayList<ActivityController<out Activity>>()
    private val top get() = stack.last().get()

    @Test
    fun run() {
        TestServer.server
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(launcher)
        println("ready: ${top.javaClass.simpleName} (tap, type, back, show, shot, quit)")
        while (true) {
            print("> ")
            val line = readLine()?.trim() ?: break
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            try {
                when (word) {
                    "tap" -> find(rest)?.performClick() ?: println("no view: $rest")
                    "type" -> (find(rest.substringBefore(' ')) as? EditText)?.setText(rest.substringAfter(' ', ""))
                        ?: println("no field: ${rest.substringBefore(' ')}")
                    "back" -> top.onBackPressed()
                    "show" -> show(top.window.decorView, "")
                    "shot" -> shot(rest.ifEmpty { "screen.png" })
                    "quit" -> return
                    "" -> {}
                    else -> println("commands: tap, type, back, show, shot, quit")
                }
            } catch (e: Exception) {
                println("error: $e")
            }
            settle()
            println("screen: ${top.javaClass.simpleName}")
        }
    }

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /** Lets the main looper and the server calls run, then follows started and finished activities. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(25)
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val next = app.nextStartedActivity ?: break
            if (next.component != null) start(next)
        }
        while (stack.size > 1 && top.isFinishing) stack.removeAt(stack.size - 1).pause().stop().destroy()
    }

    private fun find(key: String): View? {
        val root = top.window.decorView
        val id = top.resources.getIdentifier(key, "id", top.packageName)
        if (id != 0) root.findViewById<View>(id)?.let { if (it.isShown) return it }
        return visible(root).firstOrNull { (it as? TextView)?.text?.toString() == key }
    }

    private fun visible(view: View): List<View> =
        if (!view.isShown) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visible(g.getChildAt(it)) } } ?: emptyList())

    private fun show(view: View, indent: String) {
        if (!view.isShown) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        if (id != null || text != null) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        (view as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { show(g.getChildAt(it), "$indent  ") } }
    }

    private fun shot(path: String) {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File(path)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${File(path).absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
