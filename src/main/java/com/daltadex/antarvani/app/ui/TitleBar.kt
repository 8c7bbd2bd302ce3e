package com.daltadex.antarvani.app.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.daltadex.antarvani.R

/**
 * Header bar with a centred title, left and right action slots, a backdrop
 * and a bottom hairline.
 */

class TitleBar(
    private val activity: Activity,
    title: String,
    // If true, the title, backdrop and hairline start hidden and are shown
    // through collapse(); otherwise they are visible from the start.
    collapsing: Boolean,
) : FrameLayout(activity) {

    private val smallTitle: TextView = text(context, title, Style.Heading).apply {
        gravity = Gravity.CENTER
        oneLine()
    }
    private val left = LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL; setPadding(dp(5), 0, 0, 0)
    }
    private val right = LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL; setPadding(0, 0, dp(11), 0)
    }
    private val hair = View(context).apply {
        setBackgroundColor(color(R.color.page_hairline))
        alpha = 0f
    }
    private val backdrop = View(context).apply {
        setBackgroundColor(color(R.color.page))
        // Collapsing bars start transparent; others show the backdrop at once.
        alpha = if (collapsing) 0f else 1f
    }
    private val bar = FrameLayout(context)
    private val barHeight = dp(56)
    private var topInset = 0

    /** True while pin() keeps the bar fully revealed. */
    private var pinned = false

    init {
        // The backdrop fills the whole view; the bar and the hairline sit at
        // its bottom, below the top inset.
        addView(
            backdrop, LayoutParams(
                MATCH, MATCH,
            ),
        )
        addView(bar, LayoutParams(MATCH, barHeight, Gravity.BOTTOM))
        bar.addView(
            smallTitle, LayoutParams(
                WRAP, MATCH, Gravity.CENTER,
            ).apply { marginStart = dp(96); marginEnd = dp(96) },
        )
        bar.addView(left, LayoutParams(
            WRAP, MATCH, Gravity.START,
        ))
        bar.addView(right, LayoutParams(
            WRAP, MATCH, Gravity.END,
        ))
        addView(
            hair, LayoutParams(
                MATCH, hairline(), Gravity.BOTTOM,
            ),
        )
        // Overrides the hairline's initial alpha of 0, so non-collapsing bars show it from the
        // start.
        smallTitle.alpha = if (collapsing) 0f else 1f
        hair.alpha = if (collapsing) 0f else 1f
        // Gives the view layout params before it is attached, sized to the bar alone until a real
        // inset arrives.
        setInsets(0)
    }

    /** Grows the view to cover the system inset; the bar sits below it.
     *  Safe to call repeatedly.
     */
    fun setInsets(top: Int) {
        topInset = top
        // Reuses params already set so their other fields survive. Params of another type are
        // replaced by new FrameLayout params.
        val lp = (layoutParams as? LayoutParams) ?: LayoutParams(
            MATCH, barHeight,
        )
        // With a 24 px inset the view is 24 px plus 56dp tall, and the bar fills its bottom 56dp.
        lp.height = top + barHeight
        lp.gravity = Gravity.TOP
        layoutParams = lp
    }

    /** Scrollable content's top padding: everything that covers the header. */
    val totalHeight: Int get() = topInset + barHeight

    /** Replaces the title text. */
    fun setTitle(value: String) { smallTitle.text = value }

    /** Pins the small title and keeps the bar fully revealed. */
    fun pin(on: Boolean) {
        pinned = on
        // pin(false) leaves the bar revealed; it only changes at the next collapse() call.
        if (on) collapse(1f)
    }

    fun setLeft(vararg views: View) = fill(left, views)
    fun setRight(vararg views: View) = fill(right, views)

    private fun fill(slot: LinearLayout, views: Array<out View>) {
        // Replaces earlier views; an empty call clears the slot.
        slot.removeAllViews()
        views.forEach { slot.addView(it) }
    }

    /** [progress]: 0 = title, backdrop and hairline hidden, 1 = fully
     *  revealed. Pinned bars are always revealed.
     */
    fun collapse(progress: Float) {
        // A pinned bar ignores progress and stays at 1; otherwise values outside 0..1 are clamped,
        // so 1.4 gives 1 and -0.2 gives 0.
        val p = if (pinned) 1f else progress.coerceIn(0f, 1f)
        smallTitle.alpha = p
        backdrop.alpha = p
        hair.alpha = p
    }

    fun iconButton(
        iconRes: Int,
        description: String,
        tint: Int = R.color.on_page,
        onClick: () -> Unit,
    ): View = FrameLayout(context).apply {
        contentDescription = description
        // LinearLayout params, because the button is placed in a slot.
        layoutParams = LinearLayout.LayoutParams(dp(48), MATCH)
        addView(
            icon(context, iconRes, tint, 22).apply {
                layoutParams = LayoutParams(dp(22), dp(22), Gravity.CENTER)
            },
        )
        setOnClickListener { onClick() }
    }

    fun textButton(label: String, tint: Int = R.color.on_page, onClick: () -> Unit): TextView =
        text(context, label, Style.Label, tint).apply {
            gravity = Gravity.CENTER_VERTICAL
            minHeight = dp(48)
            setPadding(dp(11), 0, dp(11), 0)
            setOnClickListener { onClick() }
        }

    /** Filled pill button with a contrasting label. */
    fun pillButton(
        label: String,
        tint: Int = R.color.on_save_fill,
        fill: Int = R.color.save_fill,
        onClick: () -> Unit,
    ): TextView = text(context, label, Style.Label, tint).apply {
        gravity = Gravity.CENTER
        minHeight = dp(36)
        setPadding(dp(18), 0, dp(18), 0)
        background = rounded(context, color(fill), 14f)
        foreground = pressable(context)
        // Clips to the rounded background outline so the pressed foreground keeps the pill shape.
        clipToOutline = true
        outlineProvider = ViewOutlineProvider.BACKGROUND
        layoutParams = LinearLayout.LayoutParams(
            WRAP, WRAP,
        ).apply { setMargins(dp(4), 0, dp(5), 0) }
        setOnClickListener { tick(it); onClick() }
    }

    private fun dp(value: Int) = context.dp(value)
    private fun color(id: Int) = context.color(id)
    private fun hairline() = context.hairline()
}
