package com.daltadex.antarvani.app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/** The rounded highlight behind a %code%: [fill] behind, [textColor] on it, [padding] at each side. */
class TokenSpan(
    private val fill: Int,
    private val textColor: Int,
    private val radius: Float,
    private val padding: Float,
) : ReplacementSpan() {

    private val rect = RectF()

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.let { paint.getFontMetricsInt(it) }
        return (paint.measureText(text, start, end) + padding * 2).roundToInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) {
        val old = paint.color
        rect.set(x, top.toFloat(), x + paint.measureText(text, start, end) + padding * 2, bottom.toFloat())
        paint.color = fill
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
        paint.color = old
    }
}
