package com.velmebex.express.host

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import com.huawei.hms.hmsscankit.RemoteView
import com.velmebex.express.network.TestServer
import com.velmebex.express.order.VelmeBexPrinter
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * The start command's host (README, "Start"): Robolectric stands in for the device. It starts the server
 * stand-in, launches the manifest's launcher activity and keeps the app's activity stack, driven by typed
 * lines (README lists them). As a device would, it hands activity results back to their caller, allows the
 * permissions the app asks for, answers the gallery and the camera with a small picture it makes, and
 * shows each window (a dialog or popup before the activity) and each toast.
 *
 * It holds no app logic: it only forwards taps, text, keys and back presses to the views and shows what is visible.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    /** An open activity; [request] is the request code its [caller] started it with for a result. */
    private class Open(val controller: ActivityController<out Activity>, val caller: Activity?, val request: Int?) {
        var resumed = true
        val activity: Activity get() = controller.get()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Open>()
    private val top get() = stack.last().activity
    private val answered = Collections.newSetFromMap(WeakHashMap<Any, Boolean>()) // the script callbacks answered
    private var toasts = 0
    private var pictures = 0
    private val printers = LinkedHashSet<BluetoothDevice>() // the printers in range, found by each discovery the app starts
    private var discovering = false
    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    private val bridge by lazy { HandlerThread("JavaBridge").apply { start() } } // the thread a WebView calls its page's interfaces on

    /** Where the host writes what it shows (the console; a test collects it). */
    var out: Appendable = System.out

    private fun say(text: String) {
        out.appendLine(text)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a common phone's screen (the tests keep Robolectric's default)
    fun run() {
        begin()
        while (true) {
            print("> ")
            if (!line(readLine() ?: break)) break
        }
    }

    /** Starts the server stand-in and the launcher activity, and lets it settle. */
    fun begin() {
        // A throw that reaches the main thread outside a line's own call (a coroutine's callback) is a crash on a device:
        // said once (the coroutines' Android pre-handler hands the same one over before the thread's handler gets it).
        var last: Throwable? = null
        previousHandler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e ->
            if (e !== last) say("error: $e" + e.stackTrace.take(3).joinToString("") { "\n    at $it" }).also { last = e }
        }
        say("server: ${TestServer.server.url()}")
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null, -1)
        settle()
        say("ready: ${top.javaClass.simpleName} (tap, touch, type, action, scroll, back, show, shot, clip, scan, printer, js, quit)")
    }

    /** Runs one typed line and says what came of it; false once the host stops. */
    fun line(typed: String): Boolean {
        val word = typed.trim().substringBefore(' ')
        val rest = typed.trim().substringAfter(' ', "").trim()
        try {
            when (word) {
                "tap" -> tap(rest)
                "touch" -> touch(rest.split(' ').map { it.toFloat() })
                "type" -> field(rest) { f, text -> f.requestFocus(); f.text.clear(); text.forEach { f.text.append(it) } } // key by key, as a keyboard enters it, through the field's filters
                "scroll" -> scroll(rest)
                "action" -> action(rest)
                "back" -> back()
                "show" -> windows().forEach { if (it !== top.window.decorView) say("[${kind(it)}]"); show(it, "") }
                "shot" -> shot(rest.ifEmpty { "screen.png" })
                "clip" -> {
                    (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", rest))
                    comeBack() // the text was copied in another app; the app comes to the front again
                }
                "scan" -> {
                    RemoteView.setNextCode(rest)
                    if (windows().any { w -> shown(w).any { it is RemoteView } }) comeBack() // the camera sees the code
                }
                "js" -> js(rest)
                "printer" -> if (rest == "off") { VelmeBexPrinter.disconnect(); printers.clear() } else { // switched off; or a Bluetooth printer in range, which the app's discovery finds
                    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:%02X".format(rest.hashCode() and 0xff))
                    shadowOf(device).setName(rest)
                    printers.add(device)
                    top.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
                }
                "quit" -> return stop()
                "" -> {}
                else -> say("lines: tap, touch, type, action, scroll, back, show, shot, clip, scan, printer, js, quit")
            }
        } catch (e: Exception) {
            say("error: $e")
        }
        settle()
        if (stack.isEmpty()) return stop().also { say("the app has closed") }
        val over = windows().filter { it !== top.window.decorView }.joinToString("") { " + ${kind(it)}" }
        say("screen: ${top.javaClass.simpleName}$over")
        return true
    }

    /** The host stops (false): the main thread gets back the uncaught-exception handler it had before [begin]. */
    private fun stop(): Boolean {
        Thread.currentThread().uncaughtExceptionHandler = previousHandler
        return false
    }

    private fun comeBack() = stack.last().let { pause(it); resume(it) }

    private fun pause(o: Open) {
        if (o.resumed) o.controller.pause().windowFocusChanged(false).also { o.resumed = false }
    }

    private fun resume(o: Open) {
        if (!o.resumed) o.controller.resume().windowFocusChanged(true).also { o.resumed = true }
    }

    /**
     * Opens an activity of the app as the system would (its flags and its manifest launch mode: a singleTask one that
     * is open comes to the front, those above it finish, and it gets the intent), or answers an outside one; [code]
     * is its request code.
     */
    private fun open(intent: Intent, caller: Activity?, code: Int) {
        val cls = intent.component?.let { runCatching { Class.forName(it.className).asSubclass(Activity::class.java) }.getOrNull() }
            ?: return outside(intent, caller, code)
        val flag = { f: Int -> intent.flags and f != 0 }
        val mode = app.packageManager.getActivityInfo(intent.component!!, 0).launchMode
        val clearTop = flag(Intent.FLAG_ACTIVITY_CLEAR_TOP) || mode == ActivityInfo.LAUNCH_SINGLE_TASK
        val singleTop = flag(Intent.FLAG_ACTIVITY_SINGLE_TOP) || mode == ActivityInfo.LAUNCH_SINGLE_TOP || mode == ActivityInfo.LAUNCH_SINGLE_TASK
        val same = stack.indexOfLast { it.activity.javaClass == cls && !it.activity.isFinishing }.takeUnless { flag(Intent.FLAG_ACTIVITY_CLEAR_TASK) } ?: -1
        if (flag(Intent.FLAG_ACTIVITY_CLEAR_TASK)) stack.forEach { it.activity.finish() }
        if (same >= 0 && clearTop) stack.drop(same + 1).forEach { it.activity.finish() }
        if (same >= 0 && singleTop && (clearTop || same == stack.lastIndex)) {
            val existing = stack[same]
            finished()
            existing.controller.newIntent(intent)
            return
        }
        if (same >= 0 && clearTop) stack[same].activity.finish()
        stack.lastOrNull()?.let { pause(it) }
        try {
            stack.add(Open(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true), caller.takeIf { code >= 0 }, code.takeIf { code >= 0 }))
        } catch (e: Exception) {
            say("error: ${cls.simpleName} did not start: $e")
            stack.lastOrNull()?.let { resume(it) }
        }
    }

    /**
     * An intent no activity of the app takes: the system's permission and Bluetooth requests are allowed (as a user
     * tapping Allow), the gallery and the camera answer with a picture; others only say where they went.
     */
    private fun outside(intent: Intent, caller: Activity?, code: Int) {
        val image = intent.type?.startsWith("image/") == true || intent.data == MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        if (code < 0 || caller == null) return say("outside the app: ${intent.action} ${intent.dataString ?: ""}")
        val answer = { result: Int, data: Intent? -> shadowOf(caller).internalCallDispatchActivityResult(null, code, result, data) }
        when {
            intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS -> {
                val names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) ?: emptyArray()
                shadowOf(app).grantPermissions(*names)
                say("allowed: ${names.joinToString { it.substringAfterLast('.') }}")
                // answered under the name the framework's permission dialog answers with (Activity.REQUEST_PERMISSIONS_WHO_PREFIX)
                shadowOf(caller).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
            }
            intent.action == BluetoothAdapter.ACTION_REQUEST_ENABLE -> {
                shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
                say("allowed: Bluetooth on")
                answer(Activity.RESULT_OK, null)
            }
            intent.action == MediaStore.ACTION_IMAGE_CAPTURE -> {
                val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
                output?.let { uri -> app.contentResolver.openOutputStream(uri)!!.use { picture().compress(Bitmap.CompressFormat.JPEG, 90, it) } }
                say("camera: took a photo")
                answer(Activity.RESULT_OK, if (output == null) Intent().putExtra("data", picture()) else null)
            }
            image && intent.action in listOf(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT) -> {
                val file = File(app.filesDir, "gallery-${++pictures}.jpg")
                FileOutputStream(file).use { picture().compress(Bitmap.CompressFormat.JPEG, 90, it) }
                say("gallery: picked ${file.name}")
                // handed over as a gallery does, by a content address
                answer(Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)))
            }
            else -> say("outside the app: ${intent.action} ${intent.dataString ?: ""}")
        }
    }

    /** A small picture, as a gallery or camera would hand over. */
    private fun picture() = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(90, 140, 200)) }

    /** Lets the main looper and the server calls run, and answers what the app asks of the device meanwhile. */
    private fun settle() {
        repeat(40) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(25)
                while (stack.isNotEmpty()) {
                    val started = generateSequence { shadowOf(top).nextStartedActivityForResult }.toList().reversed()
                    while (shadowOf(app).nextStartedActivity != null) Unit
                    if (started.isEmpty()) if (finished()) continue else break
                    val caller = top
                    started.forEach { open(it.intent, caller, it.requestCode) }
                }
                if (stack.isNotEmpty()) turn()
                if (stack.isNotEmpty()) frame().recycle() // the screen's frame
                val search = BluetoothAdapter.getDefaultAdapter().isDiscovering
                if (search && !discovering && stack.isNotEmpty()) printers.forEach { top.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, it)) }
                discovering = search
                if (stack.isNotEmpty()) windows().flatMap { shown(it) }.filterIsInstance<WebView>().forEach { web ->
                    shadowOf(web).lastEvaluatedJavascriptCallback?.takeIf { answered.add(it) }?.onReceiveValue("null")
                }
            } catch (e: Exception) {
                say("error: $e")
            }
        }
        val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        shadowOf(app).shownToasts.drop(toasts).forEach { say("toast: ${text.get(shadowOf(it))}") }
        toasts = shadowOf(app).shownToasts.size
    }

    /** Turns the screen to the orientation the top activity asks for, as a device does. */
    private fun turn() {
        val land = mapOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE to true, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT to false)[top.requestedOrientation] ?: return
        if (land == (top.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) return
        RuntimeEnvironment.setQualifiers(if (land) "+land" else "+port")
        stack.last().controller.configurationChange()
    }

    /** Drops finished activities, handing each one's result to its caller, and resumes the one on top. */
    private fun finished(): Boolean {
        val done = stack.filter { it.activity.isFinishing }
        stack.removeAll(done)
        done.reversed().forEach { o ->
            pause(o)
            if (o.request != null && o.caller?.isFinishing == false) shadowOf(o.caller).internalCallDispatchActivityResult(null, o.request, shadowOf(o.activity).resultCode, shadowOf(o.activity).resultIntent)
            stack.lastOrNull()?.let { resume(it) }
            runCatching { o.controller.stop().destroy() }
        }
        return done.isNotEmpty()
    }

    /** The top activity's windows that show, front first: its dialogs and popups (the latest first), then its own. */
    private fun windows(): List<View> {
        val g = WindowManagerGlobal.getInstance()
        val decor = top.window.decorView
        return g.viewRootNames.mapNotNull { g.getRootView(it) }.filter { it.isShown && it !== decor && owner(it.context) === top }.reversed() + decor
    }

    private fun owner(context: Context?): Activity? = context as? Activity ?: (context as? ContextWrapper)?.let { owner(it.baseContext) }

    private fun kind(window: View) = if (window.javaClass.name.contains("Popup")) "popup" else "dialog"

    /**
     * Whether the view shows: not hidden, and some of it within the window (not on a pager page kept aside, nor scrolled
     * away); a view of no size (a WebView here) shows where its parent does.
     */
    private fun onScreen(view: View) = view.isShown && (view.width == 0 || view.height == 0 || view.getGlobalVisibleRect(Rect()))

    /** The views shown under [view]. */
    private fun shown(view: View): List<View> = if (!onScreen(view)) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    /** The shown view with this id name (of the app or of the android package) or this text, front window first. */
    private fun find(key: String, match: (View) -> Boolean = { (it as? TextView)?.let { t -> t.text.ifEmpty { t.hint ?: "" }.toString().trim() } == key || it.contentDescription?.toString() == key }): View? {
        val ids = if (Regex("[A-Za-z_]\\w*").matches(key)) listOf(app.packageName, "android").map { app.resources.getIdentifier(key, "id", it) }.filter { it != 0 } else emptyList()
        return windows().asSequence().map { shown(it) }.mapNotNull { views ->
            views.firstOrNull { it.id in ids } ?: views.firstOrNull(match)
        }.firstOrNull()
    }

    /** Taps the view or text: a text that is not clickable taps its nearest clickable parent, a list row its list's item. */
    private fun tap(key: String) {
        var view = find(key) ?: return say("no view: $key")
        while (!view.isClickable) {
            val parent = view.parent
            if (parent is AdapterView<*>) return parent.getPositionForView(view).let { parent.performItemClick(view, it, parent.getItemIdAtPosition(it)) }.let {}
            view = parent as? View ?: return say("not clickable: $key")
        }
        if (!view.isEnabled) say("disabled: $key") else view.performClick()
    }

    /** Taps a position on the screen (as `shot` draws it) in the front window that holds it. */
    private fun touch(xy: List<Float>) {
        val window = windows().firstOrNull { w -> IntArray(2).also { w.getLocationOnScreen(it) }.let { xy[0] >= it[0] && xy[1] >= it[1] && xy[0] < it[0] + w.width && xy[1] < it[1] + w.height } }
            ?: return say("nothing at ${xy[0]} ${xy[1]}")
        val at = IntArray(2).also { window.getLocationOnScreen(it) }
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            MotionEvent.obtain(time, time, it, xy[0] - at[0], xy[1] - at[1], 0).apply { window.dispatchTouchEvent(this); recycle() }
        }
    }

    /** Drags a finger slowly over the list or page that holds the view or text, bringing what is below it (down) or above it (up) into sight. */
    private fun scroll(rest: String) {
        val up = rest.endsWith(" up")
        val key = rest.removeSuffix(" up").removeSuffix(" down")
        val shown = find(key) ?: return say("no view: $key")
        // the list or page that moves that way; at its end, the view itself (a pull there may refresh or load more),
        // with the finger carried from the view to its window's edge, so that the drag is no tap and stays in the window
        val moving = generateSequence(shown) { it.parent as? View }.firstOrNull { it.canScrollVertically(if (up) -1 else 1) }
        val view = moving ?: shown
        val area = Rect().also { view.getGlobalVisibleRect(it) }
        val travel = if (moving != null) 0.8f * area.height() else if (up) view.rootView.height - 1 - area.exactCenterY() + 0.4f * area.height() else area.exactCenterY() + 0.4f * area.height()
        val time = SystemClock.uptimeMillis()
        (0..10).forEach { i ->
            val y = area.exactCenterY() + (if (up) -1 else 1) * (0.4f * area.height() - travel * i.coerceAtMost(9) / 9)
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            MotionEvent.obtain(time, time + 50L * i + (if (i == 10) 200 else 0), action, area.exactCenterX(), y, 0).apply { view.rootView.dispatchTouchEvent(this); recycle() }
        }
    }

    /** Finds the field named by the longest leading words of [rest] (an id name or its hint) and hands it the remaining words. */
    private fun field(rest: String, use: (EditText, String) -> Unit) {
        val words = rest.split(' ')
        for (n in words.size downTo 1) {
            val key = words.take(n).joinToString(" ")
            val view = find(key) { it is EditText && it.hint?.toString() == key } ?: continue
            val field = view as? EditText ?: (view as? ViewGroup)?.let { shown(it).filterIsInstance<EditText>().firstOrNull() } ?: continue
            return if (!field.isEnabled) say("disabled: $key") else use(field, words.drop(n).joinToString(" "))
        }
        say("no field: $rest")
    }

    /** Sends a field's editor action (the keyboard's search, done ... key): the one named last, else the field's own. */
    private fun action(rest: String) {
        val actions = mapOf("go" to EditorInfo.IME_ACTION_GO, "search" to EditorInfo.IME_ACTION_SEARCH, "send" to EditorInfo.IME_ACTION_SEND,
            "next" to EditorInfo.IME_ACTION_NEXT, "done" to EditorInfo.IME_ACTION_DONE)
        val named = actions[rest.substringAfterLast(' ')]?.takeIf { ' ' in rest }
        field(if (named != null) rest.substringBeforeLast(' ') else rest) { f, _ ->
            f.onEditorAction(named ?: (f.imeOptions and EditorInfo.IME_MASK_ACTION).takeIf { it > EditorInfo.IME_ACTION_NONE } ?: EditorInfo.IME_ACTION_DONE)
        }
    }

    /** Back cancels a showing dialog or popup first, else goes to the top activity. */
    private fun back() {
        val front = windows().firstOrNull()
        if (front == null || front === top.window.decorView) return top.onBackPressed()
        val dialog = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.window?.decorView === front }
        if (dialog != null) dialog.onBackPressed()
        else listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { front.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
    }

    /** Calls a method of the JavaScript interface the app added to the showing WebView, as the page's script would (on the bridge's thread). */
    private fun js(rest: String) {
        val name = rest.substringBefore(' ')
        val web = windows().flatMap { shown(it) }.filterIsInstance<WebView>().firstOrNull() ?: return say("no web page")
        @Suppress("UNCHECKED_CAST")
        val bridges = ShadowWebView::class.java.getDeclaredField("javascriptInterfaces").apply { isAccessible = true }.get(shadowOf(web)) as Map<String, Any>
        val method = bridges.entries.flatMap { (k, v) -> v.javaClass.methods.filter { it.isAnnotationPresent(JavascriptInterface::class.java) && (it.name == name || "$k.${it.name}" == name) }.map { v to it } }
            .firstOrNull() ?: return say("no method $name in ${bridges.keys}")
        val types = method.second.parameterTypes
        val words = rest.substringAfter(' ', "").let { if (types.size == 1 && types[0] == String::class.java) listOf(it) else it.split(' ').filter(String::isNotEmpty) }
        val args = types.mapIndexed { i, t ->
            when (t) {
                Int::class.java -> words[i].toInt()
                Boolean::class.java -> words[i].toBoolean()
                Array<String>::class.java -> words.drop(i).toTypedArray()
                else -> words.getOrNull(i)
            }
        }
        val call = FutureTask { method.second.invoke(method.first, *args.toTypedArray()) }
        Handler(bridge.looper).post(call)
        runCatching { call.get(5, TimeUnit.SECONDS) }.onFailure { say("error: ${it.cause?.cause ?: it.cause ?: it}") }
            .getOrNull()?.takeIf { it != Unit }?.let { say("returned: $it") }
    }

    private fun show(view: View, indent: String) {
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        val hint = (view as? TextView)?.hint?.takeIf { text == null }?.let { " hint \"$it\"" } ?: ""
        val state = (if (!view.isEnabled) " disabled" else "") + (if ((view as? Checkable)?.isChecked == true) " checked" else "") +
            ((view as? WebView)?.let { " url \"${shadowOf(it).lastLoadedUrl}\"" } ?: "")
        if (id != null || text != null || hint.isNotEmpty() || view is WebView) say("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}$hint$state")
        (view as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { if (onScreen(g.getChildAt(it))) show(g.getChildAt(it), "$indent  ") } }
    }

    /** Saves the screen as [frame] draws it as a PNG picture at [path]. */
    private fun shot(path: String) {
        FileOutputStream(File(path)).use { frame().compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("saved ${File(path).absolutePath}")
    }

    /**
     * Draws the top activity's windows as the screen shows them, back to front (a dialog dims what is behind it).
     * A device draws a frame as often, which moves on the pagers and scroll views that scroll as they draw.
     */
    private fun frame(): Bitmap {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows().reversed().forEach { w ->
            (w.layoutParams as? WindowManager.LayoutParams)?.takeIf { it.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0 }
                ?.let { canvas.drawColor(Color.argb((it.dimAmount * 255).toInt(), 0, 0, 0)) }
            val at = IntArray(2).also { w.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            System.setProperty("robolectric.windowManager.useRequestedSize", "true") // windows sit where their gravity puts them
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
