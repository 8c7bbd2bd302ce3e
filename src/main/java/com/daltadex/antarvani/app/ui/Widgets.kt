/*
 * Builds styled TextViews and runs short view animations. The builders choose text, fill and
 * stroke colors from a flag or a ButtonKind, and the animations use a decelerating curve that
 * lasts a few hundred milliseconds.
 */
package com.daltadex.antarvani.app.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import com.daltadex.antarvani.R

/**
 * With onBlock set, the badge shows ink text on lavender. Otherwise it shows paper text on the
 * block color, because the second background assignment replaces the first.
 */
fun Context.badge(label: String, onBlock: Boolean = true, allCaps: Boolean = true): TextView {
    val context = this
    return text(context, label, Style.Badge, if (onBlock) R.color.ink else R.color.paper).apply {
        isAllCaps = allCaps
        gravity = Gravity.CENTER
        setPadding(dp(context, 8), dp(context, 5), dp(context, 8), dp(context, 5))
        background = rounded(context, color(context, if (onBlock) R.color.lavender else R.color.ink), 6f)
        if (!onBlock) background = rounded(context, color(context, R.color.block), 6f)
    }
}

/**
 * The displayed value is target times the animated fraction, truncated. For example, with target
 * 1000 at fraction 0.5 it shows 500. The end listener writes the exact target, because truncation
 * can stop the last frame short.
 */
fun TextView.countUp(target: Long, format: (Long) -> String) {
    // Nothing to animate for zero or negative targets.
    if (target <= 0L) {
        text = format(target)
        return
    }
    ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 400
        interpolator = DecelerateInterpolator()
        addUpdateListener { this@countUp.text = format((target * (it.animatedValue as Float)).toLong()) }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) { this@countUp.text = format(target) }
        })
        start()
    }
}
/**
 * This top-level form and the extension both compile to a static function with the same JVM
 * signature, so it needs its own JVM name.
 */
@JvmName("countUpOf")
fun countUp(view: TextView, target: Long, format: (Long) -> String) = view.countUp(target, format)

/**
 * Each view is reset to hidden and shifted down by 8dp before it animates. Starts are staggered by
 * 40ms per index, so the fifth view starts at 160ms.
 */
fun animateIn(views: List<View>) = views.forEachIndexed { index, view ->
    view.alpha = 0f
    view.translationY = dpF(view.context, 8f)
    view.animate()
        .alpha(1f).translationY(0f)
        .setStartDelay(index * 40L).setDuration(260L)
        .setInterpolator(DecelerateInterpolator())
        .start()
}

/**
 * Returns an uppercased label sized at least 56dp high, colored and filled according to kind, with
 * a rounded background whose radius is Palette.buttonRadius.
 */
fun Context.blockButton(
    label: String, kind: ButtonKind, onClick: () -> Unit
): TextView {
    val context = this
    return text(
        context, label.uppercase(), Style.Label,
        when (kind) {
            ButtonKind.InkOnPage -> R.color.on_block
            ButtonKind.LavenderOnBlock -> R.color.ink
            ButtonKind.Outline -> R.color.on_page
        }
    ).apply {
        gravity = Gravity.CENTER
        letterSpacing = 0.06f
        minHeight = dp(context, 56)
        setPadding(dp(context, 20), 0, dp(context, 20), 0)
        background = GradientDrawable().apply {
            cornerRadius = dpF(context, Palette.buttonRadius)
            when (kind) {
                ButtonKind.InkOnPage -> setColor(color(context, R.color.block))
                ButtonKind.LavenderOnBlock -> setColor(color(context, R.color.lavender))
                ButtonKind.Outline -> {
                    setColor(Color.TRANSPARENT)
                    setStroke(dp(context, 1), color(context, R.color.on_page_faint))
                }
            }
            // InkOnPage buttons also get a hairline border. Outline buttons get a 1dp border on a
            // transparent fill instead.
            if (kind == ButtonKind.InkOnPage) setStroke(hairline(context), color(context, R.color.block_stroke))
        }
        foreground = if (kind == ButtonKind.Outline) pressablePage(context) else pressable(context)
        // Clipping to the background outline keeps the foreground inside the rounded corners.
        clipToOutline = true
        outlineProvider = ViewOutlineProvider.BACKGROUND
        // tick runs before onClick on every click.
        setOnClickListener { tick(it); onClick() }
    }
}
