package com.daltadex.antarvani.expander

import com.daltadex.antarvani.data.SnippetEntry
import com.daltadex.antarvani.template.FillIn
import com.daltadex.antarvani.template.Snippet

/**
 * A filling parked on the floating panel awaiting the rest of its fills.
 *
 * [match] is null for a panel-initiated filling: the snippet had no
 * trigger in the target app. A non-null [match] holds the span of the
 * typed trigger.
 */
class PendingFillIn(
    val entry: SnippetEntry,
    val snippet: Snippet,
    val fillIns: List<FillIn>,
    val packageName: String?,
    internal val match: Match?
) {
    /**
     * Derived from match alone, so a panel filling is exactly one with no typed trigger span to
     * replace.
     */
    val isFromPanel: Boolean get() = match == null
}
