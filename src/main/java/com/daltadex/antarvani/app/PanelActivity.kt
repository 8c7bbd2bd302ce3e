package com.daltadex.antarvani.app

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.ActionSheet
import com.daltadex.antarvani.app.ui.Block
import com.daltadex.antarvani.app.ui.MATCH
import com.daltadex.antarvani.app.ui.Segmented
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.WRAP
import com.daltadex.antarvani.app.ui.addBlock
import com.daltadex.antarvani.app.ui.color
import com.daltadex.antarvani.app.ui.dp
import com.daltadex.antarvani.app.ui.edgeToEdge
import com.daltadex.antarvani.app.ui.onBlock
import com.daltadex.antarvani.app.ui.oneLine
import com.daltadex.antarvani.app.ui.pressable
import com.daltadex.antarvani.app.ui.rounded
import com.daltadex.antarvani.app.ui.searchField
import com.daltadex.antarvani.app.ui.tick
import com.daltadex.antarvani.app.ui.text
import com.daltadex.antarvani.data.SnippetEditor
import com.daltadex.antarvani.data.SortMode
import com.daltadex.antarvani.template.FillInValues
import com.daltadex.antarvani.template.SnippetRenderer
import java.time.LocalDateTime

/**
 * A bottom panel: pick a shortcut from a searchable list, or paste from the
 * clipboard history.
 */
class PanelActivity : Activity() {

    private enum class Tab { SNIPPETS, CLIPBOARD }

    private lateinit var list: LinearLayout
    private lateinit var searchBox: View
    private var tab = Tab.SNIPPETS
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened from the tile or the notification, perhaps before anything else has loaded.
        if (Store.loadedAt == 0L) Store.load(applicationContext)
        // Not stretched to full height over the screen being typed into, so the panel floats as a sheet.
        window.setGravity(Gravity.BOTTOM)
        // Lets the window reach under the navigation bar; the bottom inset is added back as
        // padding in edgeToEdge below.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // Two thirds of the display height, e.g. 2400 px tall gives a 1584 px panel.
        window.setLayout(MATCH, (resources.displayMetrics.heightPixels * 0.66).toInt())

