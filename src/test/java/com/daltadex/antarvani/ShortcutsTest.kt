/*
 * Tests the list of all shortcuts: searching, sorting, the most_used extra, and deleting several
 * after a long press. rows keeps only the texts that name the four placed triggers, in on-screen
 * order. The usage counts fix the most-used order: tel 20, addr 9 and sgn 2, with thx given none.
 */
package com.daltadex.antarvani

import android.content.Intent
import android.widget.EditText
import com.daltadex.antarvani.app.ShortcutsActivity
import com.daltadex.antarvani.app.Store
import com.daltadex.antarvani.data.SortMode
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShortcutsTest {

    @Before fun start() {
        freshProcess()
        placeSnippets(
            entry("sgn", "Best wishes, Sam", usage = 2), entry("addr", "1 Example Street", usage = 9),
            entry("tel", "555 0100", usage = 20), entry("thx", "", items = listOf("Thanks", "Cheers")),
        )
    }

    private fun rows(screen: ShortcutsActivity) =
        screen.texts().filter { it in listOf("sgn", "addr", "tel", "thx") }

    @Test fun searchAndSortNarrowAndOrderTheListAndTheSortIsKept() {
        val screen = launch(ShortcutsActivity::class.java)
        // The default order is A to Z, and "street" matches addr's text rather than any trigger.
        assertEquals(listOf("addr", "sgn", "tel", "thx"), rows(screen))
        allOf<EditText>(screen.window.decorView).single().setText("street")
        assertEquals(listOf("addr"), rows(screen))
        allOf<EditText>(screen.window.decorView).single().setText("")
        tapDescribed(screen.window.decorView, "Sort")
        tap(sheet(), "Most used first")
        assertEquals(listOf("tel", "addr", "sgn", "thx"), rows(screen))
        assertEquals(SortMode.MOST_USED, Store.settings.sortMode)
        // A new screen uses the stored sort, so MOST_USED is kept.
        assertEquals(listOf("tel", "addr", "sgn", "thx"), rows(launch(ShortcutsActivity::class.java)))
    }

    @Test fun seeAllOpensMostUsedFirst() {
        val screen = launch(ShortcutsActivity::class.java, Intent(app, ShortcutsActivity::class.java).putExtra("most_used", true))
        assertEquals("tel", rows(screen).first())
        assertEquals(SortMode.MOST_USED, Store.settings.sortMode)
    }

    @Test fun longPressSelectsSeveralThatAreDeletedAfterAsking() {
        val screen = launch(ShortcutsActivity::class.java)
        val root = screen.window.decorView
        // The trigger's text view need not be the long-clickable row, so the walk goes up its
        // parents to the first one that is.
        generateSequence(find(root, "tel")) { it.parent as? android.view.View }.first { it.isLongClickable }.performLongClick()
        idle()
        tap(root, "thx")
        assertEquals(listOf("2 selected"), screen.texts().filter { it.endsWith("selected") })
        tap(root, "Delete")
        tap(sheet(), "Delete")
        // Deleting tel and thx leaves the library in placed order, while the screen shows the
        // remaining rows A to Z.
        assertEquals(listOf("sgn", "addr"), Store.library.entries.map { it.trigger })
        assertEquals(listOf("addr", "sgn"), rows(screen))
    }
}
