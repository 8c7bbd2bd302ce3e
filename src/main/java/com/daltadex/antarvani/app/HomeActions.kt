package com.daltadex.antarvani.app

/**
 * What the dashboard can do, handed in as callbacks.
 */
class HomeActions(
    val settings: () -> Unit,
    val turnOn: () -> Unit,
    val showHow: () -> Unit,
    val newShortcut: () -> Unit,
    val all: () -> Unit,
    val seeAll: () -> Unit,
    val edit: (String) -> Unit,
)
