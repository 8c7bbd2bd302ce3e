/*
 * Configures and shows a dialog with a title, an optional message, one single-line field and
 * Cancel/confirm buttons, then hands the typed text to a callback. Callers chain the setters and
 * call show last. show reads the fields at that moment, so a later setter call only affects later
 * shows. Each show builds a new dialog and view tree.
 */
package com.daltadex.antarvani.app.ui

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.daltadex.antarvani.R

class InputSheet(private val activity: Activity) {
    private var title = ""
    private var message: String? = null
    private var hint = ""
    private var number = false
    private var confirm = "Insert"

    /**
     * Each setter returns this InputSheet, so calls can be chained.
     */
    fun title(value: String) = apply { title = value }
    fun message(value: String) = apply { message = value }
    fun hint(value: String) = apply { hint = value }
    /**
     * Changes only the keyboard type. The text still reaches onDone as a String.
     */
    fun number() = apply { number = true }
    fun confirm(label: String) = apply { confirm = label }

    fun show(onDone: (String) -> Unit) {
        val dialog = activity.sheetDialog()
        val root = LinearLayout(activity).apply { setPadding(dp(activity, 12), dp(activity, 8), dp(activity, 12), dp(activity, 12)) }
        val input = PlainEditText(activity).apply {
            background = rounded(activity, color(activity, R.color.block_raised), 16f)
            styled(Style.Body, R.color.on_block)
            setHintTextColor(color(activity, R.color.on_block_faint))
            // Inside apply, a bare hint would mean the EditText's own property, so the sheet's
            // field is named explicitly.
            hint = this@InputSheet.hint
            isSingleLine = true
            setPadding(dp(activity, 16), dp(activity, 14), dp(activity, 16), dp(activity, 14))
            // Allows signed whole numbers, for example "-12".
            if (number) inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        root.addView(activity.sheetCard().apply {
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(activity, 24), dp(activity, 24), dp(activity, 24), dp(activity, 16))
                addView(text(activity, title, Style.Heading, R.color.on_block))
                // The caption view is created only when message was set, so with no message the
                // field sits directly under the title.
                message?.let {
                    addView(onBlock(activity, it, Style.Caption, true).apply { setPadding(0, dp(activity, 6), 0, 0) })
                }
                addView(input, LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = dp(activity, 16) })
            })
            addView(View(activity).apply {
                setBackgroundColor(color(activity, R.color.block_hairline))
                layoutParams = LinearLayout.LayoutParams(MATCH, hairline(activity))
            })
            addView(LinearLayout(activity).apply {
                // Cancel closes the dialog without calling onDone.
                addView(sheetButton(activity, "Cancel", R.color.on_block_muted) { dialog.dismiss() },
                    LinearLayout.LayoutParams(0, WRAP, 1f))
                addView(View(activity).apply {
                    setBackgroundColor(color(activity, R.color.block_hairline))
                    layoutParams = LinearLayout.LayoutParams(hairline(activity), MATCH)
                })
                addView(
                    sheetButton(activity, confirm, R.color.lavender) {
                        // The dialog is dismissed before the callback, so onDone can open another
                        // dialog. The text is passed as typed and may be empty.
                        dialog.dismiss()
                        onDone(input.text.toString())
                    },
                    LinearLayout.LayoutParams(0, WRAP, 1f)
                )
            })
        }, LinearLayout.LayoutParams(MATCH, WRAP))
        dialog.setContentView(root)
        // Focus is requested once the dialog is visible, so the field is ready for typing when the
        // sheet opens.
        dialog.setOnShowListener { input.requestFocus() }
        dialog.show()
    }

    /**
     * Builds a full-height text button for the bottom row. The two buttons split the width evenly
     * through weight 1.
     */
    private fun sheetButton(context: Context, label: String, colorRes: Int, onClick: () -> Unit) =
        text(context, label, Style.Label, colorRes).apply {
            gravity = Gravity.CENTER
            minHeight = dp(context, 56)
            foreground = pressable(context)
            setOnClickListener { onClick() }
        }
}
