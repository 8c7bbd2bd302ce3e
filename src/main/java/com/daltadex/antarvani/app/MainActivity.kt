/*
 * Builds the app's home page and runs the prompts that should appear only once around it. onCreate
 * loads the shared Store if it has not been loaded, installs a PlainPage and sends a user without
 * the welcomed flag to WelcomeActivity. onResume rebuilds the page through render, runs the
 * permission and release-notes prompts once that flag is set, and refreshes the panel
 * notification. render builds the CARDS layout itself from block builders placed in a BridgeStack.
 * For every other design it passes a HomeData snapshot and HomeActions callbacks to HomeDesigns.
 * Flags in the "antarvani" preferences file limit the prompts, and firstShow limits the entry and
 * count-up animations to the first render.
 */
package com.daltadex.antarvani.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.ActionSheet
import com.daltadex.antarvani.app.ui.Block
import com.daltadex.antarvani.app.ui.BridgeStack
import com.daltadex.antarvani.app.ui.ButtonKind
import com.daltadex.antarvani.app.ui.NotchPair
import com.daltadex.antarvani.app.ui.Palette
import com.daltadex.antarvani.app.ui.PlainPage
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.WeekBars
import com.daltadex.antarvani.app.ui.MATCH
import com.daltadex.antarvani.app.ui.WRAP
import com.daltadex.antarvani.app.ui.animateIn
import com.daltadex.antarvani.app.ui.badge
import com.daltadex.antarvani.app.ui.blockButton
import com.daltadex.antarvani.app.ui.contentBlock
import com.daltadex.antarvani.app.ui.countUp
import com.daltadex.antarvani.app.ui.dp
import com.daltadex.antarvani.app.ui.icon
import com.daltadex.antarvani.app.ui.onBlock
import com.daltadex.antarvani.app.ui.oneLine
import com.daltadex.antarvani.app.ui.pressablePage
import com.daltadex.antarvani.app.ui.text
import com.daltadex.antarvani.data.Design
import com.daltadex.antarvani.data.ReleaseNotes
import com.daltadex.antarvani.data.SnippetEditor
import com.daltadex.antarvani.data.SnippetEntry
import com.daltadex.antarvani.data.Stats
import com.daltadex.antarvani.data.TimeSaved
import java.time.LocalDate
import java.time.LocalDateTime

class MainActivity : Activity() {

    /**
     * Assigned in onCreate before any resume. render and addGardenFab use page.content and
     * page.root, so it must exist before onResume runs.
     */
    private lateinit var page: PlainPage
    /**
     * Stays true for the whole first render. timeSavedBlock and statBlock read it while building
     * their views, so their count-ups start before render flips it in the animate branch.
     */
    private var firstShow = true

    /**
     * Held so render can take it off page.root before each rebuild, and so the posted retry in
     * addGardenFab can check by identity that it is still current.
     */
    private var fab: View? = null   // Garden's floating button. Null otherwise.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load in memory once.
        if (Store.loadedAt == 0L) Store.load(applicationContext)
        page = PlainPage(this)
        // page.root is the window content. render only clears and fills page.content, which leaves
        // room for views such as the Garden button to sit on the root.
        setContentView(page.root)

