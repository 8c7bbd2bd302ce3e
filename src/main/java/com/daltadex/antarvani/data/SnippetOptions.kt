package com.daltadex.antarvani.data

/**
 * Per-snippet expansion toggles. All default `false`.
 */
data class SnippetOptions(
    val expandInstantly: Boolean = false,
    val expandInsideWords: Boolean = false,
    val noTrailingSpace: Boolean = false,
    val smartCaseOff: Boolean = false,
) {
    /** True when this equals [DEFAULT]. */
    val isDefault: Boolean get() = this == DEFAULT

    companion object {
        /**
         * isDefault relies on data-class equality against this all-false instance.
         */
        val DEFAULT = SnippetOptions()
    }
}
