package com.daltadex.antarvani.app

import android.content.Context

/**
 * The common-words list, bundled as the asset common_words.txt: one word per line,
 * trimmed and lower-cased, blank lines skipped. Loaded once, lazily.
 */
object CommonWords {

    @Volatile private var cached: Set<String>? = null

    fun get(context: Context): Set<String> {
        cached?.let { return it }
        synchronized(this) {
            cached?.let { return it }
            val loaded = try {
                context.assets.open("common_words.txt").bufferedReader().useLines { lines ->
                    lines.map { it.trim().lowercase() }
                        .filter { it.isNotEmpty() }
                        .toSet()
                }
            } catch (_: Exception) {
                // a missing or unreadable asset yields an empty list, which is cached too
                emptySet()
            }
            cached = loaded
            return loaded
        }
    }
}
