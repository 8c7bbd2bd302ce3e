package com.daltadex.antarvani.template

/** A fill-in whose value the user decides. */
sealed interface FillIn {
    /**
     * Key under which FormState and FillInValues store this fill-in's value.
     */
    val label: String
}
