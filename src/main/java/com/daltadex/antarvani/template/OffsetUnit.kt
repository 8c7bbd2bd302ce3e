package com.daltadex.antarvani.template

/** Date offset units, each with its one-letter [code]. */
enum class OffsetUnit(val code: Char) {
    DAYS('d'), WEEKS('w'), MONTHS('m'), YEARS('y');

    companion object {
        /**
         * Returns null for unlisted characters; matching is case-sensitive, so 'D' fails.
         */
        fun fromCode(code: Char): OffsetUnit? = entries.firstOrNull { it.code == code }
    }
}
