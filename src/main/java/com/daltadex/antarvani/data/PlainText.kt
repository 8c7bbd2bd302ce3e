package com.daltadex.antarvani.data

import java.text.Normalizer

/**
 * Cleans paste content to plain text while preserving emoji.
 *
 * Emoji survive. What gets removed is invisible machinery - zero widths, formatting marks, and
 * variation selectors that do not follow a symbol.
 */
object PlainText {

    /** @param tidy also trims lines and collapses repeated spaces. */
    fun clean(input: String?, tidy: Boolean = true): String {
        if (input.isNullOrEmpty()) return ""
        val s = input
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .replace('\u2028', '\n')   // line separator
            .replace('\u2029', '\n')   // paragraph separator
            .replace('\u0085', '\n')   // NEL
        val out = StringBuilder(s.length)
        val cps = s.codePoints().toArray()
        cps.forEachIndexed { i, cp ->
            val prev = if (i > 0) cps[i - 1] else -1
            val next = if (i + 1 < cps.size) cps[i + 1] else -1
            when {
                cp == '\n'.code || cp == '\t'.code -> out.appendCodePoint(cp)

                isFancySpace(cp) -> out.append(' ')

                cp < 0x20 || cp in 0x7F..0x9F -> Unit   // control, DEL, C1

                // lone surrogates
                cp in 0xD800..0xDFFF -> Unit

                // object replacement / replacement char
                cp == 0xFFFC || cp == 0xFFFD -> Unit

                // BOM, ZWSP, word joiner, soft hyphen
                cp == 0xFEFF || cp == 0x200B || cp == 0x2060 || cp == 0x00AD -> Unit

                // ZWNJ / ZWJ are meaningless around other characters, but emoji ZWJ sequences need them.
                // Keep a joiner only when it actually joins two letter-like characters or two pictographs.
                cp == 0x200C || cp == 0x200D -> if (joinerIsNeeded(prev, next)) out.appendCodePoint(cp)

                // directional marks / bidi embeddings and isolates
                cp == 0x200E || cp == 0x200F || cp in 0x202A..0x202E || cp in 0x2066..0x2069 -> Unit

                // VS15/VS16 are kept only after a symbol; after letters, digits, spaces or another
                // selector they are dropped.
                cp == 0xFE0E || cp == 0xFE0F -> if (followsSymbol(prev)) out.appendCodePoint(cp)

                // Unicode private-use areas (BMP U+E000-F8FF and the supplementary planes 15-16).
                isPrivateUse(cp) -> Unit

                // Unicode noncharacters (U+FDD0-U+FDEF and every code point ending in FFFE or FFFF).
                cp in 0xFDD0..0xFDEF || (cp and 0xFFFE) == 0xFFFE -> Unit

                else -> out.appendCodePoint(cp)
            }
        }
        val nfc = Normalizer.normalize(out.toString(), Normalizer.Form.NFC)
        if (!tidy) return nfc

        return nfc.split('\n')
            .joinToString("\n") { it.trim().replace(Regex(" {2,}"), " ") }
            .replace(Regex("\n{3,}"), "\n\n")
            .trim()
    }

    private fun isLetterLike(cp: Int) =
        cp >= 0 && (Character.isLetter(cp) || Character.getType(cp) == Character.NON_SPACING_MARK.toInt()
            || Character.getType(cp) == Character.COMBINING_SPACING_MARK.toInt())

    /** Keep a ZWNJ/ZWJ only between two letter-like characters or two pictographs (ZWJ sequence). */
    private fun joinerIsNeeded(prev: Int, next: Int): Boolean =
        (isLetterLike(prev) && isLetterLike(next)) ||
        (isPictograph(prev) && isPictograph(next))

    /** A real symbol base some styling selector could legitimately follow. */
    private fun followsSymbol(prev: Int): Boolean =
        prev >= 0 && !Character.isLetterOrDigit(prev) && !Character.isWhitespace(prev) &&
            prev != 0xFE0F && prev != 0xFE0E

    private fun isFancySpace(cp: Int) = cp == 0xA0 || cp == 0x1680 || cp in 0x2000..0x200A ||
        cp == 0x202F || cp == 0x205F || cp == 0x3000

    private fun isPictograph(cp: Int): Boolean = cp >= 0x1F000 ||
        cp in 0x2190..0x2BFF || cp in 0x2300..0x23FF ||
        cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049 ||
        cp == 0x2122 || cp == 0x2139 || cp in 0x3030..0x303D ||
        cp == 0x3297 || cp == 0x3299 || cp == 0xFE0F

    private fun isPrivateUse(cp: Int) =
        cp in 0xE000..0xF8FF || cp in 0xF0000..0x10FFFF
}
