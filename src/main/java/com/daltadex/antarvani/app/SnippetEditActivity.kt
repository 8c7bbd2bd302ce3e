/*
 * Lets the user create or edit one snippet, either a single expansion phrase or a list of choices,
 * and write it back to the shared library. onCreate looks up the snippet named by the trigger
 * extra in Store.library and builds the form blocks into a BridgeStack. Every text edit calls
 * update(), which validates through SnippetEditor, shows errors or warnings under the shortcut
 * and, for phrases, renders a live preview. Saving builds a new library with SnippetEditor and
 * persists it through Store.saveLibrary. A Snapshot taken right after the form is built is the
 * baseline that Cancel and Back compare against to decide whether to prompt, save or just close.
 */
package com.daltadex.antarvani.app

import android.animation.LayoutTransition
import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.ActionSheet
import com.daltadex.antarvani.app.ui.BridgeStack
import com.daltadex.antarvani.app.ui.ButtonKind
import com.daltadex.antarvani.app.ui.FlowLayout
import com.daltadex.antarvani.app.ui.InputSheet
import com.daltadex.antarvani.app.ui.LargeTitleScreen
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.blockButton
import com.daltadex.antarvani.app.ui.enableTokenTint
import com.daltadex.antarvani.app.ui.color
import com.daltadex.antarvani.app.ui.dp
import com.daltadex.antarvani.app.ui.onBlock
import com.daltadex.antarvani.app.ui.styled
import com.daltadex.antarvani.app.ui.tick
import com.daltadex.antarvani.app.ui.MATCH
import com.daltadex.antarvani.app.ui.WRAP
import com.daltadex.antarvani.app.ui.rounded
import com.daltadex.antarvani.app.ui.pressable
import com.daltadex.antarvani.app.ui.icon
import com.daltadex.antarvani.app.ui.pill
import com.daltadex.antarvani.app.ui.contentBlock
import com.daltadex.antarvani.app.ui.rowBlock
import com.daltadex.antarvani.app.ui.formEditText
import com.daltadex.antarvani.app.ui.switchRow
import com.daltadex.antarvani.app.ui.navRow
import com.daltadex.antarvani.app.ui.actionRow
import com.daltadex.antarvani.app.ui.onChange
import com.daltadex.antarvani.data.SnippetEditor
import com.daltadex.antarvani.data.SnippetOptions
import com.daltadex.antarvani.data.Validation
import com.daltadex.antarvani.template.RenderContext
import com.daltadex.antarvani.template.SnippetParser
import com.daltadex.antarvani.template.SnippetRenderer

import java.time.LocalDateTime

/**
 * Editor for one snippet: either a phrase or a list of choices.
 */
class SnippetEditActivity : Activity() {

    private lateinit var screen: LargeTitleScreen

    private lateinit var stack: BridgeStack
    private lateinit var word: EditText
    /**
     * Initialised only in phrase mode by buildPhrase, so every read of it sits behind a check of
     * isList.
     */
    private lateinit var body: EditText
    private lateinit var note: EditText
    private lateinit var message: TextView
    /**
     * Phrase mode only; update() returns before touching it when isList is true.
     */
    private lateinit var preview: TextView
    private lateinit var groupValue: TextView

    /**
     * Trigger of the snippet being edited, or null for a new one; it is passed to validation and
     * saving, and it is the key confirmDelete removes.
     */
    private var original: String? = null
    /**
     * Fixed in onCreate and decides which builder runs, so only one of body and itemsBox is ever
     * initialised.
     */
    private var isList = false
    private var group = SnippetEditor.DEFAULT_GROUP
    /**
     * Groups from the library plus any created through chooseGroup during this session; new names
     * live only here until a save.
     */
    private lateinit var groups: MutableList<String>
    private var options = SnippetOptions.DEFAULT
    private var random = false
    /**
     * Passed to both validators alongside the library.
     */
    private lateinit var commonWords: Set<String>

    /**
     * Source of truth for the choice texts: field listeners write into it and renderItems rebuilds
     * every field from it.
     */
    private val items = mutableListOf<String>()
    private lateinit var itemsBox: LinearLayout
    /**
     * Parallel to items, so the field at index i shows items[i]; rebuilt from scratch on each
     * render.
     */
    private val itemFields = mutableListOf<EditText>()

