/*
 * An Android screen that lists the shortcuts in Store.library, filters them by a search query,
 * orders them by the saved sort mode and supports long-press multi-select for deletion. Its state
 * is the query, a selecting flag and the set of selected triggers. After any change to that state,
 * showBarButtons rebuilds the top bar and refresh rebuilds the whole list. The list is first built
 * in onResume and is rebuilt on every later resume, so changes made in the editor appear when the
 * user returns. Deleting saves a new library through Store and then leaves selection mode.
 */
package com.daltadex.antarvani.app

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.ActionSheet
import com.daltadex.antarvani.app.ui.Block
import com.daltadex.antarvani.app.ui.LargeTitleScreen
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.MATCH
import com.daltadex.antarvani.app.ui.WRAP
import com.daltadex.antarvani.app.ui.badge
import com.daltadex.antarvani.app.ui.color
import com.daltadex.antarvani.app.ui.dp
import com.daltadex.antarvani.app.ui.icon
import com.daltadex.antarvani.app.ui.oneLine
import com.daltadex.antarvani.app.ui.onBlock
import com.daltadex.antarvani.app.ui.pressable
import com.daltadex.antarvani.app.ui.searchField
import com.daltadex.antarvani.app.ui.text
import com.daltadex.antarvani.app.ui.tick
import com.daltadex.antarvani.data.SnippetEditor
import com.daltadex.antarvani.data.SnippetEntry
import com.daltadex.antarvani.data.SortMode
import java.time.LocalDateTime

/** The list of all shortcuts: search, sort, and multi-select deletion. */
class ShortcutsActivity : Activity() {

    /**
     * The search text, updated on every keystroke; a blank query lists every shortcut.
     */
    private var query = ""
    private var selecting = false
    /**
     * Selected triggers in the order they were picked, with duplicates ignored, so a single
     * selection is named by its trigger in confirmDelete.
     */
    private val selected = linkedSetOf<String>()

    private lateinit var screen: LargeTitleScreen
    private lateinit var results: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads the store only when loadedAt is still 0, so reopening this screen does not reload
        // data that is already in memory.
        if (Store.loadedAt == 0L) Store.load(applicationContext)
        // Opened with EXTRA_MOST_USED: switch the saved sort to most used first.
        if (intent.getBooleanExtra(EXTRA_MOST_USED, false)) {
            // This runs before the list is first built, so the screen opens already in most-used
            // order.
            Store.update(applicationContext) { it.copy(sortMode = SortMode.MOST_USED) }
        }

        screen = LargeTitleScreen(this, "Shortcuts")
        setContentView(screen.root)
        val pad = dp(16)

        val content = screen.content
        content.addView(searchField("Search shortcuts", onChange = {
            query = it
            refresh()
        }), LinearLayout.LayoutParams(MATCH, WRAP).apply { setMargins(pad, 0, pad, dp(12)) })

