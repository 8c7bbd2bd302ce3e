/*
 * Maps the app's colour resource ids to theme roles and returns each role's colour for the current
 * theme and light or dark mode; ids outside the map fall back to the plain resource. theme stays
 * Ink until Store reports a load time. The colours for one theme and mode pair are held in a
 * single cache, rebuilt whenever either changes. The theme's design also sets corner radii and
 * decides whether paired halves draw a bridge.
 */
package com.daltadex.antarvani.app.ui

import android.content.Context
import android.content.res.Configuration
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.Store
import com.daltadex.antarvani.data.AppTheme
import com.daltadex.antarvani.data.ColorRole
import com.daltadex.antarvani.data.Design
import com.daltadex.antarvani.data.ThemePalette

/**
 * Resolves colour resources to the current theme's roles through [ThemePalette].
 */
object Palette {

    /**
     * True only when the night bits say yes; an undefined night mode counts as light.
     */
    fun isDark(context: Context) =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES

    /** The chosen theme, or Ink until the store has loaded. */
    val theme: AppTheme get() = if (Store.loadedAt == 0L) AppTheme.INK else Store.settings.theme

    private val roles: Map<Int, ColorRole> = mapOf(
        R.color.page to ColorRole.PAGE,
        R.color.on_page to ColorRole.ON_PAGE,
        R.color.on_page_muted to ColorRole.ON_PAGE_MUTED,
        R.color.on_page_faint to ColorRole.ON_PAGE_FAINT,
        R.color.accent_on_page to ColorRole.ACCENT_ON_PAGE,
        R.color.field_on_page to ColorRole.FIELD_ON_PAGE,
        R.color.page_hairline to ColorRole.PAGE_HAIRLINE,
        R.color.block to ColorRole.BLOCK,
        R.color.block_raised to ColorRole.BLOCK_RAISED,
        R.color.block_stroke to ColorRole.BLOCK_STROKE,
        R.color.on_block to ColorRole.ON_BLOCK,
        R.color.on_block_muted to ColorRole.ON_BLOCK_MUTED,
        R.color.on_block_faint to ColorRole.ON_BLOCK_FAINT,
        R.color.block_hairline to ColorRole.BLOCK_HAIRLINE,
        R.color.lavender to ColorRole.ACCENT,
        R.color.lavender_deep to ColorRole.ACCENT_DEEP,
        R.color.lavender_soft to ColorRole.ACCENT_SOFT,
        R.color.ink to ColorRole.INK,
        R.color.ink_raised to ColorRole.INK_RAISED,
        R.color.paper to ColorRole.PAPER,
        R.color.danger to ColorRole.DANGER,
        R.color.success to ColorRole.SUCCESS,
        R.color.scrim to ColorRole.SCRIM,
        R.color.save_fill to ColorRole.SAVE_FILL,
        R.color.on_save_fill to ColorRole.ON_SAVE_FILL,
    )

    /** Computed once per theme + mode. */
    private var cacheKey: Pair<AppTheme, Boolean>? = null
    /**
     * Holds one theme and mode at a time, so switching back and forth rebuilds it each time.
     */
    private var cache: Map<ColorRole, Int> = emptyMap()

    fun color(context: Context, id: Int): Int {
        // Ids with no role skip the theme entirely and resolve through the context.
        val role = roles[id] ?: return context.getColor(id)
        val key = theme to isDark(context)
        // Comparing the key on every call means a theme change in Store takes effect on the next
        // lookup without any explicit reset.
        if (key != cacheKey) {
            cache = ThemePalette.colors(key.first, key.second)
            cacheKey = key
        }
        // getValue throws if ThemePalette.colors lacks the role, so it must return a colour for
        // every role listed in roles.
        return cache.getValue(role)
    }

    /** The theme's shape. */
    val design get() = theme.design

    /** A block's corner radius. */
    val blockRadius get() = when (design) {
        Design.GARDEN -> 34f
        Design.TILES -> 22f
        // Poster uses square corners for blocks, and likewise for buttons below.
        Design.POSTER -> 0f
        Design.CARDS -> 28f
    }

    /** A button's corner radius. */
    val buttonRadius get() = when (design) {
        Design.CARDS -> 16f
        Design.GARDEN -> 28f
        Design.TILES -> 18f
        Design.POSTER -> 0f
    }

    /** Only the Cards design draws the bridge between paired halves. */
    val bridges get() = design == Design.CARDS

    /** The three colours a picker row shows: page, block and accent. */
    fun swatches(context: Context, theme: AppTheme): List<Int> {
        // Computed directly rather than through the cache, so a picker can show themes other than
        // the current one without evicting it.
        val colors = ThemePalette.colors(theme, isDark(context))
        return listOf(colors.getValue(ColorRole.PAGE), colors.getValue(ColorRole.BLOCK), colors.getValue(ColorRole.ACCENT))
    }
}
