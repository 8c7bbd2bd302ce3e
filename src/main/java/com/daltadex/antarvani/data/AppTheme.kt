package com.daltadex.antarvani.data

// The looks on offer, each with its title, description and design.
enum class AppTheme(val title: String, val description: String, val design: Design) {
    /**
     * Each look uses its own Design, so no two of them share a layout.
     */
    INK("Ink and Paper", "Stacked cards joined by little bridges. Cream, teal and lavender", Design.CARDS),
    FOREST("Forest", "Soft living shapes and pebbles. Sage, deep green and mint", Design.GARDEN),
    SUNSET("Sunset", "Chunky tiles with big bold numbers. Blush, plum and peach", Design.TILES),
    POSTER("Poster", "One giant number, thin lines, no boxes. Paper, black and red", Design.POSTER),
}
