package com.daltadex.antarvani.expander

/**
 * A snippet offered for the word being typed: its [trigger] and a short
 * [preview] of its body. [byShortcut] says why the row is there: the word
 * extends the shortcut, or it matches text in the snippet's note or body.
 */
data class Suggestion(
    val trigger: String,
    val preview: String,
    val byShortcut: Boolean = true
)
