package com.daltadex.antarvani.app

import android.app.Activity
import android.content.Intent
import com.daltadex.antarvani.app.ui.ActionSheet

/**
 * The sheet that asks which kind of shortcut to add, then opens the editor.
 */
object NewShortcutSheet {
    /**
     * Both options start the editor on top of the caller; the caller stays open underneath.
     */
    fun show(activity: Activity) {
        ActionSheet(activity)
            .title("New shortcut")
            .option(
                title = "One text",
                description = "A short word that turns into your full text.",
                example = "home  >  1 Example Street, Springfield",
            ) { activity.startActivity(Intent(activity, SnippetEditActivity::class.java)) }
            .option(
                title = "Choose from a few",
                description = "A short word that lets you pick one of several lines.",
                example = "thnx  >  pick a thank-you line",
            ) {
                // Differs from the first option only by the boolean EXTRA_LIST set to true.
                activity.startActivity(
                    Intent(activity, SnippetEditActivity::class.java).putExtra(SnippetEditActivity.EXTRA_LIST, true),
                )
            }
            .show()
    }
}
