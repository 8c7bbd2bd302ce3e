package com.daltadex.antarvani.expander

import com.daltadex.antarvani.data.Settings
import com.daltadex.antarvani.data.SnippetEditor
import com.daltadex.antarvani.data.SnippetEntry
import com.daltadex.antarvani.data.SnippetLibrary
import com.daltadex.antarvani.template.FillInValues
import com.daltadex.antarvani.template.RenderContext
import com.daltadex.antarvani.template.Snippet
import com.daltadex.antarvani.template.SnippetParser
import com.daltadex.antarvani.template.SnippetRenderer
import java.time.LocalDateTime

/**
 * Decides what each edit of a field means: a typed shortcut becomes its text, a Backspace right
 * after an expansion brings the shortcut back, and everything else is left alone. The library,
 * settings and common words are read afresh on every call.
 */
class Expander(
    private val library: () -> SnippetLibrary,
    private val settings: () -> Settings,
    private val renderContext: RenderContext,
    private val ownPackage: String,
    private val commonWords: () -> Set<String> = { emptySet() },
) {
    /** The last expansion, kept until the next edit that is not its own echo or its undo. */
    private class Expansion(
        val packageName: String?,
        val before: String,
        val beforeCursor: Int,
        val after: String,
        val afterCursor: Int,
        val start: Int,
        val insertLength: Int,
        val typed: String,
    )

    private var last: Expansion? = null

    /** The text this class last put in the field: its change event is not a new edit. */
    private var echo: String? = null

    fun onTextChanged(state: FieldState): Outcome {
        if (blocked(state)) {
            last = null
            return Outcome.Ignore
        }
        if (state.text == echo) return Outcome.Ignore
        echo = null
        undo(state)?.let { return it }
        last = null
        if (state.selectionStart != state.selectionEnd) return Outcome.Ignore
        val caret = caret(state)
        val s = settings()
        val lib = library()
        val match = Matcher.find(state.text.substring(0, caret), lib, s.triggerMode, s.smartCase)
            ?: return Outcome.Ignore
        val entry = lib[match.trigger] ?: return Outcome.Ignore
        return outcomeFor(entry, match, state, null)
    }

    /** Suggestions for the word being typed, while that setting is on. */
    fun suggest(state: FieldState): List<Suggestion> {
        val s = settings()
        if (!s.suggestions || blocked(state) || state.selectionStart != state.selectionEnd) return emptyList()
        return Suggestions.find(
            state.text.substring(0, caret(state)), library(), s.smartCase,
            renderContext.now(), commonWords(),
        )
    }

    /** A tapped suggestion: the word being typed becomes that snippet. */
    fun expandSuggestion(trigger: String, state: FieldState): Outcome {
        val entry = library()[trigger] ?: return Outcome.Ignore
        if (blocked(state)) return Outcome.Ignore
        val caret = caret(state)
        val word = Suggestions.wordBefore(state.text.substring(0, caret))
        return outcomeFor(entry, Match(trigger, caret - word.length, caret, "", Casing.NONE, word), state, null)
    }

    /** The item picked from a choices snippet's list. */
    fun pickItem(pending: PendingChoice, index: Int, state: FieldState): Outcome {
        if (index !in pending.entry.items.indices || !stillTyped(pending.match, state.text)) return Outcome.Ignore
        return outcomeFor(pending.entry, pending.match, state, index)
    }

    /** The edit for a filled-in form, or null when the typed shortcut is no longer in the field. */
    fun complete(pending: PendingFillIn, values: FillInValues, state: FieldState, clipboard: String?): Edit? {
        val match = pending.match
        if (match == null) {
            val (start, end) = selection(state)
            val rendered = SnippetRenderer.renderWithCursor(pending.snippet, values, context(clipboard))
            return inserted(edit(state.text, start, end, rendered.text, rendered.cursor, 0))
        }
        if (!stillTyped(match, state.text)) return null
        return remember(state, expansionEdit(pending.entry, pending.snippet, values, match, state.text, clipboard))
    }

    /** The text a filled-in snippet gives, for copying when it cannot be inserted. */
    fun renderForCopy(pending: PendingFillIn, values: FillInValues, clipboard: String?): String =
        SmartCase.apply(
            SnippetRenderer.render(pending.snippet, values, context(clipboard)),
            pending.match?.casing ?: Casing.NONE,
        )

    /** A snippet chosen on the panel, to be put into the last field of [packageName]. */
    fun pendingForPanel(trigger: String, packageName: String?, itemIndex: Int?): PendingFillIn {
        val entry = library()[trigger] ?: SnippetEntry(SnippetEditor.DEFAULT_GROUP, trigger, "")
        val snippet = snippetOf(entry, itemIndex)
        return PendingFillIn(entry, snippet, SnippetRenderer.fillIns(snippet), packageName, null)
    }

    /** Whether the panel must ask which of the snippet's choices to use. */
    fun needsPhraseChoice(trigger: String): Boolean =
        library()[trigger]?.let { it.isList && !it.random } == true

    fun listPreviews(trigger: String): List<String> =
        library()[trigger]?.let { previews(it) }.orEmpty()

    /** A clipboard-history item over the selection, or null for a password field. */
    fun insertText(text: String, state: FieldState): Edit? {
        if (state.isSensitive) return null
        val (start, end) = selection(state)
        return inserted(edit(state.text, start, end, text, null, 0))
    }

    // --- internals ---------------------------------------------------------------------

    private fun blocked(state: FieldState) =
        state.isSensitive || Guards.isExcluded(state.packageName, settings(), ownPackage)

    // An unknown caret (-1) counts as the end of the text.
    private fun caret(state: FieldState) =
        if (state.selectionEnd in 0..state.text.length) state.selectionEnd else state.text.length

    // The selection as it stands, in order and inside the text.
    private fun selection(state: FieldState): Pair<Int, Int> {
        val start = minOf(state.selectionStart, state.selectionEnd).coerceIn(0, state.text.length)
        return start to maxOf(state.selectionStart, state.selectionEnd).coerceIn(start, state.text.length)
    }

    private fun outcomeFor(entry: SnippetEntry, match: Match, state: FieldState, itemIndex: Int?): Outcome {
        if (entry.isList && !entry.random && itemIndex == null) {
            return Outcome.ChooseItem(PendingChoice(entry, previews(entry), state.packageName, match))
        }
        val snippet = snippetOf(entry, itemIndex)
        val fillIns = SnippetRenderer.fillIns(snippet)
        return when {
            fillIns.isNotEmpty() ->
                Outcome.NeedsFillIn(PendingFillIn(entry, snippet, fillIns, state.packageName, match))
            SnippetRenderer.usesClipboard(snippet) ->
                Outcome.NeedsClipboard(PendingFillIn(entry, snippet, fillIns, state.packageName, match))
            else -> Outcome.Replace(
                remember(state, expansionEdit(entry, snippet, FillInValues.EMPTY, match, state.text, null)),
                entry.trigger,
            )
        }
    }

    // A random list picks its item here; a list without an index falls back to its first item.
    private fun snippetOf(entry: SnippetEntry, itemIndex: Int?): Snippet = SnippetParser.parse(
        when {
            !entry.isList -> entry.source
            itemIndex != null -> entry.items.getOrElse(itemIndex) { "" }
            entry.random -> entry.items.random()
            else -> entry.items.first()
        },
    )

    private fun previews(entry: SnippetEntry): List<String> {
        val now = renderContext.now()
        return entry.items.map { SnippetEditor.friendlyPreview(it, now) }
    }

    // The typed shortcut and its delimiter still stand where they were matched.
    private fun stillTyped(match: Match, text: String) =
        text.startsWith(match.typed, match.start) && text.startsWith(match.delimiter, match.end)

    private fun expansionEdit(
        entry: SnippetEntry, snippet: Snippet, values: FillInValues, match: Match, text: String, clipboard: String?,
    ): Edit {
        val rendered = SnippetRenderer.renderWithCursor(snippet, values, context(clipboard))
        val body = SmartCase.apply(rendered.text, match.casing)
        val delimiter = if (entry.options.noTrailingSpace && match.delimiter == " ") "" else match.delimiter
        return edit(
            text, match.start, match.end + match.delimiter.length, body + delimiter,
            rendered.cursor?.coerceAtMost(body.length), body.length - match.typed.length,
        )
    }

    private fun edit(text: String, start: Int, end: Int, insert: String, cursorInInsert: Int?, saved: Int) = Edit(
        newText = text.substring(0, start) + insert + text.substring(end),
        cursor = start + (cursorInInsert ?: insert.length),
        replaceStart = start,
        replaceEnd = end,
        insert = insert,
        charsSaved = saved.coerceAtLeast(0),
    )

    // Kept so the edit's own change event is passed over and a Backspace right after it undoes it.
    private fun remember(state: FieldState, edit: Edit): Edit {
        echo = edit.newText
        last = Expansion(
            state.packageName, state.text, caret(state), edit.newText, edit.cursor,
            edit.replaceStart, edit.insert.length, state.text.substring(edit.replaceStart, edit.replaceEnd),
        )
        return edit
    }

    // Text put in at the caret with no shortcut typed: only its change event is passed over.
    private fun inserted(edit: Edit): Edit {
        echo = edit.newText
        last = null
        return edit
    }

    // One character deleted just before the caret the expansion left: the typed text comes back.
    private fun undo(state: FieldState): Outcome? {
        val done = last ?: return null
        val cut = done.afterCursor - 1
        if (state.packageName != done.packageName || cut < done.start || state.selectionEnd != cut ||
            state.text != done.after.removeRange(cut, cut + 1)
        ) return null
        last = null
        echo = done.before
        return Outcome.Replace(
            Edit(
                newText = done.before,
                cursor = done.beforeCursor,
                replaceStart = done.start,
                replaceEnd = done.start + done.insertLength - 1,
                insert = done.typed,
            ),
        )
    }

    private fun context(clipboard: String?): RenderContext =
        if (clipboard == null) renderContext else object : RenderContext {
            override fun clipboard() = clipboard
            override fun now(): LocalDateTime = renderContext.now()
        }
}
