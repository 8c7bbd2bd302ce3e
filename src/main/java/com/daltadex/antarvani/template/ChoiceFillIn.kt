package com.daltadex.antarvani.template

/** A fill-in that picks one of a fixed set of [options]. */
data class ChoiceFillIn(override val label: String, val options: List<String>) : FillIn
