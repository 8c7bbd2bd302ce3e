package com.daltadex.antarvani

import com.daltadex.antarvani.data.LibraryStore
import com.daltadex.antarvani.data.PlainText
import com.daltadex.antarvani.data.SafeIO
import com.daltadex.antarvani.data.SnippetEntry
import com.daltadex.antarvani.data.SnippetLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

/** The data layer's own rules: cleaned text and the safety copies of the shortcut file. */
class DataFilesTest {

    @get:Rule val folder = TemporaryFolder()

    private fun library(vararg triggers: String) =
        SnippetLibrary(triggers.map { SnippetEntry("general", it, "text of $it") })

    @Test fun tidyCleaningTrimsLinesCollapsesSpacesAndKeepsOneBlankLine() {
        assertEquals("hello world", PlainText.clean("hello  world"))
        assertEquals("Dear Sam,\n\nThanks\nJo", PlainText.clean("  Dear  Sam,  \n\n\n\n  Thanks \nJo\n\n"))
        // Without tidying the spacing stays as typed; invisible characters go either way.
        assertEquals("a  b \n", PlainText.clean("a\u200B  b \n", tidy = false))
    }

    @Test fun anEditLeavesABackupCopyOfThePreviousFileButAUsageCountDoesNot() {
        val store = LibraryStore(folder.root)
        assertEquals(null, store.saveLibrary(library("sgn")))
        store.saveLibrary(library("sgn", "addr"))
        val backup = File(folder.root, "snippets.json.bak")
        assertTrue(backup.readText().contains("\"sgn\"") && !backup.readText().contains("addr"))
        store.saveLibrary(library("sgn", "addr", "tel"), usageOnly = true)
        assertTrue(!backup.readText().contains("addr"))
    }

    @Test fun onlyTheNewestDailyCopiesAreKept() {
        val live = File(folder.root, "snippets.json").apply { writeText("{}") }
        val today = LocalDate.of(2026, 12, 16)
        for (back in 1L..9L) File(folder.root, "snippets.json.${today.minusDays(back)}").writeText("old")
        SafeIO.snapshotDaily(live, today, keep = 3)
        val left = folder.root.list()!!.sorted()
        assertEquals(listOf("snippets.json", "snippets.json.2026-12-14", "snippets.json.2026-12-15", "snippets.json.2026-12-16"), left)
    }

    @Test fun aDamagedFileIsSetAsideUnderATimestampThatTheNextLoadReports() {
        File(folder.root, "snippets.json").writeText("{ not json")
        val now = LocalDateTime.of(2026, 12, 16, 9, 30, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val first = LibraryStore(folder.root) { now }
        assertTrue(first.loadLibrary().fatal)
        val setAside = "snippets.json.corrupt-20261216-093005"
        assertTrue(File(folder.root, setAside).exists())
        assertNotNull(first.saveLibrary(library("sgn")))

        val next = LibraryStore(folder.root).loadLibrary()
        assertTrue(next.fatal)
        assertEquals("The shortcut file was unreadable and is set aside as $setAside.", next.warnings.single())
    }
}
