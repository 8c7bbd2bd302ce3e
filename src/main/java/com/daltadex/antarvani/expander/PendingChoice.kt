package com.daltadex.antarvani.expander

import com.daltadex.antarvani.data.SnippetEntry

/**
 * An entry offering several choices for the matched trigger; [previews]
 * are shown to the user to pick from.
 */
class PendingChoice(
    val entry: SnippetEntry,
    val previews: List<String>,
    val packageName: String?,
    internal val match: Match,
)
