package com.daltadex.antarvani.app.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * The blocks page's layout: blocks stacked vertically with a gap between
 * them; each gap holds a BridgeGap that draws the join between the two
 * neighbouring blocks.
 */
class BridgeStack(context: Context) : LinearLayout(context) {

    private val gap = context.dp(10)

    init {
        orientation = VERTICAL
        // the bridges draw past their own bounds; clipping would cut them off
        clipChildren = false
        clipToPadding = false
    }

    /** Add a block at the stack's indentation, preceded by its bridge gap. */
    fun addBlock(block: View, sideMarginDp: Int = 16): View {
        // Any earlier child counts, including one added by addPlain, so a block after plain
        // content still gets a bridge gap.
        if (childCount > 0) {
            // the gap is where the bridge belongs
            addView(BridgeGap(context), LayoutParams(MATCH, gap))
        }
        addView(block, LayoutParams(MATCH, WRAP).apply {
            setMargins(context.dp(sideMarginDp), 0, context.dp(sideMarginDp), 0)
        })
        return block
    }

    /** Content outside the block rhythm: no bridge, just a top margin. */
    fun addPlain(view: View, topDp: Int = 12): View {
        addView(view, LayoutParams(MATCH, WRAP).apply { topMargin = context.dp(topDp) })
        return view
    }
}
