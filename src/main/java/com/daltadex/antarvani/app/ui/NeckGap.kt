package com.daltadex.antarvani.app.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.daltadex.antarvani.R

/** The handle between the two halves, drawn as the same block so it reads as one shape. */
internal class NeckGap(c: Context) : View(c) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = c.color(R.color.block) }
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        // Only designs with bridges draw anything between the halves.
        if (!Palette.bridges) return

        val pad = context.dpF(8f)
        // The bridge is 52 dp tall but at most 45% of the view's height, and it is centred
        // vertically.
        val h = context.dpF(52f).coerceAtMost(height * 0.45f)
        val top = (height - h) / 2f
        // The rect runs 8 dp into each half so the joins disappear. This only shows because
        // NotchPair turns off clipChildren.
        rect.set(-pad, top, width + pad, top + h)
        canvas.drawRoundRect(rect, context.dpF(6f), context.dpF(6f), paint)
    }
}
