package com.daltadex.antarvani.data

import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Your local usage tally. [record] is the one mutation: it takes the `Stats`
 * it was handed and returns a new one, with no clock and no storage of its own,
 * so reproducing a write is always "load, record, save".
 *
 *  - [expansions] — total expansions, all time.
 *  - [charsSaved] — characters of typing replaced, all time.
 *  - [days] — expansions per calendar day, limited to the last [WINDOW_DAYS]
 *    days so it stays bounded; this powers "this week".
 *  - [snippets] — the per-snippet breakdown.
 */
@Serializable
data class Stats(
    val version: Int = 1,
    val expansions: Long = 0,
    val charsSaved: Long = 0,
    val days: Map<String, Int> = emptyMap(),
    val snippets: Map<String, SnippetStat> = emptyMap(),
) {
    /**
     * Counts a single expansion of [trigger], replacing [saved] characters, on
     * [today]'s tally. Returns the updated stats.
     */
    fun record(trigger: String, saved: Int, today: LocalDate): Stats {
        // A negative saving is clamped to zero, so charsSaved totals never go down.
        val charsSaved = saved.coerceAtLeast(0)
        val dayKey = today.format(DAY)
        // A trigger's first expansion starts from a zero entry.
        val prevSnippet = snippets[trigger] ?: SnippetStat(0, 0)
        return copy(
            expansions = expansions + 1,
            charsSaved = this.charsSaved + charsSaved,
            days = prune(days + (dayKey to (days[dayKey] ?: 0) + 1), today),
            snippets = snippets + (trigger to SnippetStat(prevSnippet.count + 1, prevSnippet.chars + charsSaved)),
        )
    }

    /**
     * Drops day buckets older than [WINDOW_DAYS] relative to [today]. [record]
     * prunes as part of counting an expansion, so this is only needed when the
     * day map comes from elsewhere, such as a restored backup.
     */
    fun pruned(today: LocalDate): Stats = copy(days = prune(days, today))

    /**
     * Combines this with [other] so a merge never makes the tally LESS true
     * than either side reported — totals and each per-snippet count/chars take
     * the max. Maxing rather than summing keeps the merge idempotent: merging
     * the same stats twice can't double the tally.
     */
    fun merged(other: Stats): Stats =
        Stats(
            version = version,
            expansions = maxOf(expansions, other.expansions),
            charsSaved = maxOf(charsSaved, other.charsSaved),
            days = (days.keys + other.days.keys).associateWith {
                // The merged day map isn't pruned, so it can hold days outside the window until
                // pruned is called.
                maxOf(days[it] ?: 0, other.days[it] ?: 0)
            },
            snippets = (snippets.keys + other.snippets.keys).associateWith {
                val a = snippets[it] ?: SnippetStat(0, 0)
                val b = other.snippets[it] ?: SnippetStat(0, 0)
                // Count and chars are maxed separately, so the result can pair one side's count
                // with the other side's chars.
                SnippetStat(maxOf(a.count, b.count), maxOf(a.chars, b.chars))
            },
        )

    /**
     * Expansions over the rolling last 7 days (including [today]), oldest first.
     */
    fun lastSevenDays(today: LocalDate): List<Int> =
        (6 downTo 0).map { back -> days[today.minusDays(back.toLong()).format(DAY)] ?: 0 }

    /** The rolling-week total. */
    fun thisWeekCount(today: LocalDate): Int = lastSevenDays(today).sum()

    /** A copy with [trigger]'s usage forgotten. */
    fun without(trigger: String): Stats = copy(snippets = snippets - trigger)

    /** Characters of typing saved by [trigger] alone. */
    fun charsSavedBy(trigger: String): Long = snippets[trigger]?.chars ?: 0L

    /** Whether anything has been recorded yet. */
    val isEmpty: Boolean get() = expansions == 0L

    /** Serialises for persistence or export. */
    fun toJson(): String = codec.encodeToString(this)

    private fun prune(map: Map<String, Int>, today: LocalDate): Map<String, Int> {
        // The cutoff is WINDOW_DAYS - 1 days back, so today plus the 29 days before it survive,
        // which makes 30 buckets in all.
        val cutoff = today.minusDays((WINDOW_DAYS - 1).toLong())
        return map.filterKeys { day ->
            try {
                // Keys that aren't ISO dates are dropped. Keys after today are kept, since only
                // isBefore is checked.
                !LocalDate.parse(day, DAY).isBefore(cutoff)
            } catch (e: Exception) {
                false
            }
        }
    }

    companion object {
        /** How many days of per-day counts to keep. */
        const val WINDOW_DAYS = 30

        private val DAY: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
        /**
         * ignoreUnknownKeys lets JSON with extra fields still load. encodeDefaults writes
         * zero-valued fields too, so the output always lists every field.
         */
        private val codec = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        /**
         * Parses [json], or null when it isn't recognisable stats. An absent or
         * corrupt input means "no stats", where [fromJson] would hand back the
         * zero tally.
         */
        fun fromJsonOrNull(json: String?): Stats? =
            if (json.isNullOrBlank()) null else try {
                // Corrupt JSON gives null here rather than a zero tally, so callers can tell
                // "unreadable" apart from "nothing recorded".
                codec.decodeFromString<Stats>(json)
            } catch (e: Exception) {
                null
            }

        /** Parses a persisted stats JSON, or an empty set when it's absent or corrupt. */
        fun fromJson(json: String?): Stats =
            if (json.isNullOrBlank()) Stats() else try {
                codec.decodeFromString<Stats>(json)
            } catch (e: Exception) {
                Stats()
            }

        /**
         * Reads [file], or an empty set when it doesn't exist or is corrupt, so
         * this never throws.
         */
        fun read(file: File): Stats = try {
            // readText failures, such as a file that can't be read, are caught below and give the
            // empty tally.
            if (file.exists()) fromJson(file.readText()) else Stats()
        } catch (e: Exception) {
            Stats()
        }

        /** Persists [stats] to [file], replacing it whole, atomically. */
        fun write(file: File, stats: Stats) {
            SafeIO.atomicWrite(file, stats.toJson())
        }
    }
}
