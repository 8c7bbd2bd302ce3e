package com.daltadex.antarvani.expander

import com.daltadex.antarvani.data.SnippetEntry
import com.daltadex.antarvani.data.SnippetLibrary
import com.daltadex.antarvani.data.TriggerMode

object Matcher {

    /** Delimiters beyond plain whitespace that commit a trigger. */
    private const val PUNCTUATION = ".,:!?)]}\"'"

    fun isDelimiter(c: Char): Boolean = c.isWhitespace() || c in PUNCTUATION

    /**
     * Finds a completed trigger at the caret. Two passes:
     *
     *  1. Without a delimiter: longest trigger suffix of [beforeCaret] whose
     *     entry applies for [mode] (immediate mode, or the entry expands
     *     instantly). Triggers that are a prefix of a longer trigger are
     *     skipped.
     *  2. If the last character is a delimiter: strip it, then match any
     *     trigger suffix.
     */
    fun find(
        beforeCaret: String,
        library: SnippetLibrary,
        mode: TriggerMode,
        smartCase: Boolean = false,
    ): Match? {
        if (beforeCaret.isEmpty() || library.size == 0) return null

        scan(beforeCaret, library, "", smartCase, skipPrefixes = true) {
            mode == TriggerMode.IMMEDIATE || it.options.expandInstantly
        }?.let { return it }

        val delimiter = beforeCaret.last()
        if (!isDelimiter(delimiter)) return null
        return scan(beforeCaret.dropLast(1), library, delimiter.toString(), smartCase, skipPrefixes = false) { true }
    }

    /**
     * Matches the longest trigger suffix of [region], subject to [accept].
     * Under smart-case the casing is taken from [SmartCase]; otherwise the
     * typed text must equal the trigger exactly.
     */
    private fun scan(
        region: String,
        library: SnippetLibrary,
        delimiter: String,
        smartCase: Boolean,
        skipPrefixes: Boolean,
        accept: (SnippetEntry) -> Boolean,
    ): Match? {
        for (trigger in library.triggersLongestFirst) {
            if (region.length < trigger.length) continue
            val entry = library.get(trigger) ?: continue
            if (!accept(entry)) continue
            if (skipPrefixes && library.isPrefixOfLonger(trigger)) continue
            val start = region.length - trigger.length
            val typed = region.substring(start)
            val casing = if (smartCase && !entry.options.smartCaseOff) {
                SmartCase.casingOf(typed, trigger)
            } else {
                when {
                    typed == trigger -> Casing.NONE
                    else -> null
                }
            } ?: continue
            // Word boundary before the trigger, unless the snippet fires
            // inside words.
            if (trigger.first().isLetterOrDigit() &&
                start > 0 && region[start - 1].isLetterOrDigit() &&
                !entry.options.expandInsideWords
            ) continue
            return Match(trigger, start, region.length, delimiter, casing, typed)
        }
        return null
    }
}
