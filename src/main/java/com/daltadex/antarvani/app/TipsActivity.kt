/*
 * Shows a fixed help screen with a large title, a back button and a stack of content blocks, one
 * for each title and body pair below. Nothing is loaded or saved, and the screen holds no state
 * beyond its views.
 */
package com.daltadex.antarvani.app

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.BridgeStack
import com.daltadex.antarvani.app.ui.LargeTitleScreen
import com.daltadex.antarvani.app.ui.MATCH
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.WRAP
import com.daltadex.antarvani.app.ui.contentBlock
import com.daltadex.antarvani.app.ui.dp
import com.daltadex.antarvani.app.ui.onBlock

class TipsActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val screen = LargeTitleScreen(this, "Tips")
    setContentView(screen.root)
    // The back button calls `finish`, which returns to whatever activity opened this one.
    screen.bar.setLeft(
        screen.bar.iconButton(R.drawable.ic_chevron_left, "Back") { finish() })

    val stack = BridgeStack(this)
    screen.content.addView(stack, LinearLayout.LayoutParams(MATCH, WRAP))
    // The list order is the display order, and each pair becomes one block with its heading above
    // its body.
    listOf(
        "Avoid real words" to
            "Pick short made-up shortcuts like sgn or adrs. If you pick a word you use every " +
            "day, it will expand every time you type it.",
        "Backspace undoes" to
            "Right after a shortcut turns into text, press Backspace once and your short word " +
            "comes back.",
        "Suggestions" to
            "Type two letters and a small strip shows matching shortcuts and what they would " +
            "type. Tap one to use it.",
        "Capitals follow you" to
            "Type Ty instead of ty to get a capital at the start of each word, or TY for " +
            "all capitals.",
        "Apps that do not work" to
            "Some apps do not let Antarvani type for you. Open the paste panel from the " +
            "notification or the quick-settings tile and tap what you want.",
    ).forEach { (title, body) ->
      val block = contentBlock()
      block.addView(onBlock(title, Style.Heading))
      // The body gets an 8 dp gap below the heading and a 1.15 line-spacing multiplier so that
      // longer tips are easier to read.
      block.addView(onBlock(body, Style.Body, true).apply {
        setPadding(0, dp(8), 0, 0)
        setLineSpacing(0f, 1.15f)
      })
      stack.addBlock(block)
    }
  }
}
