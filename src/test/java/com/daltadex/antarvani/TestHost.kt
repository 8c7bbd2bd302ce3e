package com.daltadex.antarvani

import android.app.Activity
import android.content.Intent
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.daltadex.antarvani.app.AntarvaniService
import com.daltadex.antarvani.app.ClipStore
import com.daltadex.antarvani.app.Store
import com.daltadex.antarvani.app.ui.IosSwitchView
import com.daltadex.antarvani.data.SnippetEntry
import com.daltadex.antarvani.data.SnippetFile
import com.daltadex.antarvani.data.SnippetLibrary
import com.daltadex.antarvani.data.SnippetOptions
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAccessibilityNodeInfo
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/*
 * The host's part, as Android plays it for the app: a fresh process, the user's snippets file,
 * the Accessibility switch, and another app's text field that the service types into.
 */

val app: Context get() = RuntimeEnvironment.getApplication()

/** A new process: the app's singletons hold nothing from an earlier test. */
fun freshProcess() {
    for ((field, value) in listOf(
        "loadedAt" to 0L, "files" to null, "flushPending" to null, "pending" to null,
        "library" to SnippetLibrary.EMPTY, "warnings" to emptyList<String>(),
    )) ReflectionHelpers.setStaticField(Store::class.java, field, value)
    ReflectionHelpers.setStaticField(Store::class.java, "settings", com.daltadex.antarvani.data.Settings())
    ReflectionHelpers.setStaticField(Store::class.java, "stats", com.daltadex.antarvani.data.Stats())
    ReflectionHelpers.setStaticField(ClipStore::class.java, "history", null)
    ReflectionHelpers.setStaticField(AntarvaniService::class.java, "instance", null)
}

fun entry(trigger: String, source: String, group: String = "general", options: SnippetOptions = SnippetOptions.DEFAULT,
          items: List<String> = emptyList(), random: Boolean = false, usage: Int = 0) =
    SnippetEntry(group, trigger, source, options, usage = usage, items = items, random = random)

/** The user's snippets file, where a phone keeps it. */
fun placeSnippets(vararg entries: SnippetEntry) {
    File(app.filesDir, "snippets.json").writeText(SnippetFile.export(SnippetLibrary(entries.toList())))
}

fun switchServiceOn(on: Boolean = true) {
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        if (on) "${app.packageName}/${AntarvaniService::class.java.name}" else "")
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Android binds the service once the user switches it on. */
fun connectService(): AntarvaniService {
    switchServiceOn()
    val service = Robolectric.setupService(AntarvaniService::class.java)
    ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")
    idle()
    return service
}

fun setClipboard(text: String) {
    (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(android.content.ClipData.newPlainText("copied", text))
}

fun clipboardText(): String? =
    (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

/** The overlays the service shows over other apps. */
fun overlays(service: Context): List<View> =
    Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
        .filter { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY }

/** A node finds its input focus in itself, as a focused field does. */
@Implements(AccessibilityNodeInfo::class)
class FocusedNodeShadow : ShadowAccessibilityNodeInfo() {
    @RealObject private lateinit var real: AccessibilityNodeInfo

    @Implementation
    fun findFocus(focus: Int): AccessibilityNodeInfo? = real.takeIf { it.isFocused }
}

/**
 * A text field of another app. Each keystroke changes it and reaches the service as Android's
 * events do; what the service asks of the field (set text, set selection, paste) is done to it.
 */
private const val KEY_MS = 150L

class OtherAppField(
    private val service: AntarvaniService,
    val packageName: String = "com.example.notes",
    password: Boolean = false,
    /** An app that takes neither set text nor paste from a service. */
    private val refuses: Boolean = false,
) {
    var text = ""
        private set
    var caret = 0
        private set
    private val node: AccessibilityNodeInfo = AccessibilityNodeInfo.obtain().apply {
        isEditable = true
        isFocused = true
        isPassword = password
        inputType = if (password) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        else InputType.TYPE_CLASS_TEXT
        packageName = this@OtherAppField.packageName
        setBoundsInScreen(Rect(0, 1200, 1080, 1300))
    }

    init {
        shadowOf(node).setOnPerformActionListener { action, args -> perform(action, args) }
        focus()
    }

    /** The field comes to the front with input focus. */
    fun focus() {
        shadowOf(service).setRootInActiveWindow(node)
        send(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    /** Types [keys] one by one, at a person's pace. */
    fun type(keys: String) = keys.forEach {
        set(text.substring(0, caret) + it + text.substring(caret), caret + 1)
        later(KEY_MS)
    }

    fun backspace() {
        set(text.removeRange(caret - 1, caret), caret - 1)
        later(KEY_MS)
    }

    private fun perform(action: Int, args: Bundle?): Boolean {
        when (action) {
            AccessibilityNodeInfo.ACTION_SET_TEXT -> {
                if (refuses) return false
                val value = args!!.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString()
                set(value, value.length)
            }
            AccessibilityNodeInfo.ACTION_SET_SELECTION -> {
                // A selection past the end of the text is refused, as a TextView refuses it.
                val end = args!!.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT)
                if (end > text.length) return false
                caret = end
                node.setTextSelection(caret, caret)
            }
            else -> return false
        }
        return true
    }

    private fun set(value: String, newCaret: Int) {
        text = value
        caret = newCaret
        node.text = value
        node.setTextSelection(newCaret, newCaret)
        send(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED)
    }

    private fun send(type: Int) {
        val event = AccessibilityEvent.obtain(type)
        event.packageName = packageName
        shadowOf(event).setSourceNode(node)
        service.onAccessibilityEvent(event)
        idle()
    }
}

/** Every text shown under [view], in order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.texts(): List<String> = texts(window.decorView)

/** The view under [root] showing exactly [text]. */
fun find(root: View, text: String): View? {
    if (root is TextView && root.text.toString() == text) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
    return null
}

/** Taps the first view showing [text] that can be tapped, itself or through the row around it. */
fun tap(root: View, text: String) {
    allViews(root).filter { it is TextView && it.text.toString() == text }.firstNotNullOfOrNull { found ->
        generateSequence(found) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }
    }?.performClick() ?: error("Nothing to tap for \"$text\" in ${texts(root)}")
    idle()
}

/** Every view of type [T] under [root]. */
inline fun <reified T : View> allOf(root: View): List<T> = allViews(root).filterIsInstance<T>()

fun allViews(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else emptyList()

fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
    Robolectric.buildActivity(cls, intent).setup().get()

/** The activity the app asked Android to start last, if any. */
fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The sheet (dialog) on screen now. */
fun sheet(): View = ShadowDialog.getLatestDialog()!!.also { check(it.isShowing) { "No sheet is showing" } }.window!!.decorView

/** Taps the view described as [description] (an icon button). */
fun tapDescribed(root: View, description: String) {
    allViews(root).first { it.contentDescription == description }.performClick()
    idle()
}

/** The switch on the row titled [title]. */
fun switchOf(root: View, title: String): IosSwitchView {
    var row = find(root, title)!!.parent as View
    while (allOf<IosSwitchView>(row).isEmpty()) row = row.parent as View
    return allOf<IosSwitchView>(row).single()
}

/** The recorded welcome tour, so Home opens without it. */
fun tourSeen(version: Int = 20200) {
    app.getSharedPreferences("antarvani", Context.MODE_PRIVATE).edit()
        .putBoolean("welcomed", true).putInt("last_seen_version", version).commit()
}
