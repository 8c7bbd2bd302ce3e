package com.daltadex.antarvani.app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/* ── sizes ───────────────────────────────────────────────────────── */

const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

/** Adds a block at the page's side margins, [top] dp below what came before. */
fun LinearLayout.addBlock(block: View, top: Int): View {
    addView(block, LinearLayout.LayoutParams(MATCH, WRAP).apply {
        setMargins(context.dp(16), context.dp(top), context.dp(16), 0)
    })
    return block
}
