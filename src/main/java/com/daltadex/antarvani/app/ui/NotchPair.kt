package com.daltadex.antarvani.app.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * Two halves that look like one shape: same block colour, a bridge between them.
 */
class NotchPair(context: Context, left: View, right: View) : LinearLayout(context) {
    init {
        orientation = HORIZONTAL
        // With clipping off, NeckGap's rect can draw over the edges of both halves.
        clipChildren = false
        clipToPadding = false
        // The halves split the width equally, with weight 1 each, around a fixed 8 dp neck.
        addView(left, LayoutParams(0, MATCH, 1f))
        addView(NeckGap(context), LayoutParams(context.dp(8), MATCH))
        addView(right, LayoutParams(0, MATCH, 1f))
    }
}
