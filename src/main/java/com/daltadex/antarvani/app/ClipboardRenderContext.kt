package com.daltadex.antarvani.app

import android.content.Context
import com.daltadex.antarvani.template.RenderContext
import java.time.LocalDateTime

/** The ambient context filling a template's placeholders: the current time and the clipboard. */
class ClipboardRenderContext(private val context: Context) : RenderContext {
    override fun now(): LocalDateTime = LocalDateTime.now()
    override fun clipboard(): String = readClipboardText(context)
}
