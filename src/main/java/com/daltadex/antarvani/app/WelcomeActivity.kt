/*
 * Builds a five-card onboarding tour entirely in code: a brand row with Skip, a horizontal strip
 * of full-width cards, page dots, a Next button and a credit caption. Swipes settle through
 * snapToNearest and button taps go through goTo, and both end in updateDots, which owns the
 * current page index and swaps the button text and the Skip/credit pair on the last card.
 * finishTour records the tour as seen in shared preferences unless the screen was opened as a
 * replay. One main-thread Handler drives the typing animation on the first card and a
 * once-a-second poll of the accessibility state on the last card; both start in onResume and stop
 * in onPause.
 */
package com.daltadex.antarvani.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.ButtonKind
import com.daltadex.antarvani.app.ui.MATCH
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.WRAP
import com.daltadex.antarvani.app.ui.WeekBars
import com.daltadex.antarvani.app.ui.appIcon
import com.daltadex.antarvani.app.ui.blockButton
import com.daltadex.antarvani.app.ui.color
import com.daltadex.antarvani.app.ui.darkIcons
import com.daltadex.antarvani.app.ui.dp
import com.daltadex.antarvani.app.ui.edgeToEdge
import com.daltadex.antarvani.app.ui.icon
import com.daltadex.antarvani.app.ui.onBlock
import com.daltadex.antarvani.app.ui.rounded
import com.daltadex.antarvani.app.ui.text

/**
 * A five-card, swipeable introduction to Antarvani. The cards use hardcoded
 * example data, so the screen works before anything is configured.
 */
class WelcomeActivity : Activity() {

    /**
     * Read lazily because the launching intent is only available once the activity is running, not
     * at construction; a missing extra means a first-time tour.
     */
    private val replay by lazy { intent.getBooleanExtra(EXTRA_REPLAY, false) }

    /**
     * Must match the five cards added in onCreate and the dots created; every page index derived
     * from scroll position is clamped to 0..pages-1.
     */
    private val pages = 5
    /**
     * Current card index; written only by updateDots, read by the Next button and by back
     * handling.
     */
    private var page = 0

