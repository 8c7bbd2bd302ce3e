package com.daltadex.antarvani.data

/** What happened when a file came in: contents, or a plain sentence why not. */
data class BackupRead(
    val contents: BackupContents?,
    val error: String?,
)
