package com.daltadex.antarvani.data

import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * A small, private clipboard history. Newest first, capped, de-duplicated.
 */
@Serializable
data class ClipHistory(val items: List<ClipItem> = emptyList()) {

    /**
     * Add [rawText], newest first, de-duplicated and capped. Rejects anything that looks
     * like a disposable code (OTP) — a clipboard bridge is never a place for those.
     */
    fun add(rawText: String, time: Long, limit: Int = DEFAULT_LIMIT): ClipHistory {
        // Clean the text before storing or de-duplicating it.
        val clean = PlainText.clean(rawText)
        // Blank, over-long and code-like text returns this same history unchanged, so the caller
        // cannot tell a rejection from a no-op.
        if (clean.isBlank() || clean.length > MAX_LENGTH || looksLikeOneTimeCode(clean)) {
            return this
        }
        // Dropping any equal entry first means re-copying a text moves it to the front with the
        // new time instead of duplicating it.
        val kept = items.filter { it.text != clean }
        // With 30 items and limit 30, the oldest falls off. A negative limit makes take throw.
        return ClipHistory((listOf(ClipItem(clean, time)) + kept).take(limit))
    }

    /** Stored history with anything older than [maxAgeMs] dropped — age-based disposal. */
    fun pruned(now: Long, maxAgeMs: Long = MAX_AGE_MS): ClipHistory {
        if (items.isEmpty()) return this
        // Returns this same instance when nothing is stale. Items timed after now have a negative
        // age and are always kept.
        if (items.none { now - it.time > maxAgeMs }) return this
        return ClipHistory(items.filter { now - it.time <= maxAgeMs })
    }

    /**
     * Matches the stored, already cleaned text exactly.
     */
    fun remove(text: String): ClipHistory = ClipHistory(items.filter { it.text != text })

    fun clear(): ClipHistory = ClipHistory()

    fun toJson(): String = codec.encodeToString(this)

    companion object {
        const val DEFAULT_LIMIT = 30
        /** Text longer than this is never stored. */
        const val MAX_LENGTH = 20_000

        /** Default disposal age: one day. */
        const val MAX_AGE_MS: Long = 24L * 60L * 60L * 1000L

        /**
         * Heuristic: a disposable one-time code is only digits and single spaces, with
         * 4 to 8 digits, starting and ending with a digit (a PIN, a six-digit OTP, a
         * spaced "123 456"). Longer digit strings are left alone.
         */
        fun looksLikeOneTimeCode(text: String): Boolean {
            val t = text.trim()
            if (t.isEmpty() || t.any { !it.isDigit() && it != ' ' }) return false
            val digits = t.count { it.isDigit() }
            // "123 456" (6 digits) is rejected, "12  34" is stored (double space), and
            // "1234567890" (10 digits) is stored.
            return digits in 4..8 && !t.contains("  ") && t.first().isDigit() && t.last().isDigit()
        }

        // Unknown keys in stored JSON are skipped rather than failing the whole decode.
        private val codec = Json { ignoreUnknownKeys = true }

        fun fromJson(json: String?): ClipHistory {
            // Null, blank or malformed JSON all yield an empty history; this never throws.
            if (json.isNullOrBlank()) return ClipHistory()
            return try {
                codec.decodeFromString(json)
            } catch (_: Exception) {
                ClipHistory()
            }
        }

        /** Read the history file, treating any problem as empty (non-throwing). */
        fun read(file: File): ClipHistory =
            try {
                if (file.exists()) fromJson(file.readText()) else ClipHistory()
            } catch (_: Exception) {
                ClipHistory()
            }

        /** Persist [history] atomically. */
        fun write(file: File, history: ClipHistory) {
            SafeIO.atomicWrite(file, history.toJson())
        }
    }
}
