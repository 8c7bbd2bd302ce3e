package com.daltadex.antarvani.data

import com.daltadex.antarvani.template.ChoiceFillIn
import com.daltadex.antarvani.template.FillIn
import com.daltadex.antarvani.template.FillInValues
import com.daltadex.antarvani.template.RenderContext
import com.daltadex.antarvani.template.SnippetParser
import com.daltadex.antarvani.template.SnippetRenderer
import com.daltadex.antarvani.template.TextFillIn
import com.daltadex.antarvani.template.ToggleFillIn

import java.time.LocalDateTime

/**
 * The editor's logic, as pure functions: validation rules, the functions
 * that edit the library, search and sort, and the friendly previews that turn a
 * raw template into something a person recognises at a glance.
 *
 * Everything here is state in and state out.
 */
object SnippetEditor {

    // --- Validation --------------------------------------------------------

    /**
     * The shortcut checks shared by the single and the snippet-list editors:
     * missing, spaces, emoji, already in use, and an everyday word that would
     * fire every time it's typed.
     */
    private fun checkShortcut(
        library: SnippetLibrary,
        original: String?,
        word: String,
        commonWords: Set<String>,
    ): Pair<MutableList<String>, MutableList<String>> {
        val errors = mutableListOf<String>()
        val warnings = mutableListOf<String>()
        val shortcut = PlainText.clean(word)
        val firstWhitespace = shortcut.indexOfFirst { it.isWhitespace() }
        when {
            // Only the first failing check is reported, in this order.
            shortcut.isEmpty() -> errors += "Type a shortcut."
            firstWhitespace >= 0 -> errors += "A shortcut cannot contain spaces."
            // Checked by code point so that a surrogate pair is tested as one character.
            shortcut.codePoints().anyMatch(::isEmojiLike) ->
                errors += "A shortcut cannot contain emoji."
            // Keeping the same trigger while editing is not a clash with itself.
            shortcut != original && library[shortcut] != null ->
                errors += "You already have the shortcut '$shortcut'"
        }

        // The warning is only given when there is no error. The lowercased shortcut is looked up,
        // so commonWords should hold lowercase words.
        if (errors.isEmpty() && shortcut.lowercase() in commonWords) {
            warnings += "'$shortcut' is an everyday word, so it will expand every time you type it."
        }
        return errors to warnings
    }

    /**
     * Checks a rule before saving, split into blocking problems and warnings.
     * Errors stop the save; warnings ask first.
     */
    fun validate(
        library: SnippetLibrary,
        original: String?,
        word: String,
        text: String,
        commonWords: Set<String> = emptySet(),
    ): Validation {
        val (errors, warnings) = checkShortcut(library, original, word, commonWords)

        if (PlainText.clean(text, false).isBlank()) {
            errors += "Type what it expands to."
        }

        return Validation(errors = errors, warnings = warnings)
    }

    /**
     * The same checks for a rule whose body is a choice set: the shortcut
     * rules, then "at least 2 choices" and "no blank choice". Empty choices
     * are rejected outright, not warned.
     */
    fun validateList(
        library: SnippetLibrary,
        original: String?,
        word: String,
        items: List<String>,
        commonWords: Set<String> = emptySet(),
    ): Validation {
        val (errors, warnings) = checkShortcut(library, original, word, commonWords)

        val blankIndex = items.indexOfFirst { it.isBlank() }
        when {
            // Too few choices is reported instead of a blank one. Blank positions are shown
            // counting from 1.
            items.size < 2 ->
                errors += "Add at least 2 choices."

            blankIndex >= 0 ->
                errors += "Choice ${blankIndex + 1} is empty. Fill it in or delete it."
        }

        return Validation(errors = errors, warnings = warnings)
    }

    // --- Editing -----------------------------------------------------------

