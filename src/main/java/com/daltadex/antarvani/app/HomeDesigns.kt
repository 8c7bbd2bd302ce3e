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

import java.time.LocalTime

/* ── building blocks ─────────────────────────────────────────────────────────────────── */

/**
 * A bundled font by resource id. The fallback returns the system default so a font that
 * cannot be loaded degrades to default text instead of an exception.
 */
internal fun Context.font(res: Int): Typeface = try {
    // getFont throws for an unknown or unloadable resource; any such exception yields the default
    // typeface.
    resources.getFont(res)
} catch (e: Exception) {
    Typeface.DEFAULT
}

/** Sets the text size in sp and hands the view back, so calls chain. */
internal fun TextView.size(sp: Float) = apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, sp) }

/** Sets a click handler that ticks before running [run]. */
internal fun View.tap(run: () -> Unit) = also {
    // The tick runs before run, so it still fires if run throws.
    setOnClickListener { it.tick(); run() }
}

/**
 * A flat rounded fill with an optional stroke; the stroke is drawn only when [strokeDp] is positive.
 */
internal fun Context.fill(color: Int, radiusDp: Float,
                 strokeColor: Int = 0, strokeDp: Int = 0): GradientDrawable {
    return GradientDrawable().apply {
        setColor(color)
        cornerRadius = dpF(radiusDp)
        // strokeDp is converted to whole pixels; with the default 0, strokeColor is ignored.
        if (strokeDp > 0) setStroke(dp(strokeDp), strokeColor)
    }
}

/**
 * Clips a view to its background's outline, so whatever its children paint is rounded with it.
 */
internal fun Context.clip(view: View) = view.apply {
    clipToOutline = true
    outlineProvider = ViewOutlineProvider.BACKGROUND
}


internal fun greeting(): String {
    // Device-local hour, 0–23. Buckets: 5–11 morning, 12–16 afternoon, 17–21 evening; 22 through 4
    // falls to "Hello.". For example, 04:59 gives "Hello." and 05:00 "Good morning."
    val hour = LocalTime.now().hour
    return when (hour) {
        in 5..11 -> "Good morning."
        in 12..16 -> "Good afternoon."
        in 17..21 -> "Good evening."
        else -> "Hello."
    }
}
