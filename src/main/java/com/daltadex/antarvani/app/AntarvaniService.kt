package com.daltadex.antarvani.app

import android.accessibilityservice.AccessibilityService
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.color
import com.daltadex.antarvani.app.ui.dp
import com.daltadex.antarvani.app.ui.hairline
import com.daltadex.antarvani.app.ui.icon
import com.daltadex.antarvani.app.ui.rounded
import com.daltadex.antarvani.app.ui.text
import com.daltadex.antarvani.expander.Edit
import com.daltadex.antarvani.expander.Expander
import com.daltadex.antarvani.expander.FieldState
import com.daltadex.antarvani.expander.Guards
import com.daltadex.antarvani.expander.Outcome
import com.daltadex.antarvani.expander.PendingChoice
import com.daltadex.antarvani.expander.PendingFillIn
import com.daltadex.antarvani.template.FillInValues

/**
 * Reads every editable field you type into, system-wide.
 * A lightweight pill floats above the keyboard with the snippet
 * suggestions for the word being typed.
 * Expansion is silent; the bubble only appears when the template
 * needs your input.
 */
class AntarvaniService : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        // Keyboard gone: the overlays leave with it.
        if (event.eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
            // TYPE_WINDOWS_CHANGED is handled before the when and always returns.
            // keyboardHeightPx() is 0 both when no input-method window exists and when reading the
            // windows throws, so either case hides the overlays.
            if (keyboardHeightPx() == 0) {
                suggestions.hide()
                choice.hide()
            }
            return
        }
        when (event.eventType) {
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED -> {
                val pkg = event.packageName?.toString()
                onWindowChanged(pkg)
            }
            // Focus moved into an editable field: remember its app and drop
            // the previous field's suggestions.
            AccessibilityEvent.TYPE_VIEW_FOCUSED -> {
                try {
                    val node = event.source ?: return
                    if (!node.isEditable) return
                    // Our own package is skipped so that opening FillInActivity or
                    // ClipboardActivity never replaces the field this service will later insert
                    // into.
                    node.packageName?.toString()
                        ?.takeIf { it != packageName }
                        ?.let { lastFieldPackage = it }
                    suggestions.hide()
                } catch (_: Exception) {
                    // stale node: ignore
                }
            }
            AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED -> onTextChanged(event)
        }
    }

    private fun onWindowChanged(pkg: String?) {
        if (pkg == null || pkg == packageName) return
        // System UI and the active keyboard also raise window-state events. Ignoring them keeps
        // the overlays up while the keyboard appears or the shade is pulled.
        if (isSystemSurface(pkg)) return
        // The bubble survives window changes within the app it was shown for, and is removed only
        // when another app comes forward.
        if (bubble != null && pkg != bubblePackage) removeBubble()
        suggestions.hide()
        choice.hide()
    }

    private fun onTextChanged(event: AccessibilityEvent) {
        try {
            val node = event.source ?: return
            if (!node.isEditable) return
            val state = readField(node)
            state.packageName?.takeIf { it != packageName }?.let { lastFieldPackage = it }
            val outcome = expander.onTextChanged(state)
            handleOutcome(node, outcome)
            // If the expander ignored the edit, show suggestions
            if (outcome === Outcome.Ignore) {
                val items = expander.suggest(state)
                if (items.isEmpty()) suggestions.hide()
                else suggestions.show(items, stripOffsetAbove(node))
            } else {
                suggestions.hide()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Ignored event: $e")
        }
    }

    private fun handleOutcome(node: AccessibilityNodeInfo, outcome: Outcome,
                              directExpand: Boolean = false) {
        when (outcome) {
            Outcome.Ignore -> Unit
            is Outcome.Replace -> {
                val trigger = outcome.trigger
                // The haptic tick and the count need both a successful edit and a trigger.
                // Triggerless commits carry no count.
                if (apply(node, outcome.edit) && trigger != null) {
                    Haptics.tick(applicationContext)
                    Store.recordExpansion(applicationContext, trigger, outcome.edit.charsSaved)
                }
            }
            is Outcome.NeedsFillIn ->
                if (directExpand) openForm(outcome.pending) else showBubble(outcome.pending)
            is Outcome.NeedsClipboard -> {
                // One clipboard activity launch per busy window.
                val now = android.os.SystemClock.uptimeMillis()
                // Within CLIPBOARD_BUSY_MS (4000 ms) of a launch, further clipboard outcomes are
                // dropped. clipboardFinished() and completeFillIn() end the window early.
                if (now < clipboardBusyUntil) return
                clipboardBusyUntil = now + CLIPBOARD_BUSY_MS
                Store.pending = outcome.pending
                startActivity(
                    Intent(applicationContext, ClipboardActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            is Outcome.ChooseItem -> {
                suggestions.hide()
                pendingChoice = outcome.pending
                val stripPx = stripOffsetAbove(node)
                val rect = Rect().also { node.getBoundsInScreen(it) }
                // At density 1, a field whose top is at 800 px gives a ceiling of 680 px. A field
                // whose top is at 250 px is within 300 dp, so the list is unbounded.
                val maxPx = (rect.top - dp(this, 120))
                // A field near the top leaves the list unbounded; otherwise
                // the list stays above the field.
                val ceiling = if (rect.top <= dp(this, 300)) Int.MAX_VALUE else maxPx
                choice.show(outcome.pending.entry.trigger, outcome.pending.previews, stripPx, ceiling)
            }
        }
    }

    private fun openForm(pending: PendingFillIn) {
        Store.pending = pending
        startActivity(
            Intent(applicationContext, FillInActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Picking a phrase expands the chosen item into the focused field. */
    private fun onChoicePicked(index: Int) {
        // The choice is cleared before use, so a second pick can never expand the same pending
        // item twice.
        val pending = pendingChoice ?: return
        pendingChoice = null
        try {
            val node = focusedField() ?: return
            val outcome = expander.pickItem(pending, index, readField(node))
            // directExpand opens the fill-in form at once instead of the bubble, because the user
            // has already acted.
            handleOutcome(node, outcome, directExpand = true)
        } catch (e: Exception) {
            Log.w(TAG, "Phrase pick failed: $e")
        }
    }

    /** Pill tap: expand the trigger still in the field (immediate if no fill-in). */
    private fun onSuggestionTapped(trigger: String) {
        suggestions.hide()
        try {
            val node = focusedField() ?: return
            val outcome = expander.expandSuggestion(trigger, readField(node))
            handleOutcome(node, outcome, directExpand = true)
        } catch (e: Exception) {
            Log.w(TAG, "Suggestion tap failed: $e")
        }
    }

    /**
     * Only the input-focused node counts, and only if it is still editable. Otherwise the pick or
     * tap does nothing.
     */
    private fun focusedField(): AccessibilityNodeInfo? =
        rootInActiveWindow?.findFocus(AccessibilityNodeInfo.FOCUS_INPUT)
            ?.takeIf { it.isEditable }

    /**
     * Bottom offset for the overlay: just above the field when it sits low
     * enough and above the keyboard, otherwise the keyboard height.
     */
    private fun stripOffsetAbove(node: AccessibilityNodeInfo): Int {
        val rect = Rect().also { node.getBoundsInScreen(it) }
        val kb = keyboardHeightPx()
        val screen = realScreenHeightPx()
        // At density 1, a 2400 px screen with the field top at 1500 gives above = 904. With a 900
        // px keyboard, that is used. A field top of 2000 gives 404, which is below the keyboard,
        // so the keyboard height wins.
        val above = screen - rect.top + dp(this, 4)
        // Fields within 140 dp of the top always use the keyboard height.
        return if (rect.top > dp(this, 140) && above >= kb) above else kb
    }

    /**
     * This must be the same full-display height that the screen-space keyboard bounds are measured
     * against, or the offsets drift.
     */
    private fun realScreenHeightPx(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (getSystemService(WINDOW_SERVICE) as WindowManager)
                .maximumWindowMetrics.bounds.height()
        } else {
            resources.displayMetrics.heightPixels
        }

    private fun keyboardHeightPx(): Int {
        return try {
            // Only the first input-method window is measured. The result is never negative.
            val kb = windows.firstOrNull { it.type == AccessibilityWindowInfo.TYPE_INPUT_METHOD }
                ?: return 0
            val rect = Rect().also { kb.getBoundsInScreen(it) }
            (realScreenHeightPx() - rect.top).coerceAtLeast(0)
        } catch (_: Exception) {
            0
        }
    }

    private fun readField(node: AccessibilityNodeInfo): FieldState {
        // While hint text shows, node.text holds the hint, so the field is read as empty with the
        // caret at 0.
        val hint = node.isShowingHintText
        return FieldState(
            packageName = node.packageName?.toString(),
            isSensitive = Guards.isSensitiveField(node.isPassword, node.inputType),
            text = if (hint) "" else node.text?.toString().orEmpty(),
            selectionStart = if (hint) 0 else node.textSelectionStart,
            selectionEnd = if (hint) 0 else node.textSelectionEnd,
        )
    }

    private fun apply(node: AccessibilityNodeInfo, edit: Edit): Boolean {
        val args = Bundle().apply {
            putCharSequence(
                AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, edit.newText
            )
        }
        // ACTION_SET_TEXT replaces the whole text. The caret is placed only when this succeeds;
        // otherwise the paste path runs.
        var done = node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args)
        // Put the caret at edit.cursor, immediately and once more after the
        // field settles.
        if (done) placeCaret(node, edit.cursor) else done = pasteFallback(node, edit)
        return done
    }

    private fun placeCaret(node: AccessibilityNodeInfo, cursor: Int) {
        val set = {
            node.performAction(
                AccessibilityNodeInfo.ACTION_SET_SELECTION,
                Bundle().apply {
                    putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, cursor)
                    putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, cursor)
                }
            )
        }
        set()
        // 60 ms gives a field that resets its selection after a text change time to settle before
        // the caret is set again.
        handler.postDelayed({ set() }, 60)
    }

    /**
     * Some apps reject ACTION_SET_TEXT.
     * Fallback: select the span to replace and paste. The previous clip
     * is restored 600ms later.
     */
    private fun pasteFallback(node: AccessibilityNodeInfo, edit: Edit): Boolean {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Reading the clip may throw; then there is nothing to restore.
        val previous: ClipData? = try { cm.primaryClip } catch (_: Exception) { null }
        // Selecting replaceStart..replaceEnd makes the paste overwrite the abbreviation instead of
        // inserting beside it. The result of this action is not checked.
        node.performAction(
            AccessibilityNodeInfo.ACTION_SET_SELECTION,
            Bundle().apply {
                putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, edit.replaceStart)
                putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, edit.replaceEnd)
            }
        )
        // The "antarvani" label lets clipListener recognise this service's own clips and not save
        // them.
        val clip = ClipData.newPlainText("antarvani", edit.insert)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, EXTRA_IS_SENSITIVE asks the system to hide the clip's contents
            // in its clipboard preview.
            clip.description.extras = PersistableBundle().apply {
                putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
            }
        }
        cm.setPrimaryClip(clip)
        val pasted = node.performAction(AccessibilityNodeInfo.ACTION_PASTE)
        placeCaret(node, edit.cursor)
        if (previous != null) {
            // The paste must read the clip before this restore runs 600 ms later. copyInstead
            // cancels it, so that its copy stays.
            restoreClip = Runnable { cm.setPrimaryClip(previous) }.also { handler.postDelayed(it, 600) }
        } else {
            // The set above replaced whatever the user had copied. Say so.
            toast("Antarvani used the clipboard to insert text; what you had copied may be gone")
        }
        return pasted
    }

    private fun showBubble(pending: PendingFillIn) {
        // Only one bubble exists at a time. Removing the old one also cancels its pending timeout.
        removeBubble()
        val ctx = this
        val pill = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = rounded(ctx, color(ctx, R.color.block), 24f)
                .apply { setStroke(hairline(ctx) * 2, color(ctx, R.color.on_block_faint)) }
            setPadding(dp(ctx, 16), dp(ctx, 10), dp(ctx, 18), dp(ctx, 10))
            addView(icon(ctx, R.drawable.ic_text_cursor_input, R.color.lavender, 20))
            addView(text(ctx, "Fill in ", Style.Body, R.color.on_block).apply {
                setPadding(dp(ctx, 8), 0, 0, 0)
            })
            addView(text(ctx, pending.entry.trigger, Style.Mono, R.color.lavender))
            setOnClickListener {
                removeBubble()
                Store.pending = pending
                startActivity(
                    Intent(applicationContext, FillInActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
        val view = android.widget.FrameLayout(ctx).apply {
            setPadding(dp(ctx, 14), dp(ctx, 14), dp(ctx, 14), dp(ctx, 14))
            addView(pill)
        }
        // An accessibility overlay needs no separate overlay permission. FLAG_NOT_FOCUSABLE leaves
        // keyboard focus in the field being typed into.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT,
        ).apply {
            gravity = Gravity.END or Gravity.BOTTOM
            x = dp(ctx, 8)
            // Bottom margin sits above the keyboard, not above the nav bar.
            y = keyboardHeightPx() + dp(ctx, 12)
        }
        try {
            (getSystemService(WINDOW_SERVICE) as WindowManager).addView(view, params)
            bubble = view
            bubblePackage = pending.packageName
            // The bubble removes itself after BUBBLE_TIMEOUT_MS (10 s) if it is not tapped.
            handler.postDelayed(hideBubble, BUBBLE_TIMEOUT_MS)
        } catch (e: Exception) {
            Log.w(TAG, "Could not show bubble: $e")
        }
    }

    private fun removeBubble() {
        handler.removeCallbacks(hideBubble)
        bubble?.let {
            try {
                (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it)
            } catch (_: Exception) {
            }
        }
        // The reference is dropped even if removeView threw.
        bubble = null
    }
    private fun isSystemSurface(pkg: String): Boolean {
        if (pkg == "com.android.systemui" || pkg == "android") return true
        // The currently selected keyboard counts as a system surface too.
        return Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
            ?.let { android.content.ComponentName.unflattenFromString(it)?.packageName == pkg } == true
    }

    /** Ends the clipboard busy window. */
    fun clipboardFinished() { clipboardBusyUntil = 0 }

    /** Inserts a completed fill-in into the field it was started from. */
    fun completeFillIn(pending: PendingFillIn, values: FillInValues, clipboard: String? = null) {
        // Completing a fill-in also ends the clipboard busy window, so the next clipboard snippet
        // can launch.
        clipboardBusyUntil = 0
        // Give focus time to return to the field; the retries are bounded.
        handler.postDelayed({ attemptComplete(pending, values, clipboard, 0) }, FIRST_ATTEMPT_DELAY_MS)
    }

    private fun attemptComplete(
        pending: PendingFillIn, values: FillInValues, clipboard: String?, tries: Int,
    ) {
        // The field must be editable and belong to the app the fill-in started from. A focused
        // field in any other app is never written to.
        val node = try {
            rootInActiveWindow?.findFocus(AccessibilityNodeInfo.FOCUS_INPUT)
                ?.takeIf { it.isEditable && it.packageName?.toString() == pending.packageName }
        } catch (_: Exception) {
            null
        }
        // A snippet launched from the panel that cannot be inserted is
        // copied instead, as is one the field refuses.
        val fromPanel = pending.isFromPanel
        when {
            node != null -> {
                val edit = expander.complete(pending, values, readField(node), clipboard)
                when {
                    edit != null -> {
                        if (apply(node, edit)) {
                            Store.recordExpansion(
                                applicationContext, pending.entry.trigger, edit.charsSaved
                            )
                            Haptics.tick(applicationContext)
                        } else {
                            copyInstead(expander.renderForCopy(pending, values, clipboard))
                        }
                    }
                    // A null edit outside the panel means the expander had nothing to replace. The
                    // toast says the abbreviation is gone.
                    fromPanel -> copyInstead(expander.renderForCopy(pending, values, clipboard))
                    else -> toast("Antarvani: the abbreviation is gone from the field, nothing inserted")
                }
            }
            // With 12 retries 250 ms apart after the first 350 ms delay, the field is sought for
            // about 3350 ms in all.
            tries < MAX_REACQUIRE_TRIES ->
                handler.postDelayed(
                    { attemptComplete(pending, values, clipboard, tries + 1) }, 250
                )
            fromPanel -> copyInstead(expander.renderForCopy(pending, values, clipboard))
            else -> toast("Antarvani: could not find the text field again")
        }
    }

    /**
     * Builds a pending fill-in for a snippet opened from the panel, aimed
     * at the last focused field.
     */
    fun panelPending(trigger: String, itemIndex: Int? = null): PendingFillIn =
        expander.pendingForPanel(trigger, lastFieldPackage, itemIndex)

    fun needsPhraseChoice(trigger: String): Boolean = expander.needsPhraseChoice(trigger)
    fun listPreviews(trigger: String): List<String> = expander.listPreviews(trigger)

    /**
     * Inserts text at the cursor of the field that was last focused. The
     * focused node is re-acquired by package before the insertion lands.
     */
    fun insertClipboardText(text: String) {
        handler.postDelayed({ attemptInsertText(text, 0) }, FIRST_ATTEMPT_DELAY_MS)
    }

    private fun attemptInsertText(text: String, tries: Int) {
        // This is read afresh on every try. While it is null no node matches, so the text ends up
        // copied after the last retry.
        val fieldPackage = lastFieldPackage
        val node = try {
            rootInActiveWindow?.findFocus(AccessibilityNodeInfo.FOCUS_INPUT)
                ?.takeIf {
                    it.isEditable
                        && fieldPackage != null
                        && it.packageName?.toString() == fieldPackage
                }
        } catch (_: Exception) {
            null
        }
        when {
            node != null -> {
                val edit = expander.insertText(text, readField(node))
                // No edit, or the field refused it: copy instead.
                if (edit == null || !apply(node, edit)) copyInstead(text)
            }
            tries < MAX_REACQUIRE_TRIES ->
                handler.postDelayed({ attemptInsertText(text, tries + 1) }, 250)
            else -> copyInstead(text)
        }
    }

    /**
     * The commit never landed: put the text on the clipboard and say so,
     * so an approved fill-in is never silently lost.
     */
    fun copyInstead(text: String) {
        restoreClip?.let { handler.removeCallbacks(it) }
        try {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("antarvani", text)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                clip.description.extras = PersistableBundle().apply {
                    putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                }
            }
            cm.setPrimaryClip(clip)
            toast("Could not paste here. Copied instead: paste it yourself.")
        } catch (_: Exception) {
            toast("Could not paste here, and could not copy either.")
        }
    }

    private fun toast(message: String) {
        android.widget.Toast.makeText(applicationContext, message, android.widget.Toast.LENGTH_LONG).show()
    }

    override fun onInterrupt() = Unit

    override fun onUnbind(intent: Intent?): Boolean {
        removeBubble()
        // Both are lateinit and are set only in onServiceConnected, so they are checked before
        // use.
        if (::suggestions.isInitialized) suggestions.hide()
        if (::choice.isInitialized) choice.hide()
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The listener is removed here to match its registration in onServiceConnected.
        cm.removePrimaryClipChangedListener(clipListener)
        // The handle is cleared only if it still points at this service.
        if (instance === this) instance = null
        return super.onUnbind(intent)
    }

    companion object {
        private const val CLIPBOARD_BUSY_MS = 4_000L
        private const val FIRST_ATTEMPT_DELAY_MS = 350L
        private const val MAX_REACQUIRE_TRIES = 12
        private const val BUBBLE_TIMEOUT_MS = 10_000L
        private const val TAG = "Antarvani"
        /**
         * Live handle for UI → service calls. Null when the accessibility
         * service is not connected.
         */
        @Volatile
        var instance: AntarvaniService? = null
            private set
    }

    /**
     * Delayed retries, caret placement and bubble timeouts all run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var bubble: android.view.View? = null
    private var bubblePackage: String? = null
    /** Last editable field the user was in, outside this app. */
    @Volatile var lastFieldPackage: String? = null
        private set
    private val hideBubble = Runnable { removeBubble() }
    /** The pending restore of what the user had copied before a paste fallback. */
    private var restoreClip: Runnable? = null
    /** Until this uptime, clipboard activity launches are suppressed. */
    private var clipboardBusyUntil: Long = 0
    // Saves what the user copies (not our own clips) when that setting is on.
    private val clipListener = ClipboardManager.OnPrimaryClipChangedListener {
        try {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = cm.primaryClip
            val ours = clip?.description?.label == "antarvani"
            val canRead = clip != null && clip.itemCount > 0
            Log.i(TAG, "Clipboard changed: readable=$canRead ours=$ours")
            // canRead guarantees clip is non-null here. Clips labelled "antarvani" are never
            // saved.
            if (canRead && !ours && Store.settings.saveCopied) {
                ClipStore.addFromClip(applicationContext, clip!!)
            }
        } catch (e: Exception) {
            Log.i(TAG, "Clipboard changed but could not be read: $e")
        }
    }
    private lateinit var expander: Expander
    private lateinit var suggestions: SuggestionOverlay
    private lateinit var choice: ChoiceOverlay
    private var pendingChoice: PendingChoice? = null

    override fun onServiceConnected() {
        super.onServiceConnected()
        // The store is loaded before the expander is built. The expander reads the library and
        // settings through lambdas each time they are invoked.
        Store.load(applicationContext)
        expander = Expander(
            { Store.library }, { Store.settings },
            ClipboardRenderContext(applicationContext),
            packageName,
            commonWords = { CommonWords.get(applicationContext) }
        )
        suggestions = SuggestionOverlay(this) { onSuggestionTapped(it) }
        choice = ChoiceOverlay(this) { onChoicePicked(it) }
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.addPrimaryClipChangedListener(clipListener)
        // Refresh the panel notification now that the service is up.
        PanelNotification.refresh(applicationContext)
        // The handle is published last, so calls from the UI only arrive once expander and the
        // overlays exist.
        instance = this
        Log.i(TAG, "Service connected, ${Store.library.size} snippets")
    }
}
