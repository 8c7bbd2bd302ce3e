package com.daltadex.antarvani.data

import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** @param clock defaults to the system clock. */
class LibraryStore(private val dir: File, private val clock: () -> Long = System::currentTimeMillis) {
    val snippetsFile: File = File(dir, "snippets.json")
    val statsFile: File = File(dir, "stats.json")

    private val today: LocalDate
        get() = Instant.ofEpochMilli(clock()).atZone(ZoneId.systemDefault()).toLocalDate()

    /** Set when loading found a damaged file; saves refuse while it is set, so nothing gets overwritten. */
    var fatalMessage: String? = null
        private set

    fun loadLibrary(): LoadResult {
        fatalMessage = null

        if (!snippetsFile.exists()) {
            // A file quarantined by an earlier load means there was a library that could not be read.
            // Treating that as a clean first run would replace the user's shortcuts on the first save,
            // so saving is refused.
            val set = newestCorrupt()
            if (set != null) {
                fatalMessage = restoreMessage(set.name)
                return LoadResult(
                    SnippetLibrary.EMPTY,
                    listOf("The shortcut file was unreadable and is set aside as ${set.name}."),
                    fatal = true,
                )
            }
            return LoadResult(SnippetLibrary.EMPTY, listOf(
                "No snippets file yet. Import a backup (Settings, Backup) or run tools/push-snippets.sh from a computer.",
            ))
        }

        val result = try {
            SnippetFile.parse(snippetsFile.readText())
        } catch (e: Exception) {
            LoadResult(SnippetLibrary.EMPTY, listOf("Could not read file: ${e.message}"), fatal = true)
        }

        if (result.fatal) {
            // Move the unreadable file aside so it is kept; saves refuse while fatalMessage is set.
            val set = try {
                SafeIO.quarantine(snippetsFile, clock())
            } catch (e: Exception) {
                null
            }
            fatalMessage = restoreMessage(set?.name)
        }
        return result
    }

    private fun restoreMessage(setAside: String?) =
        "Your shortcut file could not be read" +
            (setAside?.let { " and was set aside as $it" } ?: "") +
            ". Nothing was changed. Restore it with tools/push-snippets.sh before editing."

    /** The most recently quarantined snippets file, if any. Names are timestamped, so max = newest. */
    private fun newestCorrupt(): File? = dir.listFiles()
        ?.filter { it.name.startsWith("snippets.json.corrupt-") }
        ?.maxByOrNull { it.name }

    fun loadStats(): Stats {
        if (!statsFile.exists()) return Stats()
        val text = try { statsFile.readText() } catch (e: Exception) { return Stats() }
        return Stats.fromJsonOrNull(text) ?: run {
            // Unreadable stats are moved aside and replaced by empty ones.
            try { SafeIO.quarantine(statsFile, clock()) } catch (e: Exception) { null }
            Stats()
        }
    }

    /** @param stats also written when not null. */
    fun saveLibrary(library: SnippetLibrary, usageOnly: Boolean = false, stats: Stats? = null): String? {
        fatalMessage?.let { return it }
        return try {
            SnippetFile.writeAtomic(snippetsFile, library, usageOnly, today)
            stats?.let { Stats.write(statsFile, it) }
            null
        } catch (e: Exception) {
            "Could not save: ${e.message}"
        }
    }

    fun saveStats(stats: Stats): String? = try {
        Stats.write(statsFile, stats); null
    } catch (e: Exception) {
        "Could not save stats: ${e.message}"
    }
}
