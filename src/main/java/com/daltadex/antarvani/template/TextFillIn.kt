/*
 * A text value requested from the user, built from field or area tags.
 */
package com.daltadex.antarvani.template

data class TextFillIn(
    override val label: String,
    val default: String,
    val multiline: Boolean,
) : FillIn
