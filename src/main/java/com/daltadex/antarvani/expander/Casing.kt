package com.daltadex.antarvani.expander

enum class Casing {
    NONE,

    TITLE,

    /** The trigger was typed fully upper-case. */
    UPPER
}
