package com.daltadex.antarvani.template

/** A labelled fill-in with a [default] value; [multiline] tells whether it may span lines. */
data class FieldNode(
    val label: String,
    val default: String,
    val multiline: Boolean,
) : Node
