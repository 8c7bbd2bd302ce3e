/*
 * Builds a page whose content column sits in a full-size scroll view inside a frame. A
 * page-coloured band is added after the scroll view, so it draws on top and covers the status bar.
 * The insets callback from edgeToEdge sizes that band and pads the scroll.
 */
package com.daltadex.antarvani.app.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.daltadex.antarvani.R

/**
 * A scrollable, unstyled page. Edge-to-edge: a page-coloured band covers the status bar
 * and the scroll area clears the system bars and keyboard. Exposes its [content] column.
 */
class PlainPage(activity: Activity) {
    val root = FrameLayout(activity).apply { setBackgroundColor(activity.color(R.color.page)) }
    val content = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        clipChildren = false; clipToPadding = false
    }
    val scroll = ScrollView(activity).apply {
        defaultFocusHighlightEnabled = false; isVerticalScrollBarEnabled = false
        clipToPadding = false; clipChildren = false
        overScrollMode = View.OVER_SCROLL_NEVER // no end-of-scroll glow
        isFillViewport = true
    }

    init {
        scroll.addView(content, FrameLayout.LayoutParams(MATCH, WRAP))
        root.addView(scroll, FrameLayout.LayoutParams(MATCH, MATCH))
        val statusBand = View(activity).apply { setBackgroundColor(activity.color(R.color.page)) }
        // Zero height until the insets callback sets it.
        root.addView(statusBand, FrameLayout.LayoutParams(MATCH, 0, Gravity.TOP))
        activity.edgeToEdge(root) { insets ->
            scroll.setPadding(0, insets.top + activity.dp(8), 0, insets.bottom + activity.dp(32))
            // The band height follows the top inset, so a 24 px inset gives a 24 px band and 24 px
            // plus 8 dp of top padding on the scroll.
            statusBand.layoutParams = (statusBand.layoutParams as FrameLayout.LayoutParams).apply { height = insets.top }
        }
        // Base padding for when no insets are delivered, as below API 30 where edgeToEdge returns
        // without setting a listener.
        scroll.setPadding(0, activity.dp(8), 0, activity.dp(32))
    }
}
