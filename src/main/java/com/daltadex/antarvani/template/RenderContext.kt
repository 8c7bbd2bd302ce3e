package com.daltadex.antarvani.template

import java.time.LocalDateTime

/** What rendering reads from the device: the clipboard text and the current time. */
interface RenderContext {
    /**
     * Rendering reads the device only through these, so a fixed implementation gives repeatable
     * output.
     */
    fun clipboard(): String

    fun now(): LocalDateTime
}
