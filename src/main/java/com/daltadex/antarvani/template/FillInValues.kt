package com.daltadex.antarvani.template

/** The values of a snippet's fill-ins, keyed by label. */
data class FillInValues(
    val text: Map<String, String> = emptyMap(),
    val toggles: Map<String, Boolean> = emptyMap(),
) {
    companion object {
        /**
         * Shared empty instance, equal to any FillInValues() because it is a data class.
         */
        val EMPTY = FillInValues()
    }
}
