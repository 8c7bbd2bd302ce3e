/*
 * Builds the dashboard page in three alternative styles (garden, tiles and poster), each from a
 * HomeData snapshot and wired to a HomeActions set of callbacks. The top-level helpers serve all
 * three: they load fonts with a default fallback, set sizes, draw rounded fills, clip views to
 * their outlines and attach click handlers that tick and then run. Each builder assembles a
 * vertical LinearLayout from top to bottom and keeps nothing between calls, so rebuilding with new
 * data just means calling it again. The d.empty and d.on flags decide which optional sections
 * appear, and clicks only call back into HomeActions. The garden's new-shortcut button is built
 * separately by gardenFab and is not added to the page.
 */
package com.daltadex.antarvani.app

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView

import com.daltadex.antarvani.app.ui.tick
import com.daltadex.antarvani.app.ui.dpF
import com.daltadex.antarvani.app.ui.dp

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.FlowLayout
import com.daltadex.antarvani.app.ui.Palette
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.WeekBars
import com.daltadex.antarvani.app.ui.MATCH
import com.daltadex.antarvani.app.ui.WRAP
import com.daltadex.antarvani.app.ui.color
import com.daltadex.antarvani.app.ui.icon
import com.daltadex.antarvani.app.ui.oneLine
import com.daltadex.antarvani.app.ui.pressable
import com.daltadex.antarvani.app.ui.pressablePage
import com.daltadex.antarvani.app.ui.text
import com.daltadex.antarvani.data.TimeSaved

import java.time.LocalTime

/* ── building blocks ─────────────────────────────────────────────────────────────────── */

/**
 * A bundled font by resource id. The fallback returns the system default so a font that
 * cannot be loaded degrades to default text instead of an exception.
 */
internal fun Context.font(res: Int): Typeface = try {
    // Any exception thrown while loading the resource is caught below, whatever its cause.
    resources.getFont(res)
} catch (e: Exception) {
    Typeface.DEFAULT
}

/** Sets the text size in sp and hands the view back, so calls chain. */
internal fun TextView.size(sp: Float) = apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, sp) }

/** Sets a click handler that ticks before running [run]. */
internal fun View.tap(run: () -> Unit) = also {
    // Inside the listener, it is the clicked view, so the tick comes from that view before run()
    // executes; also hands back the receiver so calls can chain.
    setOnClickListener { it.tick(); run() }
}

/**
 * A flat rounded fill with an optional stroke; the stroke is drawn only when [strokeDp] is positive.
 */
internal fun Context.fill(color: Int, radiusDp: Float,
                 strokeColor: Int = 0, strokeDp: Int = 0): GradientDrawable {
    return GradientDrawable().apply {
        setColor(color)
        // The radius is given in dp and converted to pixels here; callers pass 999f to turn any
        // ordinary height into a full pill.
        cornerRadius = dpF(radiusDp)
        // With the default strokeDp of 0 no stroke is set, so the default strokeColor of 0 is
        // never drawn.
        if (strokeDp > 0) setStroke(dp(strokeDp), strokeColor)
    }
}
@JvmName("fillOf")
internal fun fill(context: Context, color: Int, radiusDp: Float, strokeColor: Int = 0, strokeDp: Int = 0) =
    context.fill(color, radiusDp, strokeColor, strokeDp)

/**
 * Clips a view to its background's outline, so whatever its children paint is rounded with it.
 */
internal fun Context.clip(view: View) = view.apply {
    clipToOutline = true
    outlineProvider = ViewOutlineProvider.BACKGROUND
}
/**
 * Same pairing as fillOf: this plain form needs a separate JVM name from the Context.clip
 * extension.
 */
@JvmName("clipOf")
internal fun clip(context: Context, view: View) = context.clip(view)


internal fun greeting(): String {
    // LocalTime.now() reads the device clock in the default time zone.
    val hour = LocalTime.now().hour
    // Ranges cover hours 5 through 21 inclusive; hours 22 through 4 fall through to the else
    // branch, so 23:30 gives "Hello." and 12:00 gives "Good afternoon."
    return when (hour) {
        in 5..11 -> "Good morning."
        in 12..16 -> "Good afternoon."
        in 17..21 -> "Good evening."
        else -> "Hello."
    }
}

/**
 * Three home screen designs, each built from the same [HomeData] and [HomeActions].
 */
object HomeDesigns {

    // ======================================================================
    // 1. THE GARDEN — melting blobs and floating pebbles
    // ======================================================================