    /**
     * Last choice field that gained focus, used by target() as the place where Insert pills write;
     * cleared whenever the fields are rebuilt.
     */
    private var focusedItem: EditText? = null
    /**
     * Baseline state captured once the form is filled, compared by Cancel and Back to detect
     * edits.
     */
    private var startedWith: Snapshot? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A trigger was passed but has no library entry, so the activity closes before building
        // any views.
        original = intent.getStringExtra(EXTRA_TRIGGER)
        val existing = original?.let { Store.library[it] }
        if (original != null && existing == null) {
            finish()
            return
        }

        commonWords = CommonWords.get(this)

        // An existing snippet's own kind wins; EXTRA_LIST only decides the kind of a new snippet.
        isList = existing?.isList ?: intent.getBooleanExtra(EXTRA_LIST, false)
        groups = SnippetEditor.groups(Store.library).toMutableList()
        // A new snippet starts in the first group that SnippetEditor.groups returns for the
        // current library.
        group = existing?.group ?: groups.first()
        options = existing?.options ?: SnippetOptions.DEFAULT
        random = existing?.random ?: false

        // A new list starts with two blank choices, so two empty fields appear.
        if (isList) items += existing?.items ?: listOf("", "")

        // Example: no existing snippet and isList true gives "New choices"; an existing phrase
        // gives "Edit shortcut".
        val title = when {
            existing == null && isList -> "New choices"
            existing == null -> "New shortcut"
            isList -> "Edit choices"
            else -> "Edit shortcut"
        }

        screen = LargeTitleScreen(this, title, false)
        setContentView(screen.root)

        screen.bar.setLeft(
            screen.bar.textButton("Cancel") { cancel() },
        )
        screen.bar.setRight(
            screen.bar.pillButton("Save") {
                // On failure the toast repeats the validation text under the shortcut, or a
                // generic hint when that text is blank, as it is on an untouched form.
                if (saveNow()) {
                    finish()
                } else {
                    toast(message.text.toString().ifEmpty { "Type a shortcut and what it expands to." })
                }
            },
        )

        stack = BridgeStack(this)
        screen.content.addView(stack, LinearLayout.LayoutParams(MATCH, WRAP).apply {
            topMargin = dp(8)
        })

        word = formEditText("e.g. home")
        word.styled(Style.Mono, R.color.lavender)
        word.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        word.setText(existing?.trigger.orEmpty())

        message = onBlock("", Style.Caption, true)
        message.setPadding(0, dp(10), 0, 0)

        val trigger = contentBlock("Shortcut")
        trigger.addView(word)
        trigger.addView(helper("The short word you type. Avoid everyday words."))
        trigger.addView(message)
        stack.addBlock(trigger)

        // Phrase mode seeds the body field with the stored source; list mode already holds its
        // text in items.
        if (isList) buildItems(existing?.source.orEmpty()) else buildPhrase(existing?.source.orEmpty())

        val dynamic = contentBlock("Insert")
        dynamic.addView(pills(), LinearLayout.LayoutParams(MATCH, WRAP))
        stack.addBlock(dynamic)

        if (!isList) {
            preview = onBlock("", Style.Body)
            val block = contentBlock("Preview")
            block.addView(preview)
            stack.addBlock(block)
        }

        // Each switch replaces options with a copy, so Snapshot equality can see the change when
        // Cancel or Back compares states.
        val optionBlock = rowBlock("Options")
        if (isList) {
            optionBlock.addRow(
                switchRow(
                    title = "Pick one at random",
                    subtitle = "Insert one of the choices without asking",
                    checked = random,
                ) { random = it },
            )
        }
        optionBlock.addRow(
            switchRow(
                title = "Expand instantly",
                subtitle = "Do not wait for a space",
                checked = options.expandInstantly,
            ) { options = options.copy(expandInstantly = it) },
        )
        optionBlock.addRow(
            switchRow(
                title = "Expand inside words",
                subtitle = "Also works in the middle of a longer word",
                checked = options.expandInsideWords,
            ) { options = options.copy(expandInsideWords = it) },
        )
        optionBlock.addRow(
            switchRow(
                title = "No trailing space",
                subtitle = "Drop the space you type after the shortcut",
                checked = options.noTrailingSpace,
            ) { options = options.copy(noTrailingSpace = it) },
        )
        optionBlock.addRow(
            switchRow(
                title = "Keep capitals as written",
                subtitle = "ty, Ty and TY all give the same text",
                checked = options.smartCaseOff,
            ) { options = options.copy(smartCaseOff = it) },
        )
        stack.addBlock(optionBlock)

