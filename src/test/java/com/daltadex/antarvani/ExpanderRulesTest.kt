package com.daltadex.antarvani

import com.daltadex.antarvani.data.Settings
import com.daltadex.antarvani.data.SnippetLibrary
import com.daltadex.antarvani.data.SnippetOptions
import com.daltadex.antarvani.data.TriggerMode
import com.daltadex.antarvani.expander.Edit
import com.daltadex.antarvani.expander.Expander
import com.daltadex.antarvani.expander.FieldState
import com.daltadex.antarvani.expander.Outcome
import com.daltadex.antarvani.template.FillInValues
import com.daltadex.antarvani.template.RenderContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime

/** The expansion rules the service rests on (under Robolectric, as kotlin.random reads android.os.Build). */
@RunWith(RobolectricTestRunner::class)
class ExpanderRulesTest {

    private var settings = Settings()
    private val snippets = mutableListOf(
        entry("sgn", "Best wishes, Sam"),
        entry("dear", "Dear %cursor%, thanks"),
        entry("nsp", "no space", options = SnippetOptions(noTrailingSpace = true)),
        entry("Asap", "as soon as possible"),
        entry("when", "Sent %date:d MMM%"),
        entry("pick", "", items = listOf("one", "two"), random = true),
    )
    private val context = object : RenderContext {
        override fun clipboard() = "clip"
        override fun now(): LocalDateTime = LocalDateTime.of(2026, 12, 16, 9, 30)
    }
    private val expander = Expander({ SnippetLibrary(snippets) }, { settings }, context, "com.daltadex.antarvani")

    private fun typed(text: String) = FieldState("com.example.notes", false, text, text.length, text.length)

    private fun edit(text: String): Edit = (expander.onTextChanged(typed(text)) as Outcome.Replace).edit

    @Test fun theTypedCasingCarriesOverUnlessTheSnippetKeepsItsOwn() {
        assertEquals("Best Wishes, Sam ", edit("Sgn ").newText)
        assertEquals("BEST WISHES, SAM ", edit("SGN ").newText)
        settings = settings.copy(smartCase = false)
        assertSame(Outcome.Ignore, expander.onTextChanged(typed("Sgn ")))
        settings = settings.copy(smartCase = true)
        // A trigger with capitals is taken literally.
        assertSame(Outcome.Ignore, expander.onTextChanged(typed("asap ")))
    }

    @Test fun theDelimiterStaysExceptASpaceUnderNoTrailingSpace() {
        assertEquals("Best wishes, Sam.", edit("sgn.").newText)
        assertEquals("no space", edit("nsp ").newText)
        assertEquals("no space,", edit("nsp,").newText)
    }

    @Test fun theCaretLandsAtTheCursorCodeOrAfterTheText() {
        val dear = edit("Hello dear ")
        assertEquals("Hello Dear , thanks ", dear.newText)
        assertEquals(11, dear.cursor)
        assertEquals(19, edit("x sgn ").cursor)
        assertEquals("Sent 16 Dec ", edit("when ").newText)
    }

    @Test fun onlyImmediateModeExpandsWithoutADelimiterAndNeverInsideAWord() {
        assertSame(Outcome.Ignore, expander.onTextChanged(typed("sgn")))
        settings = settings.copy(triggerMode = TriggerMode.IMMEDIATE)
        assertEquals("Best wishes, Sam", edit("sgn").newText)
        assertSame(Outcome.Ignore, expander.onTextChanged(typed("designs")))
    }

    @Test fun aRandomListInsertsOneOfItsItemsAndIsCounted() {
        val outcome = expander.onTextChanged(typed("pick ")) as Outcome.Replace
        assertTrue(outcome.edit.newText in listOf("one ", "two "))
        assertEquals("pick", outcome.trigger)
    }

    @Test fun aFormIsCompletedOnlyWhileItsShortcutIsStillInTheField() {
        snippets += entry("addr", "%field:Street%%optional:Flat%, flat %field:No%%end%")
        val pending = (expander.onTextChanged(typed("to addr ")) as Outcome.NeedsFillIn).pending
        val values = FillInValues(mapOf("Street" to "Main St", "No" to "4"), mapOf("Flat" to true))
        assertEquals("to Main St, flat 4 ", expander.complete(pending, values, typed("to addr "), null)!!.newText)
        assertNull(expander.complete(pending, values, typed("to "), null))
        assertEquals("Main St", expander.renderForCopy(pending, FillInValues(mapOf("Street" to "Main St")), null))
    }
}
