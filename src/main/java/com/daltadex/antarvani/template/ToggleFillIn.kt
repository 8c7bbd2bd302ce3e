/*
 * A FillIn with only a label, so two instances are equal exactly when their labels match.
 */
package com.daltadex.antarvani.template

data class ToggleFillIn(
    override val label: String,
) : FillIn