    private lateinit var pager: HorizontalScrollView
    private lateinit var dots: LinearLayout
    private lateinit var next: TextView
    private lateinit var made: TextView
    private lateinit var skip: TextView
    /**
     * Set while building the last card; refreshStatus reaches these through safe calls.
     */
    private var statusDot: View? = null
    private var statusLabel: TextView? = null
    private var turnOnGroup: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen width is both each card's width and the stride between cards; the scroll
        // listener captures this value, while later code re-reads it through width().
        val width = resources.displayMetrics.widthPixels

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(color(R.color.ink))
        }

        // The brand row: the mark sits opposite the skip control, above the
        // pages.
        skip = onBlock("Skip", Style.Label, true).apply {
            gravity = Gravity.CENTER
            setMinHeight(dp(48))
            setPadding(dp(16), 0, dp(16), 0)
            // Skip ends the tour the same way as Get started, so on a first run it also records
            // the tour as seen.
            setOnClickListener { finishTour() }
        }
        root.addView(
            LinearLayout(this).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(24), dp(8), dp(8), 0)
                addView(appIcon(36), LinearLayout.LayoutParams(dp(36), dp(36)))
                // A zero-width view with weight 1 takes the free space, pushing Skip to the far
                // end of the row.
                addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
                addView(skip)
            }
        )

        // Cards sit side by side in a HorizontalScrollView. Letting go snaps
        // to the nearest card. No scrollbar and no overscroll glow.
        pager = object : HorizontalScrollView(this) {
            // The superclass handles the drag or fling first; snapping is then requested on
            // release or cancel so the strip comes to rest on a card.
            override fun onTouchEvent(event: MotionEvent): Boolean {
                val consumed = super.onTouchEvent(event)
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    snapToNearest()
                }
                return consumed
            }
        }.apply {
            isHorizontalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            isFillViewport = true
            defaultFocusHighlightEnabled = false
            // The dots follow the scroll live: with width 1080 and x 1700, (1700 + 540) / 1080 =
            // 2, so the third dot lights once more than half of that card is in view.
            setOnScrollChangeListener { _, x, _, _, _ ->
                updateDots(((x + width / 2) / width).coerceIn(0, pages - 1))
            }
        }
        // The strip is exactly pages × screen width wide, so card i begins at scrollX = i × width.
        pager.addView(
            LinearLayout(this).apply {
                // This list order is the tour order; each card is wrapped so tall content scrolls
                // vertically inside its fixed-width slot.
                for (card in listOf(card1(), card2(), card3(), card4(), card5())) {
                    addView(scrolling(card), LinearLayout.LayoutParams(width, MATCH))
                }
            },
            FrameLayout.LayoutParams(width * pages, MATCH)
        )
        // Zero height with weight 1 gives the pager all vertical space left after the brand row
        // and the bottom controls.
        root.addView(pager, LinearLayout.LayoutParams(MATCH, 0, 1f))

        // A row of small dots, the current one lavender, the others dim.
        dots = LinearLayout(this).apply {
            gravity = Gravity.CENTER
            setPadding(0, dp(8), 0, dp(16))
            // The dots start with no background; updateDots(0) at the end of onCreate colours
            // them.
            for (i in 0 until pages) {
                addView(View(context), LinearLayout.LayoutParams(dp(8), dp(8)).apply {
                    setMargins(dp(4), 0, dp(4), 0)
                })
            }
        }

        next = blockButton("Next", ButtonKind.LavenderOnBlock) {
            // On the last card the same button finishes the tour instead of advancing.
            if (page < pages - 1) goTo(page + 1) else finishTour()
        }
        made = onBlock("Made by Jordan Avery", Style.Caption, true).apply {
            gravity = Gravity.CENTER
            setPadding(0, dp(16), 0, 0)
        }

        root.addView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(32), 0, dp(32), dp(16))
                addView(dots, LinearLayout.LayoutParams(MATCH, WRAP))
                addView(next, LinearLayout.LayoutParams(MATCH, WRAP))
                addView(made, LinearLayout.LayoutParams(MATCH, WRAP))
            }
        )

        setContentView(root)
        // System bar insets become top and bottom padding so the content is not drawn under the
        // status and navigation bars.
        edgeToEdge(root) { bars -> root.setPadding(0, bars.top, 0, bars.bottom) }
        darkIcons(false)
        // Sets the state for card 0: first dot highlighted, Next label, Skip shown and credit
        // hidden.
        updateDots(0)
    }

    private fun width() = resources.displayMetrics.widthPixels

    /** Settle the scroller on the card nearest to wherever it stopped. */
    private fun snapToNearest() {
        // Posted so it runs after the current touch event has been handled, then reads the resting
        // scrollX with the same nearest-card rounding as the scroll listener.
        pager.post {
            val nearest = ((pager.scrollX + width() / 2) / width()).coerceIn(0, pages - 1)
            goTo(nearest)
        }
    }

    private fun goTo(index: Int) {
        // The dots are set at once; the scroll listener keeps updating them while the animation
        // runs and ends on the same index.
        pager.smoothScrollTo(width() * index, 0)
        updateDots(index)
    }

    private fun updateDots(index: Int) {
        // The only place page changes, so Next and back always act on the card the dots show.
        page = index
        for (i in 0 until dots.childCount) {
            dots.getChildAt(i).background = rounded(
                if (i == index) color(R.color.lavender) else color(R.color.on_block_faint),
                4f
            )
        }
        val last = index == pages - 1
        next.text = (if (last) "Get started" else "Next")
            .uppercase()
        // The credit line takes Skip's place on the last screen.
        skip.visibility = if (last) View.INVISIBLE else View.VISIBLE
        made.visibility = if (last) View.VISIBLE else View.INVISIBLE
    }

    private fun finishTour(seen: Boolean = true) {
        // A replay does not record the tour as seen.
        if (!replay && seen) {
            // Marks the tour as seen and stores the app's version code, or 0 if the package lookup
            // throws.
            val editor = getSharedPreferences("antarvani", MODE_PRIVATE).edit()
                .putBoolean(MainActivity.WELCOMED, true)
            val version = runCatching { packageManager.getPackageInfo(packageName, 0).versionCode }
                .getOrDefault(0)
            editor.putInt(MainActivity.LAST_SEEN_VERSION, version)
                .apply()
        }
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A replay closes on back; a first tour steps back one card and ignores back on the first
        // card, so it ends only through Skip or Get started.
        if (replay) finish() else if (page > 0) goTo(page - 1)
    }

    // --- Cards: illustration, heading, paragraph -------------------------

    private fun card(title: String, body: String, illustration: View): View {
        // Every card shares this layout: illustration on top, then a large title and a muted body
        // with looser line spacing.
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(32), dp(24), dp(32), dp(8))
        }
        column.addView(illustration, LinearLayout.LayoutParams(MATCH, WRAP))
        column.addView(onBlock(title, Style.Title).apply {
            setPadding(0, dp(32), 0, dp(12))
            textSize = 34f
        })
        column.addView(onBlock(body, Style.Body, true).apply {
            setLineSpacing(0f, 1.15f)
        })
        return column
    }

    /** A rounded, raised panel that stacks its content vertically. */
    private fun panel(vararg content: View) = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        background = rounded(color(R.color.block_raised), 22f)
        setPadding(dp(20), dp(16), dp(20), dp(16))
        for (v in content) addView(v)
    }

    /**
     * Shortcut words are shown in lavender monospace to set them apart from the text they expand
     * to.
     */
    private fun mono(text: String) = text(text, Style.Mono, R.color.lavender).apply { textSize = 18f }

    private fun label(text: String) = text(text, Style.Badge, R.color.lavender)
        .apply { setPadding(0, 0, 0, dp(6)) }

    private fun line(text: String, muted: Boolean = false) = onBlock(text, Style.Body, muted)

    private fun arrow(): ImageView = icon(R.drawable.ic_arrow_down, R.color.lavender, 24).apply {
        layoutParams = LinearLayout.LayoutParams(dp(24), dp(24)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = dp(8)
            bottomMargin = dp(8)
        }
    }

    /** Wraps a card so it scrolls vertically on short screens. */
    private fun scrolling(content: View): View = ScrollView(this).apply {
        defaultFocusHighlightEnabled = false
        isVerticalScrollBarEnabled = false
        // Fill viewport stretches short cards to the full height instead of leaving them in a
        // shrunk box.
        isFillViewport = true
        addView(content)
    }

    // --- Card 1: stop typing the same things, type slowly in a loop ------

    private var typed: TextView? = null
    /**
     * Ticks since the loop restarted; it counts past the text length to create a pause.
     */
    private var typedCount = 0
    private val address = "1 Example Street, Springfield"
    private val typer = Handler(Looper.getMainLooper())
    private val typeStep = object : Runnable {
        override fun run() {
            // Returns without rescheduling if the first card's view does not exist, which stops
            // the loop until the next onResume posts it.
            val view = typed ?: return
            // Pause on the finished line before starting over.
            typedCount = if (typedCount >= address.length + 12) 0 else typedCount + 1
            val shown = address.take(typedCount.coerceAtMost(address.length))
            // The cursor is text; it flickers by alternating a glyph.
            view.text = shown + if (typedCount % 2 == 0) "|" else " "
            // Reschedules itself; onPause removes the pending run.
            typer.postDelayed(this, 110)
        }
    }

    private fun card1(): View {
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }
        // Starts empty; typeStep fills it once onResume posts the loop.
        typed = onBlock("", Style.Body)
        column.addView(panel(label("By hand, letter by letter"), typed!!))
        column.addView(arrow())
        column.addView(
            panel(
                label("With Antarvani"),
                mono("home"),
                line(address, true).apply { setPadding(0, dp(8), 0, 0) },
            )
        )
        return card(
            "Stop typing the same things",
            "You type your address, email, signature and replies again and again. Antarvani types them for you.",
            column
        )
    }

    // --- Card 2: short word, full text, shortcut from an icon ------------

    private fun card2(): View {
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

        // A plus button with its label.
        column.addView(LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(
                FrameLayout(context).apply {
                    background = rounded(color(R.color.lavender), 28f)
                    addView(
                        icon(R.drawable.ic_plus, R.color.ink, 28).apply {
                            layoutParams = FrameLayout.LayoutParams(dp(28), dp(28), Gravity.CENTER)
                        }
                    )
                },
                LinearLayout.LayoutParams(dp(56), dp(56))
            )
            addView(onBlock("New shortcut", Style.Heading).apply { setPadding(dp(16), 0, 0, 0) })
        })
        column.addView(panel(label("Shortcut"), mono("home"))
            .apply { layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = dp(20) } })
        column.addView(panel(label("Expands to"), line(address))
            .apply { layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = dp(8) } })

        return card(
            "Short word, full text",
            "Make a shortcut like home. Type it anywhere and it turns into your full address.",
            column
        )
    }

    // --- Card 3: one text, or choose from a few ---------------------------

    private fun card3(): View {
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        column.addView(panel(label("One text"), mono("home"), line(address, true).apply {
            setPadding(0, dp(6), 0, 0)
        }))
        column.addView(panel(
            label("Choose from a few"),
            mono("thnx"),
            line("Thanks a lot, I really appreciate it.").apply { setPadding(0, dp(8), 0, 0) },
            line("Thank you so much for your help.", true).apply { setPadding(0, dp(6), 0, 0) },
            line("Much appreciated. Thanks again!", true).apply { setPadding(0, dp(6), 0, 0) },
        ).apply { layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = dp(8) } })

        return card(
            "Two kinds of shortcut",
            "One text: home gives your address. Choose from a few: thnx lets you pick one of several thank-you lines.",
            column
        )
    }

    // --- Card 4: see the time it saves ------------------------------------

    private fun card4(): View {
        val title = label("Example")
        val heading = onBlock("Time saved", Style.Heading)

        // An example week with hardcoded numbers.
        val week = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(12), 0, 0)
        }
        week.addView(
            text("2h 15m", Style.Display, R.color.lavender).apply { textSize = 44f },
            LinearLayout.LayoutParams(0, WRAP, 1f)
        )
        week.addView(WeekBars(week.context).apply { show(listOf(3, 5, 2, 6, 4, 1, 5), false) })

        return card(
            "See the time you save",
            "Antarvani counts every shortcut you use and shows how much time it saved you, this week and overall.",
            panel(title, heading, week)
        )
    }

    // --- Card 5: turn it on, with the device's own answer -------------------

    private fun card5(): View {
        // Checked once when the card is built, so the restricted-settings help is either present
        // or absent for the life of this screen.
        val restricted = RestrictedSettings.applies(this)

        // Kept in fields so refreshStatus() can update them.
        val dot = View(this).apply {
            layoutParams = LinearLayout.LayoutParams(dp(14), dp(14))
        }
        val statusText = onBlock("", Style.Body)
        // Stored before the refreshStatus call at the end of this function, so the first status
        // appears as soon as the card is built.
        statusDot = dot
        statusLabel = statusText

        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        column.addView(panel(
            label("Why Android asks"),
            line("So Antarvani can see when you type a shortcut. Nothing you type leaves your phone."),
        ))

        // The status row is refreshed on resume and every second while shown.
        column.addView(LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            background = rounded(color(R.color.block_raised), 22f)
            setPadding(dp(20), dp(16), dp(20), dp(16))
            addView(dot)
            statusText.setPadding(dp(12), 0, 0, 0)
            addView(statusText)
        }.apply { layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = dp(8) } })

        // When Android restricts the Accessibility switch, App info's
        // three-dot menu offers "Allow restricted settings".
        if (restricted) {
            column.addView(onBlock(
                "Android blocked this because Antarvani was installed from a file. First tap the three dots at the top right of Antarvani's App info page, then Allow restricted settings.",
                Style.Caption,
                true
            ).apply { setPadding(dp(4), dp(12), dp(4), 0) })
            column.addView(blockButton("Open App info", ButtonKind.Outline) {
                // Opens this app's own App info page through its package URI.
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
                )
            }.apply {
                setTextColor(color(R.color.on_block))
                layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = dp(8) }
            })
        }

        // The turn-on button and its hint; refreshStatus() hides them once
        // the service is on.
        column.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(blockButton("Turn on", ButtonKind.LavenderOnBlock) {
                // Opens the system accessibility list; the new state comes back through
                // refreshStatus on resume or on the next poll.
                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            }.apply {
                layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = dp(12) }
            })
            addView(onBlock("In the list, tap Antarvani and switch it on.", Style.Caption, true)
                .apply { setPadding(dp(4), dp(10), dp(4), 0) })
            // Stores the inner group holding the button and hint, so refreshStatus hides both
            // together.
            turnOnGroup = this
        })

        // Fills the status row at once instead of waiting for the first poll.
        refreshStatus()
        return card(
            "Turn it on",
            "One last step. Antarvani needs Android's Accessibility switch to type for you.",
            column
        )
    }

    /** Reads the service state from the system each time. */
    private fun refreshStatus() {
        // Queried on every call, so a change made in system settings shows within about a second
        // while the screen is resumed.
        val on = isAccessibilityServiceOn(this)
        statusDot?.background = rounded(
            if (on) color(R.color.success) else color(R.color.on_block_faint),
            7f
        )
        statusLabel?.text = if (on) "Antarvani is on. You are ready." else "Not on yet"
        // GONE collapses the button and hint once the service is on.
        turnOnGroup?.visibility = if (on) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        refreshStatus()
        // typeStep and statusPoll share one main-looper Handler; both are posted here and removed
        // in onPause, so they run only while the screen is in the foreground.
        typer.post(typeStep)
        typer.postDelayed(statusPoll, 1_000)
    }

    /**
     * Declared after onResume but initialised with the object, so it exists before onResume posts
     * it.
     */
    private val statusPoll: Runnable = object : Runnable {
        override fun run() {
            refreshStatus()
            typer.postDelayed(this, 1_000)
        }
    }

    override fun onPause() {
        // Removing both stops the loops; without this, each resume would add another running copy
        // of each.
        typer.removeCallbacks(typeStep)
        typer.removeCallbacks(statusPoll)
        super.onPause()
    }

    companion object {
        /**
         * Intent extra key; when true, finishing does not record the tour and back always closes
         * the screen.
         */
        const val EXTRA_REPLAY = "replay"
    }
}
