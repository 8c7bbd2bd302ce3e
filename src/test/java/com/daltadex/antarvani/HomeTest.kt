/*
 * Checks the home screen under every AppTheme: the first launch handing over to the welcome tour,
 * the counts and prompts, the buttons that start other screens, and the one-time release notes.
 * Each test starts from a fresh process with three shortcuts placed: sgn and addr with usage
 * counts, and thx with a list of choices. home() launches MainActivity and waits a second so
 * delayed work can run before anything is read.
 */
package com.daltadex.antarvani

import com.daltadex.antarvani.app.MainActivity
import com.daltadex.antarvani.app.SettingsActivity
import com.daltadex.antarvani.app.ShortcutsActivity
import com.daltadex.antarvani.app.SnippetEditActivity
import com.daltadex.antarvani.app.Store
import com.daltadex.antarvani.app.WelcomeActivity
import com.daltadex.antarvani.app.ui.WeekBars
import com.daltadex.antarvani.data.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before fun start() {
        freshProcess()
        placeSnippets(
            entry("sgn", "Best wishes, Sam", usage = 4), entry("addr", "1 Example Street", usage = 9),
            entry("thx", "", items = listOf("Thanks", "Cheers")),
        )
    }

    private fun home(): MainActivity = launch(MainActivity::class.java).also { later(1_000) }

    @Test fun theFirstLaunchOpensTheWelcomeTour() {
        home()
        assertEquals(WelcomeActivity::class.java.name, started()!!.component!!.className)
    }

    @Test fun everyDesignShowsTheNumbersAndPromptsUntilTheyAreDone() {
        tourSeen()
        // With the service off, each theme must list addr and sgn and say that the service is off.
        for (theme in AppTheme.entries) {
            Store.update(app) { it.copy(theme = theme) }
            val fresh = home().texts().joinToString("|").lowercase()
            assertTrue("$theme: $fresh", fresh.contains("addr") && fresh.contains("sgn") && fresh.contains("is off"))
            // Poster keeps "Try it" until Antarvani is on.
            assertEquals("$theme: $fresh", theme != AppTheme.POSTER, fresh.contains("try it"))
        }
        Store.load(app)
        // Three expansions of 400 each give the "1,200" total and the "3" that the themes show,
        // and they raise addr from 9 uses to 12. "3 shortcuts" counts the three placed entries.
        repeat(3) { Store.recordExpansion(app, "addr", 400) }
        switchServiceOn()
        // Each theme lays its numbers out differently, so each lists only the texts it must show.
        // Once the service is on, no theme may say "try it" or "is off".
        for ((theme, shown) in mapOf(
            AppTheme.INK to listOf("3 shortcuts", "6 min", "3", "1,200"),
            AppTheme.FOREST to listOf("3 shortcuts", "6", "minutes saved", "3", "1,200"),
            AppTheme.SUNSET to listOf("3", "6", "minutes saved", "1,200"),
            AppTheme.POSTER to listOf("3 shortcuts", "6", "minutes saved", "1,200"),
        )) {
            Store.update(app) { it.copy(theme = theme) }
            val activity = home()
            val texts = activity.texts().map { it.lowercase() }
            assertTrue("$theme: $texts", texts.containsAll(shown))
            assertFalse("$theme: $texts", texts.any { "try it" in it || "is off" in it })
            // Most used first: addr (12 uses) before sgn (4).
            assertTrue("$theme: $texts", texts.indexOf("addr") in 0 until texts.indexOf("sgn"))
            // Only INK and SUNSET are checked for exactly one WeekBars chart.
            if (theme == AppTheme.INK || theme == AppTheme.SUNSET) {
                assertEquals(1, allOf<WeekBars>(activity.window.decorView).size)
            }
        }
    }

    /**
     * Each check reads the intent from the tap just before it, so the taps must stay paired with
     * their checks in this order.
     */
    @Test fun theButtonsOpenTheSheetTheListsTheEditorAndSettings() {
        tourSeen()
        val root = home().window.decorView
        tap(root, "+ NEW SHORTCUT")
        tap(sheet(), "Choose from a few")
        started()!!.let {
            assertEquals(SnippetEditActivity::class.java.name, it.component!!.className)
            assertTrue(it.getBooleanExtra("list", false))
        }
        tap(root, "See all")
        assertTrue(started()!!.getBooleanExtra("most_used", false))
        tap(root, "ALL SHORTCUTS")
        started()!!.let {
            assertEquals(ShortcutsActivity::class.java.name, it.component!!.className)
            assertFalse(it.getBooleanExtra("most_used", true))
        }
        tap(root, "addr")
        assertEquals("addr", started()!!.getStringExtra("trigger"))
        tapDescribed(root, "Settings")
        assertEquals(SettingsActivity::class.java.name, started()!!.component!!.className)
    }

    /**
     * After tourSeen(version = 20100), the first home launch shows the notes in a sheet.
     * ShadowDialog.reset then clears it, so the second launch is checked for no dialog at all.
     */
    @Test fun theReleaseNotesShowOnceAfterAnUpdate() {
        tourSeen(version = 20100)
        home()
        assertTrue(texts(sheet()).contains("What's new in Antarvani 2.2"))
        ShadowDialog.reset()
        home()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
