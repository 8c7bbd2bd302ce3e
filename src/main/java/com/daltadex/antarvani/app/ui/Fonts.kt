/*
 * Loads a Typeface for each Weight from bundled font resources and caches it, so the Context is
 * used only on the first request for a weight. If loading throws, the default typeface is cached
 * in its place and that weight is not loaded again.
 */
package com.daltadex.antarvani.app.ui

import android.content.Context
import android.graphics.Typeface

import com.daltadex.antarvani.R

object Fonts {
    private val cache = HashMap<Weight, Typeface>()

    fun get(context: Context, weight: Weight): Typeface = cache.getOrPut(weight) {
        val res = when (weight) {
            Weight.Light -> R.font.inter_light
            Weight.Regular -> R.font.inter_regular
            Weight.Medium -> R.font.inter_medium
            Weight.SemiBold -> R.font.inter_semibold
            Weight.Mono -> R.font.jetbrains_mono_regular
        }
        try {
            context.resources.getFont(res)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
    }
}