        val ctx = this

        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(color(ctx, R.color.block))
                // Eight values, one x/y pair per corner starting top-left and going clockwise:
                // only the top corners are rounded, since the bottom sits on the screen edge.
                cornerRadii = floatArrayOf(dpF(28), dpF(28), dpF(28), dpF(28), 0f, 0f, 0f, 0f)
            }
            elevation = dpF(8)
            setPadding(0, ctx.dp(10), 0, ctx.dp(12))
        }

        // Grabber, purely as an affordance.
        root.addView(View(ctx).apply {
            background = rounded(ctx, color(ctx, R.color.on_block_faint), 3f)
        }, LinearLayout.LayoutParams(ctx.dp(36), ctx.dp(5)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            bottomMargin = ctx.dp(10)
        })

        root.addView(Segmented(ctx, listOf("Shortcuts", "Clipboard")) { select(if (it == 0) Tab.SNIPPETS else Tab.CLIPBOARD) },
            LinearLayout.LayoutParams(MATCH, WRAP).apply { setMargins(ctx.dp(16), 0, ctx.dp(16), ctx.dp(8)) })

        searchBox = searchField(ctx, "Search shortcuts", autoFocus = true) { query = it; refresh() }
            .also { root.addView(it, LinearLayout.LayoutParams(MATCH, WRAP).apply { setMargins(ctx.dp(16), 0, ctx.dp(16), ctx.dp(4)) }) }

        list = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        root.addView(ScrollView(ctx).apply {
            defaultFocusHighlightEnabled = false
            isVerticalScrollBarEnabled = false
            addView(list)
        }, LinearLayout.LayoutParams(MATCH, 0, 1f))

        setContentView(root)
        // These paddings repeat the ones set on root above plus the bottom inset; change them
        // together.
        edgeToEdge(root) { root.setPadding(0, ctx.dp(10), 0, ctx.dp(12) + it.bottom) }
        refresh()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // captureCurrent runs on every focus gain whichever tab is showing; the list is rebuilt
        // only when it reports a change and the clipboard tab is visible.
        if (hasFocus && ClipStore.captureCurrent(this) && tab == Tab.CLIPBOARD) refresh()
    }

    private fun select(newTab: Tab) {
        tab = newTab
        // The query is kept while hidden, so it filters again on returning to shortcuts.
        searchBox.visibility = if (tab == Tab.SNIPPETS) View.VISIBLE else View.GONE
        refresh()
    }

    private fun refresh() {
        // Every refresh rebuilds all rows from scratch.
        list.removeAllViews()
        val ctx = this
        // One rounded card holding every row.
        val group = Block(ctx, 20f, 0, 4).apply { background = rounded(ctx, color(ctx, R.color.block_raised), 20f) }
        when (tab) {
            Tab.SNIPPETS -> {
                val entries = SnippetEditor.search(Store.library, query, SortMode.MOST_USED)
                entries.forEach { e ->
                    group.addRow(panelRow(e.trigger, SnippetEditor.friendlyPreview(e, LocalDateTime.now()), mono = true)) {
                        pasteSnippet(e.trigger)
                    }
                }
                // An empty library and a search with no matches get different messages.
                if (entries.isEmpty()) emptyNote(if (Store.library.size == 0) "No shortcuts yet. Add some in the Antarvani app." else "No shortcuts match your search.")
            }
            Tab.CLIPBOARD -> {
                val items = ClipStore.items(ctx)
                items.forEach { item ->
                    group.addRow(panelRow(SnippetEditor.oneLine(item.text, 90), null, mono = false)) { pasteText(item.text) }
                        .setOnLongClickListener {
                            tick(it)
                            ClipStore.remove(ctx, item.text)
                            toast("Removed from history")
                            refresh()
                            true
                        }
                }
                if (items.isEmpty()) emptyNote("Nothing here yet.\nCopy some text, then open this panel, or tap Save copied text on the notification.")
                else onBlock(ctx, "Press and hold an item to remove it.", Style.Caption, true).also {
                    // Added straight to list before the card is added further down, so this hint
                    // sits above the items.
                    it.setPadding(ctx.dp(32), ctx.dp(8), ctx.dp(32), 0); list.addView(it)
                }
            }
        }
        // An empty card is never shown, and the clear row only appears when there is at least one
        // history item.
        if (group.childCount > 0) {
            list.addBlock(group, top = 8)
            if (tab == Tab.CLIPBOARD) {
                // Clearing the history gets its own named row.
                val clear = Block(ctx, 20f, 0, 0).apply { background = rounded(ctx, color(ctx, R.color.block_raised), 20f) }
                val label = text(ctx, "Clear clipboard history", Style.Body, R.color.danger).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    minHeight = dp(56)
                    setPadding(dp(24), 0, dp(24), 0)
                }
                clear.addRow(label) { confirmClear() }
                list.addBlock(clear, top = 16)
            }
        }
    }

    private fun emptyNote(message: String) {
        val ctx = this
        list.addView(onBlock(ctx, message, Style.Body, selectable = true).apply {
            gravity = Gravity.CENTER
            setPadding(dp(32), dp(40), dp(32), dp(24))
        })
    }

    /** A tappable panel row. The snippet row carries its expansion under the shortcut,
     *  dimmer than the shortcut itself. */
    private fun panelRow(title: String, subtitle: String?, mono: Boolean): LinearLayout {
        val ctx = this
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            minimumHeight = dp(60)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(24), dp(10), dp(24), dp(10))
            foreground = pressable(ctx)
            addView(text(ctx, title, if (mono) Style.Mono else Style.Body, if (mono) R.color.lavender else R.color.on_block).oneLine())
            if (subtitle != null) addView(onBlock(ctx, subtitle, Style.Body, true).oneLine().apply { setPadding(0, dp(3), 0, 0) })
        }
    }

    /**
     * Fill a snippet into the current field.
     *
     * A shortcut with several lines first asks which one to use; a snippet that needs
     * input opens the fill-in screen.
     */
    private fun pasteSnippet(trigger: String) {
        val service = AntarvaniService.instance
        // With the service off, no choice is offered and the single-trigger path below copies
        // instead.
        if (service != null && service.needsPhraseChoice(trigger)) {
            // A bare token with several lines: let the user pick which one goes in,
            // then route that pick through the same fill-in flow below.
            val previews = service.listPreviews(trigger)
            ActionSheet(this).title(trigger).also { sheet ->
                previews.forEachIndexed { i, preview ->
                    sheet.action(preview) { pasteSnippet(trigger, i) }
                }
            }.show()
            return
        }
        pasteSnippet(trigger, null)
    }

    private fun pasteSnippet(trigger: String, itemIndex: Int?) {
        val service = AntarvaniService.instance
        val pending = service?.panelPending(trigger, itemIndex)
        // The fallback copies the raw snippet source, unexpanded; a trigger no longer in the
        // library copies an empty string.
        if (service == null || pending == null) {
            // Off the air, or it no longer exists: fall back to the clipboard.
            copyText(Store.library.get(trigger)?.source.orEmpty(), "Antarvani is switched off, so the snippet was copied instead.")
            finish()
            return
        }
        if (pending.fillIns.isNotEmpty()) {
            // Open the fill-in form.
            Store.pending = pending
            startActivity(Intent(this, FillInActivity::class.java))
            finish()
        } else {
            // No fill-ins, but the snippet may use {clipboard}, which reads a clipboard
            // Android lets only the foreground app see — this one that is about to close.
            // Read it now rather than carrying an empty value to the service.
            val clipboard = if (SnippetRenderer.usesClipboard(pending.snippet)) readClipboardText(this) else null
            // The clipboard was read above while this activity still had the foreground; the
            // insert runs only after finish, in the same order as pasteText.
            finish()
            service.completeFillIn(pending, FillInValues.EMPTY, clipboard)
        }
    }

    /** Put a clipboard-history item into the current field. Unlike a snippet, the
     *  text is already final, so there is nothing to fill in. */
    private fun pasteText(text: String) {
        val service = AntarvaniService.instance
        if (service == null) {
            copyText(text, "Antarvani is switched off, so the text was copied instead.")
            finish()
            return
        }
        finish()
        service.insertClipboardText(text)
    }

    /** Copy as a fallback, marked sensitive on Android 13+. */
    private fun copyText(text: String, message: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("antarvani", text).apply {
            // EXTRA_IS_SENSITIVE exists only from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) description.extras = PersistableBundle().apply {
                putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
            }
        })
        toast(message)
    }

    private fun confirmClear() {
        ActionSheet(this)
            .title("Clear clipboard history?")
            .message("This removes every saved item from this list. Your snippets are not touched.")
            .action("Clear history", destructive = true) { ClipStore.clear(this); refresh() }
            .show()
    }

    /**
     * The application context lets the toast outlive this activity, which usually finishes right
     * after toasting.
     */
    private fun toast(message: String) = Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    /**
     * Pixels as a float, e.g. 28 dp at density 2.75 is 77 px.
     */
    private fun dpF(v: Int) = v * resources.displayMetrics.density
}
