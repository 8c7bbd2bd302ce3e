package com.daltadex.antarvani.data

/** Counts for a dry-run summary before an import is committed. */
data class ImportPlan(val add: Int, val update: Int, val keep: Int, val remove: Int) {
    fun describe(replace: Boolean): String =
        buildString {
            append("This will add $add, update $update, keep $keep")
            // The remove count appears only when replace is true. Otherwise it is ignored.
            append(if (replace) ", and remove $remove." else ".")
        }
}
