package com.daltadex.antarvani.app

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.daltadex.antarvani.template.FillInValues

/**
 * Reads the clipboard once this activity's window has focus, then finishes at once.
 *
 * With a pending fill-in, that fill-in is completed with the clipboard text; otherwise the
 * service is told the clipboard read is over. If focus never arrives, the activity gives
 * up after [GIVE_UP_MS].
 */
class ClipboardActivity : Activity() {

    private var done = false
    private val handler = Handler(Looper.getMainLooper())

    private val giveUp = Runnable { close() }

    override fun onResume() {
        super.onResume()
        handler.postDelayed(giveUp, GIVE_UP_MS)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && !done) {
            done = true
            // Opened by the notification's "Save copied text": a deliberate save, then gone.
            if (intent.getBooleanExtra(EXTRA_SAVE_COPIED, false)) {
                ClipStore.captureCurrent(this, explicit = true)
                return finish()
            }
            val pending = Store.pending
            Store.pending = null                  // consumed here — cleanup has only to close
            val text = readClipboardText(this)
            finish()
            if (pending != null) {
                AntarvaniService.instance
                    ?.completeFillIn(pending, FillInValues.EMPTY, text)   // resume the pending fill-in
            } else {
                AntarvaniService.instance?.clipboardFinished()
            }
        }
    }

    /** The read is over without a result: drop the pending fill-in, notify the service and go. */
    private fun close() {
        if (done) return
        done = true
        Store.pending = null
        AntarvaniService.instance?.clipboardFinished()
        finish()
    }

    override fun onDestroy() {
        handler.removeCallbacks(giveUp)
        super.onDestroy()
    }

    companion object {
        /** How long to wait for window focus before giving up. */
        private const val GIVE_UP_MS = 1_500L
        const val EXTRA_SAVE_COPIED = "save_copied"
    }
}
