/*
 * Type scale: each style pairs a size in sp with a font weight and optional letter spacing, which
 * styled in Theme applies.
 */
package com.daltadex.antarvani.app.ui

enum class Style(val sp: Float, val weight: Weight, val letterSpacing: Float = 0f) {
    Display(56f, Weight.Light, -0.02f),
    Title(32f, Weight.Light, -0.01f),
    Wordmark(22f, Weight.Light),
    Heading(20f, Weight.Regular),
    Body(16f, Weight.Regular),
    Label(14f, Weight.Medium),
    Caption(12f, Weight.Regular),
    Badge(11f, Weight.SemiBold, 0.06f),
    Mono(15f, Weight.Mono),
}
