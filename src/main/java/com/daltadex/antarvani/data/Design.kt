package com.daltadex.antarvani.data

/**
 * The design directions the user can choose between.
 */
enum class Design {
    /**
     * Declaration order fixes each constant's ordinal and the order of entries.
     */
    CARDS,

    GARDEN,

    TILES,

    POSTER;
}
