package com.daltadex.antarvani.data

import java.time.LocalDate
import kotlin.math.max
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

// Collects the shortcuts and the progress numbers into one file.
object Backup {

    const val FORMAT = "antarvani-backup"
    const val VERSION = 1

    // Largest text the app will try to read as a backup.
    const val MAX_BYTES = 8 * 1024 * 1024

    /** A file name that says what it holds and when it was made. */
    fun fileName(today: LocalDate): String =
        "antarvani-backup-${today}.json"

    /**
     * Collect the shortcuts and the progress numbers into one sharable file.
     * Written pretty-printed so it stays text anyone can read.
     */
    fun export(library: SnippetLibrary, stats: Stats, today: LocalDate): String {
        val file = buildJsonObject {
            put("format", FORMAT)
            put("version", VERSION)
            put("exported", today.toString())
            // Parsed back into a tree so the shortcuts nest as JSON, not as one quoted string.
            put("snippets", Json.parseToJsonElement(SnippetFile.export(library)))
            put("stats", Json.parseToJsonElement(stats.toJson()))
        }
        return pretty.encodeToString(JsonElement.serializer(), file) + "\n"
    }

    /**
     * Open a file that has come back from outside the app. An older-shaped file
     * (snippets only) is still accepted.
     */
    fun read(text: String): BackupRead {
        // Refused before parsing so a huge file never builds a tree. The limit is counted in
        // characters.
        if (text.length > MAX_BYTES) {
            return BackupRead(null, "That file is too big to be an Antarvani backup.")
        }
        val root = try {
            Json.parseToJsonElement(text)
        } catch (notJson: Exception) {
            return BackupRead(null, "That file is not an Antarvani backup (it is not valid JSON).")
        }
        if (root !is JsonObject) {
            return BackupRead(null, "That file is not an Antarvani backup.")
        }

        // Only an exact "format" value marks the wrapped shape. A version written as the string
        // "1" still reads as 1.
        val labelled = (root["format"] as? JsonPrimitive)?.contentOrNull == FORMAT
        val elements = if (labelled) {
            // Refuse a missing version or one newer than this app knows.
            val fileVersion = (root["version"] as? JsonPrimitive)?.contentOrNull?.toIntOrNull()
            if (fileVersion == null || fileVersion > VERSION) {
                return BackupRead(
                    null,
                    "This backup was made by a newer Antarvani. Update the app and try again.",
                )
            }
            val snippets = root["snippets"]
                ?: return BackupRead(null, "That backup has no shortcuts in it.")
            // Progress numbers that are missing, not an object or unreadable become null, and the
            // shortcuts still come in.
            val stats = root["stats"] as? JsonObject
            // The shortcuts go back to text so SnippetFile.parse reads them just as it reads a
            // plain shortcut file.
            snippets.toString() to stats?.let { Stats.fromJsonOrNull(it.toString()) }
        } else if (root["groups"] != null) {
            // The plain shortcut-file shape, read as it is.
            text to null
        } else {
            return BackupRead(null, "That file is not an Antarvani backup.")
        }

        val parsed = SnippetFile.parse(elements.first)
        if (parsed.fatal) {
            return BackupRead(
                null,
                "That backup could not be read: ${parsed.warnings.firstOrNull() ?: "unknown problem"}.",
            )
        }
        // Counted after cleaning, which drops shortcuts whose keys are empty or hold spaces.
        val library = cleaned(parsed.library)
        if (library.size == 0) {
            return BackupRead(null, "That backup has no shortcuts in it.")
        }
        return BackupRead(
            BackupContents(
                library = library,
                stats = elements.second,
                warnings = parsed.warnings,
            ),
            null,
        )
    }

    /**
     * Clean every shortcut from an outside file at the moment it comes in.
     * A shortcut whose cleaned key is empty or holds whitespace is dropped, and
     * an empty group becomes "general". Every file read goes through here, so
     * even an overwrite lands on cleaned names.
     */
    fun cleaned(library: SnippetLibrary): SnippetLibrary {
        val cleaned = library.entries.mapNotNull { entry ->
            val trigger = PlainText.clean(entry.trigger)
            // A key with a space inside, e.g. "my sig", is dropped rather than repaired.
            if (trigger.isEmpty() || trigger.any { it.isWhitespace() }) return@mapNotNull null
            var group = PlainText.clean(entry.group)
            if (group.isEmpty()) group = SnippetEditor.DEFAULT_GROUP
            entry.copy(
                group = group,
                trigger = trigger,
                source = PlainText.clean(entry.source, false),
                note = PlainText.clean(entry.note),
                items = entry.items.map { PlainText.clean(it, false) },
            )
        }
        return SnippetLibrary(cleaned)
    }

    /**
     * A shortcut that already exists with the same name and the same content
     * is the same shortcut wherever it came from. Usage numbers are ignored:
     * two files can hold the same name with different totals, and that alone
     * is not a change.
     */
    private fun sameContent(a: SnippetEntry, b: SnippetEntry): Boolean =
        a.copy(usage = 0) == b.copy(usage = 0)

    /** How reading this file will change what is already here, before asking. */
    fun plan(current: SnippetLibrary, incoming: SnippetLibrary, replace: Boolean): ImportPlan {
        var fresh = 0
        var changed = 0
        var same = 0
        for (entry in incoming.entries) {
            val held = current.get(entry.trigger)
            when {
                held == null -> fresh++
                sameContent(held, entry) -> same++
                else -> changed++
            }
        }
        val incomingTriggers = incoming.entries.map { it.trigger }.toSet()
        // Shortcuts here that the file lacks. With {a, b, c} here and {b, d} coming in, this is 2
        // (a and c), which replace would remove.
        val keptApart = current.entries.count { it.trigger !in incomingTriggers }
        return if (replace) {
            ImportPlan(fresh, changed, same, keptApart)
        } else {
            // Merging leaves nothing behind: every old shortcut stays.
            ImportPlan(fresh, changed, same + keptApart, 0)
        }
    }

    /**
     * Bring the file in alongside what is already here. The imported settings
     * win where the same name is already present, usage keeps whichever side
     * has counted higher, everything else is added.
     */
    fun merge(current: SnippetLibrary, incoming: SnippetLibrary): SnippetLibrary {
        val incomingByTrigger = incoming.entries.associateBy { it.trigger }
        val existing = current.entries.map { entry ->
            val imported = incomingByTrigger[entry.trigger]
            if (imported != null) {
                imported.copy(
                    group = imported.group,
                    usage = max(imported.usage, entry.usage),
                )
            } else {
                entry
            }
        }
        // New shortcuts go after the existing ones, so the current order is kept.
        val fresh = incoming.entries.filter { current.get(it.trigger) == null }
        return SnippetLibrary(existing + fresh)
    }

    /** Replace hands back just what came in. */
    fun replace(incoming: SnippetLibrary): SnippetLibrary = incoming

    /** The progress numbers that come with a file, folded into what is here. */
    fun mergeStats(current: Stats, incoming: Stats?): Stats =
        if (incoming == null) current
        else current.merged(incoming) ?: current

    private val pretty = Json { prettyPrint = true; prettyPrintIndent = "  " }
}