    /**
     * Saves a rule. [original] is the trigger being edited, or null for a new
     * one. Returns a new library rather than mutating this one.
     */
    fun save(
        library: SnippetLibrary,
        original: String?,
        group: String,
        word: String,
        text: String,
        options: SnippetOptions = SnippetOptions.DEFAULT,
        note: String = "",
    ): SnippetLibrary {
        val entries = library.entries.toMutableList()
        // A null original, or one that is no longer in the library, means the entry is appended as
        // new.
        val index = if (original != null) entries.indexOfFirst { it.trigger == original } else -1
        // Editing keeps the usage count, and a new rule starts at 0.
        val usage = if (index >= 0) entries[index].usage else 0

        val entry = SnippetEntry(
            trigger = PlainText.clean(word),
            source = PlainText.clean(text, false),
            group = group.trim().ifEmpty { DEFAULT_GROUP },
            options = options,
            note = PlainText.clean(note),
            usage = usage,
        )

        // Replacing in place keeps the rule's position in the list.
        if (index >= 0) entries[index] = entry else entries += entry
        return SnippetLibrary(entries)
    }

    /**
     * Saves a rule whose body is a list of choices. The choices are kept as
     * plain data and [random] says whether one is picked at random.
     */
    fun saveList(
        library: SnippetLibrary,
        original: String?,
        group: String,
        word: String,
        items: List<String>,
        random: Boolean,
        options: SnippetOptions = SnippetOptions.DEFAULT,
        note: String = "",
    ): SnippetLibrary {
        val entries = library.entries.toMutableList()
        val index = if (original != null) entries.indexOfFirst { it.trigger == original } else -1
        val usage = if (index >= 0) entries[index].usage else 0

        val entry = SnippetEntry(
            trigger = PlainText.clean(word),
            source = "",
            group = group.trim().ifEmpty { DEFAULT_GROUP },
            options = options,
            note = PlainText.clean(note),
            usage = usage,
            items = items.map { PlainText.clean(it, false) },
            random = random,
        )

        if (index >= 0) entries[index] = entry else entries += entry
        return SnippetLibrary(entries)
    }

    fun delete(library: SnippetLibrary, trigger: String): SnippetLibrary =
        deleteAll(library, setOf(trigger))

    /**
     * Triggers that are not in the library are ignored.
     */
    fun deleteAll(library: SnippetLibrary, triggers: Set<String>): SnippetLibrary =
        SnippetLibrary(library.entries.filterNot { it.trigger in triggers })

    /** Every group in use, for the selection sheet. Never empty. */
    fun groups(library: SnippetLibrary): List<String> =
        library.entries.map { it.group }.distinct().ifEmpty { listOf(DEFAULT_GROUP) }

    // --- Search and sort ---------------------------------------------------

    /**
     * Narrows and orders the library for display. Search matches the trigger,
     * the raw source, the note and any choice, case-insensitively.
     */
    fun search(library: SnippetLibrary, query: String, sort: SortMode = SortMode.NAME): List<SnippetEntry> {
        // A blank query matches every entry.
        val q = query.trim()
        val matched = library.entries.filter { e ->
            q.isEmpty() ||
                e.trigger.contains(q, ignoreCase = true) ||
                e.source.contains(q, ignoreCase = true) ||
                e.note.contains(q, ignoreCase = true) ||
                e.items.any { item -> item.contains(q, ignoreCase = true) }
        }

        // Sorting is stable, so names that differ only in case keep their library order.
        val byName = compareBy<SnippetEntry> { it.trigger.lowercase() }
        val ordered = when (sort) {
            SortMode.NAME -> matched.sortedWith(byName)
            // Most used first, then name, so equal or never-used rules have a
            // stable, predictable order.
            SortMode.MOST_USED -> matched.sortedWith(compareByDescending<SnippetEntry> { it.usage }.then(byName))
        }
        return ordered
    }

    // --- Previews ----------------------------------------------------------

    /**
     * A source flattened onto one line for showing in a list, capped at [max]
     * characters with an ellipsis. Line breaks become spaces rather than
     * being dropped.
     */
    fun oneLine(source: String, max: Int = 80): String {
        // A run of line breaks and the whitespace around it becomes one space, so "Hi,\r\n\r\n
        // Bye" reads "Hi, Bye".
        val flat = source.replace(Regex("\\s*[\\r\\n]+\\s*"), " ").trim()
        // Taking max - 1 characters leaves room for the ellipsis, so 100 characters at max 80
        // become 79 plus "…", 80 in all. The max must be at least 1 unless the text is empty,
        // since take throws on a negative count.
        return if (flat.length <= max) flat else flat.take(max - 1) + "\u2026"
    }