    fun garden(c: Context, d: HomeData, a: HomeActions): View {
        val page = LinearLayout(c)
        page.orientation = LinearLayout.VERTICAL
        // 24dp is the horizontal inset that most garden sections share.
        val pad = dp(c, 24)

        // ---- Header: brand, sentence case, and a settings blob.
        val header = LinearLayout(c).apply { gravity = Gravity.CENTER_VERTICAL }
        // The right padding is only 16dp because the 48dp settings blob brings its own visual
        // margin.
        header.setPadding(pad, dp(c, 8), dp(c, 16), 0)
        header.addView(
            text(c, "antarvani", Style.Label).size(16f),
            LinearLayout.LayoutParams(0, WRAP, 1f),
        )
        val settings = BlobView(c, c.color(R.color.field_on_page), seed = 1.3f, driftMs = 9_000)
            .apply { setContentDescription("Settings") }
        settings.addView(
            icon(c, R.drawable.ic_settings, R.color.on_page, 20),
            FrameLayout.LayoutParams(dp(c, 20), dp(c, 20), Gravity.CENTER),
        )
        settings.tap(a.settings)
        header.addView(settings, LinearLayout.LayoutParams(dp(c, 48), dp(c, 48)))
        page.addView(header)

        // ---- The personal greeting.
        val lede = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, dp(c, 20), pad, 0) }
        // Text from greeting() is fixed when the page is built and does not change until the page
        // is rebuilt.
        lede.addView(text(c, greeting(), Style.Title).size(30f))
        val numberRow = LinearLayout(c)
        // The sentence is split across two TextViews in one row so the count can take the accent
        // colour while " ready." keeps the default.
        numberRow.addView(text(c, "${d.shortcuts} shortcuts", Style.Title, R.color.accent_on_page).size(30f))
        numberRow.addView(text(c, " ready.", Style.Title).size(30f))
        lede.addView(numberRow)
        page.addView(lede)

        // ---- Time saved: the hero is the data. An ink blob owns the left; two
        // pebbles float beside it as if they lost a little of their gravity.
        val stage = FrameLayout(c).apply { clipChildren = false }

        // The hero blob takes seed 0f and gets no driftMs argument, unlike the settings blob and
        // the pebbles.
        val hero = BlobView(c, c.color(R.color.block), seed = 0f)
        val heroBody = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(c, 44), 0, dp(c, 24), 0)
        }
        heroBody.addView(text(c, "Time saved", Style.Label, R.color.on_block_muted))
        // d.empty switches the hero between a prompt and the real figure; TimeSaved.bigParts
        // returns the number and its unit caption, which are destructured into big and unit.
        if (d.empty) {
            heroBody.addView(text(c, "Grows as you\nuse shortcuts", Style.Heading, R.color.on_block).apply {
                setPadding(0, dp(c, 8), 0, 0)
            })
        } else {
            val (big, unit) = TimeSaved.bigParts(d.savedSeconds)
            heroBody.addView(text(c, big, Style.Display, R.color.lavender).size(76f).oneLine())
            heroBody.addView(text(c, unit, Style.Label, R.color.on_block_muted))
        }
        hero.addView(heroBody, FrameLayout.LayoutParams(MATCH, MATCH))
        // The hero is 290 by 280dp, sits 16dp from the start edge and is centred vertically inside
        // the 330dp stage.
        stage.addView(
            hero,
            FrameLayout.LayoutParams(dp(c, 290), dp(c, 280), Gravity.START or Gravity.CENTER_VERTICAL).apply {
                leftMargin = dp(c, 16)
            },
        )

        // Pebbles appear only when there is data. On a 360dp-wide stage the hero spans 16 to 306dp
        // and the expansions pebble 230 to 346dp, so they overlap; the pebbles were added later,
        // so they draw on top of the hero.
        if (!d.empty) {
            val expansions = pebble(c, TimeSaved.count(d.expansions), "expansions", R.color.lavender, seed = 2.1f)
            stage.addView(
                expansions,
                FrameLayout.LayoutParams(dp(c, 116), dp(c, 106), Gravity.TOP or Gravity.END).apply {
                    rightMargin = dp(c, 14)
                },
            )
            // onPage = true switches the pebble's text to on_page so it reads against the
            // field_on_page fill, while the lavender pebble keeps ink.
            val chars = pebble(c, TimeSaved.count(d.chars), "characters", R.color.field_on_page, seed = 4.2f, onPage = true)
            stage.addView(
                chars,
                FrameLayout.LayoutParams(dp(c, 124), dp(c, 110), Gravity.BOTTOM or Gravity.END).apply {
                    rightMargin = dp(c, 28)
                },
            )
        }
        page.addView(stage, LinearLayout.LayoutParams(MATCH, dp(c, 330)).apply { topMargin = dp(c, 4) })

        // ---- State card: only when Antarvani is switched off.
        if (!d.on) {
            // The pill's main button runs a.turnOn, and the "Show me how" link beneath it runs
            // a.showHow.
            page.addView(
                gardenPill(c, "Antarvani is off", "Turn on", a.turnOn, a.showHow),
                LinearLayout.LayoutParams(MATCH, WRAP).apply { setMargins(dp(c, 20), dp(c, 12), dp(c, 20), 0) },
            )
        }
        // ---- Try it: shown until the first expansion.
        if (d.empty) {
            page.addView(
                text(c, "Try it: type ${d.tryIt} in any app, then press space.", Style.Body, R.color.on_page_muted)
                    .apply { setPadding(pad, dp(c, 16), pad, 0) },
            )
        }

        // ---- Most used, as tonal chips with irregular corners.
        val sectionHead = LinearLayout(c).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(pad, dp(c, 26), dp(c, 16), dp(c, 10)) }
        // The weight of 1 pushes "See all" to the end of the row, and its 40dp minimum height
        // keeps the link easy to tap.
        sectionHead.addView(text(c, "Most used", Style.Heading), LinearLayout.LayoutParams(0, WRAP, 1f))
        sectionHead.addView(
            text(c, "See all", Style.Label, R.color.accent_on_page).apply {
                minHeight = dp(c, 40); gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(c, 8), 0, dp(c, 8), 0)
                tap(a.seeAll)
            },
        )
        page.addView(sectionHead)

        val flow = FlowLayout(c).apply { setPadding(dp(c, 20), 0, dp(c, 20), 0) }
        // With no top items, a single hint line stands in for the chips.
        if (d.top.isEmpty()) {
            flow.addView(text(c, "Your most used shortcuts will gather here.", Style.Body, R.color.on_page_muted))
        }
        // The index i varies each chip's corner radii; the item s supplies the trigger, the usage
        // count and the edit callback.
        d.top.forEachIndexed { i, s ->
            // Each chip leans its corners differently so they feel hand-rolled.
            val corners = floatArrayOf(22f, 26f, 20f, 28f, 24f, 18f, 26f, 22f)
            val chip = LinearLayout(c).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(c, 16), dp(c, 12), dp(c, 18), dp(c, 12))
                background = GradientDrawable().apply {
                    setColor(c.color(R.color.field_on_page))
                    // (i % 3) * 2f adds 0, 2 or 4dp and repeats every three chips: chip 0 uses the
                    // base radii, chip 1 adds 2dp (22 becomes 24), chip 2 adds 4dp, and chip 3
                    // returns to the base.
                    cornerRadii = FloatArray(8) { c.dpF(corners[it] + (i % 3) * 2f) }
                }
                // The chip is clipped to its outline so the pressable foreground follows the
                // uneven corners.
                clip(c, this); foreground = c.pressablePage()
                addView(text(c, s.trigger, Style.Mono, R.color.accent_on_page).oneLine())
                // Only a usage of exactly 1 is singular, so 0 reads "0 times".
                addView(
                    text(c, if (s.usage == 1) "1 time" else "${s.usage} times", Style.Caption, R.color.on_page_muted)
                        .apply { setPadding(0, dp(c, 3), 0, 0) },
                )
                tap { a.edit(s.trigger) }
            }
            flow.addView(chip)
        }
        page.addView(flow)

        // ---- All shortcuts.
        page.addView(
            LinearLayout(c).apply {
                setPadding(dp(c, 20), dp(c, 26), dp(c, 20), 0)
                addView(
                    gardenButton(c, "All shortcuts", filled = false, run = a.all),
                    LinearLayout.LayoutParams(0, dp(c, 56), 1f),
                )
            },
        )

        page.addView(View(c), LinearLayout.LayoutParams(MATCH, dp(c, 96))) // room for the fab
        return page
    }

    /** The new-shortcut fab: a breathing ink blob. */
    fun gardenFab(c: Context, a: HomeActions): View {
        // The fab uses seed 3.3f and an 8s drift, different from the settings blob's 1.3f and 9s,
        // so the two do not move in step.
        val fab = BlobView(c, c.color(R.color.accent_on_page), seed = 3.3f, driftMs = 8_000)
            .apply {
                contentDescription = "New shortcut"
                // Elevation lifts the fab above whatever it floats over; the garden page leaves a
                // 96dp spacer at its end so its last row can scroll clear of it.
                elevation = c.dpF(6f)
            }
        fab.addView(
            text(c, "+", Style.Title, R.color.page).size(34f).apply { gravity = Gravity.CENTER },
            FrameLayout.LayoutParams(MATCH, MATCH),
        )
        fab.tap(a.newShortcut)
        return fab
    }

    /** A floating pebble: a soft blob holding one number and its word. */
    private fun pebble(c: Context, value: String, label: String, colorRes: Int, seed: Float, onPage: Boolean = false): BlobView {
        // driftMs grows with the seed: 2.1f gives 9000 + 2100 = 11100ms and 4.2f gives 13200ms, so
        // the two pebbles get different drift times.
        val blob = BlobView(c, c.color(colorRes), seed = seed, driftMs = 9_000 + (seed * 1_000).toLong())
        val onColor = if (onPage) R.color.on_page else R.color.ink
        val column = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }
        val number = text(c, value, Style.Heading, onColor).size(26f).apply {
            gravity = Gravity.CENTER; maxLines = 1
            // Auto-size shrinks the number from 26sp to as low as 14sp in 1sp steps. It needs the
            // fixed 92 by 34dp box below, and maxLines = 1 keeps a long count such as a formatted
            // large number on one line.
            setAutoSizeTextTypeUniformWithConfiguration(14, 26, 1, TypedValue.COMPLEX_UNIT_SP)
        }
        column.addView(number, LinearLayout.LayoutParams(dp(c, 92), dp(c, 34)))
        column.addView(text(c, label, Style.Caption, onColor).apply { alpha = .75f; gravity = Gravity.CENTER })
        blob.addView(column, FrameLayout.LayoutParams(MATCH, MATCH))
        return blob
    }

    /**
     * Returns a column with the pill on top and the help link underneath; the 999f radius turns
     * the pill into a full capsule at any height.
     */
    private fun gardenPill(c: Context, msg: String, button: String, run: () -> Unit, how: () -> Unit): LinearLayout {
        val card = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL }
        val pill = LinearLayout(c).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(c, 22), dp(c, 10), dp(c, 10), dp(c, 10))
            background = fill(c, c.color(R.color.field_on_page), 999f)
        }
        pill.addView(text(c, msg, Style.Body), LinearLayout.LayoutParams(0, WRAP, 1f))
        pill.addView(gardenButton(c, button, filled = true, run = run), LinearLayout.LayoutParams(WRAP, dp(c, 44)))
        card.addView(pill)
        card.addView(
            text(c, "Show me how", Style.Label, R.color.accent_on_page).apply {
                gravity = Gravity.CENTER; minHeight = dp(c, 44); tap(how)
            },
        )
        return card
    }

    /**
     * Filled buttons use save_fill with on_save_fill text and the pressable foreground. Outlined
     * ones are transparent with a 1dp on_page_faint stroke and the page-variant pressable, so they
     * read as secondary.
     */
    private fun gardenButton(c: Context, label: String, filled: Boolean, run: () -> Unit): TextView =
        text(c, label, Style.Label, if (filled) R.color.on_save_fill else R.color.on_page).apply {
            gravity = Gravity.CENTER
            setPadding(dp(c, 20), 0, dp(c, 20), 0)
            background = if (filled) fill(c, c.color(R.color.save_fill), 999f)
                         else fill(c, Color.TRANSPARENT, 999f, c.color(R.color.on_page_faint), 1)
            foreground = if (filled) c.pressable() else c.pressablePage()
            clip(c, this); tap(run)
        }

    // ======================================================================
    // 2. THE TILES — rounded, tactile tiles
    // ======================================================================

    /** Space Grotesk text at a fixed size; bold unless [display] is false. */
    private fun tileText(c: Context, value: String, sp: Float, colorRes: Int, display: Boolean = true): TextView =
        text(c, value, Style.Body, colorRes).apply {
            // font() falls back to Typeface.DEFAULT, so a missing Space Grotesk resource still
            // yields readable text.
            typeface = c.font(if (display) R.font.space_grotesk_bold else R.font.space_grotesk_medium)
            size(sp)
            // Dropping the font padding keeps large numerals tight inside their fixed-height
            // boxes.
            includeFontPadding = false
        }

    /**
     * Labels are uppercased, 12sp and medium weight, with wide tracking and 0.8 alpha.
     */
    private fun tileLabel(c: Context, value: String, colorRes: Int): TextView =
        tileText(c, value.uppercase(), 12f, colorRes, display = false).apply { letterSpacing = .08f; alpha = .8f }

    /** A soft tile, outlined or filled, clickable when [run] is given. */
    private fun tile(c: Context, fillColor: Int, outline: Boolean = false, minHeightDp: Int = 124, run: (() -> Unit)? = null): LinearLayout =
        LinearLayout(c).apply {
            // A default minimum height of 124dp keeps half-width tiles square-ish; pass 0 for rows
            // that should wrap their content.
            orientation = LinearLayout.VERTICAL
            minimumHeight = dp(c, minHeightDp)
            setPadding(dp(c, 16), dp(c, 16), dp(c, 16), dp(c, 16))
            // With outline = true the fillColor argument is ignored in favour of a transparent
            // fill with a 2dp on_page stroke.
            background = if (outline) fill(c, Color.TRANSPARENT, 22f, c.color(R.color.on_page), 2)
                         else fill(c, fillColor, 22f)
            clip(c, this)
            // Only tiles given a run get a foreground and a click handler, so display tiles do not
            // react to taps.
            if (run != null) {
                foreground = if (outline) c.pressablePage() else c.pressable()
                tap(run)
            }
        }

    /**
     * Zero size with weight 1 in a vertical tile means it takes the tile's spare height, pushing
     * the views after it down to the bottom edge.
     */
    private fun filler(c: Context) = View(c).apply {
        layoutParams = LinearLayout.LayoutParams(0, 0, 1f)
    }

    /**
     * Two equal-weight halves with 5dp margins on either side of the seam make a 10dp gutter that
     * matches gap(); MATCH height lets both tiles take the row's height.
     */
    private fun tileRow(c: Context, left: View, right: View): LinearLayout =
        LinearLayout(c).apply {
            addView(left, LinearLayout.LayoutParams(0, MATCH, 1f).apply { marginEnd = dp(c, 5) })
            addView(right, LinearLayout.LayoutParams(0, MATCH, 1f).apply { marginStart = dp(c, 5) })
        }

    /**
     * Builds a vertical stack of rounded tiles (the hero, then metrics, then actions, then an
     * optional state or first-steps tile), followed by a horizontally scrolling strip of the
     * most-used tiles.
     */
    fun tiles(c: Context, d: HomeData, a: HomeActions): View {
        val page = LinearLayout(c)
        page.orientation = LinearLayout.VERTICAL
        val pad = dp(c, 14)
        // Tiles that sit on the page: white on the light page, one step up on the dark.
        val pageSurface = if (Palette.isDark(c)) c.color(R.color.block_raised) else Color.WHITE

        // ---- Header
        val header = LinearLayout(c).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(dp(c, 18), dp(c, 8), dp(c, 14), dp(c, 12)) }
        // Negative letter spacing tightens the wordmark.
        header.addView(
            tileText(c, "Antarvani", 24f, R.color.on_page).apply { letterSpacing = -.02f },
            LinearLayout.LayoutParams(0, WRAP, 1f),
        )
        val settings = FrameLayout(c).apply {
            contentDescription = "Settings"
            background = fill(c, c.color(R.color.block), 14f)
            clip(c, this); foreground = c.pressable()
            addView(icon(c, R.drawable.ic_settings, R.color.lavender, 20), FrameLayout.LayoutParams(dp(c, 20), dp(c, 20), Gravity.CENTER))
            tap(a.settings)
        }
        header.addView(settings, LinearLayout.LayoutParams(dp(c, 44), dp(c, 44)))
        page.addView(header)

        // The tiles are stacked in rows with a fixed gap between them.
        val stack = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, 0, pad, 0) }
        page.addView(stack)
        // Adds a 10dp spacer. Each section after the hero calls it before adding itself, so no
        // spacer trails the last tile in the stack.
        fun gap() = stack.addView(View(c), LinearLayout.LayoutParams(MATCH, dp(c, 10)))

        // ---- Hero: time saved.
        val hero = tile(c, c.color(R.color.block), minHeightDp = 196)
        // In order: label, filler, then the number row, so the figure rests at the bottom of the
        // 196dp hero.
        hero.addView(tileLabel(c, "Time saved", R.color.on_block))
        hero.addView(filler(c))
        if (d.empty) {
            hero.addView(tileText(c, "Use a shortcut and this fills up.", 20f, R.color.on_block, display = false))
        } else {
            val (big, unit) = TimeSaved.bigParts(d.savedSeconds)
            // Bottom gravity lines up the foot of the number column with the foot of the week bars
            // beside it.
            val numberRow = LinearLayout(c).apply { gravity = Gravity.BOTTOM }
            val numberBox = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL }
            numberBox.addView(
                tileText(c, big, 96f, R.color.lavender).apply {
                    letterSpacing = -.05f; maxLines = 1
                    // Shrinks from 96sp down to 40sp in 2sp steps inside the fixed 96dp-high slot,
                    // so larger values still fit on one line.
                    setAutoSizeTextTypeUniformWithConfiguration(40, 96, 2, TypedValue.COMPLEX_UNIT_SP)
                },
                LinearLayout.LayoutParams(MATCH, dp(c, 96)),
            )
            numberBox.addView(tileText(c, unit, 15f, R.color.on_block_muted, display = false))
            numberRow.addView(numberBox, LinearLayout.LayoutParams(0, WRAP, 1f))
            numberRow.addView(
                WeekBars(c).apply { show(d.week) },
                LinearLayout.LayoutParams(WRAP, WRAP).apply { marginStart = dp(c, 12) },
            )
            hero.addView(numberRow)
        }
        stack.addView(hero, LinearLayout.LayoutParams(MATCH, WRAP))
        gap()

        // ---- Metrics, half and half.
        val expansions = tile(c, c.color(R.color.lavender))
        expansions.addView(tileLabel(c, "Expansions", R.color.ink))
        expansions.addView(filler(c))
        expansions.addView(
            tileText(c, TimeSaved.count(d.expansions), 46f, R.color.ink).apply {
                maxLines = 1; setAutoSizeTextTypeUniformWithConfiguration(22, 46, 2, TypedValue.COMPLEX_UNIT_SP)
            },
            LinearLayout.LayoutParams(MATCH, dp(c, 52)),
        )
        // Color.TRANSPARENT here has no effect, because outline = true makes tile use its own
        // transparent fill and stroke.
        val chars = tile(c, Color.TRANSPARENT, outline = true)
        chars.addView(tileLabel(c, "Characters", R.color.on_page))
        chars.addView(filler(c))
        chars.addView(
            tileText(c, TimeSaved.count(d.chars), 46f, R.color.on_page).apply {
                maxLines = 1; setAutoSizeTextTypeUniformWithConfiguration(22, 46, 2, TypedValue.COMPLEX_UNIT_SP)
            },
            LinearLayout.LayoutParams(MATCH, dp(c, 52)),
        )
        stack.addView(tileRow(c, expansions, chars), LinearLayout.LayoutParams(MATCH, WRAP))
        gap()

        // ---- Two action tiles.
        val create = tile(c, c.color(R.color.lavender_deep), run = a.newShortcut).apply { contentDescription = "New shortcut" }
        // The create tile runs a.newShortcut, and its label and "+" use paper on lavender_deep.
        create.addView(tileLabel(c, "New shortcut", R.color.paper))
        create.addView(filler(c))
        create.addView(tileText(c, "+", 56f, R.color.paper, display = false))
        // The outlined tile shows the shortcut count as its figure and opens the full list.
        val all = tile(c, Color.TRANSPARENT, outline = true, run = a.all).apply { contentDescription = "All shortcuts" }
        all.addView(tileLabel(c, "All shortcuts", R.color.on_page))
        all.addView(filler(c))
        all.addView(tileText(c, "${d.shortcuts}", 46f, R.color.on_page))
        stack.addView(tileRow(c, create, all), LinearLayout.LayoutParams(MATCH, WRAP))

        // ---- State card: only surfaces when Antarvani is off.
        if (!d.on) {
            gap()
            // minHeightDp = 0 lets the off card wrap its single row instead of taking the 124dp
            // default.
            val off = tile(c, c.color(R.color.lavender_deep), minHeightDp = 0)
            val offRow = LinearLayout(c).apply { gravity = Gravity.CENTER_VERTICAL }
            offRow.addView(tileText(c, "Antarvani is off", 16f, R.color.paper), LinearLayout.LayoutParams(0, WRAP, 1f))
            // The button inverts the card's colours, with lavender_deep text on a paper fill; only
            // this button runs a.turnOn, not the whole card.
            offRow.addView(
                tileText(c, "TURN ON", 13f, R.color.lavender_deep).apply {
                    letterSpacing = .06f; gravity = Gravity.CENTER; setPadding(dp(c, 14), 0, dp(c, 14), 0)
                    background = fill(c, c.color(R.color.paper), 12f); clip(c, this); tap(a.turnOn)
                },
                LinearLayout.LayoutParams(WRAP, dp(c, 40)),
            )
            off.addView(offRow)
            stack.addView(off)
            stack.addView(
                tileText(c, "Show me how", 14f, R.color.accent_on_page, display = false).apply {
                    gravity = Gravity.CENTER; minHeight = dp(c, 44); tap(a.showHow)
                },
            )
        }
        // ---- First-steps tile: only while nothing has been expanded yet.
        if (d.empty) {
            gap()
            // pageSurface sets this tile apart from the page in both light and dark themes.
            val first = tile(c, pageSurface, minHeightDp = 0)
            first.addView(tileLabel(c, "Try it", R.color.on_page))
            first.addView(
                tileText(c, "Type ${d.tryIt} in any app, then press space.", 18f, R.color.on_page, display = false).apply { setPadding(0, dp(c, 8), 0, 0) },
            )
            stack.addView(first)
        }

        // ---- Most used: a horizontal strip of square tiles.
        page.addView(
            LinearLayout(c).apply {
                gravity = Gravity.CENTER_VERTICAL; setPadding(dp(c, 18), dp(c, 24), dp(c, 10), dp(c, 10))
                addView(tileText(c, "MOST USED", 15f, R.color.on_page).apply { letterSpacing = .08f }, LinearLayout.LayoutParams(0, WRAP, 1f))
                addView(
                    tileText(c, "See all", 14f, R.color.accent_on_page, display = false).apply {
                        minHeight = dp(c, 40); gravity = Gravity.CENTER_VERTICAL; setPadding(dp(c, 8), 0, dp(c, 8), 0); tap(a.seeAll)
                    },
                )
            },
        )

        if (d.top.isEmpty()) {
            page.addView(
                tileText(c, "Your most used shortcuts show up here as tiles.", 15f, R.color.on_page_muted, display = false).apply {
                    setPadding(dp(c, 18), 0, dp(c, 18), 0)
                },
            )
        } else {
            // clipToPadding = false with pad padding lets the strip scroll edge to edge while the
            // first and last tiles rest at the page inset.
            val scroller = HorizontalScrollView(c).apply {
                isHorizontalScrollBarEnabled = false; overScrollMode = View.OVER_SCROLL_NEVER; clipToPadding = false; setPadding(pad, 0, pad, 0)
            }
            val strip = LinearLayout(c)
            // Each square gets a fixed 136 by 136dp slot, and its 136dp minimum matches, so the
            // filler pushes the preview and count to the bottom.
            d.top.forEachIndexed { i, s ->
                val square = tile(c, pageSurface, minHeightDp = 136, run = { a.edit(s.trigger) }).apply {
                    addView(text(c, s.trigger, Style.Mono, R.color.accent_on_page).size(19f).oneLine())
                    addView(filler(c))
                    // The preview is limited to two lines and ellipsised so it cannot overflow the
                    // fixed square.
                    addView(tileText(c, s.preview, 12f, R.color.on_page_muted, display = false).apply { maxLines = 2; ellipsize = TextUtils.TruncateAt.END })
                    addView(tileText(c, "${s.usage}x", 13f, R.color.on_page).apply { setPadding(0, dp(c, 4), 0, 0) })
                }
                strip.addView(
                    square,
                    LinearLayout.LayoutParams(dp(c, 136), dp(c, 136)).apply {
                        // Margin goes only between tiles, so the first sits flush with the
                        // scroller's start padding.
                        if (i > 0) marginStart = dp(c, 10)
                    },
                )
            }
            scroller.addView(strip)
            page.addView(scroller)
        }
        // A 24dp spacer ends the page.
        page.addView(View(c), LinearLayout.LayoutParams(MATCH, dp(c, 24)))
        return page
    }

    // ======================================================================
    // 3. THE POSTER — big type between newsprint rules
    // ======================================================================

    private fun posterText(c: Context, value: String, sp: Float, colorRes: Int, weight: Int): TextView =
        text(c, value, Style.Body, colorRes).apply { typeface = c.font(weight); size(sp); includeFontPadding = false }

    /**
     * Uppercase semibold with wide tracking, used for the poster's small labels and buttons.
     */
    private fun caps(c: Context, value: String, sp: Float, colorRes: Int): TextView =
        posterText(c, value.uppercase(), sp, colorRes, R.font.inter_semibold).apply { letterSpacing = .12f }

    /**
     * Builds a newspaper-style page: a masthead, the time figure set huge, a two-column stat
     * strip, optional state or try-it lines, a numbered leaderboard, and two full-width buttons,
     * with rules between the sections.
     */
    fun poster(c: Context, d: HomeData, a: HomeActions): View {
        val page = LinearLayout(c)
        page.orientation = LinearLayout.VERTICAL
        val pad = dp(c, 22)

        // The thick rule is 1.5dp in whole pixels with a floor of 2px: if dp(c, 1) is 3 it gives 3
        // + 1 = 4px, and if it is 1 it gives 1 + 0 = 1, which max lifts to 2. The thin rule is 1dp
        // with a floor of 1px.
        fun rule(thick: Boolean = true) = View(c).apply {
            setBackgroundColor(c.color(if (thick) R.color.on_page else R.color.page_hairline))
            layoutParams = LinearLayout.LayoutParams(MATCH, if (thick) Math.max(2, dp(c, 1) + dp(c, 1) / 2) else Math.max(1, dp(c, 1)))
        }

        // ---- Masthead.
        val masthead = LinearLayout(c).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(pad, dp(c, 6), dp(c, 10), dp(c, 6)) }
        masthead.addView(caps(c, "Antarvani", 12f, R.color.on_page), LinearLayout.LayoutParams(0, WRAP, 1f))
        // The shortcut count in the masthead is itself a link to the full list.
        masthead.addView(
            caps(c, "${d.shortcuts} shortcuts", 12f, R.color.accent_on_page).apply {
                tap(a.all); minHeight = dp(c, 44); gravity = Gravity.CENTER_VERTICAL
            },
        )
        val settings = FrameLayout(c).apply {
            contentDescription = "Settings"
            addView(icon(c, R.drawable.ic_settings, R.color.on_page, 20), FrameLayout.LayoutParams(dp(c, 20), dp(c, 20), Gravity.CENTER))
            tap(a.settings)
        }
        masthead.addView(settings, LinearLayout.LayoutParams(dp(c, 44), dp(c, 44)).apply { marginStart = dp(c, 6) })
        page.addView(masthead)
        page.addView(rule())

        // ---- Big number.
        val (big, unit) = if (d.empty) "0" to "minutes saved" else TimeSaved.bigParts(d.savedSeconds)
        // With no data the poster still shows a literal "0" over "minutes saved" instead of
        // calling bigParts.
        page.addView(
            posterText(c, big, 220f, R.color.on_page, R.font.inter_black).apply {
                letterSpacing = -.07f; maxLines = 1
                // Auto-size picks a size from 80sp up to 300sp in 4sp steps to fill the 270dp-high
                // slot, replacing the 220sp that posterText set first.
                setAutoSizeTextTypeUniformWithConfiguration(80, 300, 4, TypedValue.COMPLEX_UNIT_SP)
                setPadding(dp(c, 10), dp(c, 20), dp(c, 10), 0)
            },
            LinearLayout.LayoutParams(MATCH, dp(c, 270)),
        )
        // The unit caption takes the remaining width beside the note.
        page.addView(
            LinearLayout(c).apply {
                gravity = Gravity.BOTTOM
                setPadding(pad, dp(c, 4), pad, dp(c, 18))
                addView(
                    posterText(c, unit, 36f, R.color.on_page, R.font.inter_black).apply { letterSpacing = -.03f },
                    LinearLayout.LayoutParams(0, WRAP, 1f),
                )
                addView(
                    posterText(
                        c, if (d.empty) "Type a shortcut to start." else "since you started.",
                        13f, R.color.on_page_muted, R.font.inter_regular,
                    ).apply { gravity = Gravity.END },
                )
            },
        )
        page.addView(rule())

        // ---- Two columns of data.
        fun statColumn(value: Long, label: String): LinearLayout = LinearLayout(c).apply {
            // The local column pairs an auto-sized count (44sp down to 20sp in a fixed 50dp slot)
            // with a caps label.
            orientation = LinearLayout.VERTICAL
            setPadding(pad, dp(c, 14), pad, dp(c, 14))
            addView(
                posterText(c, TimeSaved.count(value), 44f, R.color.on_page, R.font.inter_black).apply {
                    letterSpacing = -.04f; maxLines = 1
                    setAutoSizeTextTypeUniformWithConfiguration(20, 44, 2, TypedValue.COMPLEX_UNIT_SP)
                },
                LinearLayout.LayoutParams(MATCH, dp(c, 50)),
            )
            addView(caps(c, label, 11f, R.color.on_page))
        }
        page.addView(
            LinearLayout(c).apply {
                addView(statColumn(d.expansions, "Expansions"), LinearLayout.LayoutParams(0, WRAP, 1f))
                // The vertical divider uses the same thickness formula as the thick rule, so the
                // stat strip's lines match the horizontal ones.
                addView(View(c).apply { setBackgroundColor(c.color(R.color.on_page)) }, LinearLayout.LayoutParams(Math.max(2, dp(c, 1) + dp(c, 1) / 2), MATCH))
                addView(statColumn(d.chars, "Characters"), LinearLayout.LayoutParams(0, WRAP, 1f))
            },
        )
        page.addView(rule())

        // ---- State card: only when off.
        if (!d.on) {
            // Off takes precedence: when Antarvani is off and also empty, only the off card
            // appears here and the try-it line is skipped, unlike the garden and tiles designs,
            // which show both.
            val card = LinearLayout(c).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(pad, dp(c, 16), pad, dp(c, 16))
                setBackgroundColor(c.color(R.color.lavender)); foreground = c.pressable()
            }
            card.addView(caps(c, "Antarvani is off", 13f, R.color.ink).apply { typeface = c.font(R.font.inter_black) }, LinearLayout.LayoutParams(0, WRAP, 1f))
            card.addView(caps(c, "Turn on \u2192", 13f, R.color.ink).apply { typeface = c.font(R.font.inter_black) })
            // The whole lavender card is the tap target for a.turnOn.
            card.tap(a.turnOn)
            page.addView(card)
            page.addView(
                caps(c, "Show me how", 11f, R.color.on_page_muted).apply {
                    setPadding(pad, 0, pad, 0); minHeight = dp(c, 44); gravity = Gravity.CENTER_VERTICAL; tap(a.showHow)
                },
            )
            page.addView(rule())
        } else if (d.empty) {
            // ---- Try it: until the first expansion.
            page.addView(
                posterText(c, "Try it: type ${d.tryIt} in any app, then press space.", 15f, R.color.on_page, R.font.inter_medium)
                    .apply { setPadding(pad, dp(c, 16), pad, dp(c, 16)) },
            )
            page.addView(rule())
        }

        // ---- Leaderboard of the most used shortcuts.
        d.top.forEachIndexed { i, s ->
            val line = LinearLayout(c).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(pad, dp(c, 14), pad, dp(c, 14))
                foreground = c.pressablePage(); tap { a.edit(s.trigger) }
            }
            val head = LinearLayout(c).apply { gravity = Gravity.CENTER_VERTICAL }
            // "%02d" zero-pads the 1-based rank, so index 0 shows 01 and index 9 shows 10, inside
            // a fixed 40dp column.
            head.addView(
                posterText(c, "%02d".format(i + 1), 13f, R.color.accent_on_page, R.font.inter_black),
                LinearLayout.LayoutParams(dp(c, 40), WRAP),
            )
            head.addView(text(c, s.trigger, Style.Mono, R.color.on_page).size(17f).oneLine(), LinearLayout.LayoutParams(0, WRAP, 1f))
            head.addView(posterText(c, "${s.usage}\u00d7", 15f, R.color.on_page, R.font.inter_black))
            line.addView(head)
            // The preview is indented by the same 40dp as the rank column, so it sits under the
            // trigger.
            line.addView(
                posterText(c, s.preview, 13f, R.color.on_page_muted, R.font.inter_regular).oneLine().apply { setPadding(dp(c, 40), dp(c, 4), 0, 0) },
            )
            page.addView(line); page.addView(rule(thick = false))
        }
        // "See all" appears only when there are entries; an empty list leaves no leaderboard and
        // no placeholder line in this design.
        if (d.top.isNotEmpty()) {
            page.addView(
                caps(c, "See all \u2192", 12f, R.color.on_page).apply {
                    setPadding(pad, 0, pad, 0); minHeight = dp(c, 48); gravity = Gravity.CENTER_VERTICAL; tap(a.seeAll)
                },
            )
            page.addView(rule(thick = false))
        }

        // ---- Colophon.
        page.addView(
            caps(c, "+ New shortcut", 13f, R.color.on_save_fill).apply {
                // The typeface is set again to inter_black, replacing the semibold that caps
                // applied.
                this.typeface = c.font(R.font.inter_black); gravity = Gravity.CENTER
                setBackgroundColor(c.color(R.color.save_fill)); foreground = c.pressable()
                contentDescription = "New shortcut"; tap(a.newShortcut)
            },
            LinearLayout.LayoutParams(MATCH, dp(c, 60)).apply { setMargins(pad, dp(c, 20), pad, 0) },
        )
        page.addView(
            caps(c, "All shortcuts", 13f, R.color.on_page).apply {
                this.typeface = c.font(R.font.inter_black); gravity = Gravity.CENTER
                // A radius of 0 with a 2dp on_page stroke gives a square-cornered outlined button.
                background = fill(c, Color.TRANSPARENT, 0f, c.color(R.color.on_page), 2)
                foreground = c.pressablePage(); tap(a.all)
            },
            LinearLayout.LayoutParams(MATCH, dp(c, 60)).apply { setMargins(pad, dp(c, 10), pad, dp(c, 12)) },
        )
        // The page ends without a spacer; the last button's 12dp bottom margin is the only room
        // below it.
        return page
    }
}
