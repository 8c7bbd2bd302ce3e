package com.daltadex.antarvani.data

/**
 * One snippet: the trigger is what the user types, the source is what replaces it.
 * The group travels with the snippet; the usage counter records how often it expanded.
 *
 * A non-empty [items] list makes this a list snippet whose values are the items;
 * [random] marks a list whose item is picked at random.
 */
data class SnippetEntry(
    val group: String,
    val trigger: String,
    val source: String,
    val options: SnippetOptions = SnippetOptions.DEFAULT,
    val note: String = "",
    val usage: Int = 0,
    val items: List<String> = emptyList(),
    val random: Boolean = false,
) {
    /** True for a list snippet. */
    val isList: Boolean get() = items.isNotEmpty()
}
