package com.daltadex.antarvani.template

/** A section of [children] tied to the toggle named [label]. */
data class OptionalNode(val label: String, val children: List<Node>) : Node
