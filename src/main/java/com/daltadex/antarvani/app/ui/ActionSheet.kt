/*
 * Collects a title, message, tall option rows and simple action rows through chained builder
 * calls, then builds the views and shows them in a dialog when show() is called. The builder
 * methods only record values in the fields, so all configuration must come before show(), and each
 * show() builds a fresh dialog from the current lists. Options always render before actions
 * whatever the call order. Every row closes the dialog before running its callback. The rows sit
 * in a height-capped scroll view inside one card, with a separate Cancel card below it.
 */
package com.daltadex.antarvani.app.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.daltadex.antarvani.R

/**
 * The app's sheet counterpart of the dialogs: a rounded block with an optional
 * header, rows separated by hairlines, and a separate Cancel block below —
 *
 *   ActionSheet(this).title("Add to editor")
 *       .option("@name", "match all names with one sentence",
 *           "replace my name @name with my name everywhere") { apply(...) }
 *       .action("Remove", true) { remove() }
 *       .show()
 */
class ActionSheet(private val activity: Activity) {

    /**
     * Both are nullable: the header block is added only when at least one of them is set, and each
     * line inside it appears only for its own non-null value.
     */
    private var title: String? = null
    private var message: String? = null
    /**
     * Both lists keep insertion order, but show() renders every option before any action, so
     * interleaved option and action calls still produce options first.
     */
    private val options = mutableListOf<Option>()
    private val actions = mutableListOf<Action>()

    /**
     * Each builder method returns this through apply so calls chain; calling title twice keeps the
     * last value.
     */
    fun title(value: String) = apply { title = value }

    /** A header line under the title, centred. */
    fun message(value: String) = apply { message = value }

    /** A simple centred row (Cancel excluded — that always renders apart). */
    fun action(label: String, destructive: Boolean = false, run: () -> Unit) =
        apply { actions.add(Action(label, destructive, run)) }

    /**
     * A tall row: title and description above a monospace example shown on a
     * rounded raised plate.
     */
    fun option(title: String, description: String, example: String, run: () -> Unit) =
        apply { options.add(Option(title, description, example, run)) }

    fun show() {
        val dialog = sheetDialog(activity)
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(activity.dp(12), activity.dp(8), activity.dp(12), activity.dp(12))
        }

        // The action block: optional header, then the rows.
        val card = sheetCard(activity)
        if (title != null || message != null) {
            card.addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(activity.dp(24), activity.dp(20), activity.dp(24), activity.dp(14))
                title?.let { addView(activity.text(it, Style.Badge, R.color.lavender).apply {
                    gravity = Gravity.CENTER
                }) }
                message?.let { addView(activity.onBlock(it, Style.Caption, true).apply {
                    gravity = Gravity.CENTER
                    setPadding(0, activity.dp(8), 0, 0)
                }) }
            })
        }
        val rows = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }
        // A local factory, because each row needs its own hairline view; a single View instance
        // cannot be added to a parent twice.
        fun separator() = View(activity).apply {
            setBackgroundColor(activity.color(R.color.block_hairline))
            layoutParams = LinearLayout.LayoutParams(MATCH, activity.hairline())
        }
        // A separator is added before every row, including the first, so a hairline also divides
        // the header, or the card's top edge when there is no header, from the first row.
        options.forEach { option ->
            rows.addView(separator())
            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(activity.dp(24), activity.dp(18), activity.dp(24), activity.dp(18))
                foreground = pressable(activity)
                addView(activity.text(option.title, Style.Heading, R.color.lavender))
                addView(activity.onBlock(option.description, Style.Body, true).apply {
                    setPadding(0, activity.dp(4), 0, activity.dp(10))
                })
                addView(activity.text(option.example, Style.Mono, R.color.on_block).apply {
                    background = rounded(activity, activity.color(R.color.block_raised), 12f)
                    setPadding(activity.dp(12), activity.dp(8), activity.dp(12), activity.dp(8))
                    textSize = 13f
                }, LinearLayout.LayoutParams(WRAP, WRAP))
                // The dialog is dismissed first and the option's callback runs after, so a
                // callback that throws still leaves the sheet closed.
                setOnClickListener {
                    dialog.dismiss()
                    option.run()
                }
            }
            rows.addView(row)
        }
        actions.forEach { action ->
            rows.addView(separator())
            rows.addView(activity.text(action.label, Style.Body,
                if (action.destructive) R.color.danger else R.color.lavender).apply {
                gravity = Gravity.CENTER
                minHeight = activity.dp(58)
                setPadding(activity.dp(20), 0, activity.dp(20), 0)
                foreground = pressable(activity)
                setOnClickListener {
                    dialog.dismiss()
                    action.run()
                }
            })
        }
        // The rows take at most 60% of the screen height and scroll beyond that.
        val maxHeight = (activity.resources.displayMetrics.heightPixels * 0.6).toInt()
        val scroll = object : ScrollView(activity) {
            // The parent's height spec is replaced with AT_MOST maxHeight, so the scroll view
            // shrinks to fit when the rows are short and scrolls only when they exceed the cap.
            override fun onMeasure(w: Int, h: Int) {
                super.onMeasure(w, View.MeasureSpec.makeMeasureSpec(
                    maxHeight, View.MeasureSpec.AT_MOST))
            }
        }.apply {
            defaultFocusHighlightEnabled = false
            addView(rows)
        }
        card.addView(scroll)
        root.addView(card, LinearLayout.LayoutParams(MATCH, WRAP))

        // Cancel sits in its own block below.
        val cancelCard = sheetCard(activity)
        // Cancel has no callback of its own; it only dismisses, and it is added on every show()
        // whatever the options and actions are.
        cancelCard.addView(activity.onBlock("Cancel", Style.Label).apply {
            gravity = Gravity.CENTER
            minHeight = activity.dp(58)
            foreground = pressable(activity)
            setOnClickListener { dialog.dismiss() }
        })
        root.addView(cancelCard, LinearLayout.LayoutParams(MATCH, WRAP).apply {
            topMargin = activity.dp(8)
        })

        // The content view is set before show(), so the dialog appears with its full layout
        // already in place.
        dialog.setContentView(root)
        dialog.show()
    }

    /**
     * Immutable holders that pair a row's text with the lambda its click runs.
     */
    private class Option(
        val title: String,
        val description: String,
        val example: String,
        val run: () -> Unit
    )

    private class Action(val label: String, val destructive: Boolean, val run: () -> Unit)
}
