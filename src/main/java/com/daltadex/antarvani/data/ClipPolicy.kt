package com.daltadex.antarvani.data

/**
 * The gate that decides whether a piece of clipboard text may be captured into the private
 * history. Capture is allowed when EITHER holds:
 *
 *  - **Explicit user intent** — the person tapped the Save control.
 *  - **The "save my copies" preference** — the user has opted in.
 *
 * ClipHistory.add additionally cleans the text and drops one-time codes and overly long text.
 */
object ClipPolicy {

    /**
     * @param saveCopied the user's opt-in preference.
     * @param explicit   true for a deliberate tap on the Save control.
     * @return whether the text may be written to the private clip history.
     */
    fun mayCapture(saveCopied: Boolean, explicit: Boolean): Boolean =
        explicit || saveCopied
}
