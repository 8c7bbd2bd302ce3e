package com.daltadex.antarvani.data

/**
 * The fixed set of named color roles of the design system.
 *
 * These are ROLES, not raw colors: a design direction assigns a color to every role.
 */
enum class ColorRole {
    // The page itself and the ink floated directly on it.
    PAGE, ON_PAGE, ON_PAGE_MUTED, ON_PAGE_FAINT, ACCENT_ON_PAGE, FIELD_ON_PAGE, PAGE_HAIRLINE,

    // Solid blocks and the ink/rules set on them.
    BLOCK, BLOCK_RAISED, BLOCK_STROKE, ON_BLOCK, ON_BLOCK_MUTED, ON_BLOCK_FAINT, BLOCK_HAIRLINE,

    // The accent and the in-content ink variants.
    ACCENT, ACCENT_DEEP, ACCENT_SOFT, INK, INK_RAISED, PAPER,

    // Semantic utility colors.
    DANGER, SUCCESS, SCRIM,

    // The Save action.
    SAVE_FILL, ON_SAVE_FILL,
}
