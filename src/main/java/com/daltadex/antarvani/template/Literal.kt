package com.daltadex.antarvani.template

/** Text that is inserted as written. */
data class Literal(val text: String) : Node
