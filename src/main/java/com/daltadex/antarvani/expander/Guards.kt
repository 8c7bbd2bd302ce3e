package com.daltadex.antarvani.expander

import com.daltadex.antarvani.data.Settings

/**
 * Decides whether a field is off-limits.
 */
object Guards {

    /** True when expansion must be suppressed for the focused field. */
    fun isExcluded(packageName: String?, settings: Settings, ownPackage: String): Boolean =
        packageName == null || packageName == ownPackage || packageName in settings.excludedPackages

    /**
     * True when the field looks like a password input: the password flag is
     * set, or the input type is a text password variation or a numeric
     * password.
     */
    fun isSensitiveField(isPasswordFlag: Boolean, inputType: Int): Boolean {
        if (isPasswordFlag) return true
        val variation = inputType and MASK_VARIATION
        return when (inputType and MASK_CLASS) {
            CLASS_TEXT -> variation == TEXT_PASSWORD ||
                variation == TEXT_VISIBLE_PASSWORD ||
                variation == TEXT_WEB_PASSWORD
            CLASS_NUMBER -> variation == NUMBER_PASSWORD
            else -> false
        }
    }

    // android.text.InputType flag values.
    private const val MASK_CLASS = 0x0F
    private const val MASK_VARIATION = 0xFF0
    private const val CLASS_TEXT = 0x01
    private const val CLASS_NUMBER = 0x02
    private const val TEXT_PASSWORD = 0x80
    private const val TEXT_VISIBLE_PASSWORD = 0x90
    private const val TEXT_WEB_PASSWORD = 0xE0
    private const val NUMBER_PASSWORD = 0x10
}
