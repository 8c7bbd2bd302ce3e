package com.daltadex.antarvani

import com.daltadex.antarvani.app.Store
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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
    }
}
