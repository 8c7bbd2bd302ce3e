package com.daltadex.antarvani.app.ui

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import com.daltadex.antarvani.R

/**
 * A single-select segmented control. The selected segment floats as a lavender rounded
 * cell; the choice hangs off [onSelect].
 */
class Segmented(
    context: Context,
    private val labels: List<String>,
    private val onSelect: (Int) -> Unit,
) : LinearLayout(context) {
    private val cells = labels.mapIndexed { i, label ->
        context.text(label, Style.Label, R.color.on_block).apply {
            gravity = Gravity.CENTER; minHeight = context.dp(40)
            // Styles update before the callback runs. Calling select() from code never fires
            // onSelect.
            setOnClickListener { select(i); onSelect(i) }
        }
    }
    init {
        orientation = HORIZONTAL
        // the whole control reads as one raised segment inside its block
        background = rounded(context, context.color(R.color.block_raised), 16f)
        setPadding(context.dp(4), context.dp(4), context.dp(4), context.dp(4))
        // Zero width with weight 1 splits the width equally, whatever the label lengths.
        cells.forEach { addView(it, LayoutParams(0, WRAP, 1f)) }
        // Starts on the first segment without firing onSelect. With no labels this does nothing.
        select(0)
    }
    /**
     * An index outside the list clears every cell, leaving none selected.
     */
    fun select(index: Int): Unit = cells.forEachIndexed { i, cell ->
        cell.background = if (i == index) rounded(context, context.color(R.color.lavender), 12f) else null
        cell.setTextColor(context.color(if (i == index) R.color.ink else R.color.on_block))
    }
}
