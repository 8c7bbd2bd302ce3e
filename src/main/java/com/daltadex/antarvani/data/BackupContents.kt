package com.daltadex.antarvani.data

/**
 * Built only after the file parsed and held at least one shortcut.
 */
data class BackupContents(
    /** Shortcuts from the file, cleaned. */
    val library: SnippetLibrary,
    /** Progress numbers, or null when the file did not carry any. */
    val stats: Stats?,
    /** Non-fatal notes from reading the file. */
    val warnings: List<String>,
)
