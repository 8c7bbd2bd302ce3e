/*
 * Shows the licence notices on a large-title screen with a back button, a short note, and then a
 * stack of titled blocks. Each block pairs a label with the text of one bundled asset file. The
 * blocks appear in the order of the notices list.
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
import com.daltadex.antarvani.app.ui.pageNote

/** The notices for everything Antarvani is built from. */
class LicencesActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val screen = LargeTitleScreen(this, "Licences")
        setContentView(screen.root)
        // The back button only calls finish(), so the user returns to the screen that opened this
        // one.
        screen.bar.setLeft(screen.bar.iconButton(R.drawable.ic_chevron_left, "Back") { finish() })

        val ctx = this
        screen.content.addView(pageNote(
            ctx,
            "Antarvani is made by Alex Morgan. It uses these free fonts, icons and a word list.",
        ))

        val groups = BridgeStack(ctx)
        // The stack spans the full width, wraps its height, and sits 16dp below the note.
        screen.content.addView(groups, LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = ctx.dp(16) })

        // Each notice is read whole from the app's assets.
        val notices = listOf(
            "Antarvani itself, GPL-3.0-or-later (source code is free to read and change)" to "GPL-3.0.txt",
            "Inter (text font), SIL Open Font License 1.1" to "Inter-OFL.txt",
            "JetBrains Mono (shortcuts), SIL Open Font License 1.1" to "JetBrainsMono-OFL.txt",
            "Space Grotesk (Sunset theme), SIL Open Font License 1.1" to "SpaceGrotesk-OFL.txt",
            "Lucide (icons), ISC License" to "Lucide-ISC.txt",
            "Common English words (editor hint), MIT and public domain" to "CommonWords-NOTICE.txt",
            "Kotlin standard library and kotlinx.serialization, Apache License 2.0" to "Apache-2.0.txt",
        )
        for ((name, asset) in notices) {
            // If one file can't be read, say so rather than losing the whole page.
            val body = try {
                // The whole file is read into memory, and trim removes any leading or trailing
                // blank lines. use closes the reader even when readText throws.
                assets.open(asset).bufferedReader(Charsets.UTF_8).use { it.readText().trim() }
            } catch (_: Exception) {
                "Licence text could not be loaded."
            }
            val group = contentBlock(ctx, name)
            // The text is selectable, so a notice can be copied.
            group.addView(onBlock(ctx, body, Style.Caption, selectable = true))
            // The stack receives the blocks one at a time, in loop order.
            groups.addBlock(group)
        }
    }
}
