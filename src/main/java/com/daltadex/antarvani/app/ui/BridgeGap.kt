package com.daltadex.antarvani.app.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.daltadex.antarvani.R

/**
 * The visual join drawn in the gap between one block and the next: two
 * block-coloured feet spanning the gap, inset from each side. Draw-only,
 * and only while bridges are enabled in the palette.
 */
class BridgeGap(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.color(R.color.block)
    }
    private val rect = RectF()

    init {
        // the feet reach slightly past the view's top and bottom
        clipToOutline = false
    }

    override fun onDraw(canvas: Canvas) {
        // The flag is read at draw time. The gap still takes its space when bridges are off.
        if (!Palette.bridges) return
        val r = context.dpF(4f)
        val foot = context.dpF(24f)
        val m = context.dpF(64f)
        // one foot near each side, overlapping the blocks above and below
        for (left in floatArrayOf(m, width - m - foot)) {
            // Each foot reaches 4 dp above and below the view into the neighbouring blocks. This
            // shows only if the parent does not clip children.
            rect.set(left, -r, left + foot, height + r)
            canvas.drawRoundRect(rect, context.dpF(4f), context.dpF(4f), paint)
        }
    }
}
