package com.daltadex.antarvani.template

/** Substitutes the clipboard text. */
data object ClipboardNode : Node
