/*
 * Shows a horizontally scrolling row of pill buttons in a window that is added through
 * `WindowManager` as an accessibility overlay anchored to the bottom-start corner. `show` attaches
 * the window once, rebuilds the pills only when the list differs, moves the window to the given
 * offset and restarts an eight-second auto-hide timer. `hide` removes the window and clears all
 * state, so the next `show` builds a fresh one. `strip` and `row` are set together by `attach` and
 * cleared together by `hide`.
 */
package com.daltadex.antarvani.app

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.color
import com.daltadex.antarvani.app.ui.hairline
import com.daltadex.antarvani.app.ui.rounded
import com.daltadex.antarvani.app.ui.text
import com.daltadex.antarvani.expander.Suggestion

/**
 * A floating strip of shortcut suggestions, drawn as an accessibility overlay at the bottom of
 * the screen. Tapping a suggestion hands its trigger to [onTap].
 */
class SuggestionOverlay(
  private val context: Context,
  private val onTap: (String) -> Unit,
) {
  private companion object {
    const val AUTO_HIDE_MS = 8_000L
    const val TAG = "Antarvani"
  }

  private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  private val handler = Handler(Looper.getMainLooper())
  /**
   * A single Runnable instance, so that `removeCallbacks` can cancel the exact timer that was
   * posted earlier.
   */
  private val hideLater = Runnable { hide() }

  /**
   * Non-null exactly while the window is attached.
   */
  private var strip: HorizontalScrollView? = null
  private var row: LinearLayout? = null
  /**
   * Compared with list equality, so an equal list with the same elements skips the rebuild.
   */
  private var shown = emptyList<Suggestion>()

  /** Builds the strip lazily and only refills it when the list has changed. Any failure just
      hides the strip. */
  fun show(items: List<Suggestion>, bottomOffsetPx: Int) {
    if (items.isEmpty()) {
      hide()
      return
    }
    try {
      // `attach` already places the window at this offset, so the `reposition` call that follows
      // does nothing on the first show.
      if (strip == null) attach(bottomOffsetPx)
      if (items != shown) fill(items)
      shown = items
      reposition(bottomOffsetPx)
      handler.removeCallbacks(hideLater)
      handler.postDelayed(hideLater, AUTO_HIDE_MS)
    } catch (e: Exception) {
      Log.w(TAG, "Suggestions overlay failed: $e")
      hide()
    }
  }

  fun hide() {
    handler.removeCallbacks(hideLater)
    // Errors from removing a view that is already gone are ignored, and the state below is cleared
    // either way.
    strip?.let { try { windowManager.removeView(it) } catch (_: Exception) {} }
    strip = null
    row = null
    shown = emptyList()
  }

  private fun attach(bottomOffsetPx: Int) {
    val container = LinearLayout(context).apply {
      orientation = LinearLayout.HORIZONTAL
      setPadding(dp(12), dp(6), dp(12), dp(8))
    }
    val scroll = HorizontalScrollView(context).apply {
      isHorizontalScrollBarEnabled = false
      clipToPadding = false
      addView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    // Not focusable, so the app being typed in keeps input focus; not touch-modal, so touches
    // outside the strip reach the windows behind it.
    val params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.TRANSLUCENT,
    ).apply {
      gravity = Gravity.START or Gravity.BOTTOM
      x = dp(0)
      // With BOTTOM gravity, y is the distance up from the bottom edge.
      y = bottomOffsetPx
    }
    windowManager.addView(scroll, params)
    strip = scroll
    row = container
  }

  private fun reposition(bottomOffsetPx: Int) {
    val view = strip ?: return
    // If the params are not window params, the strip stays where it is.
    val params = view.layoutParams as? WindowManager.LayoutParams ?: return
    // The window layout is updated only when the offset has actually changed.
    if (params.y != bottomOffsetPx) {
      params.y = bottomOffsetPx
      windowManager.updateViewLayout(view, params)
    }
  }

  private fun fill(items: List<Suggestion>) {
    val container = row ?: return
    // The whole row is rebuilt, and the old pills are thrown away.
    container.removeAllViews()
    for (s in items) {
      val pill = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = context.rounded(context.color(R.color.block), 20f).apply {
          setStroke(context.hairline() * 2, context.color(R.color.on_block_faint))
        }
        setPadding(dp(18), dp(11), dp(18), dp(11))
      }
      val triggerView = pill.context.text(s.trigger, Style.Mono, R.color.lavender).apply { maxLines = 1 }
      pill.addView(triggerView)
      // On a 1080 px wide screen with density 2.75 and a trigger 60 px wide, the preview width
      // limit is 1080 − 209 − 60 = 811 px. It never goes below dp(80) = 220 px, even when the
      // trigger is very long.
      pill.addView(pill.context.text(s.preview, Style.Body, R.color.on_block_muted).apply {
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setPadding(dp(10), 0, 0, 0)
        // Leave room for the trigger text so the preview takes only the rest of the screen width.
        maxWidth = (resources.displayMetrics.widthPixels - dp(76) - triggerView.paint.measureText(s.trigger).toInt())
            .coerceAtLeast(dp(80))
      })
      // A tap passes the trigger to the callback, not the preview text.
      pill.setOnClickListener { onTap(s.trigger) }
      container.addView(pill, LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
      ).apply { marginEnd = dp(8) })
    }
  }

  /**
   * Truncates toward zero, so with density 2.75, dp(6) gives 16 rather than 16.5.
   */
  private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()
}
