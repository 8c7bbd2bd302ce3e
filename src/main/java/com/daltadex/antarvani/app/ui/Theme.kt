package com.daltadex.antarvani.app.ui

import android.content.Context
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.TextView
import com.daltadex.antarvani.R
import kotlin.math.max

/* ── dp ──────────────────────────────────────────────────────────── */

fun Context.color(id: Int): Int = Palette.color(this, id)
@JvmName("colorOf")
fun color(context: Context, id: Int): Int = context.color(id)
/**
 * Rounds to the nearest pixel: 5dp at density 1.5 is 7.5, which gives 8px.
 */
fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
@JvmName("dpOf")
fun dp(context: Context, value: Int): Int = context.dp(value)
/**
 * Unrounded, for float values such as corner radii.
 */
fun Context.dpF(value: Float): Float = value * resources.displayMetrics.density
@JvmName("dpFOf")
fun dpF(context: Context, value: Float): Float = context.dpF(value)
/**
 * Half a dp, truncated and never below 1px. Density 3 gives 1px, density 4 gives 2px.
 */
fun Context.hairline(): Int = max(1, (0.5f * resources.displayMetrics.density).toInt())
@JvmName("hairlineOf")
fun hairline(context: Context): Int = context.hairline()

/* ── text ────────────────────────────────────────────────────────── */

// Applies a style's font, size, colour and letter spacing to a text view. [color]
// defaults to on_page and [weight] to the style's own weight; Badge is set in capitals.
fun <T : TextView> T.styled(style: Style, color: Int = R.color.on_page, weight: Weight = style.weight): T {
    typeface = Fonts.get(context, weight)
    setTextSize(TypedValue.COMPLEX_UNIT_SP, style.sp)
    setTextColor(context.color(color))
    letterSpacing = style.letterSpacing
    // Drops the font's extra top and bottom padding, so text boxes measure to the line height.
    includeFontPadding = false
    // Capitals are only turned on here, never off. A view restyled from Badge keeps them.
    if (style == Style.Badge) isAllCaps = true
    return this
}

fun Context.text(value: CharSequence, style: Style, color: Int = R.color.on_page): TextView =
    TextView(this).styled(style, color).apply { text = value }
@JvmName("textOf")
fun text(context: Context, value: CharSequence, style: Style, color: Int = R.color.on_page): TextView =
    context.text(value, style, color)

/** Text drawn on a coloured block; [muted] picks the muted tone, [selectable] lets it be copied. */
fun Context.onBlock(value: CharSequence, style: Style, muted: Boolean = false, selectable: Boolean = false): TextView =
    text(value, style, if (muted) R.color.on_block_muted else R.color.on_block).apply {
        if (selectable) setTextIsSelectable(true)
    }
@JvmName("onBlockOf")
fun onBlock(context: Context, value: CharSequence, style: Style, muted: Boolean = false, selectable: Boolean = false): TextView =
    context.onBlock(value, style, muted, selectable)

/* ── haptics ─────────────────────────────────────────────────────── */

/** A light haptic tick. */
fun View.tick() {
    performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
}
@JvmName("tickOf")
fun tick(view: View) = view.tick()
