package com.daltadex.antarvani.template

/**
 * Parses a snippet's source into a [Snippet]. The source is scanned into tokens and a
 * nesting stack handles `%optional:Label%` … `%end%`. Unrecognised tags are kept as
 * literal text rather than rejected, so a word that happens to sit between percent signs
 * stays in the output as written.
 */
object SnippetParser {

    /**
     * Two passes: the tokenizer splits text from tags, then the builder nests optionals and
     * classifies each tag.
     */
    fun parse(source: String): Snippet = Snippet(build(tokenize(source)))

    // --- Tokenizing -------------------------------------------------------------

    private sealed interface Token

    private data class Text(val value: String) : Token

    private data class Tag(val body: String) : Token

    private fun tokenize(source: String): List<Token> {
        val tokens = mutableListOf<Token>()
        val literal = StringBuilder()

        fun flushLiteral() {
            if (literal.isNotEmpty()) {
                tokens.add(Text(literal.toString()))
                literal.clear()
            }
        }

        var i = 0
        while (i < source.length) {
            val c = source[i]
            if (c == '%') {
                // Escaped percent: %% -> a single literal %.
                if (i + 1 < source.length && source[i + 1] == '%') {
                    literal.append('%')
                    i += 2
                    continue
                }
                // A tag runs to the next percent sign, so its body can hold spaces or any
                // character except '%'.
                val close = source.indexOf('%', startIndex = i + 1)
                // With no closing '%', everything from this '%' onward, including the '%' itself,
                // stays literal text.
                if (close == -1) {
                    // Unclosed tag: keep the rest as literal.
                    literal.append(source, i, source.length)
                    i = source.length
                } else {
                    // Pending text is emitted before the tag so the tokens keep their source
                    // order.
                    flushLiteral()
                    tokens.add(Tag(source.substring(i + 1, close)))
                    i = close + 1
                }
            } else {
                literal.append(c)
                i++
            }
        }
        flushLiteral()
        return tokens
    }

    // --- Building nodes ---------------------------------------------------------

    private class Frame(val label: String?, val nodes: MutableList<Node> = mutableListOf())

    private fun build(tokens: List<Token>): List<Node> {
        val stack = ArrayDeque<Frame>()
        /**
         * Only the root frame has a null label. It is never popped, so every frame above it
         * carries a label.
         */
        stack.addLast(Frame(label = null))

        for (token in tokens) {
            when (token) {
                is Text -> addLiteral(stack.last().nodes, token.value)
                is Tag -> processTag(stack, token.body)
            }
        }

        // Optionals left open turn back into literal text, with their contents kept in place.
        while (stack.size > 1) {
            // For example, "%optional:A%x" with no %end% becomes the single literal
            // "%optional:A%x".
            val frame = stack.removeLast()
            val parent = stack.last().nodes
            addLiteral(parent, "%optional:${frame.label}%")
            // addNode merges re-inserted literals with the text already there, so no adjacent
            // Literal nodes remain.
            frame.nodes.forEach { parent.addNode(it) }
        }
        return stack.last().nodes
    }

    private fun processTag(stack: ArrayDeque<Frame>, body: String) {
        when {
            body == "end" -> {
                // A %end% with no open optional is kept as the literal "%end%".
                if (stack.size > 1) {
                    val frame = stack.removeLast()
                    stack.last().nodes.add(OptionalNode(frame.label!!, frame.nodes))
                } else {
                    addLiteral(stack.last().nodes, "%end%")
                }
            }
            // "%optional:" with an empty label does not open a frame. It falls through to
            // classify, gets null, and stays literal.
            body.startsWith("optional:") && body.length > "optional:".length ->
                stack.addLast(Frame(body.removePrefix("optional:")))
            else -> {
                val node = classify(body)
                if (node != null) {
                    stack.last().nodes.add(node)
                } else {
                    // Unknown tag: keep it as literal text (still wrapped in its % delimiters).
                    addLiteral(stack.last().nodes, "%$body%")
                }
            }
        }
    }

    /** Appends literal [text], merging into a trailing [Literal] so the nodes stay minimal. */
    private fun addLiteral(nodes: MutableList<Node>, text: String) {
        if (text.isEmpty()) return
        val last = nodes.lastOrNull()
        if (last is Literal) {
            // The trailing Literal is replaced, not mutated, so the list never holds two Literals
            // in a row.
            nodes[nodes.lastIndex] = Literal(last.text + text)
        } else {
            nodes.add(Literal(text))
        }
    }

    private fun MutableList<Node>.addNode(node: Node) {
        if (node is Literal) addLiteral(this, node.text) else add(node)
    }

    /**
     * The offset needs a sign, digits and a unit letter. For example, "date+3d:yyyy-MM-dd" gives
     * amount "+3", code "d" and format "yyyy-MM-dd". A bare "date" leaves all groups empty.
     */
    private val DATE = Regex("""^date(?:([+-]\d+)([dwmy]))?(?::(.+))?$""")
    private val TIME = Regex("""^time(?::(.+))?$""")

    /** Classifies a tag [body] into a node, or returns null when it isn't recognised. */
    private fun classify(body: String): Node? {
        DATE.matchEntire(body)?.let { m ->
            val amount = m.groupValues[1]
            val code = m.groupValues[2]
            // An empty format group becomes null, which means the renderer's default pattern.
            // "date:" fails the regex because the format needs at least one character.
            val format = m.groupValues[3].ifEmpty { null }
            val offset = if (amount.isEmpty()) {
                null
            } else {
                // If fromCode has no unit for the letter, the whole tag is treated as
                // unrecognised.
                val unit = OffsetUnit.fromCode(code.single()) ?: return null
                // "+3" and "-3" both parse. A digit run beyond the Long range makes toLong throw
                // out of parse.
                DateOffset(amount.toLong(), unit)
            }
            return DateNode(offset, format)
        }

        TIME.matchEntire(body)?.let { m ->
            return TimeNode(m.groupValues[1].ifEmpty { null })
        }

        if (body == "clipboard") return ClipboardNode
        if (body == "cursor") return CursorNode

        // The split is at the first '=', so "field:Name=a=b" has label "Name" and default "a=b".
        // Without '=', the default is "".
        afterPrefix(body, "field:")?.let { rest ->
            val (label, default) = rest.splitFirst('=')
            // An empty label, as in "field:=x", leaves the tag as literal text.
            return if (label.isEmpty()) null else FieldNode(label, default.orEmpty(), multiline = false)
        }
        afterPrefix(body, "area:")?.let { rest ->
            val (label, default) = rest.splitFirst('=')
            return if (label.isEmpty()) null else FieldNode(label, default.orEmpty(), multiline = true)
        }
        afterPrefix(body, "dropdown:")?.let { rest ->
            val (label, options) = rest.splitFirst('=')
            if (label.isEmpty() || options.isNullOrEmpty()) return null
            // "dropdown:X=a, ,b" yields ["a","b"]. "dropdown:X=," yields an empty list.
            val choices = options.split(',').map { it.trim() }.filter { it.isNotEmpty() }
            return DropdownNode(label, choices)
        }
        return null
    }

    /**
     * A prefix with nothing after it does not count as a match.
     */
    private fun afterPrefix(body: String, prefix: String): String? =
        if (body.startsWith(prefix) && body.length > prefix.length) body.substring(prefix.length) else null

    /** Splits at the first [delimiter]; the right side is null when it is absent. */
    private fun String.splitFirst(delimiter: Char): Pair<String, String?> {
        val index = indexOf(delimiter)
        return if (index == -1) this to null else substring(0, index) to substring(index + 1)
    }
}
