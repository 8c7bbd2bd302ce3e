package com.daltadex.antarvani.data

/**
 * One library's snippets plus a precomputed longest-trigger-first list.
 */
class SnippetLibrary(entries: List<SnippetEntry>) {
    val entries: List<SnippetEntry> = entries.toList()
    /**
     * Duplicate triggers keep only the last entry here, while [entries] keeps all of them.
     */
    private val byTrigger: Map<String, SnippetEntry> = entries.associateBy { it.trigger }

    /** Triggers sorted longest-first; equal lengths keep their original order. */
    val triggersLongestFirst: List<String> =
        byTrigger.keys.sortedByDescending { it.length }

    /** Triggers that are a proper prefix of at least one other trigger. */
    private val prefixesOfLonger: Set<String> = byTrigger.keys.filter { t ->
        byTrigger.keys.any { o -> o != t && o.startsWith(t) }
    }.toSet()

    /**
     * Counts distinct triggers, so it can be smaller than entries.size when triggers repeat.
     */
    val size: Int get() = byTrigger.size
    operator fun get(trigger: String): SnippetEntry? = byTrigger[trigger]
    fun isPrefixOfLonger(trigger: String): Boolean = trigger in prefixesOfLonger

    /** Returns a copy with [trigger]'s usage count incremented by one (no-op if absent). */
    fun withUse(trigger: String): SnippetLibrary {
        // Returns the same instance, not a copy, when the trigger is unknown.
        if (byTrigger[trigger] == null) return this
        val next = entries.map { e ->
            if (e.trigger == trigger) e.copy(usage = e.usage + 1) else e
        }
        // Rebuilding recomputes the sorted list and prefix set, comparing every trigger pair.
        return SnippetLibrary(next)
    }

    /** Returns a copy where each snippet's usage is raised (never lowered) to the value
     * given for its trigger in [floor]; triggers missing from [floor] are left as they are. */
    fun withUsageFloor(floor: Map<String, Int>): SnippetLibrary {
        val next = entries.map { e ->
            val want = floor[e.trigger]
            if (want != null && want > e.usage) e.copy(usage = want) else e
        }
        return SnippetLibrary(next)
    }

    companion object {
        val EMPTY = SnippetLibrary(emptyList())
    }
}
