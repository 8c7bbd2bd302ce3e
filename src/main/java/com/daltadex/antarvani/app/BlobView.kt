package com.daltadex.antarvani.app

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * A soft rounded blob of [color] behind its children. Its outline comes from [seed], so blobs
 * with different seeds differ, and it drifts slowly through one full wobble every [driftMs].
 */
class BlobView(
    context: Context,
    color: Int,
    private val seed: Float,
    private val driftMs: Long = 12_000,
) : FrameLayout(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val path = Path()
    private var phase = 0f
    private var drift: ValueAnimator? = null

    init {
        setWillNotDraw(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        drift = ValueAnimator.ofFloat(0f, (2 * PI).toFloat()).apply {
            duration = driftMs
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { phase = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        drift?.cancel()
        drift = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        path.reset()
        // The radius wobbles by at most 6% with two low lobes, so the outline stays soft.
        val steps = 48
        for (i in 0..steps) {
            val a = (2 * PI * i / steps).toFloat()
            val wobble = 1f - 0.06f * (1f + sin(2 * a + seed + phase)) / 2f -
                0.04f * (1f + cos(3 * a + seed * 1.7f - phase)) / 2f
            val x = cx + cx * wobble * cos(a)
            val y = cy + cy * wobble * sin(a)
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        canvas.drawPath(path, paint)
    }
}
