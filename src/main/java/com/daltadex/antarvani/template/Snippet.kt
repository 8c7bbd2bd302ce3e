/*
 * Holds a parsed snippet template as its list of nodes.
 */
package com.daltadex.antarvani.template

data class Snippet(val nodes: List<Node>)
