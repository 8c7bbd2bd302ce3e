/*
 * A toggle switch drawn on a canvas: a rounded track whose colour blends from the off colour to
 * the on colour, and a shadowed round knob that slides between the two ends. A click calls toggle,
 * which flips isOn, animates progress toward 0 or 1, calls tick and reports the new state through
 * onChange. onDraw reads only progress, so the track colour and knob position follow the animation
 * frame by frame.
 */
package com.daltadex.antarvani.app.ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.daltadex.antarvani.R

class IosSwitchView(
    context: Context,
    checked: Boolean,
    private val onChange: (Boolean) -> Unit,
) : View(context) {

    var isOn = checked
        private set
    /**
     * 0 means fully off and 1 fully on; it starts at the end matching checked, so the first draw
     * needs no animation.
     */
    private var progress = if (checked) 1f else 0f

    private val track = Paint(Paint.ANTI_ALIAS_FLAG)
    private val knob = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.color(R.color.paper)
        setShadowLayer(context.dpF(2f), 0f, context.dpF(1f), 0x40000000)
    }
    private val onColor = context.color(R.color.lavender)
    private val offColor = context.color(R.color.on_block_faint)
    private val rect = RectF()

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)   // shadowLayer on the knob
        isClickable = true
        setOnClickListener { toggle() }
    }

    fun toggle() = set(!isOn)

    private fun set(on: Boolean) {
        isOn = on
        val target = if (on) 1f else 0f
        // Animating from the current progress rather than from the far end lets a toggle made
        // mid-animation turn back from where the knob is.
        ValueAnimator.ofFloat(progress, target).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            addUpdateListener { progress = it.animatedValue as Float; invalidate() }
            start()
        }
        tick()
        onChange(on)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size is fixed at 51 by 31 dp whatever the parent's measure specs ask for.
        setMeasuredDimension(context.dp(51), context.dp(31))
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        track.color = ArgbEvaluator()
            .evaluate(progress, offColor, onColor) as Int
        rect.set(0f, 0f, w, h)
        canvas.drawRoundRect(rect, h / 2f, h / 2f, track)

        val margin = context.dpF(2f)
        val r = h / 2f - margin
        // At 51 by 31 dp with a 2 dp margin, r is 13.5 dp and travel is 20 dp, so the knob centre
        // moves from 15.5 dp to 35.5 dp.
        val travel = w - margin * 2f - r * 2f
        val kx = margin + r + travel * progress
        canvas.drawCircle(kx, h / 2f, r, knob)
    }
}
