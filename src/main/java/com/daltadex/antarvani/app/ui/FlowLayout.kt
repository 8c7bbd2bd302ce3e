/*
 * Arranges children left to right and wraps to a new row when the next child would overflow the
 * padded width. onMeasure and onLayout walk the children with the same wrapping test, so the
 * measured height matches the rows that are later placed. GONE children are skipped in both
 * passes, and one 8dp gap separates items within a row and rows from each other.
 */
package com.daltadex.antarvani.app.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup

class FlowLayout(context: Context) : ViewGroup(context) {
    private val gap = dp(context, 8)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var totalHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // Each child is capped at the padded width, so it can never be wider than a full row,
            // and its height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
            // Wrap to a new line when the child no longer fits.
            if (lineWidth + child.measuredWidth > maxWidth && lineWidth > 0) {
                totalHeight += lineHeight + gap
                lineWidth = 0
                lineHeight = 0
            }
            // lineWidth includes a trailing gap, so the fit test also counts the gap before the
            // next child. For example, with a width of 300, a gap of 8 and children 140 wide, the
            // second child fits (148+140=288), but the third wraps (296+140>300).
            lineWidth += child.measuredWidth + gap
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
        // The last row is added without a trailing gap. Width always takes the full spec size, and
        // with no visible children the height is padding only.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight + lineHeight + paddingTop + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = (r - l) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // This is the same test as in onMeasure. The x > 0 check keeps the first child of a
            // row on that row.
            if (x + child.measuredWidth > maxWidth && x > 0) {
                x = 0
                y += lineHeight + gap
                lineHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + gap
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
    }
}