    /**
     * A readable picture of what an entry expands to, for the list. A snippet
     * list previews as a count of its choices.
     */
    fun friendlyPreview(entry: SnippetEntry, now: LocalDateTime, max: Int = 80): String =
        if (entry.isList) "${entry.items.size} choices" else friendlyPreview(entry.source, now, max)

    /**
     * A readable picture of what a template expands to, for the list.
     *
     * Field codes are swapped for square-bracket placeholders, so a rule
     * reads like the message it produces: "Dear [First Name],". The cursor
     * shows as a bar, so you can tell where you land.
     */
    fun friendlyPreview(source: String, now: LocalDateTime, max: Int = 80): String {
        val template = SnippetParser.parse(source)

        // A fake context: the given time and a placeholder for the clipboard.
        val context = object : RenderContext {
            override fun now(): LocalDateTime = now
            override fun clipboard(): String = "[clipboard]"
        }

        // Prompts show their defaults, first choices or [Label].
        val values = previewValues(SnippetRenderer.fillIns(template))
        val filled = SnippetRenderer.renderWithCursor(template, values, context)

        val shown = filled.cursor?.let { mark ->
            if (mark < filled.text.length) {
                // The bar is added before flattening, so it counts towards max.
                filled.text.substring(0, mark) + CURSOR_MARK + filled.text.substring(mark)
            } else {
                filled.text
            }
        } ?: filled.text

        return oneLine(shown, max)
    }

    /**
     * Where the recognised codes sit in an editor line, as character ranges.
     * `%%` is plain text, and only a body between two percent signs that
     * matches a known code counts.
     */
    fun tokenRanges(text: String): List<IntRange> {
        val ranges = mutableListOf<IntRange>()
        var i = 0
        while (i < text.length) {
            if (text[i] != '%') {
                i++
                continue
            }
            // The pair is skipped together, so the second percent of `%%` cannot open a code.
            if (i + 1 < text.length && text[i + 1] == '%') {
                i += 2 // Escaped.
                continue
            }
            // Scanning resumes after the closing percent whether or not the body is a code, so
            // that percent is never reread as an opener.
            val close = text.indexOf('%', i + 1)
            if (close == -1) break // No closing percent: the rest is plain.
            val body = text.substring(i + 1, close)
            if (isCode(body)) {
                // The range is inclusive and covers both percent signs, so "Hi %cursor%" gives
                // 3..10.
                ranges += i..close
            }
            i = close + 1
        }
        return ranges
    }

    const val TOKEN_CURSOR = "%cursor%"
    const val TOKEN_DATE = "%date%"
    const val TOKEN_TIME = "%time%"
    const val TOKEN_CLIPBOARD = "%clipboard%"
    const val CURSOR_MARK = "|"
    const val DEFAULT_GROUP = "general"
    /**
     * Anchored, so the whole body must match. Offsets take a sign, digits and one of d, w, m or y,
     * as in "date+3d". The prompt kinds need a non-empty text after the colon.
     */
    private val CODE = Regex("""^(date([+-]\d+[dwmy])?(:.+)?|time(:.+)?|clipboard|cursor|end|(field|area|dropdown|optional):.+)$""")

    private fun isCode(body: String): Boolean = body.matches(CODE)

    /**
     * Sample values for a preview: a text prompt shows its default or [Label],
     * a choice its first option, and every toggle is on.
     */
    fun previewValues(fillIns: List<FillIn>): FillInValues {
        val texts = linkedMapOf<String, String>()
        val toggles = linkedMapOf<String, Boolean>()
        // The maps keep prompt order, and a repeated label keeps its last value. A choice with no
        // options shows as empty text.
        fillIns.forEach { fill ->
            when (fill) {
                is TextFillIn -> texts[fill.label] = fill.default.ifEmpty { "[${fill.label}]" }
                is ChoiceFillIn -> texts[fill.label] = fill.options.firstOrNull().orEmpty()
                is ToggleFillIn -> toggles[fill.label] = true
            }
        }
        return FillInValues(texts, toggles)
    }

