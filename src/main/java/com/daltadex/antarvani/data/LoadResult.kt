package com.daltadex.antarvani.data

/** Result of loading, with human-readable warnings. */
data class LoadResult(
    val library: SnippetLibrary,
    val warnings: List<String>,
    val fatal: Boolean = false,
)