        // Rows animate in and out as the query filters the list.
        results = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutTransition = LayoutTransition().apply { setDuration(220) }
        }
        content.addView(results, LinearLayout.LayoutParams(MATCH, WRAP))

        // Only the bar is set up here; the first list build happens in onResume, which runs after
        // onCreate.
        showBarButtons()
    }

    override fun onResume() { super.onResume(); refresh() }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While selecting, Back cancels the selection instead of closing the screen.
        if (selecting) stopSelecting() else super.onBackPressed()
    }

    // ---------- top-bar buttons ----------

    private fun showBarButtons() {
        val bar = screen.bar
        if (selecting) {
            bar.pin(true)
            // The title counts the selection, for example three triggers give "3 selected"; an
            // empty set gives "Select shortcuts".
            bar.setTitle(if (selected.isEmpty()) "Select shortcuts" else "${selected.size} selected")
            bar.setLeft(bar.textButton("Cancel") { stopSelecting() })
            bar.setRight(bar.textButton("Delete", R.color.danger) { confirmDelete() })
        } else {
            bar.pin(false)
            bar.setTitle("Shortcuts")
            // On leaving selection mode, the bar's collapse state is set from the current scroll,
            // collapsed when the scroll is past 20.
            bar.collapse(if (screen.scroll.scrollY > 20) 1f else 0f)
            bar.setLeft(bar.iconButton(R.drawable.ic_chevron_left, "Back") { finish() })
            bar.setRight(
                bar.iconButton(R.drawable.ic_arrow_up_down, "Sort") { chooseSort() },
                bar.iconButton(R.drawable.ic_plus, "Add a shortcut") { NewShortcutSheet.show(this) },
            )
        }
    }

    // ---------- list ----------

    private fun refresh() {
        // Every call discards all rows and builds them again, so the rows always match the current
        // query, sort and selection.
        results.removeAllViews()
        val shown = SnippetEditor.search(Store.library, query, Store.settings.sortMode)

        if (shown.isEmpty()) {
            // An empty library and a search with no matches get different messages.
            val message = if (Store.library.size == 0)
                "No shortcuts yet.\nTap + to add your first one."
            else "No shortcuts match your search."
            results.addView(text(message, Style.Body, R.color.on_page_muted).apply {
                gravity = Gravity.CENTER
                setPadding(dp(32), dp(48), dp(32), dp(24))
            })
            return
        }

        val how = if (Store.settings.sortMode == SortMode.MOST_USED) "most used first" else "A to Z"
        // With five matches for a query under MOST_USED, the caption reads "5 found, most used
        // first"; with a blank query under any other mode, it reads "5 shortcuts, A to Z".
        results.addView(text("${shown.size} ${if (query.isBlank()) "shortcuts" else "found"}, $how", Style.Caption,
            R.color.on_page_muted).apply { setPadding(dp(28), 0, dp(28), dp(10)) })

        shown.forEach { snippet ->
            results.addView(
                shortcutRow(snippet),
                LinearLayout.LayoutParams(MATCH, WRAP).apply { setMargins(dp(16), 0, dp(16), dp(4)) },
            )
        }
    }

    private fun shortcutRow(snippet: SnippetEntry): View = Block(this, 20f, 20, 14).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dp(68)
        foreground = pressable()

        // The check circle is shown only in selection mode, and its state comes from the selected
        // set on each rebuild.
        if (selecting) {
            addView(checkMark(snippet.trigger in selected),
                LinearLayout.LayoutParams(dp(26), dp(26)).apply { marginEnd = dp(14) })
        }

        addView(LinearLayout(this.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(oneLine(this.context.text(snippet.trigger, Style.Mono, R.color.lavender)))
            // The preview is rendered with the current time on every rebuild.
            addView(oneLine(this.context.onBlock(SnippetEditor.friendlyPreview(snippet, LocalDateTime.now()),
                Style.Body, true)).apply { setPadding(0, dp(4), 0, 0) })
        }, LinearLayout.LayoutParams(0, WRAP, 1f))

        // A zero width with weight 1 gives the text column the remaining space, which keeps the
        // badges at the row's end.
        if (snippet.isList) {
            addView(badge("Choices"), LinearLayout.LayoutParams(WRAP, WRAP).apply { marginStart = dp(10) })
        }
        // The usage badge appears only after a first use, for example a usage of 7 shows "7x".
        if (snippet.usage > 0) {
            addView(badge("${snippet.usage}x", onBlock = false)
                , LinearLayout.LayoutParams(WRAP, WRAP).apply { marginStart = dp(8) })
        }

        // A tap toggles the row while selecting; otherwise it opens the editor for that trigger.
        setOnClickListener { if (selecting) toggle(snippet.trigger) else edit(snippet.trigger) }
        setOnLongClickListener {
            // A long press enters selection mode if needed and adds this row, but never removes
            // it. Returning true consumes the press, so no click follows.
            if (!selecting) { selecting = true; tick(it) }
            selected.add(snippet.trigger)
            showBarButtons()
            refresh()
            true
        }
    }

    /**
     * A selected row shows a filled lavender circle with a check; an unselected row shows an
     * outlined, empty circle.
     */
    private fun checkMark(on: Boolean): View = FrameLayout(this).apply {
        background = if (on) GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color(R.color.lavender))
        } else GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(dp(1), color(R.color.on_block_faint))
        }
        if (on) addView(icon(R.drawable.ic_check, R.color.ink, 16).apply {
            layoutParams = FrameLayout.LayoutParams(dp(16), dp(16), Gravity.CENTER)
        })
    }

    // ---------- selection ----------

    private fun toggle(trigger: String) {
        // remove returns false when the trigger was absent, so this one line both deselects and
        // selects.
        if (!selected.remove(trigger)) selected.add(trigger)
        // Deselecting the last trigger ends selection mode instead of leaving an empty selection.
        if (selected.isEmpty()) stopSelecting() else {
            showBarButtons()
            refresh()
        }
    }

    private fun stopSelecting() {
        selecting = false
        selected.clear()
        showBarButtons()
        refresh()
    }

    private fun confirmDelete() {
        // A copy is taken because stopSelecting clears the selected set after the delete.
        val targets = selected.toSet()
        if (targets.isEmpty()) return
        // One trigger makes the title "Delete <trigger>?"; two or more make it, for example,
        // "Delete 2 shortcuts?".
        val what = if (targets.size == 1) targets.first() else "${targets.size} shortcuts"
        ActionSheet(this)
            .title("Delete $what?")
            .message("They stay in your last backup until you make a new one.")
            .action("Delete", destructive = true) {
                // A non-null result from saveLibrary is shown as a long toast. Selection ends
                // whether or not a message came back.
                Store.saveLibrary(applicationContext, SnippetEditor.deleteAll(Store.library, targets))?.let {
                    Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                }
                tick(screen.root)
                stopSelecting()
            }
            .show()
    }

    private fun chooseSort() {
        // The sort that is currently saved is marked "(current)" in the sheet.
        ActionSheet(this).title("Sort shortcuts")
            .action("A to Z" + if (Store.settings.sortMode == SortMode.NAME) "  (current)" else "") {
                sortBy(SortMode.NAME)
            }
            .action("Most used first" + if (Store.settings.sortMode == SortMode.MOST_USED) "  (current)" else "") {
                sortBy(SortMode.MOST_USED)
            }
            .show()
    }

    private fun sortBy(mode: SortMode) {
        // Saving the mode persists it, and refresh applies it; the bar does not change because the
        // order appears only in the caption.
        Store.update(applicationContext) { it.copy(sortMode = mode) }
        refresh()
    }

    private fun edit(trigger: String) {
        // The editor receives the trigger under EXTRA_TRIGGER.
        startActivity(Intent(this, SnippetEditActivity::class.java)
            .putExtra(SnippetEditActivity.EXTRA_TRIGGER, trigger))
    }

    /**
     * The boolean extra that makes this screen open in most-used order.
     */
    companion object { const val EXTRA_MOST_USED = "most_used" }
}
