package com.daltadex.antarvani

import android.view.View
import com.daltadex.antarvani.app.ClipboardActivity
import com.daltadex.antarvani.app.FillInActivity
import com.daltadex.antarvani.app.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The service turning typed shortcuts into text in another app's field. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FocusedNodeShadow::class])
class ExpansionTest {

    @Before fun start() = freshProcess()


    @Test fun typingAShortcutAndASpaceTurnsItIntoItsText() {
        placeSnippets(entry("sgn", "Best wishes, Sam"))
        val field = OtherAppField(connectService())
        field.type("Hi sgn ")
        assertEquals("Hi Best wishes, Sam ", field.text)
        assertEquals(1, Store.library["sgn"]!!.usage)
        assertEquals(1L, Store.stats.expansions)
        assertEquals(13L, Store.stats.charsSaved)
    }

    @Test fun aFillInSnippetOpensTheBubbleThenTheFormWhoseInsertCompletesTheField() {
        placeSnippets(entry("addr", "%field:Name% lives here"))
        val service = connectService()
        val field = OtherAppField(service)
        field.type("addr ")
        assertEquals("addr ", field.text)
        val bubble = overlays(service).single()
        assertEquals(listOf("Fill in ", "addr"), texts(bubble))
        tap(bubble, "addr")
        val form = Robolectric.buildActivity(FillInActivity::class.java, started()!!).setup().get()
        val input = allOf<android.widget.EditText>(form.window.decorView).single()
        input.setText("Sam")
        tap(form.window.decorView, "INSERT")
        later(400)
        assertEquals("Sam lives here ", field.text)
        assertEquals(1L, Store.stats.expansions)
    }

    @Test fun aClipboardSnippetReadsTheClipboardThroughClipboardActivity() {
        placeSnippets(entry("clip", "Copied: %clipboard%"))
        setClipboard("the copied words")
        val field = OtherAppField(connectService())
        field.type("clip ")
        val intent = started()!!
        assertEquals(ClipboardActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(ClipboardActivity::class.java, intent).setup().windowFocusChanged(true)
        later(400)
        assertEquals("Copied: the copied words ", field.text)
    }

    @Test fun aChoicesSnippetShowsItsListAndThePickIsInserted() {
        placeSnippets(entry("thx", "", items = listOf("Thanks a lot", "Many thanks, %field:Who%", "Cheers")))
        val service = connectService()
        val field = OtherAppField(service)
        field.type("thx ")
        val list = overlays(service).single()
        assertEquals(listOf("thx", "Thanks a lot", "Many thanks, [Who]", "Cheers"), texts(list))
        tap(list, "Cheers")
        assertEquals("Cheers ", field.text)
        assertEquals(1, Store.library["thx"]!!.usage)
    }

    @Test fun aTappedSuggestionExpandsTheWordBeingTyped() {
        placeSnippets(entry("sgn", "Best wishes, Sam"), entry("addr", "1 Example Street"))
        val service = connectService()
        val field = OtherAppField(service)
        field.type("Thanks sg")
        val strip = overlays(service).single()
        assertEquals(listOf("sgn", "Best wishes, Sam"), texts(strip))
        tap(strip, "sgn")
        assertEquals("Thanks Best wishes, Sam", field.text)
        assertTrue(overlays(service).isEmpty())
    }

    @Test fun backspaceRightAfterAnExpansionBringsTheShortcutBackUncounted() {
        placeSnippets(entry("sgn", "Best wishes, Sam"))
        val field = OtherAppField(connectService())
        field.type("Hi sgn ")
        field.backspace()
        assertEquals("Hi sgn ", field.text)
        assertEquals(7, field.caret)
        field.type("x")
        assertEquals("Hi sgn x", field.text)
        assertEquals(1L, Store.stats.expansions)
    }

    @Test fun aPasswordFieldAndAnExcludedAppAreLeftAlone() {
        placeSnippets(entry("sgn", "Best wishes, Sam"))
        val service = connectService()
        val password = OtherAppField(service, "com.example.bank", password = true)
        password.type("sgn ")
        assertEquals("sgn ", password.text)
        Store.update(app) { it.withExcluded("com.example.chat", true) }
        val excluded = OtherAppField(service, "com.example.chat")
        excluded.type("sgn ")
        assertEquals("sgn ", excluded.text)
        assertEquals(0L, Store.stats.expansions)
    }

    @Test fun aFieldThatRefusesTheTextCountsNothingAndAFilledInFormIsCopiedInstead() {
        placeSnippets(entry("sgn", "Best wishes, Sam"), entry("addr", "%field:Name% lives here"))
        val service = connectService()
        val field = OtherAppField(service, refuses = true)
        field.type("sgn ")
        assertEquals("sgn ", field.text)
        assertEquals(0L, Store.stats.expansions)

        setClipboard("copied before")
        field.type("addr ")
        tap(overlays(service).single(), "addr")
        val form = Robolectric.buildActivity(FillInActivity::class.java, started()!!).setup().get()
        allOf<android.widget.EditText>(form.window.decorView).single().setText("Sam")
        tap(form.window.decorView, "INSERT")
        later(1000)
        assertEquals("Sam lives here", clipboardText())
        assertEquals(0L, Store.stats.expansions)
    }
}
