package com.daltadex.antarvani.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import com.daltadex.antarvani.data.ClipHistory
import com.daltadex.antarvani.data.ClipItem
import com.daltadex.antarvani.data.ClipPolicy
import java.io.File

/**
 * The module's own clipboard history — a pure-data structure in the data module,
 * persisted here under the module's own file.
 */
object ClipStore {

    private const val FILE = "clipboard.json"

    /**
     * The Android clipboard's sensitivity flag: an item copied out of a password field
     * carries it, and such an item is not recorded.
     */
    private const val SENSITIVE_KEY = "android.content.extra.IS_SENSITIVE"

    private var history: ClipHistory? = null

    /** The live items (expired entries pruned on read); never null. */
    fun items(context: Context): List<ClipItem> {
        val loaded = load(context).pruned(System.currentTimeMillis())
        if (loaded !== history) save(context, loaded)   // persist the pruning
        return loaded.items
    }

    fun add(context: Context, text: String) {
        val now = System.currentTimeMillis()
        val updated = load(context).pruned(now).add(text, now)
        if (updated != history) save(context, updated)
    }

    fun remove(context: Context, text: String) = save(context, load(context).remove(text))

    fun clear(context: Context) = save(context, load(context).clear())

    /**
     * Records the first item of [clip].
     *
     * Nothing is recorded when:
     *  - [ClipPolicy.mayCapture] refuses it, given the user switch [Store.settings].saveCopied
     *    and whether the capture is an [explicit] user act;
     *  - the clip is empty;
     *  - the clip carries the sensitive flag (password / OTP copies).
     * Returns false in those cases.
     */
    fun addFromClip(context: Context, clip: ClipData, explicit: Boolean = false): Boolean {
        if (!ClipPolicy.mayCapture(Store.settings.saveCopied, explicit)) return false
        if (clip.itemCount == 0) return false
        try {
            val extras = clip.description.extras
            if (extras != null && extras.getBoolean(SENSITIVE_KEY, false)) return false
        } catch (_: Exception) { /* no description -> no flag claim; take the text */ }
        add(context, clip.getItemAt(0).coerceToText(context)?.toString() ?: "")
        return true
    }

    /**
     * Records the Android clipboard's current content. Clips labelled as the module's own
     * are skipped. Returns false when nothing was recorded.
     */
    fun captureCurrent(context: Context, explicit: Boolean = false): Boolean {
        if (!ClipPolicy.mayCapture(Store.settings.saveCopied, explicit)) return false
        try {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = clipboard.primaryClip
            if (clip != null && clip.itemCount != 0 && clip.description.label != "antarvani") {
                return addFromClip(context, clip, explicit)
            }
        } catch (_: Exception) {}
        return false
    }

    private fun load(context: Context): ClipHistory {
        if (history == null) history = ClipHistory.read(File(context.filesDir, FILE))
        return history!!
    }

    private fun save(context: Context, updated: ClipHistory) {
        history = updated
        try { ClipHistory.write(File(context.filesDir, FILE), updated) }
        catch (e: Exception) { Log.w("Antarvani", "Clipboard history save failed: $e") }
    }
}
