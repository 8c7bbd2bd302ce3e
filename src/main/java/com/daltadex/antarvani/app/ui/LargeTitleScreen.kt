package com.daltadex.antarvani.app.ui

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.daltadex.antarvani.R

/**
 * A screen under a title bar: a large title that scrolls up and collapses into the bar.
 *
 *   root
 *    ├─ scroll   (ScrollView: the large title, then the body)
 *    └─ bar      (TitleBar)
 *
 * The body goes in [content].
 */
class LargeTitleScreen(
    private val activity: Activity,
    val title: String,
    largeTitle: Boolean = true,
) {
    val root = FrameLayout(activity).apply { setBackgroundColor(activity.color(R.color.page)) }
    val bar = TitleBar(activity, title, collapsing = largeTitle)
    val content = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        clipChildren = false
        clipToPadding = false
    }

    /** The scrolling body. */
    val scroll: ScrollView = ScrollView(activity).apply {
        // The scroll is the screen: no focus frame tracing a control, no scrollbar, no stretch.
        defaultFocusHighlightEnabled = false
        isVerticalScrollBarEnabled = false
        clipToPadding = false
        clipChildren = false
        overScrollMode = android.view.View.OVER_SCROLL_NEVER
        isFillViewport = true
    }

    /** Its position in the scroll decides how collapsed the bar is. */
    private val titleView = activity.text(title, Style.Title).apply {
        setPadding(activity.dp(24), activity.dp(4), activity.dp(24), activity.dp(16))
    }

    init {
        // The body sits inside the scroll. Its top padding (see apply) keeps it below the bar.
        scroll.addView(content, FrameLayout.LayoutParams(MATCH, WRAP))
        root.addView(scroll, FrameLayout.LayoutParams(MATCH, MATCH))
        // The bar is added after the scroll so it draws on top, and content scrolls under it.
        root.addView(bar)

        if (largeTitle) content.addView(titleView)

        scroll.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (largeTitle) {
                // This is the scrollY at which collapsing starts. The 14 dp offset starts the fade
                // a little before the title's bottom reaches the bar.
                val titleTop = titleView.bottom - bar.totalHeight - activity.dp(14)
                // The value is 0 at titleTop and 1 after another 22 dp. It is passed on as is, so
                // it goes negative before that point and above 1 after it.
                bar.collapse((scrollY - titleTop).toFloat() / activity.dp(22))
            } else {
                // Without a large title, the bar snaps to collapsed once the page has scrolled
                // more than 2 px.
                bar.collapse(if (scrollY > 2) 1f else 0f)
            }
        }

        activity.edgeToEdge(root) { apply(it) }
        // This lays out with zero insets until edgeToEdge delivers the real ones.
        apply(Insets(0, 0))
    }

    private fun apply(insets: Insets) {
        // The inset goes first, because bar.totalHeight is read straight after it for the scroll
        // padding.
        bar.setInsets(insets.top)
        // Padding the top by the bar's height starts the body below the bar. With clipToPadding
        // off, the body still scrolls under it.
        scroll.setPadding(0, bar.totalHeight, 0, insets.bottom + activity.dp(32))
    }
}
