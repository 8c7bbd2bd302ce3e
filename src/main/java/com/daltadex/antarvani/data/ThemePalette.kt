/*
 * Builds the app's color table: for a chosen AppTheme it takes that theme's Seed of base colors
 * and maps each ColorRole it assigns to a packed ARGB Int. Roles are split into those that stay
 * the same in light and dark mode and those that differ. Translucent roles come from seed colors
 * by swapping in a new alpha byte with withAlpha. contrast and over are standalone legibility
 * helpers: over flattens a translucent color onto a background, and contrast compares two colors
 * by relative luminance.
 */
package com.daltadex.antarvani.data

import kotlin.math.pow

object ThemePalette {

    /**
     * One Seed per theme; colors() looks the theme up here, so a theme with no entry makes
     * colors() throw.
     */
    private val seeds: Map<AppTheme, Seed> = mapOf(
        AppTheme.INK to Seed(
            ink = 0xFF031A1D.toInt(), inkRaised = 0xFF0F2A2E.toInt(),
            paper = 0xFFF6F5F0.toInt(), accent = 0xFFC9C7F7.toInt(),
            accentDeep = 0xFF6E6AD8.toInt(), fieldLight = 0xFFE9E7DF.toInt(),
            pageDark = 0xFF020F11.toInt(), fieldDark = 0xFF0A2226.toInt(),
            blockDark = 0xFF0A2226.toInt(), blockRaisedDark = 0xFF12343A.toInt(),
        ),
        AppTheme.FOREST to Seed(
            ink = 0xFF0F2A1E.toInt(), inkRaised = 0xFF1C3B2D.toInt(),
            paper = 0xFFF1F4EE.toInt(), accent = 0xFFA8E6C1.toInt(),
            accentDeep = 0xFF2E7A55.toInt(), fieldLight = 0xFFE1E8DC.toInt(),
            pageDark = 0xFF07130E.toInt(), fieldDark = 0xFF102419.toInt(),
            blockDark = 0xFF112619.toInt(), blockRaisedDark = 0xFF1B3727.toInt(),
        ),
        AppTheme.POSTER to Seed(
            ink = 0xFF111111.toInt(), inkRaised = 0xFF222222.toInt(),
            paper = 0xFFF3F1EC.toInt(), accent = 0xFFF0583D.toInt(),
            accentDeep = 0xFFC7381F.toInt(), fieldLight = 0xFFE6E3DC.toInt(),
            pageDark = 0xFF0C0C0C.toInt(), fieldDark = 0xFF1A1A1A.toInt(),
            blockDark = 0xFF1A1A1A.toInt(), blockRaisedDark = 0xFF232323.toInt(),
        ),
        AppTheme.SUNSET to Seed(
            ink = 0xFF2E1328.toInt(), inkRaised = 0xFF42203B.toInt(),
            paper = 0xFFFBF1EC.toInt(), accent = 0xFFFFC4A3.toInt(),
            accentDeep = 0xFFB4475E.toInt(), fieldLight = 0xFFF2E1D9.toInt(),
            pageDark = 0xFF140A12.toInt(), fieldDark = 0xFF24131F.toInt(),
            blockDark = 0xFF26121F.toInt(), blockRaisedDark = 0xFF37192E.toInt(),
        ),
    )

    /**
     * Shared by every theme and by both light and dark mode.
     */
    private val danger: Int = 0xFFFF6B5E.toInt()
    private val success: Int = 0xFF7FD8A6.toInt()