        note = formEditText("Only for you, searchable from the list")
        note.setSingleLine(false)
        note.minLines = 2
        note.gravity = Gravity.TOP or Gravity.START
        note.setInputType(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
        )
        note.setText(existing?.note.orEmpty())
        val noteBlock = contentBlock("Note")
        noteBlock.addView(note)
        stack.addBlock(noteBlock)

        val organise = rowBlock("Group")
        val groupRow = navRow("Group", group)
        // The row's value label sits inside its second child.
        groupValue = (groupRow.getChildAt(1) as LinearLayout).getChildAt(0) as TextView
        // Tapping the row opens the group sheet; setGroup then updates the label found just above.
        organise.addRow(groupRow) { chooseGroup() }
        stack.addBlock(organise)

        // Deleting needs an existing trigger, so the block is only added when editing.
        if (existing != null) {
            val danger = rowBlock()
            danger.addRow(actionRow("Delete shortcut", colour = R.color.danger)) { confirmDelete() }
            stack.addBlock(danger)
        }

        // The word field is wired here; the body and choice fields register their own listeners in
        // their builders.
        word.onChange { update() }
        // The first update() sets the message and preview text before the baseline is captured.
        update()

        // Captured after every field is seeded, so an unedited form equals its baseline.
        startedWith = snapshot()
        if (existing == null) word.requestFocus()
    }

    private fun buildPhrase(existing: String) {
        body = formEditText("What it turns into", multiline = true)
        body.setInputType(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
        )
        body.setText(existing)
        // Every edit re-runs update(), which keeps the message and the preview current as the user
        // types.
        body.enableTokenTint()
        body.onChange { update() }

        val block = contentBlock("Expands to")
        block.addView(body)
        block.addView(helper("What appears instead. Use Insert for dates, your clipboard and more."))
        stack.addBlock(block)
    }

    private fun buildItems(unused: String) {
        itemsBox = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Animates rows being added or removed over 180 ms whenever renderItems rebuilds the
            // box.
            layoutTransition = LayoutTransition().apply { setDuration(180L) }
        }

        val block = contentBlock("Choices")
        block.addView(helper("Each line is one option to pick from.").apply {
            setPadding(0, 0, 0, dp(12))
        })
        block.addView(itemsBox, LinearLayout.LayoutParams(MATCH, WRAP))

        block.addView(
            blockButton("+ Add choice", ButtonKind.LavenderOnBlock) {
                // Appends a blank choice, then rebuilds the fields and focuses the new last one.
                items += ""
                renderItems(focusLast = true)
                update()
            },
            LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = dp(12) },
        )

        block.addView(
            onBlock(
                "Typing the shortcut shows these to pick from, or inserts one at random if you switch that on below.",
                Style.Caption,
                true,
            ).apply { setPadding(0, dp(12), 0, 0) },
        )
        stack.addBlock(block)

        renderItems(focusLast = false)
    }

    private fun renderItems(focusLast: Boolean) {
        // A full rebuild: old fields are thrown away and new ones are made from items.
        itemsBox.removeAllViews()
        itemFields.clear()

        items.forEachIndexed { index, value ->
            val field = formEditText("Choice ${index + 1}", multiline = true)
            field.minLines = 2
            field.setInputType(
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            )
            field.setText(value)
            field.enableTokenTint()
            // Each listener keeps the index it was created with; the bounds check ignores a stale
            // field firing after items shrank, for example after deleting the last of three
            // choices.
            field.onChange { text ->
                if (index < items.size) {
                    items[index] = text
                    update()
                }
            }
            field.setOnFocusChangeListener { _, has -> if (has) focusedItem = field }
            itemFields += field

            val controls = LinearLayout(this).apply {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL

                // Example with three choices: Up is disabled on index 0 and Down on index 2, so
                // the ends cannot move outward.
                addView(iconButton(R.drawable.ic_arrow_up, "Move up", enabled = index > 0) {
                    moveItem(index, index - 1)
                })
                addView(iconButton(R.drawable.ic_arrow_down, "Move down", enabled = index < items.size - 1) {
                    moveItem(index, index + 1)
                })
                addView(
                    iconButton(R.drawable.ic_trash, "Delete item", tint = R.color.danger, enabled = true) {
                        removeItem(index)
                    },
                )
            }

            val container = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                background = rounded(color(R.color.block_raised), 20f)
                setPadding(dp(18), dp(14), dp(10), dp(6))
                addView(field, LinearLayout.LayoutParams(MATCH, WRAP).apply { marginEnd = dp(8) })
                addView(controls, LinearLayout.LayoutParams(MATCH, WRAP))
            }

            itemsBox.addView(
                container,
                LinearLayout.LayoutParams(MATCH, WRAP).apply {
                    // Spacing goes between rows only, so the first row sits flush with the block's
                    // top.
                    if (index > 0) topMargin = dp(8)
                },
            )
        }

        // Used after Add so typing goes straight into the new choice; focusedItem is set so Insert
        // targets it.
        if (focusLast) itemFields.lastOrNull()?.let {
            it.requestFocus()
            focusedItem = it
        }
    }

    private fun iconButton(
        drawable: Int,
        description: String,
        tint: Int = R.color.lavender,
        enabled: Boolean,
        onClick: () -> Unit,
    ): View {
        return FrameLayout(this).apply {
            contentDescription = description
            // A disabled button is dimmed to 0.3 alpha and never gets a click listener.
            alpha = if (enabled) 1f else 0.3f
            foreground = pressable()

            val glyph = icon(drawable, tint, 20).apply {
                layoutParams = FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER)
            }
            addView(glyph)

            // A 44 by 40 dp touch area around the 20 dp icon.
            layoutParams = LinearLayout.LayoutParams(dp(44), dp(40))
            if (enabled) setOnClickListener { onClick() }
        }
    }

    /**
     * Moves a choice one step. Example: [a, b, c] and moveItem(2, 1) removes c to give [a, b],
     * then inserts it at 1 to give [a, c, b].
     */
    private fun moveItem(from: Int, to: Int) {
        // Stops a move past either end, such as Up on the first choice.
        if (to !in items.indices) return
        items.add(to, items.removeAt(from))
        // As in removeItem: the focused field is discarded by the rebuild, and its listener keeps
        // its old index.
        focusedItem = null
        renderItems(focusLast = false)
        tick(screen.root)
        update()
    }

    /**
     * Can leave items empty; target() then returns null and Insert pills do nothing.
     */
    private fun removeItem(index: Int) {
        if (index !in items.indices) return
        items.removeAt(index)
        focusedItem = null
        renderItems(focusLast = false)
        // tick is given the screen root after the rebuild, as after a move.
        tick(screen.root)
        update()
    }

    private fun pills(): View {
        // Pills wrap onto new lines as the width runs out.
        val wrap = FlowLayout(this)

        fun add(label: String, drawable: Int, onClick: () -> Unit) {
            wrap.addView(wrap.context.pill(label, drawable, onClick))
        }

        add("Date", R.drawable.ic_calendar) { insert(SnippetEditor.TOKEN_DATE) }
        add("Time", R.drawable.ic_clock) { insert(SnippetEditor.TOKEN_TIME) }
        add("Clipboard", R.drawable.ic_clipboard) { insert(SnippetEditor.TOKEN_CLIPBOARD) }
        add("Cursor", R.drawable.ic_text_cursor) { insert(SnippetEditor.TOKEN_CURSOR) }
        add("Fill-in", R.drawable.ic_text_cursor_input) {
            // Fill-in first asks for the label that SnippetEditor.fieldToken wraps into the token.
            askText("Fill-in box", "What should it ask for?", "For example: Name") {
                insert(SnippetEditor.fieldToken(it))
            }
        }
        add("More", R.drawable.ic_list_plus) { moreValues() }

        return wrap
    }

    /**
     * In list mode this is the focused choice, else the last one, else null when no choices exist;
     * in phrase mode it is always body.
     */
    private fun target(): EditText? =
        if (isList) focusedItem ?: itemFields.lastOrNull() else body

    /**
     * Replaces the field's selection with the token, using the text and cursor that
     * SnippetEditor.insertAt returns.
     */
    private fun insert(token: String) {
        val field = target() ?: return
        val current = field.text.toString()
        val start = field.selectionStart
        val end = field.selectionEnd

        val (result, cursor) = SnippetEditor.insertAt(current, start, end, token)
        // setText fires the field's onChange, so items (for choices) and the preview update
        // through the usual path.
        field.setText(result)
        // The cursor is clamped to the new text length before it is placed.
        field.setSelection(cursor.coerceIn(0, result.length))
        field.requestFocus()
        tick(field)
    }

    private fun moreValues() {
        ActionSheet(this)
            .title("Dynamic values")
            .action("Date in my own format") {
                askText("Date format", "For example: d MMM yyyy", "d MMM yyyy") {
                    insert(SnippetEditor.dateFormatToken(it))
                }
            }
            .action("Date some days from today") {
                askText("Days from today", "3 for three days ahead, -2 for two days ago", "3", numeric = true) {
                    // Input that does not parse falls back to 0, so "abc" gives today; " -2 " is
                    // trimmed and gives two days ago.
                    insert(SnippetEditor.dateOffsetToken(it.trim().toIntOrNull() ?: 0))
                }
            }
            .action("Fill-in: big text box") {
                askText("Big text box", "What should it ask for?", "For example: Message") {
                    insert(SnippetEditor.areaToken(it))
                }
            }
            .action("Fill-in: pick from a list") {
                askText("Pick from a list", "What is the list for?", "For example: Tone") { label ->
                    askText("The choices", "Separate them with commas", "warm, neutral, formal") { choices ->
                        val token = SnippetEditor.dropdownToken(label, choices)
                        // dropdownToken returns null when it gets no usable choice, and the user
                        // is told instead of an empty token being inserted.
                        if (token == null) toast("Type at least one choice.") else insert(token)
                    }
                }
            }
            .action("Fill-in: optional part") {
                askText(
                    "Optional part",
                    "Name of the tick box",
                    "For example: Add a PS",
                ) { label ->
                    val field = target() ?: return@askText
                    // Wrap the current selection in the optional block.
                    val start = minOf(field.selectionStart, field.selectionEnd).coerceAtLeast(0)
                    // Min and max handle a selection dragged backwards; a selection from 10 back
                    // to 4 becomes start 4 and end 10, and that text goes inside the optional
                    // block.
                    val end = maxOf(field.selectionStart, field.selectionEnd).coerceAtLeast(0)
                    val selected = field.text.toString().substring(start, end)
                    val (result, cursor) = SnippetEditor.insertAt(
                        field.text.toString(),
                        start,
                        end,
                        SnippetEditor.optionalBlock(label, selected),
                    )
                    // Unlike insert, this does not request focus or tick, but setText still
                    // triggers update through onChange.
                    field.setText(result)
                    field.setSelection(cursor.coerceIn(0, result.length))
                }
            }
            .show()
    }

    /**
     * numeric switches the sheet to number entry; onDone receives the raw typed text.
     */
    private fun askText(title: String, message: String, hint: String, numeric: Boolean = false, onDone: (String) -> Unit) {
        InputSheet(this).title(title).message(message).hint(hint).apply {
            if (numeric) number()
        }.show(onDone)
    }

    private fun chooseGroup() {
        val sheet = ActionSheet(this).title("Group")
        // The current group is marked in its label; picking any entry just updates the selection.
        groups.forEach { name ->
            sheet.action("$name${if (name == group) "  (current)" else ""}") { setGroup(name) }
        }
        sheet.action("New group...") {
            askText(
                "New group",
                "Groups keep related snippets together in the file.",
                "Group name",
            ) {
                // A blank name is ignored; a name already present is selected without being added
                // twice.
                val clean = it.trim()
                if (clean.isNotEmpty()) {
                    if (clean !in groups) groups += clean
                    setGroup(clean)
                }
            }
        }
        sheet.show()
    }

    private fun setGroup(value: String) {
        group = value
        groupValue.text = value
    }

    /**
     * List mode validates a copy of items, phrase mode the body text; both get the untrimmed word.
     */
    private fun check(): Validation = if (isList) {
        SnippetEditor.validateList(
            Store.library,
            original,
            word.text.toString(),
            items.toList(),
            commonWords,
        )
    } else {
        SnippetEditor.validate(
            Store.library,
            original,
            word.text.toString(),
            body.text.toString(),
            commonWords,
        )
    }

    private fun update() {
        val result = check()
        val lines = when {
            // Errors take precedence; warnings show only when there are no errors.
            result.errors.isNotEmpty() -> result.errors
            else -> result.warnings
        }

        // Show no messages while the form is still untouched.
        val empty = word.text.isEmpty() && if (isList) items.all { it.isBlank() } else body.text.isEmpty()
        message.text = if (empty) "" else lines.joinToString("\n")
        // The message view collapses whenever there is nothing to say.
        message.visibility = if (message.text.isEmpty()) View.GONE else View.VISIBLE
        message.styled(
            Style.Caption,
            if (result.errors.isNotEmpty() && !empty) R.color.danger else R.color.on_block_muted,
        )

        if (isList) return

        // The preview fills fill-ins with SnippetEditor.previewValues, uses the current clock and
        // shows a fixed placeholder for the clipboard.
        val pieces = SnippetParser.parse(body.text.toString())
        val text = SnippetRenderer.render(
            snippet = pieces,
            values = SnippetEditor.previewValues(SnippetRenderer.fillIns(pieces)),
            context = object : RenderContext {
                override fun now() = LocalDateTime.now()

                override fun clipboard() = "[clipboard]"
            },
        )

        // An empty result shows a hint at half opacity instead of a blank area.
        preview.text = text.ifEmpty { "Your text will show here." }
        preview.alpha = if (text.isEmpty()) 0.5f else 1f
    }

    /**
     * Caption under a field, padded 10 dp from the field above.
     */
    private fun helper(text: String) = onBlock(text, Style.Caption, true).apply {
        setPadding(0, dp(10), 0, 0)
    }

    /**
     * A data class, so == compares every field; Cancel and Back rely on that to detect edits.
     */
    private data class Snapshot(
        val word: String,
        val text: String,
        val items: List<String>,
        val random: Boolean,
        val note: String,
        val group: String,
        val options: SnippetOptions,
    )

    /**
     * The word and note are trimmed, so added whitespace alone does not count as a change; items
     * is copied so later edits cannot alter a stored snapshot.
     */
    private fun snapshot() = Snapshot(
        word = word.text.toString().trim(),
        text = if (isList) "" else body.text.toString(),
        items = if (isList) items.toList() else emptyList(),
        random = random,
        note = note.text.toString().trim(),
        group = group,
        options = options,
    )

    /**
     * Validates, builds a whole new library with the snippet replaced or added, then persists it;
     * it returns true only when the store write reports no error.
     */
    private fun saveNow(): Boolean {
        val current = snapshot()
        val result = check()
        if (!result.canSave) return false

        val library = if (isList) {
            SnippetEditor.saveList(
                Store.library,
                original,
                current.group,
                current.word,
                current.items,
                current.random,
                current.options,
                current.note,
            )
        } else {
            // The trimmed word from the snapshot is what gets stored as the trigger.
            SnippetEditor.save(Store.library, original, current.group, current.word, current.text, current.options, current.note)
        }

        val error = Store.saveLibrary(applicationContext, library)
        /**
         * A store failure is shown in the message line in the danger colour and the editor stays
         * open.
         */
        if (error != null) {
            message.text = error
            message.styled(Style.Caption, R.color.danger)
            return false
        }

        tick(screen.root)
        toast("Saved ${current.word}")
        return true
    }

    /**
     * Prompts only when the form differs from its baseline and still has content; an emptied form
     * closes without asking.
     */
    private fun cancel() {
        val current = snapshot()
        if (current != startedWith && !current.isEmpty()) {
            ActionSheet(this)
                .title("Discard your changes?")
                .action("Discard changes", destructive = true) { finish() }
                .show()
            return
        }
        finish()
    }

    /**
     * Only the word, the phrase text and the choices count; the note, group and options are
     * ignored, and all-blank choices count as empty.
     */
    private fun Snapshot.isEmpty() =
        word.isEmpty() && text.isEmpty() && items.all { it.isBlank() }

    /**
     * Unlike Cancel, Back saves a changed snippet straight away and offers to discard only when
     * the save fails.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val current = snapshot()
        if (current == startedWith || current.isEmpty()) {
            finish()
            return
        }

        if (saveNow()) {
            finish()
            return
        }

        ActionSheet(this)
            .title("This snippet cannot be saved yet")
            .message(message.text.toString().ifEmpty { "Check the shortcut and what it expands to." })
            .action("Discard it", destructive = true) { finish() }
            .show()
    }

    private fun confirmDelete() {
        // A new snippet has no key, so nothing happens.
        val key = original ?: return
        ActionSheet(this)
            .title("Delete $key?")
            .message("It stays in your last backup until you make a new one.")
            .action("Delete", destructive = true) {
                // The library without this key is written out; on failure the error is toasted and
                // the editor stays open.
                val error = Store.saveLibrary(applicationContext, SnippetEditor.delete(Store.library, key))
                if (error == null) {
                    tick(screen.root)
                    finish()
                } else {
                    toast(error)
                }
            }
            .show()
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    /**
     * EXTRA_TRIGGER names the snippet to edit; EXTRA_LIST chooses a list of choices when creating
     * a new one.
     */
    companion object {
        const val EXTRA_TRIGGER = "trigger"
        const val EXTRA_LIST = "list"
    }
}
