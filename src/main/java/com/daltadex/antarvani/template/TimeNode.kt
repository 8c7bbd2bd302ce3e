/*
 * Time tag node; a null or malformed format renders as HH:mm.
 */
package com.daltadex.antarvani.template

data class TimeNode(val format: String?) : Node
