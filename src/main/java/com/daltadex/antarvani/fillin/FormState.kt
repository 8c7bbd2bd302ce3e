package com.daltadex.antarvani.fillin

import com.daltadex.antarvani.template.ChoiceFillIn
import com.daltadex.antarvani.template.FillIn
import com.daltadex.antarvani.template.FillInValues
import com.daltadex.antarvani.template.TextFillIn
import com.daltadex.antarvani.template.ToggleFillIn

/**
 * The values a snippet's fill-ins currently hold.
 *
 * Seeded from each fill-in's default (a Choice's first option, or empty when it has none).
 * Toggles default OFF.
 */
class FormState(val fillIns: List<FillIn>) {

    /**
     * Declared before text, because text's initializer also fills this map and would otherwise
     * find it uninitialized.
     */
    private val toggles = LinkedHashMap<String, Boolean>()
    private val text = LinkedHashMap<String, String>().apply {
        // Choice values share the text map, and a repeated label keeps the last fill-in's default.
        for (fillIn in fillIns) when (fillIn) {
            is TextFillIn -> put(fillIn.label, fillIn.default)
            is ChoiceFillIn -> put(fillIn.label, fillIn.options.firstOrNull().orEmpty())
            is ToggleFillIn -> toggles[fillIn.label] = false
        }
    }

    fun text(label: String): String = text[label].orEmpty()

    fun toggle(label: String): Boolean = toggles[label] == true

    fun setText(label: String, value: String) {
        // Ignored unless the first fill-in with this label is a TextFillIn, so choices change only
        // through choose.
        if (fillIns.firstOrNull { it.label == label } is TextFillIn) text[label] = value
    }

    fun choose(label: String, option: String) {
        val fillIn = fillIns.firstOrNull { it.label == label }
        // An unknown option is dropped silently, so a choice's value stays one of its options.
        if (fillIn is ChoiceFillIn && option in fillIn.options) {
            text[label] = option
        }
    }

    fun setToggle(label: String, on: Boolean) {
        if (toggles.containsKey(label)) toggles[label] = on
    }

    /** Immutable snapshot of the current values. */
    fun values(): FillInValues = FillInValues(text.toMap(), toggles.toMap())
}
