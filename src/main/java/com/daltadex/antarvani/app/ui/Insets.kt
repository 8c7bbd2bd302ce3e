/*
 * A top and bottom offset pair, each defaulting to zero.
 */
package com.daltadex.antarvani.app.ui

data class Insets(val top: Int = 0, val bottom: Int = 0)
