package com.daltadex.antarvani.expander

/**
 * A trigger found before the caret, spanning [start]..[end], plus the
 * delimiter that followed it (empty when none). [typed] is the text as the
 * user typed it, in its original case.
 */
data class Match(
    val trigger: String,
    val start: Int,
    val end: Int,
    val delimiter: String,
    val casing: Casing = Casing.NONE,
    val typed: String = trigger,
)
