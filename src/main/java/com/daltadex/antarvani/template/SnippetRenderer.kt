package com.daltadex.antarvani.template

import java.time.DateTimeException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Turns a parsed [Snippet] into its final text.
 *
 * [fillIns] reports the distinct values an expansion needs; [render] expands the snippet
 * given those values, the parts that come from the device (the clock and the clipboard),
 * and where the cursor should land. The clock and the clipboard are read only through
 * the [RenderContext].
 */
object SnippetRenderer {

    /**
     * The month abbreviation follows the default locale, because ofPattern is given no locale.
     */
    private val defaultDate: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM yyyy")
    private val defaultTime: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

    /**
     * The values an expansion needs from the user, in order of appearance and with each
     * [FillIn.label] appearing once.
     */
    fun fillIns(snippet: Snippet): List<FillIn> {
        // The LinkedHashMap keeps first-seen order. putIfAbsent lets the first node with a label
        // decide its FillIn kind, so a later node of another kind with that label is dropped.
        val seen = LinkedHashMap<String, FillIn>()
        fun collect(nodes: List<Node>) {
            for (node in nodes) {
                when (node) {
                    is FieldNode -> seen.putIfAbsent(node.label, TextFillIn(node.label, node.default, node.multiline))
                    is DropdownNode -> seen.putIfAbsent(node.label, ChoiceFillIn(node.label, node.options))
                    is OptionalNode -> {
                        seen.putIfAbsent(node.label, ToggleFillIn(node.label))
                        // Children are collected whatever the toggle's state, so their fill-ins
                        // are always requested.
                        collect(node.children)
                    }
                    else -> Unit
                }
            }
        }
        collect(snippet.nodes)
        return seen.values.toList()
    }

    private fun containsClipboard(nodes: List<Node>): Boolean =
        nodes.any { it == ClipboardNode || (it is OptionalNode && containsClipboard(it.children)) }

    /**
     * Whether expanding this snippet reads the clipboard, reaching `%clipboard%` even from
     * inside an optional's children.
     */
    fun usesClipboard(snippet: Snippet): Boolean = containsClipboard(snippet.nodes)

    /** Renders the snippet text and discards the cursor position. */
    fun render(snippet: Snippet, values: FillInValues = FillInValues.EMPTY, context: RenderContext): String =
        renderWithCursor(snippet, values, context).text

    /** Renders the snippet text plus the index where `%cursor%` was seen, if at all. */
    fun renderWithCursor(
        snippet: Snippet,
        values: FillInValues = FillInValues.EMPTY,
        context: RenderContext,
    ): Rendered {
        val out = StringBuilder()
        // -1 means no cursor has been placed yet.
        var cursor = -1

        fun walk(nodes: List<Node>) {
            for (node in nodes) {
                when (node) {
                    is Literal -> out.append(node.text)
                    is DateNode -> out.append(formatDate(node, context))
                    is TimeNode -> out.append(context.now().format(node.format, defaultTime))
                    // The clipboard is read once per %clipboard% occurrence.
                    ClipboardNode -> out.append(context.clipboard())
                    // Only the first %cursor% actually rendered counts. One inside an optional
                    // that is off is never reached.
                    CursorNode -> if (cursor < 0) cursor = out.length
                    is FieldNode -> out.append(values.text[node.label] ?: node.default)
                    // A chosen option wins; an untouched dropdown falls back to its first option.
                    is DropdownNode -> out.append(values.text[node.label] ?: node.options.firstOrNull().orEmpty())
                    // An optional renders only when its toggle is on.
                    is OptionalNode -> if (values.toggles[node.label] == true) walk(node.children)
                }
            }
        }

        walk(snippet.nodes)
        return Rendered(out.toString(), cursor.takeIf { it >= 0 })
    }

    private fun formatDate(node: DateNode, context: RenderContext): String {
        // Each date or time node reads the clock separately.
        var moment = context.now()
        node.offset?.let { offset ->
            val (amount, unit) = offset
            moment = when (unit) {
                // plusMonths and plusYears clamp to the last valid day of the target month.
                OffsetUnit.DAYS -> moment.plusDays(amount)
                OffsetUnit.WEEKS -> moment.plusWeeks(amount)
                OffsetUnit.MONTHS -> moment.plusMonths(amount)
                OffsetUnit.YEARS -> moment.plusYears(amount)
            }
        }
        return moment.format(node.format, defaultDate)
    }

    private fun LocalDateTime.format(pattern: String?, fallback: DateTimeFormatter): String =
        try {
            // ofPattern throws IllegalArgumentException on a bad pattern. format throws
            // DateTimeException when a field, such as a zone, is not available on a LocalDateTime.
            if (pattern == null) format(fallback) else format(DateTimeFormatter.ofPattern(pattern))
        } catch (e: IllegalArgumentException) {
            // A malformed pattern falls back to the default rather than failing the expansion.
            format(fallback)
        } catch (e: DateTimeException) {
            format(fallback)
        }
}
