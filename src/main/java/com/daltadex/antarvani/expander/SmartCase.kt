/*
 * Works out how a typed trigger's capitals differ from an all-lowercase trigger, then re-applies
 * that casing to expansion text; a null from casingOf means the typed word does not match.
 */
package com.daltadex.antarvani.expander

object SmartCase {

    fun casingOf(typed: String, trigger: String): Casing? {
        if (typed == trigger) return Casing.NONE
        if (!typed.equals(trigger, ignoreCase = true)) return null
        // A trigger with capitals in it is taken literally, so any other
        // case of it is not matched.
        if (trigger.any { it.isUpperCase() }) return null
        val letters = typed.filter { it.isLetter() }
        if (letters.isEmpty()) return null
        return when {
            // A lone capital letter counts as TITLE, not UPPER: typed "X1" for trigger "x1"
            // capitalizes only the first letter.
            letters.all { it.isUpperCase() }                          -> if (letters.length >= 2) Casing.UPPER else Casing.TITLE
            letters[0].isUpperCase() && letters.drop(1).all { it.isLowerCase() } -> Casing.TITLE
            else -> null
        }
    }

    fun apply(text: String, casing: Casing): String = when (casing) {
        Casing.NONE  -> text
        Casing.UPPER -> text.uppercase()
        Casing.TITLE -> buildString(text.length) {
            var startOfWord = true
            for (c in text) {
                append(if (startOfWord && c.isLetter()) c.titlecaseChar() else c)
                // Only letters right after whitespace are capitalized: "hello world-wide" becomes
                // "Hello World-wide".
                startOfWord = c.isWhitespace()
            }
        }
    }
}