        // First launch goes to the welcome page instead of Home.
        if (!getSharedPreferences("antarvani", MODE_PRIVATE).getBoolean(WELCOMED, false)) {
            startActivity(Intent(this, WelcomeActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs before the prompts so the home page is already in place behind any permission
        // dialog or sheet.
        render()
        // Only once the welcome page has been seen.
        if (getSharedPreferences("antarvani", MODE_PRIVATE).getBoolean(WELCOMED, false)) {
            askNotificationPermissionOnce()
            showWhatsNewOnce()
        }
        // Runs on every resume, whether or not the welcome page has been seen.
        PanelNotification.refresh(applicationContext)
    }

    /** Captures the clipboard when the window gains focus. */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only focus gains trigger a capture; losing focus does nothing.
        if (hasFocus) ClipStore.captureCurrent(this)
    }

    /** Home. Rebuilt on every resume; animates in on the first show only. */
    private fun render() {
        val content = page.content

        // Each render starts from an empty content area. Only fab survives between renders,
        // because it lives on page.root, and it is dealt with just below.
        content.removeAllViews()

        val today = LocalDate.now()
        val stats = Store.stats
        val wpm = Store.settings.typingWpm
        // Collects the views that animate in on first show. The button row and the closing caption
        // are never added, so they appear without the animation.
        val blocks = ArrayList<View>()

        // The FAB belongs to Garden alone.
        fab?.let { page.root.removeView(it) }
        fab = null

        val design = Palette.design
        when (design) {

            Design.CARDS -> {
                content.addView(topRow())

                val stack = BridgeStack(this).also {
                    content.addView(
                        it,
                        LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = dp(20) }
                    )
                }

                // addBlock appends, so the stack shows the blocks in the order of these calls.
                greetingBlock().also { blocks += it; stack.addBlock(it) }
                // Only until the first expansion lands.
                if (stats.isEmpty) tryItBlock().also { blocks += it; stack.addBlock(it) }
                // With no stats, the time-saved block shows a hint instead of figures and the
                // NotchPair is left out entirely.
                val zero = stats.isEmpty
                timeSavedBlock(zero, TimeSaved.label(stats.charsSaved, wpm), stats.lastSevenDays(today))
                    .also { blocks += it; stack.addBlock(it) }
                if (!zero) {
                    NotchPair(
                        this,
                        statBlock("Expansions", "All time", stats.expansions) { TimeSaved.count(it.toLong()) },
                        statBlock("Characters saved", "Typed for you", stats.charsSaved) { TimeSaved.count(it) },
                    ).also { blocks += it; stack.addBlock(it) }
                }

                // Most used and the button row sit on the page, outside the stack.
                mostUsed(stats, wpm).also {
                    blocks += it
                    content.addView(
                        it,
                        LinearLayout.LayoutParams(MATCH, WRAP).apply { setMargins(dp(16), dp(24), dp(16), 0) }
                    )
                }
                buttonRow().also {
                    content.addView(
                        it,
                        LinearLayout.LayoutParams(MATCH, WRAP).apply { setMargins(dp(16), dp(20), dp(16), 0) }
                    )
                }
                // The centred closing caption, with an 8dp bottom margin that ends the page.
                text("Made by Jordan Ellis", Style.Caption, color = R.color.on_page_muted).apply {
                    gravity = Gravity.CENTER
                }.also {
                    content.addView(
                        it,
                        LinearLayout.LayoutParams(MATCH, WRAP).apply { setMargins(dp(16), dp(32), dp(16), dp(8)) }
                    )
                }

                // firstShow is cleared before animateIn. Later resumes rebuild the same blocks
                // without animating.
                if (firstShow) {
                    firstShow = false
                    animateIn(blocks)
                }
            }

            else -> {
                // Both the snapshot and the callbacks are rebuilt on each render, so they reflect
                // the Store as it is now.
                val data = homeData(stats, wpm, today)
                val actions = homeActions()

                // Any design other than GARDEN or TILES falls through to poster, since CARDS never
                // reaches this branch.
                val home = when (design) {
                    Design.GARDEN -> HomeDesigns.garden(this, data, actions)
                    Design.TILES -> HomeDesigns.tiles(this, data, actions)
                    else -> HomeDesigns.poster(this, data, actions)
                }
                content.addView(home, LinearLayout.LayoutParams(MATCH, WRAP))

                text("Made by Jordan Ellis", Style.Caption, color = R.color.on_page_muted).apply {
                    gravity = Gravity.CENTER
                }.also {
                    content.addView(
                        it,
                        LinearLayout.LayoutParams(MATCH, WRAP).apply { setMargins(dp(16), dp(20), dp(16), dp(8)) }
                    )
                }

                // Only Garden gets the floating button, and it uses the same callbacks as the
                // page.
                if (design == Design.GARDEN) addGardenFab(actions)

                if (firstShow) {
                    firstShow = false
                    animateIn(listOf(home))
                }
            }
        }
    }

