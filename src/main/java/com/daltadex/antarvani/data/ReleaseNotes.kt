/*
 * Holds the in-app list of releases, each with a numeric code, a display name and lines of
 * changes, and picks which ones to show after an update. since keeps only codes greater than
 * lastSeen and no greater than current, in list order.
 */
package com.daltadex.antarvani.data

/** Release notes shown to users, newest first. */
object ReleaseNotes {

    /**
     * code is what since compares; the name is only shown, so each entry pairs them, as 20100 with
     * 2.1.
     */
    data class Release(val code: Int, val name: String, val changes: List<String>)

    /**
     * Kept newest first, and since keeps that order. For example, since(20000, 20200) gives 2.2
     * then 2.1, while since(20200, 20200) gives an empty list because the range 20201..20200 is
     * empty.
     */
    val all: List<Release> = listOf(
        Release(
            code = 20200,
            name = "2.2",
            changes = listOf(
                "Each theme is now its own design, not just new colours: Ink and Paper (stacked cards), Forest (soft living shapes and pebbles), Sunset (chunky tiles with big numbers) and the new Poster (one giant number, thin lines).",
                "Pick one in Settings, Theme. Light or dark still follows your phone.",
            ),
        ),
        Release(
            code = 20100,
            name = "2.1",
            changes = listOf(
                "Colour themes in Settings. Light or dark still follows your phone.",
                "Back up to Google Drive: one tap in Settings saves all your shortcuts and stats to Drive.",
                "Your phone's own Google backup now keeps your shortcuts, stats and settings, and brings them back on a new phone. The clipboard list is never backed up.",
                "This screen: after each update, Antarvani tells you what is new.",
            ),
        ),
        Release(
            code = 20000,
            name = "2.0",
            changes = listOf("First public version."),
        ),
    )

    /** Releases the user has not seen yet: everything after lastSeen, up to the current code. */
    fun since(lastSeen: Int, current: Int): List<Release> =
        all.filter { it.code in lastSeen + 1..current }
}
