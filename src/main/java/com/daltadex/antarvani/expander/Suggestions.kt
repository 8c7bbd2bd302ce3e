package com.daltadex.antarvani.expander

import com.daltadex.antarvani.data.SnippetEditor
import com.daltadex.antarvani.data.SnippetEntry
import com.daltadex.antarvani.data.SnippetLibrary
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Live snippet suggestions: while the word before the caret is long enough,
 * offer the top matches — matched either by the shortcut the word extends,
 * or by text that the entry's note or rendered body contains. Words in the
 * common-word list never match by text.
 */
object Suggestions {

    /** How many suggestions are offered at most. */
    const val MAX_SHOWN = 6

    /** Words shorter than this are too little signal to suggest anything for. */
    const val MIN_CHARS = 2

    /** Body matching needs a longer fragment. */
    const val MIN_TEXT_CHARS = 4

    /** Length of the body preview shown with a suggestion. */
    private const val PREVIEW_CHARS = 56

    /** The cache is dropped whole when it outgrows this. */
    private const val MAX_CACHED = 5000

    /**
     * Cached rendered bodies of each entry, keyed by the entry itself with
     * its usage zeroed, so any edit is a natural miss but usage changes are not.
     */
    private val cache = HashMap<SnippetEntry, List<String>>()
    private var cacheDay: LocalDate? = null

    /** How often bodies were actually rendered (vs. served cached). */
    @Volatile internal var renderCount = 0

    /**
     * The word being typed: everything after the last whitespace in the text
     * before the caret. Symbols included, so the caller decides what
     * counts — see [stripSymbols].
     */
    fun wordBefore(beforeCaret: String): String {
        for (i in beforeCaret.indices.reversed()) {
            // Example: "see **note" yields "**note". Text ending in whitespace yields "", which
            // find rejects as too short.
            if (beforeCaret[i].isWhitespace()) return beforeCaret.substring(i + 1)
        }
        return beforeCaret
    }

    /**
     * The fragment a word is matched on: leading symbols/punctuation
     * stripped, since formatting before a word ("**word", "(word") is not
     * part of the word.
     */
    private fun stripSymbols(s: String) = s.dropWhile { !it.isLetterOrDigit() }

    /**
     * True when [trigger] extends [word], or when it still does with leading
     * symbols stripped from both (see [stripSymbols]); a stripped fragment
     * shorter than [MIN_CHARS] is never enough.
     */
    fun matchesShortcut(word: String, trigger: String, ignoreCase: Boolean): Boolean {
        if (trigger.startsWith(word, ignoreCase)) return true
        val span = stripSymbols(word)
        // Example: "**sig" matches trigger "sig" once the stars are stripped.
        return span.length >= MIN_CHARS && stripSymbols(trigger).startsWith(span, ignoreCase)
    }

    /**
     * The entry's rendered body, computed once per entry and day — clock
     * fields render per day, so day rollover invalidates the cache. A list
     * entry contributes each of its items.
     */
    @Synchronized
    fun renderedTexts(entry: SnippetEntry, now: LocalDateTime): List<String> {
        val today = now.toLocalDate()
        // The size check runs before the insert, so the map can hold MAX_CACHED + 1 entries before
        // the next call clears it.
        if (cacheDay != today || cache.size > MAX_CACHED) {
            cache.clear()
            cacheDay = today
        }
        val key = entry.copy(usage = 0)
        return cache.getOrPut(key) {
            // Counts misses only. It is bumped under this object's lock and is volatile so other
            // threads read it fresh.
            renderCount++
            if (entry.isList) {
                // A length far beyond any body, so matching sees the whole rendered text rather
                // than a truncated preview.
                entry.items.map { SnippetEditor.friendlyPreview(it, now, Int.MAX_VALUE / 2) }
            } else {
                listOf(SnippetEditor.friendlyPreview(entry.source, now, Int.MAX_VALUE / 2))
            }
        }
    }

    /**
     * True when [word], with leading symbols stripped, occurs in the entry's
     * note or rendered body (see [renderedTexts]). [commonWords] holds
     * lowercase words that may never suggest.
     */
    fun matchesText(
        word: String,
        entry: SnippetEntry,
        now: LocalDateTime,
        commonWords: Set<String> = emptySet()
    ): Boolean {
        val span = stripSymbols(word)
        if (span.length < MIN_TEXT_CHARS) return false
        // commonWords holds lowercase words, so the span is lowered before lookup.
        if (span.lowercase() in commonWords) return false
        // The note is checked first because it needs no rendering.
        if (entry.note.contains(span, ignoreCase = true)) return true
        return renderedTexts(entry, now).any { it.contains(span, ignoreCase = true) }
    }

    /**
     * The suggestions for the text before the caret, best first: shortcut
     * matches by use count then trigger, followed by body-text matches in the
     * same order, never listing the same trigger twice, [MAX_SHOWN] rows at
     * most. [commonWords] keeps those words from matching body text.
     */
    fun find(
        beforeCaret: String,
        library: SnippetLibrary,
        ignoreCase: Boolean,
        now: LocalDateTime = LocalDateTime.now(),
        commonWords: Set<String> = emptySet()
    ): List<Suggestion> {
        val word = wordBefore(beforeCaret)
        if (word.length < MIN_CHARS) return emptyList()
        val ranked = compareByDescending<SnippetEntry> { it.usage }
            .thenBy { it.trigger.lowercase() }
        val byShortcut = library.entries
            .filter { matchesShortcut(word, it.trigger, ignoreCase && !it.options.smartCaseOff, ) }
            .sortedWith(ranked)
        // Exclusion is by trigger text, so an entry sharing a trigger with a shortcut match is
        // also kept out of text matches.
        val shortcutTriggers = byShortcut.map { it.trigger }.toSet()
        val byText = library.entries
            .filter {
                it.trigger !in shortcutTriggers &&
                    matchesText(word, it, now, commonWords)
            }
            .sortedWith(ranked)
        // Joining before take keeps every shortcut match ahead of any text match: with 7 shortcut
        // matches, no text match is shown.
        return (byShortcut.map { it to true } + byText.map { it to false })
            .take(MAX_SHOWN)
            .map { (entry, shortcut) -> Suggestion(entry.trigger, previewOf(entry, now), shortcut) }
    }

    /** The preview of the snippet's body shown with a suggestion. */
    fun previewOf(entry: SnippetEntry, now: LocalDateTime): String =
        SnippetEditor.friendlyPreview(entry, now, PREVIEW_CHARS)
}
