package com.daltadex.antarvani.expander

/**
 * A text change: `replaceStart..replaceEnd` is replaced by `insert`,
 * giving [newText] with the caret at [cursor].
 */
data class Edit(
    val newText: String,
    val cursor: Int,
    val replaceStart: Int = 0,
    val replaceEnd: Int = 0,
    val insert: String = "",
    val charsSaved: Int = 0,
)