    /**
     * Gathers everything the HomeDesigns layouts display. top keeps entries used at least once,
     * sorts them by usage from high to low with ties broken by lowercase trigger, and keeps five
     * at most. For example, usages a=3, B=3, c=7 and d=0 give c, a, B. tryIt is the
     * case-insensitively first trigger that is not a list, or "sgn" when there is none.
     */
    private fun homeData(stats: Stats, wpm: Int, today: LocalDate): HomeData =
        HomeData(
            shortcuts = Store.library.size,
            on = isAccessibilityServiceOn(this),
            empty = stats.isEmpty,
            savedSeconds = TimeSaved.seconds(stats.charsSaved, wpm),
            savedLabel = TimeSaved.label(stats.charsSaved, wpm),
            week = stats.lastSevenDays(today),
            expansions = stats.expansions,
            chars = stats.charsSaved,
            top = Store.library.entries
                .filter { it.usage > 0 }
                .sortedWith(compareByDescending<SnippetEntry> { it.usage }.thenBy { it.trigger.lowercase() })
                .take(5)
                .map {
                    // Each preview is produced with the current time and a limit of 60, and saved
                    // is the time-saved label for that trigger's own characters.
                    TopItem(
                        trigger = it.trigger,
                        preview = SnippetEditor.friendlyPreview(it, LocalDateTime.now(), 60),
                        usage = it.usage,
                        isList = it.isList,
                        saved = TimeSaved.label(stats.charsSavedBy(it.trigger), wpm),
                    )
                },
            tryIt = (Store.library.entries.filter { !it.isList }
                .minByOrNull { it.trigger.lowercase() })?.trigger ?: "sgn",
        )

    /**
     * settings and showHow both open SettingsActivity, and turnOn opens the system accessibility
     * settings. all and seeAll differ only in the most-used flag passed to openShortcuts.
     */
    private fun homeActions() = HomeActions(
        settings = { startActivity(Intent(this, SettingsActivity::class.java)) },
        turnOn = {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        },
        showHow = { startActivity(Intent(this, SettingsActivity::class.java)) },
        newShortcut = { NewShortcutSheet.show(this) },
        all = { openShortcuts(false) },
        seeAll = { openShortcuts(true) },
        edit = { edit(it) },
    )

    /**
     * Puts the Garden button in the bottom-end corner of page.root, outside the scrolling content,
     * and lifts it by the system bar inset.
     */
    private fun addGardenFab(actions: HomeActions) {
        val fab = HomeDesigns.gardenFab(this, actions)

        // Stand above the navigation bar rather than hide behind it. Null before
        // the window is attached.
        val insetBottom = window.decorView.rootWindowInsets?.let {
            // From API 30 the inset comes from the systemBars type. Older versions use the
            // deprecated systemWindowInsetBottom.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                it.getInsets(android.view.WindowInsets.Type.systemBars()).bottom
            } else {
                @Suppress("DEPRECATION") it.systemWindowInsetBottom
            }
        } ?: 0

