/*
 * Defines a vertical LinearLayout that draws its own rounded, stroked background and clips its
 * children to that outline, with helpers to add a label and rows. addRow puts an inset hairline
 * above a row unless the last child is a TextView, which is how a preceding label suppresses the
 * separator. This means the order of label and addRow calls decides where hairlines appear.
 */
package com.daltadex.antarvani.app.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import android.widget.TextView
import com.daltadex.antarvani.R

/** One block: the shared surface recipe, single source for every block. */
class Block(
    context: Context,
    radiusDp: Float = Palette.blockRadius,
    padH: Int = 24,
    padV: Int = 20
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        background = GradientDrawable().apply {
            setColor(context.color(R.color.block))
            cornerRadius = context.dpF(radiusDp)
            setStroke(context.hairline(), context.color(R.color.block_stroke))
        }
        // With the BACKGROUND outline provider, children are clipped to the drawable's rounded
        // corners instead of overdrawing them.
        clipToOutline = true
        outlineProvider = ViewOutlineProvider.BACKGROUND
        setPadding(context.dp(padH), context.dp(padV), context.dp(padH), context.dp(padV))
    }

    /** The in-block group label (lavender badge). */
    fun label(text: String, horizontalPaddingDp: Int = 0): TextView {
        // The bottom padding of 10 dp is the gap between the label and the first row below it.
        val tv = context.text(text, Style.Badge, R.color.lavender)
        tv.setPadding(
            tv.context.dp(horizontalPaddingDp), 0,
            tv.context.dp(horizontalPaddingDp), tv.context.dp(10)
        )
        addView(tv)
        return tv
    }

    /**
     * A row inside the block, separated from a previous row by an inset
     * hairline; no hairline follows a label.
     */
    fun addRow(row: View, onClick: (() -> Unit)? = null): View {
        // Any TextView as the last child suppresses the hairline, not only labels. For example,
        // label, row A, row B gives label, A, hairline, B, but a TextView row followed by another
        // row gets no hairline between them.
        if (childCount > 0 && getChildAt(childCount - 1) !is TextView) {
            addView(View(context).apply {
                setBackgroundColor(context.color(R.color.block_hairline))
                layoutParams = LayoutParams(MATCH, context.hairline()).apply {
                    marginStart = context.dp(24)
                }
            })
        }
        // With no onClick, the row is left without a foreground and without a click listener.
        if (onClick != null) {
            row.foreground = pressable(context)
            row.setOnClickListener { onClick() }
        }
        // The row is always added at MATCH width and WRAP height, replacing any layout params it
        // already had.
        addView(row, LayoutParams(MATCH, WRAP))
        return row
    }
}
