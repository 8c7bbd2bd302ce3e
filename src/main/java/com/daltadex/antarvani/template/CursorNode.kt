package com.daltadex.antarvani.template

/** Resting point for the cursor after expansion. */
data object CursorNode : Node