        // The bottom margin is 22dp plus the inset. For example, on a 3x screen with a 126px bar
        // it is 66 + 126 = 192px.
        page.root.addView(
            fab,
            FrameLayout.LayoutParams(dp(68), dp(64), Gravity.BOTTOM or Gravity.END)
                .apply { setMargins(0, 0, dp(22), dp(22) + insetBottom) }
        )
        // Set before the attachment check so the posted block can compare against it.
        this.fab = fab
        // On the first resume the window is not attached yet and the insets are null: the button
        // is added again once it is.
        if (!page.root.isAttachedToWindow) page.root.post {
            if (this.fab === fab) { page.root.removeView(fab); addGardenFab(actions) }
        }
    }

    // --- Blocks ---------------------------------------------------------------------

    private fun topRow(): View = LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(24), dp(8), dp(8), 0)

        addView(text("Antarvani", Style.Wordmark), LinearLayout.LayoutParams(0, WRAP, 1f))
        addView(badge("${Store.library.size} shortcuts", false))

        // Centered glyph, enlarged hit target.
        addView(FrameLayout(context).apply {
            contentDescription = "Settings"
            addView(icon(R.drawable.ic_settings, R.color.on_page, 22).also {
                it.layoutParams = FrameLayout.LayoutParams(dp(22), dp(22), Gravity.CENTER)
            })
            layoutParams = LinearLayout.LayoutParams(dp(48), dp(48)).apply { marginStart = dp(4) }
            setOnClickListener { startActivity(Intent(this@MainActivity, SettingsActivity::class.java)) }
        })
    }

    /** Walks you to turning it on when it's off. */
    private fun greetingBlock(): Block = contentBlock(this).apply {
        addView(onBlock("Hello,", Style.Title))
        addView(text("welcome back", Style.Title, color = R.color.lavender))

        if (!isAccessibilityServiceOn(context)) {
            addView(onBlock("Antarvani is off, so nothing expands yet.", Style.Body, muted = true).apply {
                setPadding(0, dp(12), 0, dp(16))
            })
            addView(blockButton("Turn on", ButtonKind.LavenderOnBlock) {
                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            })

            addView(text("Show me how", Style.Label, color = R.color.lavender).apply {
                gravity = Gravity.CENTER
                minHeight = dp(48)
                setOnClickListener {
                    startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
                }
            })
        }
    }

    /** The first time you see it work, around your own shortcut. */
    private fun tryItBlock(): Block = contentBlock(this, "Try it").apply {
        // Same choice as tryIt in homeData.
        val tiny = (Store.library.entries.filter { !it.isList }
            .minByOrNull { it.trigger.lowercase() })?.trigger ?: "sgn"

        // Three views in one row so only the trigger is shown in the lavender mono style.
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(onBlock("Type ", Style.Heading))
            addView(text(tiny, Style.Mono, color = R.color.lavender).apply { textSize = 20f })
            addView(onBlock(" in any app", Style.Heading))
        })
        addView(onBlock("Then press space, and it turns into your text.", Style.Body, muted = true).apply {
            setPadding(0, dp(8), 0, 0)
        })
    }

    /**
     * When zero is true, the hint is added and return@apply skips the figure row and the week
     * bars.
     */
    private fun timeSavedBlock(zero: Boolean, saved: String, week: List<Int>): Block =
        contentBlock(this).apply {
            addView(onBlock("Time saved", Style.Heading))
            addView(onBlock("Since you started", Style.Body, muted = true).apply {
                setPadding(0, dp(6), 0, dp(20))
            })

            if (zero) {
                addView(onBlock(
                    value = "Use a shortcut and your stats show up here.",
                    style = Style.Body, muted = true))
                return@apply
            }

            addView(LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                val savedView = text(saved, Style.Display, color = R.color.lavender).also {
                    oneLine(it)
                }
                // Weight 1 gives the saved label all the width the week bars leave, and oneLine
                // keeps it to a single line.
                addView(savedView, LinearLayout.LayoutParams(0, WRAP, 1f))

                addView(WeekBars(context).also { it.show(week) },
                    LinearLayout.LayoutParams(WRAP, WRAP).apply { marginStart = dp(12) })

                // The number climbs only on the first show.
                if (firstShow) countUp(savedView, Store.stats.charsSaved) {
                    TimeSaved.label(it, Store.settings.typingWpm)
                }
            })
        }

    /** One half of a NotchPair. */
    private fun statBlock(heading: String, caption: String, value: Long,
                          fmt: (Long) -> String): Block =
        contentBlock(this).apply {
            setPadding(dp(24), dp(24), dp(16), dp(24))
            addView(onBlock(heading, Style.Heading).apply {
                // Two of these sit side by side on a narrow screen.
                maxLines = 1
                // Uniform autosizing between 13 and 20sp in 1sp steps, limited to one line.
                setAutoSizeTextTypeUniformWithConfiguration(
                    13, 20, 1, android.util.TypedValue.COMPLEX_UNIT_SP)
            }, LinearLayout.LayoutParams(MATCH, WRAP))
            addView(onBlock(caption, Style.Caption, muted = true).apply {
                setPadding(0, dp(4), 0, dp(24))
            })

            // Shrinks instead of truncating, like the heading.
            addView(text(fmt(value), Style.Display, color = R.color.lavender).apply {
                maxLines = 1
                // The number shrinks between 24 and 44sp in 2sp steps. The fixed 56dp height gives
                // autosizing a box to fit into.
                setAutoSizeTextTypeUniformWithConfiguration(
                    24, 44, 2, android.util.TypedValue.COMPLEX_UNIT_SP)
                if (firstShow) countUp(this, value, fmt)
            }, LinearLayout.LayoutParams(MATCH, dp(56)))
        }

    /** Your most used shortcuts, top five. */
    private fun mostUsed(stats: Stats, wpm: Int): View {
        // Same filter and order as top in homeData, so every design shows the same five.
        val top = Store.library.entries
            .filter { it.usage > 0 }
            .sortedWith(compareByDescending<SnippetEntry> { it.usage }.thenBy { it.trigger.lowercase() })
            .take(5)

        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(text("Most used", Style.Heading), LinearLayout.LayoutParams(0, WRAP, 1f))
                addView(text("See all", Style.Label, color = R.color.accent_on_page).apply {
                    minHeight = dp(40)
                    gravity = Gravity.CENTER_VERTICAL
                    setOnClickListener { openShortcuts(true) }
                })
                setPadding(dp(8), 0, dp(8), dp(8))
            })

            // With no used entries, the message replaces the rows, but the header and See all link
            // still show.
            if (top.isEmpty()) {
                addView(text(
                    "Nothing here yet. Your most used shortcuts will appear as you use them.",
                    Style.Body, color = R.color.on_page_muted).apply {
                    setPadding(dp(8), dp(4), dp(8), 0)
                })
                return@apply
            }

            top.forEach { addView(mostUsedRow(it, stats.charsSavedBy(it.trigger), wpm)) }
        }
    }

    /**
     * The left column takes the leftover width for the trigger, the optional Choices badge and the
     * preview. The right column is a fixed 76dp for the usage badge, for example "12x", and that
     * trigger's time saved.
     */
    private fun mostUsedRow(entry: SnippetEntry, chars: Long, wpm: Int): View =
        LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(64)
            setPadding(dp(8), dp(8), dp(8), dp(8))
            foreground = pressablePage(context)

            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(LinearLayout(context).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    addView(text(entry.trigger, Style.Mono, color = R.color.accent_on_page).also {
                        oneLine(it)
                    })
                    if (entry.isList) addView(badge("Choices", false),
                        LinearLayout.LayoutParams(WRAP, WRAP).apply { marginStart = dp(8) })
                })
                addView(text(SnippetEditor.friendlyPreview(entry, LocalDateTime.now(), 60),
                          Style.Body, color = R.color.on_page_muted).also {
                    oneLine(it)
                    it.setPadding(0, dp(4), 0, 0)
                })
            }, LinearLayout.LayoutParams(0, WRAP, 1f))

            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.END
                addView(badge("${entry.usage}x", false, false),
                    LinearLayout.LayoutParams(WRAP, WRAP).apply { gravity = Gravity.END })
                addView(text(TimeSaved.label(chars, wpm), Style.Caption, color = R.color.on_page_muted).apply {
                    setPadding(0, dp(6), 0, 0)
                }, LinearLayout.LayoutParams(WRAP, WRAP).apply { gravity = Gravity.END })
            }, LinearLayout.LayoutParams(dp(76), WRAP).apply { marginStart = dp(12) })

            // Tapping anywhere on the row opens the editor for this trigger.
            setOnClickListener { edit(entry.trigger) }
        }

    /**
     * Two buttons of equal width through weight 1, with an 8dp gap after the first.
     */
    private fun buttonRow(): View = LinearLayout(this).apply {
        addView(blockButton("+ New shortcut", ButtonKind.InkOnPage) { NewShortcutSheet.show(this@MainActivity) },
            LinearLayout.LayoutParams(0, WRAP, 1f).apply { marginEnd = dp(8) })
        addView(blockButton("All shortcuts", ButtonKind.Outline) { openShortcuts(false) },
            LinearLayout.LayoutParams(0, WRAP, 1f))
    }

    /**
     * The boolean extra tells ShortcutsActivity whether to open filtered to most used.
     */
    private fun openShortcuts(filterMostUsed: Boolean) =
        startActivity(Intent(this, ShortcutsActivity::class.java).putExtra(ShortcutsActivity.EXTRA_MOST_USED, filterMostUsed))

    /**
     * Passes the trigger as the extra that SnippetEditActivity reads.
     */
    private fun edit(trigger: String) =
        startActivity(Intent(this, SnippetEditActivity::class.java).putExtra(SnippetEditActivity.EXTRA_TRIGGER, trigger))

    /** Asks for the notification permission once, after the welcome page. */
    private fun askNotificationPermissionOnce() {
        val prefs = getSharedPreferences("antarvani", MODE_PRIVATE)
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (!Store.settings.panelNotification) return
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) return

        // It gets one turn, whatever the answer.
        if (prefs.getBoolean("asked_notifications", false)) return
        // Written before the request, so a denial, a dismissal or leaving in the middle of the
        // dialog all count as the one ask.
        prefs.edit().putBoolean("asked_notifications", true).apply()
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
    }

    /**
     * Refreshes the panel notification after any answer, so it shows as soon as the permission is
     * granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Redraws the panel notification whatever the answer.
        PanelNotification.refresh(applicationContext)
    }

    /**
     * Shown once after an update. Only the entries since the last one you saw,
     * so skipping a release folds its notes in instead of losing them.
     */
    private fun showWhatsNewOnce() {
        val prefs = getSharedPreferences("antarvani", MODE_PRIVATE)
        val now = installedVersionCode()
        // With nothing stored, seen defaults to 20000. An installed code at or below that returns
        // without showing anything.
        val seen = prefs.getInt(LAST_SEEN_VERSION, 20000)

        // Recorded even when there is nothing to show.
        if (seen >= now) return
        // Written before the notes are looked up, so an empty result or a dismissed sheet still
        // counts as seen. For example, with 3 stored and 5 installed, 5 is saved and the notes
        // come from since(3, 5).
        prefs.edit().putInt(LAST_SEEN_VERSION, now).apply()

        val fresh = ReleaseNotes.since(seen, now)
        if (fresh.isEmpty()) return

        // The title uses the name of the first entry returned. The message puts every change on
        // its own bullet, so changes "A" and "B" become "•  A", a blank line, then "•  B".
        ActionSheet(this)
            .title("What's new in Antarvani ${fresh.first().name}")
            .message(fresh.flatMap { it.changes }.joinToString("\n\n") { "•  $it" })
            .action("Got it") {}
            .show()
    }

    /** `longVersionCode` from 28 on, `versionCode` before it. 0 on failure. */
    private fun installedVersionCode(): Int = try {
        val info = packageManager.getPackageInfo(packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION") info.versionCode
        }
    } catch (_: Exception) { 0 }

    /**
     * Keys in the "antarvani" preferences file. WELCOMED controls the redirect in onCreate and the
     * prompts in onResume.
     */
    companion object {
        const val LAST_SEEN_VERSION = "last_seen_version"
        const val WELCOMED = "welcomed"
    }
}
