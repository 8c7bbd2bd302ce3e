package com.daltadex.antarvani.app.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.daltadex.antarvani.R
import kotlin.ranges.coerceIn

// The little bar graph for the past week. One bar per day, taller bars for
// busier days, and the bars rise when they appear.
internal class WeekBars(context: Context) : View(context) {

    /**
     * Always seven counts, oldest day first and today last, as show() keeps it.
     */
    private var values = List(7) { 0 }
    /**
     * Starts at 1 so bars drawn before any animation appear at full height.
     */
    private var progress = 1f

    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = color(context, R.color.block_raised)
    }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = color(context, R.color.lavender)
    }
    private val rect = RectF()

    fun show(counts: List<Int>, animate: Boolean = true) {
        // Always seven bars; missing older days are padded with zeros at the front.
        val week = counts.takeLast(7)
        values = if (week.size < 7) List(7 - week.size) { 0 } + week else week
        if (animate) {
            // Grow the bars from the bottom.
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 400
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    progress = it.animatedValue as Float
                    invalidate()
                }
            }.start()
        } else {
            progress = 1f
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Fixed size whatever the parent offers: seven 7dp bars plus six 5dp gaps is 49 + 30 =
        // 79dp wide.
        setMeasuredDimension(context.dp(79), context.dp(52))
    }

    override fun onDraw(canvas: Canvas) {
        val barWidth = context.dpF(7f)
        val gap = context.dpF(5f)
        val corner = barWidth / 2f

        // At least 1 so an empty week does not divide by zero.
        val best = maxOf(1, values.max())

        values.forEachIndexed { day, count ->
            val left = day * (barWidth + gap)
            val right = left + barWidth
            rect.set(left, 0f, right, height.toFloat())
            // The track is drawn full height for every day, even a zero day.
            canvas.drawRoundRect(rect, corner, corner, track)

            if (count > 0) {
                // Any day with a count still shows a short bar.
                val share = (count.toFloat() / best).coerceIn(0.14f, 1f) * progress
                rect.set(left, height * (1f - share), right, height.toFloat())
                canvas.drawRoundRect(rect, corner, corner, fill)
            }
        }
    }
}
