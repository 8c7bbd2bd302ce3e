package com.daltadex.antarvani.app.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import android.widget.TextView
import com.daltadex.antarvani.R

/** A block of content, under an optional [label]. */
fun Context.contentBlock(label: String? = null): Block = Block(this).apply { label?.let { label(it) } }
@JvmName("contentBlockOf")
fun contentBlock(context: Context, label: String? = null): Block = context.contentBlock(label)

/** A block whose rows run edge to edge, under an optional [label]. */
fun Context.rowBlock(label: String? = null): Block =
    Block(this, padH = 0, padV = 6).apply { label?.let { label(it, 24).setPadding(dp(24), dp(14), dp(24), dp(4)) } }

/** A tappable row that says what it does in [colour]. */
fun Context.actionRow(title: String, colour: Int): View = text(title, Style.Body, colour).apply {
    gravity = Gravity.CENTER_VERTICAL
    minHeight = dp(56)
    setPadding(dp(24), 0, dp(24), 0)
}

/** A row with a title and, in its second child, the [value] with a chevron. */
fun Context.navRow(title: String, value: String): LinearLayout = LinearLayout(this).apply {
    gravity = Gravity.CENTER_VERTICAL
    minimumHeight = dp(56)
    setPadding(dp(24), 0, dp(16), 0)
    addView(onBlock(title, Style.Body), LinearLayout.LayoutParams(0, WRAP, 1f))
    addView(LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(onBlock(value, Style.Body, true).oneLine())
        addView(icon(R.drawable.ic_chevron_right, R.color.on_block_faint, 18))
    })
}

/** A row with a title, an optional [subtitle] and a switch that reports to [onChange]. */
fun Context.switchRow(title: String, subtitle: String?, checked: Boolean, onChange: (Boolean) -> Unit): LinearLayout =
    LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dp(64)
        setPadding(dp(24), dp(10), dp(20), dp(10))
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(onBlock(title, Style.Body))
            subtitle?.let { addView(onBlock(it, Style.Caption, true).apply { setPadding(0, dp(3), 0, 0) }) }
        }, LinearLayout.LayoutParams(0, WRAP, 1f).apply { marginEnd = dp(12) })
        addView(IosSwitchView(context, checked, onChange))
    }

/** A small rounded button of an icon and a [label]. */
fun Context.pill(label: String, icon: Int, onClick: () -> Unit): View = LinearLayout(this).apply {
    gravity = Gravity.CENTER_VERTICAL
    background = rounded(color(R.color.block_raised), 14f)
    foreground = pressable()
    clipToOutline = true
    outlineProvider = ViewOutlineProvider.BACKGROUND
    setPadding(dp(12), dp(8), dp(14), dp(8))
    addView(icon(icon, R.color.lavender, 16))
    addView(onBlock(label, Style.Label).apply { setPadding(dp(6), 0, 0, 0) })
    setOnClickListener { tick(it); onClick() }
}

/** A caption straight on the page. */
fun pageNote(context: Context, value: CharSequence): TextView =
    context.text(value, Style.Caption, R.color.on_page_muted).apply {
        setPadding(context.dp(24), 0, context.dp(24), 0)
    }
