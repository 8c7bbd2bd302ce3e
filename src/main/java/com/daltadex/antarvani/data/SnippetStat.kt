package com.daltadex.antarvani.data

import kotlinx.serialization.Serializable

/** Per-snippet usage stats: expansion count and character total. */
@Serializable
data class SnippetStat(
    val count: Int = 0,
    val chars: Long = 0,
)
