package com.daltadex.antarvani.template

/** Substitutes one of [options]. */
data class DropdownNode(val label: String, val options: List<String>) : Node
