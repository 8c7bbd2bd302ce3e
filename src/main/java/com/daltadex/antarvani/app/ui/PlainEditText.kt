/*
 * An EditText that keeps its content plain. After every change a TextWatcher runs the text through
 * PlainText.clean without tidying, then removes styling spans such as bold, colours, links,
 * images, sizes and typefaces, leaving spans the keyboard is still composing. Paste menu actions
 * instead read every clipboard item as text, clean it with the default tidying and insert it over
 * the selection. The cleaning flag stops the replace made by cleanJunk from cleaning again when it
 * re-enters the watcher.
 */
package com.daltadex.antarvani.app.ui

import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.widget.EditText
import com.daltadex.antarvani.data.PlainText
import kotlin.math.max
import kotlin.math.min

class PlainEditText(context: Context) : EditText(context) {

    /**
     * True while cleanJunk replaces the text; the nested watcher call then skips cleaning but
     * still strips spans.
     */
    private var cleaning = false

    private val stripStyles = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            if (!cleaning) cleanJunk(s)
            // Strip rich styling, leaving composing spans alone.
            s.getSpans(0, s.length, Any::class.java)
                .filter { isRichSpan(it) && s.getSpanFlags(it) and Spanned.SPAN_COMPOSING == 0 }
                .forEach { s.removeSpan(it) }
        }
    }

    init {
        addTextChangedListener(stripStyles)
    }

    /**
     * Replaces the text with its cleaned form, keeping the caret at the same place in the
     * cleaned text.
     */
    private fun cleanJunk(s: Editable) {
        val before = s.toString()
        val after = PlainText.clean(before, tidy = false)
        if (after == before) return
        val cursor = selectionStart.coerceIn(0, before.length)
        // The caret is placed by cleaning only the text before it: if cleaning drops two
        // characters from the first ten, a caret at 10 moves to 8.
        val newCursor = PlainText.clean(before.substring(0, cursor), tidy = false).length
        cleaning = true
        try {
            s.replace(0, s.length, after)
            // Clamped so the caret can never pass the end of the cleaned text.
            setSelection(newCursor.coerceIn(0, after.length))
        } finally {
            cleaning = false
        }
    }

    private fun isRichSpan(span: Any) =
        span is StyleSpan || span is ForegroundColorSpan || span is BackgroundColorSpan ||
            span is URLSpan || span is ImageSpan || span is AbsoluteSizeSpan || span is RelativeSizeSpan ||
            span is TypefaceSpan || span is StrikethroughSpan || span is SubscriptSpan || span is SuperscriptSpan

    /**
     * Both plain paste and paste-as-plain-text go through pastePlain and report the item as
     * handled; every other menu id keeps its default behaviour.
     */
    override fun onTextContextMenuItem(id: Int): Boolean =
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            pastePlain(); true
        } else {
            super.onTextContextMenuItem(id)
        }

    /** Pastes the clipboard as cleaned plain text over the selection. */
    private fun pastePlain() {
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        // A missing or empty clipboard does nothing and leaves the selection untouched.
        if (clip == null || clip.itemCount == 0) return

        // Join every clip item's text, one per line.
        val raw = (0 until clip.itemCount).joinToString("\n") {
            // An item that yields no text becomes an empty line rather than failing the paste.
            clip.getItemAt(it).coerceToText(context)?.toString().orEmpty()
        }
        // This uses clean's default trimming, unlike typed text, which passes tidy = false.
        val clean = PlainText.clean(raw)
        // If nothing survives cleaning, the selected text is left in place rather than deleted.
        if (clean.isEmpty()) return

        // min and max cover a selection made backwards, and the floor at 0 covers a missing
        // selection reported as -1.
        val start = min(selectionStart, selectionEnd).coerceAtLeast(0)
        val end = max(selectionStart, selectionEnd).coerceAtLeast(0)
        // This replace also fires the watcher, which cleans the whole text again without tidying.
        text().replace(start, end, clean)
        // Clamped because the watcher's cleaning can leave the text shorter than start plus the
        // pasted length.
        setSelection((start + clean.length).coerceAtMost(text().length))
    }

    private fun text(): Editable = editableText
}
