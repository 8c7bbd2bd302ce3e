package com.daltadex.antarvani.template

/** A parsed piece of a snippet template. */
sealed interface Node