    /**
     * The result holds the twelve fixed roles plus thirteen mode-specific ones, 25 entries in all.
     */
    fun colors(theme: AppTheme, dark: Boolean): Map<ColorRole, Int> {
        // getValue throws NoSuchElementException for a missing theme instead of returning null.
        val s = seeds.getValue(theme)

        // Roles drawn on blocks take paper with a lowered alpha byte in both modes, e.g.
        // ON_BLOCK_MUTED is paper at alpha 158 of 255.
        val fixed: Map<ColorRole, Int> = mapOf(
            ColorRole.INK to s.ink,
            ColorRole.INK_RAISED to s.inkRaised,
            ColorRole.PAPER to s.paper,
            ColorRole.ACCENT to s.accent,
            ColorRole.ACCENT_DEEP to s.accentDeep,
            ColorRole.DANGER to danger,
            ColorRole.SUCCESS to success,
            ColorRole.ON_BLOCK to s.paper,
            ColorRole.ON_BLOCK_MUTED to s.paper.withAlpha(158),
            ColorRole.ON_BLOCK_FAINT to s.paper.withAlpha(89),
            ColorRole.BLOCK_HAIRLINE to s.paper.withAlpha(26),
            ColorRole.ACCENT_SOFT to s.accent.withAlpha(46),
        )

        // Light mode puts ink text on a paper page; dark mode uses pageDark with paper text, and
        // the accent roles trade places: accentDeep on light, accent on dark.
        val perHalf: Map<ColorRole, Int> = if (!dark) {
            mapOf(
                ColorRole.PAGE to s.paper,
                ColorRole.ON_PAGE to s.ink,
                ColorRole.ON_PAGE_MUTED to s.ink.withAlpha(140),
                ColorRole.ON_PAGE_FAINT to s.ink.withAlpha(64),
                ColorRole.ACCENT_ON_PAGE to s.accentDeep,
                ColorRole.FIELD_ON_PAGE to s.fieldLight,
                ColorRole.PAGE_HAIRLINE to s.ink.withAlpha(26),
                ColorRole.BLOCK to s.ink,
                ColorRole.BLOCK_RAISED to s.inkRaised,
                ColorRole.BLOCK_STROKE to 0x00000000,
                ColorRole.SCRIM to 0x66000000,
                // The band save buttons: solid ink on the paper page.
                ColorRole.SAVE_FILL to s.ink,
                ColorRole.ON_SAVE_FILL to s.paper,
            )
        } else {
            // 0x99000000 is above Int.MAX_VALUE, so Kotlin types it as Long and it needs toInt,
            // while 0x66000000 in the light branch already fits in Int.
            mapOf(
                ColorRole.PAGE to s.pageDark,
                ColorRole.ON_PAGE to s.paper,
                ColorRole.ON_PAGE_MUTED to s.paper.withAlpha(153),
                ColorRole.ON_PAGE_FAINT to s.paper.withAlpha(64),
                ColorRole.ACCENT_ON_PAGE to s.accent,
                ColorRole.FIELD_ON_PAGE to s.fieldDark,
                ColorRole.PAGE_HAIRLINE to s.paper.withAlpha(26),
                ColorRole.BLOCK to s.blockDark,
                ColorRole.BLOCK_RAISED to s.blockRaisedDark,
                ColorRole.BLOCK_STROKE to s.paper.withAlpha(20),
                ColorRole.SCRIM to 0x99000000.toInt(),
                // The band save buttons: solid accent on the dark page.
                ColorRole.SAVE_FILL to s.accent,
                ColorRole.ON_SAVE_FILL to s.ink,
            )
        }

        // Plain map union; the two maps share no key, so no entry overrides another.
        return fixed + perHalf
    }

    /**
     * Raw ARGB values for one theme; the fields ending in Dark are read only by the dark branch of
     * colors(), and fieldLight only by the light branch.
     */
    private class Seed(
        val ink: Int,
        val inkRaised: Int,
        val paper: Int,
        val accent: Int,
        val accentDeep: Int,
        val fieldLight: Int,
        val pageDark: Int,
        val fieldDark: Int,
        val blockDark: Int,
        val blockRaisedDark: Int,
    )

    // Replaces the alpha byte of the color with the given 0..255 value.
    private fun Int.withAlpha(a: Int): Int {
        /**
         * Example: 0xFF112233 with a = 26 gives 0x1A112233; a must lie in 0..255 to land in the
         * alpha byte alone.
         */
        return (a shl 24) or (this and 0x00FFFFFF)
    }

    /**
     * Converts one 0..255 sRGB channel to linear light: a straight division below the 0.03928
     * knee, a 2.4 power curve above it, so 255 maps to 1.0.
     */
    private fun channel(c: Int): Double {
        val v = c / 255.0
        return if (v <= 0.03928) v / 12.92 else ((v + 0.055) / 1.055).pow(2.4)
    }

    /**
     * The weights sum to 1, so white gives 1.0 and black 0.0; the alpha byte is ignored.
     */
    private fun luminance(color: Int): Double {
        val r = channel((color shr 16) and 0xFF)
        val g = channel((color shr 8) and 0xFF)
        val b = channel(color and 0xFF)
        return 0.2126 * r + 0.7152 * g + 0.0722 * b
    }

    /**
     * Symmetric in a and b, ranging from 1 for equal luminance to 21 for black against white;
     * because alpha is ignored, a translucent color matches what is shown only after flattening it
     * with over.
     */
    fun contrast(a: Int, b: Int): Double {
        val la = luminance(a)
        val lb = luminance(b)
        val hi = maxOf(la, lb)
        val lo = minOf(la, lb)
        return (hi + 0.05) / (lo + 0.05)
    }

    // Blends top over bottom by top's alpha; the result is opaque.
    fun over(top: Int, bottom: Int): Int {
        // Only top's alpha is used; bottom is treated as opaque.
        val a = ((top ushr 24) and 0xFF) / 255.0
        // Channels truncate rather than round: top red 255 at alpha 128 over red 0 gives 255 ×
        // 128/255 = 128.
        val r = (((top shr 16) and 0xFF) * a + ((bottom shr 16) and 0xFF) * (1 - a)).toInt()
        val g = (((top shr 8) and 0xFF) * a + ((bottom shr 8) and 0xFF) * (1 - a)).toInt()
        val b = ((top and 0xFF) * a + (bottom and 0xFF) * (1 - a)).toInt()
        return (0xFF shl 24) or (r shl 16) or (g shl 8) or b
    }
}
