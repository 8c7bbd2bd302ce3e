package com.daltadex.antarvani.data

import java.io.File
import java.time.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Read/write of the snippet file. The library is stored in ONE file with a "group"
 * entry per set of snippets. Writes are atomic (write-temp + rename), with a daily
 * snapshot before any write of an existing file and a backup refresh for real edits;
 * usage-only rewrites skip the backup refresh.
 */
object SnippetFile {

    const val VERSION = 1

    /** Pretty printer with a two-space indent. */
    private val pretty = Json { prettyPrint = true; prettyPrintIndent = "  " }

    /**
     * Parse file content. Structural damage degrades to the readable subset plus
     * warnings; wholly unreadable content returns an empty library with a warning.
     */
    fun parse(json: String): LoadResult {
        val warnings = mutableListOf<String>()
        val root = try {
            Json.parseToJsonElement(json)
        } catch (e: Exception) {
            // Only the first line of the parser message is kept.
            return LoadResult(SnippetLibrary.EMPTY,
                listOf("Not valid JSON: ${e.message?.lineSequence()?.first()}"),
                fatal = true)
        }
        if (root !is JsonObject) {
            return LoadResult(SnippetLibrary.EMPTY, listOf("Top level must be an object"), fatal = true)
        }
        val version = (root["version"] as? JsonPrimitive)?.contentOrNull?.toIntOrNull()
        if (version != VERSION) warnings += "Unexpected version $version (expected $VERSION); reading anyway"
        val groups = root["groups"] as? JsonArray
            ?: return LoadResult(SnippetLibrary.EMPTY, warnings + "No \"groups\" array", fatal = true)

        val entries = mutableListOf<SnippetEntry>()
        // A trigger defined again in a later group is reported with a warning.
        val seenTriggers = HashMap<String, String>() // trigger -> group of the last writer

        groups.forEachIndexed { gi, groupEl ->
            val group = groupEl as? JsonObject ?: run {
                warnings += "Group #$gi is not an object; skipped"; return@forEachIndexed
            }
            // An unnamed group takes its index, e.g. the third group becomes "group2".
            val name = group.string("name") ?: "group$gi"
            val snippets = group["snippets"] as? JsonArray
                ?: run { warnings += "Group \"$name\" has no snippets array; skipped"; return@forEachIndexed }
            snippets.forEachIndexed sn@{ si, snEl ->
                val s = snEl as? JsonObject
                val trigger = s?.string("trigger")
                // For a list snippet `source` is optional: a missing source becomes "".
                val items = s?.get("items").let { it as? JsonArray }
                    ?.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content }
                    .orEmpty()
                // A source that is present but not a string counts as missing, so a list snippet
                // falls back to "" and any other snippet is skipped.
                val source = s?.string("source")
                    ?: if (items.isNotEmpty()) "" else null
                if (trigger.isNullOrEmpty()) {
                    warnings += "$name #$si: missing trigger; skipped"; return@sn
                }
                if (trigger.any { it.isWhitespace() }) {
                    warnings += "$name: trigger \"$trigger\" contains whitespace; skipped"; return@sn
                }
                if (source == null) {
                    warnings += "$name: \"$trigger\" has no source; skipped"; return@sn
                }
                // Both definitions stay in the entries; this only adds a warning and records the
                // later group.
                seenTriggers[trigger]?.let {
                    warnings += "Trigger \"$trigger\" in \"$name\" overrides the one in \"$it\""
                }
                seenTriggers[trigger] = name
                entries += SnippetEntry(
                    group = name,
                    trigger = trigger,
                    source = source,
                    options = readOptions(s["options"]),
                    note = s.string("note").orEmpty(),
                    usage = ((s["usage"] as? JsonPrimitive)?.contentOrNull?.toIntOrNull() ?: 0).coerceAtLeast(0),
                    items = items,
                    random = s["random"].let { it as? JsonPrimitive }?.contentOrNull == "true"
                        && items.isNotEmpty(),
                )
            }
        }
        return LoadResult(SnippetLibrary(entries), warnings)
    }

    /** Pretty JSON of [library] (groups in first-seen order). */
    fun export(library: SnippetLibrary): String {
        // groupBy keeps first-seen key order and entry order; two file groups with the same name
        // are merged into one on export.
        val groups = library.entries.groupBy { it.group }
        val root = buildJsonObject {
            put("version", VERSION)
            putJsonArray("groups") {
                groups.forEach { (name, entries) ->
                    add(buildJsonObject {
                        put("name", name)
                        putJsonArray("snippets") {
                            entries.forEach { e ->
                                add(buildJsonObject {
                                    put("trigger", e.trigger)
                                    put("source", e.source)
                                    // Defaults are omitted here, and parse reads missing keys back
                                    // as the same defaults, so a round trip keeps the entry
                                    // unchanged.
                                    if (e.note.isNotEmpty()) put("note", e.note)
                                    if (!e.options.isDefault) put("options", buildJsonObject {
                                        if (e.options.expandInstantly) put("instant", true)
                                        if (e.options.expandInsideWords) put("insideWords", true)
                                        if (e.options.noTrailingSpace) put("noTrailingSpace", true)
                                        if (e.options.smartCaseOff) put("smartCaseOff", true)
                                    })
                                    if (e.usage > 0) put("usage", e.usage)
                                    if (e.items.isNotEmpty()) {
                                        // List snippet: value list + random flag.
                                        putJsonArray("items") { e.items.forEach { add(JsonPrimitive(it)) } }
                                        if (e.random) put("random", true)
                                    }
                                })
                            }
                        }
                    })
                }
            }
        }
        return pretty.encodeToString(JsonElement.serializer(), root) + "\n"
    }

    /**
     * Atomically persist [library]. An existing file gets a daily snapshot first;
     * [usageOnly] rewrites (expansion counts) skip the backup refresh.
     */
    fun writeAtomic(
        file: File,
        library: SnippetLibrary,
        usageOnly: Boolean = false,
        today: LocalDate = LocalDate.now(),
    ) {
        // The snapshot and backup copy the file as it was before this write; a first write of a
        // new file makes neither.
        if (file.exists()) {
            SafeIO.snapshotDaily(file, today)
            if (!usageOnly) {
                SafeIO.refreshBackup(file)
            }
        }
        SafeIO.atomicWrite(file, export(library))
    }

    // --- internals --------------------------------------------------------------------

    private fun readOptions(el: JsonElement?): SnippetOptions {
        val o = el as? JsonObject ?: return SnippetOptions.DEFAULT
        // A flag is set when its content is "true".
        fun flag(key: String) = (o[key] as? JsonPrimitive)?.contentOrNull == "true"
        return SnippetOptions(
            expandInstantly = flag("instant"),
            expandInsideWords = flag("insideWords"),
            noTrailingSpace = flag("noTrailingSpace"),
            smartCaseOff = flag("smartCaseOff"),
        )
    }

    /**
     * Non-string values count as absent: a numeric `"trigger": 5` or a JSON null yields null here,
     * and the snippet is then skipped.
     */
    private fun JsonObject.string(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
}
