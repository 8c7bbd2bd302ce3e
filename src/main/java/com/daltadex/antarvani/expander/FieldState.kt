package com.daltadex.antarvani.expander

/** A snapshot of the focused field. */
data class FieldState(
    val packageName: String?,
    val isSensitive: Boolean,
    val text: String,
    val selectionStart: Int,
    val selectionEnd: Int,
)
