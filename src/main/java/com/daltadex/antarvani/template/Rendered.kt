package com.daltadex.antarvani.template

/** The rendered text plus where the cursor should land, if anywhere. */
data class Rendered(
    val text: String,
    val cursor: Int?,
)
