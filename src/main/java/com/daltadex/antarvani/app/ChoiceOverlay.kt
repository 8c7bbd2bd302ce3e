package com.daltadex.antarvani.app

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.color
import com.daltadex.antarvani.app.ui.dp
import com.daltadex.antarvani.app.ui.hairline
import com.daltadex.antarvani.app.ui.rounded
import com.daltadex.antarvani.app.ui.text

/**
 * The bar's phrase list: a card of phrases drawn near the bottom of the screen. One tap
 * picks that phrase and closes the list. It auto-hides after [AUTO_HIDE_MS].
 *
 * A plain window-manager view of our own. It is never focusable, so it cannot steal input
 * from the text box that is being typed into. A tap *outside* the card dismisses it.
 */
class ChoiceOverlay(
    private val context: Context,
    private val onPick: (Int) -> Unit,
) {
    private val windowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val handler = Handler(Looper.getMainLooper())
    private var root: FrameLayout? = null
    private val hideLater = Runnable { hide() }

    val isShowing: Boolean get() = root != null

    /**
     * Shows [previews] as a card at the bottom of the screen, lifted [bottomOffsetPx] from
     * the bottom. Each row shows at most two lines and ellipsizes the rest. The list part is
     * capped by [maxCardHeightPx] and scrolls once the rows outgrow it.
     */
    fun show(title: String, previews: List<String>, bottomOffsetPx: Int, maxCardHeightPx: Int = Int.MAX_VALUE) {
        hide()
        try {
            val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            previews.forEachIndexed { index, preview ->
                if (index > 0) column.addView(divider())
                column.addView(
                    text(context, preview, Style.Body, R.color.on_block).apply {
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        minHeight = dp(52)
                        gravity = Gravity.CENTER_VERTICAL
                        setBackgroundColor(color(context, R.color.block))
                        setPadding(dp(20), dp(12), dp(20), dp(12))
                        setOnClickListener { hide(); onPick(index) }
                    },
                )
            }
            // the rows scroll without a scroll bar; the list is at most dp(336) tall and
            // never less than dp(112), leaving room for the title within maxCardHeightPx
            val listCap = minOf(dp(336), (maxCardHeightPx - dp(56)).coerceAtLeast(dp(112)))
            val scrollView = object : ScrollView(context) {
                override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                    super.onMeasure(
                        widthMeasureSpec,
                        View.MeasureSpec.makeMeasureSpec(listCap, View.MeasureSpec.AT_MOST),
                    )
                }
            }.apply {
                defaultFocusHighlightEnabled = false
                isVerticalScrollBarEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER
                setBackgroundColor(color(context, R.color.block))
                addView(column)
            }
            val card = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                background = rounded(context, color(context, R.color.block), 24f).apply {
                    setStroke(hairline(context) * 2, color(context, R.color.on_block_faint))
                }
                clipToOutline = true
                addView(text(context, title, Style.Badge, R.color.lavender).apply {
                    setPadding(dp(20), dp(14), dp(20), dp(4))
                })
                addView(scrollView, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            // the backdrop spans the screen's width; the card sits inside it with margins
            val backdrop = FrameLayout(context).apply {
                setPadding(dp(12), dp(8), dp(12), dp(8))
                addView(card, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
                setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_OUTSIDE) hide()
                    false   // the backdrop never consumes the event
                }
            }
            val params = WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                // NOT_FOCUSABLE: the overlay itself doesn't take input. NOT_TOUCH_MODAL
                // lets outside touches pass to other windows, and WATCH_OUTSIDE_TOUCH
                // still reports them to us as ACTION_OUTSIDE.
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT,
            ).apply {
                gravity = Gravity.BOTTOM
                y = bottomOffsetPx
            }
            windowManager.addView(backdrop, params)
            root = backdrop
            handler.postDelayed(hideLater, AUTO_HIDE_MS)
        } catch (e: Exception) {
            Log.w(TAG, "Phrase list pop-up failed: $e")
            hide()
        }
    }

    fun hide() {
        handler.removeCallbacks(hideLater)
        root?.let { v -> try { windowManager.removeView(v) } catch (_: Exception) {} }
        root = null
    }

    private fun divider(): View = View(context).apply {
        setBackgroundColor(color(context, R.color.block_hairline))
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, hairline(context),
        ).apply { marginStart = dp(20) }
    }

    private fun dp(v: Int): Int = dp(context, v)

    private companion object {
        const val TAG = "Antarvani"
        /** The card closes itself after this long. */
        const val AUTO_HIDE_MS = 30_000L
    }
}
