package com.daltadex.antarvani

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.daltadex.antarvani.app.SnippetEditActivity
import com.daltadex.antarvani.app.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditorTest {

    @Before fun start() {
        freshProcess()
        placeSnippets(entry("sgn", "Best wishes, Sam", group = "mail"), entry("thx", "", items = listOf("Thanks", "Cheers")))
        // Opened from Home or the list, which have loaded the shortcuts.
        Store.load(app)
    }

    private fun editor(trigger: String? = null, list: Boolean = false): SnippetEditActivity = launch(
        SnippetEditActivity::class.java,
        Intent(app, SnippetEditActivity::class.java).putExtra("list", list).apply { trigger?.let { putExtra("trigger", it) } },
    )

    private fun fields(editor: SnippetEditActivity) = allOf<EditText>(editor.window.decorView)

    private fun message(editor: SnippetEditActivity, word: String, vararg bodies: String): String {
        val fields = fields(editor)
        fields[0].setText(word)
        bodies.forEachIndexed { i, body -> fields[i + 1].setText(body) }
        return editor.texts().firstOrNull { text ->
            listOf("Type ", "A shortcut", "You already", "Choice ", "Add at", "'").any { text.startsWith(it) }
        }.orEmpty()
    }

    @Test fun aNewShortcutIsSavedWithItsGroupOptionsAndNote() {
        val editor = editor()
        val root = editor.window.decorView
        val (word, body, note) = fields(editor)
        word.setText("addr")
        body.setText("1 Example Street")
        assertTrue(editor.texts().contains("1 Example Street"))
        switchOf(root, "No trailing space").performClick()
        note.setText("home address")
        tap(root, "Group")
        tap(sheet(), "New group...")
        allOf<EditText>(sheet()).single().setText("places")
        tap(sheet(), "Insert")
        tap(root, "Save")
        assertTrue(editor.isFinishing)
        val saved = Store.library["addr"]!!
        assertEquals(listOf("1 Example Street", "places", "home address"), listOf(saved.source, saved.group, saved.note))
        assertTrue(saved.options.noTrailingSpace)
    }

    @Test fun aNewChoicesShortcutAndAnEditAreSaved() {
        val list = editor(list = true)
        val (word, first, second) = fields(list)
        word.setText("hi")
        first.setText("Hello")
        second.setText("Hey there")
        switchOf(list.window.decorView, "Pick one at random").performClick()
        tap(list.window.decorView, "Save")
        assertEquals(listOf("Hello", "Hey there"), Store.library["hi"]!!.items)
        assertTrue(Store.library["hi"]!!.random)

        Store.recordExpansion(app, "sgn", 10)
        val edit = editor("sgn")
        fields(edit)[1].setText("Kind regards, Sam")
        tap(edit.window.decorView, "Save")
        assertEquals("Kind regards, Sam", Store.library["sgn"]!!.source)
        assertEquals(listOf(1, "mail"), Store.library["sgn"]!!.let { listOf(it.usage, it.group) })
    }

    @Test fun theChecksAreShownBeforeSaving() {
        val editor = editor()
        assertEquals("Type a shortcut.", message(editor, " ", "text"))
        assertEquals("A shortcut cannot contain spaces.", message(editor, "my sig", "text"))
        assertEquals("A shortcut cannot contain emoji.", message(editor, "sig\uD83D\uDE00", "text"))
        assertEquals("Type what it expands to.", message(editor, "new", ""))
        assertTrue(message(editor, "sgn", "text").startsWith("You already have the shortcut 'sgn'"))
        tap(editor.window.decorView, "Save")
        assertFalse(editor.isFinishing)

        val list = editor(list = true)
        assertEquals("Choice 2 is empty. Fill it in or delete it.", message(list, "hi", "Hello", ""))
        tapDescribed(list.window.decorView, "Delete item")
        assertEquals("Add at least 2 choices.", list.texts().first { it.startsWith("Add at") })
    }

    @Test fun eachCodeButtonInsertsItsCodeAtTheCaretAndThePreviewFollows() {
        val editor = editor()
        val root = editor.window.decorView
        val body = fields(editor)[1]
        body.setText("Hi !")
        body.setSelection(3)
        for ((button, code) in listOf("Date" to "%date%", "Time" to "%time%", "Clipboard" to "%clipboard%", "Cursor" to "%cursor%")) {
            tap(root, button)
            assertEquals("Hi $code!", body.text.toString())
            body.setText("Hi !")
            body.setSelection(3)
        }
        tap(root, "Fill-in")
        allOf<EditText>(sheet()).single().setText("Name")
        tap(sheet(), "Insert")
        assertEquals("Hi %field:Name%!", body.text.toString())
        assertTrue(editor.texts().contains("Hi [Name]!"))
        tap(root, "More")
        tap(sheet(), "Date some days from today")
        allOf<EditText>(sheet()).single().setText("3")
        tap(sheet(), "Insert")
        assertEquals("Hi %field:Name%%date+3d%!", body.text.toString())
    }

    @Test fun deleteAndDiscardAskFirst() {
        val editor = editor("sgn")
        val root = editor.window.decorView
        tap(root, "Delete shortcut")
        assertTrue(Store.library["sgn"] != null)
        tap(sheet(), "Delete")
        assertNull(Store.library["sgn"])
        assertTrue(editor.isFinishing)

        val changed = editor("thx")
        fields(changed)[1].setText("Many thanks")
        tap(changed.window.decorView, "Cancel")
        assertFalse(changed.isFinishing)
        tap(sheet(), "Discard changes")
        assertTrue(changed.isFinishing)
        assertEquals(listOf("Thanks", "Cheers"), Store.library["thx"]!!.items)
    }

    @Test fun aCodeInsertedAfterMovingAChoiceLosesNoChoice() {
        val edit = editor("thx")
        val root = edit.window.decorView
        assertTrue(fields(edit)[1].requestFocus())
        tapDescribed(root, "Move down")
        tap(root, "Date")
        tap(root, "Save")
        assertEquals(listOf("Cheers", "%date%Thanks"), Store.library["thx"]!!.items)
    }
}