    /** Builds a field code from a label the person typed. */
    fun fieldToken(label: String): String {
        val clean = buildString {
            // Percent signs, equals signs and line breaks are stripped, so "First%Name" gives
            // "%field:FirstName%". An empty result falls back to "name".
            label.forEach { c -> if (c != '%' && c != '=' && c != '\n') append(c) }
        }.trim()
        return "%field:${clean.ifEmpty { "name" }}%"
    }

    /**
     * Builds a `%date:pattern%` code from a pattern the person typed, or plain
     * `%date%` when nothing usable is left.
     */
    fun dateFormatToken(format: String): String {
        val clean = buildString {
            format.forEach { c -> if (c != '%' && c != '\n') append(c) }
        }.trim()
        return if (clean.isEmpty()) TOKEN_DATE else "%date:$clean%"
    }

    /**
     * Builds a `%date+Nd%` / `%date-Nd%` code for [days] whole days (zero
     * degenerates to plain `%date%`).
     */
    fun dateOffsetToken(days: Int): String = when {
        days > 0 -> "%date+${days}d%"
        // A negative count already carries its minus sign, so -3 gives "%date-3d%".
        days < 0 -> "%date${days}d%"
        else -> TOKEN_DATE
    }

    /** Builds a `%area:Label%` prompt, cleaned the same way as a field label. */
    fun areaToken(label: String): String =
        fieldToken(label).replaceFirst("%field:", "%area:")

    /**
     * Builds a `%dropdown:Label=a,b,c%` prompt from comma-separated choices,
     * or null when none are usable. Percent signs, equals signs and line
     * breaks are removed, commas too from the label, and empty choices are
     * dropped.
     */
    fun dropdownToken(label: String, options: String): String? {
        val clean = options.split(",")
            .map { choice -> choice.filter { it != '%' && it != '=' && it != '\n' }.trim() }
            .filter { it.isNotEmpty() }
        if (clean.isEmpty()) return null
        // The label also loses commas, and an empty label becomes "choice".
        val name = label.filter { it != '%' && it != '=' && it != '\n' && it != ',' }
            .trim()
            .ifEmpty { "choice" }
        return "%dropdown:$name=${clean.joinToString(",")}%"
    }

    /** Wraps a block in `%optional:Label% ... %end%`. */
    fun optionalBlock(label: String, inner: String): String {
        // An empty label becomes "extra".
        val name = label.filter { it != '%' && it != '=' && it != '\n' }
            .trim()
            .ifEmpty { "extra" }
        return "%optional:$name%$inner%end%"
    }

    /**
     * Inserts [token] over the [start]..[end] selection of [text] and reports
     * where the cursor should land (just after the token). Positions are
     * clamped, so a stale selection can never throw.
     */
    fun insertAt(text: String, start: Int, end: Int, token: String): Pair<String, Int> {
        // Min and max accept a selection given backwards. Clamping keeps both ends inside the
        // text, so "abc" with 5..1 replaces "bc" and puts the cursor at 1 + token.length.
        val lo = minOf(start, end).coerceIn(0, text.length)
        val hi = maxOf(start, end).coerceIn(0, text.length)
        val replaced = text.substring(0, lo) + token + text.substring(hi)
        return replaced to (lo + token.length)
    }

    /**
     * Any code point outside the Basic Multilingual Plane counts, so non-emoji characters up there
     * are refused too.
     */
    private fun isEmojiLike(cp: Int): Boolean =
        cp > 0xFFFF || // Astral planes: modern emoji live here.
            cp == 0xFE0F || // Standalone variation selector: an emoji marker, never text.
            cp == 0x200D || // Joiner behind combined emoji sequences.
            cp in 0x2600..0x27BF // Common pictographic symbols below the astral planes.

}
