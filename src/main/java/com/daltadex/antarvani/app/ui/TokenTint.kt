/*
 * Tints token ranges in an EditText by laying TokenSpan objects over the ranges that
 * SnippetEditor.tokenRanges reports. The whole pass is redone after every edit.
 */
package com.daltadex.antarvani.app.ui

import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText

import com.daltadex.antarvani.R
import com.daltadex.antarvani.data.SnippetEditor

fun EditText.enableTokenTint() {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable) = applyTokenTint(this@enableTokenTint, s)
    })
    // The watcher fires only on later edits, so any existing text is tinted once here.
    text?.let { applyTokenTint(this, it) }
}

// Replaces all token highlight spans with fresh ones for the current text.
private fun applyTokenTint(text: EditText, editable: Editable) {
    // Old spans are cleared first so that tints from earlier text neither linger nor stack.
    for (existing in editable.getSpans(0, editable.length, TokenSpan::class.java)) editable.removeSpan(existing)
    // Ranges are inclusive, so the span end is last+1. For example, range 2..5 covers characters 2
    // through 5, giving a span from 2 to 6.
    for (range in SnippetEditor.tokenRanges(editable.toString())) editable.setSpan(
        TokenSpan(
            color(text.context, R.color.lavender_soft),
            color(text.context, R.color.lavender),
            dpF(text.context, 6f),
            dpF(text.context, 3f)
        ), range.first, range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE or Spanned.SPAN_INTERMEDIATE)
}
