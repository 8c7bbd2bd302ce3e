/*
 * Builds, in code, a bottom-sheet form for the snippet held in Store.pending and passes the
 * collected values to the running service. onCreate reads the pending fill, seeds one FormState
 * from its fill-ins and adds one control per fill-in: a text field, a row that opens an
 * ActionSheet of options, or a switch row. Each control writes its edits straight into that shared
 * FormState. Separately, onWindowFocusChanged captures the clipboard text into a field when the
 * snippet uses it. Cancel and Insert both clear Store.pending and finish; only Insert passes the
 * pending fill, state.values() and the captured clipboard to AntarvaniService.instance.
 */
package com.daltadex.antarvani.app

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.ActionSheet
import com.daltadex.antarvani.app.ui.ButtonKind
import com.daltadex.antarvani.app.ui.MATCH
import com.daltadex.antarvani.app.ui.WRAP
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.color
import com.daltadex.antarvani.app.ui.dp
import com.daltadex.antarvani.app.ui.onBlock
import com.daltadex.antarvani.app.ui.text
import com.daltadex.antarvani.app.ui.blockButton
import com.daltadex.antarvani.app.ui.edgeToEdge
import com.daltadex.antarvani.app.ui.formEditText
import com.daltadex.antarvani.app.ui.navRow
import com.daltadex.antarvani.app.ui.onChange
import com.daltadex.antarvani.app.ui.pressable
import com.daltadex.antarvani.app.ui.rounded
import com.daltadex.antarvani.app.ui.switchRow
import com.daltadex.antarvani.fillin.FormState
import com.daltadex.antarvani.template.ChoiceFillIn
import com.daltadex.antarvani.template.SnippetRenderer
import com.daltadex.antarvani.template.TextFillIn
import com.daltadex.antarvani.template.ToggleFillIn

/**
 * The fill-in form, built in code as a bottom sheet. It collects a value for every fill-in of the
 * pending snippet; on Insert it hands them to the [AntarvaniService] to complete the expansion.
 */
class FillInActivity : Activity() {

    /**
     * Stays null until onWindowFocusChanged captures it, and also stays null when the pending
     * snippet does not use the clipboard; whatever it holds when Insert is tapped is what
     * completeFillIn receives.
     */
    private var clipboard: String? = null

    // Reads the clipboard once, when the form gains focus, if the pending snippet uses it.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The trailing == true turns a missing pending fill (a null let result) into false.
        val usesClipboard = Store.pending?.let { SnippetRenderer.usesClipboard(it.snippet) } == true
        // The null check makes this a one-time read: any later gain of focus keeps the first
        // captured value.
        if (hasFocus && usesClipboard && clipboard == null) clipboard = readClipboardText(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With nothing pending there is no form to build, so the activity closes at once; finish()
        // returns Unit, which lets it serve as the elvis branch's early return from onCreate.
        val pendingFill = Store.pending ?: return finish()

        // A sheet, not a screen: pinned to the bottom and laid out without window limits.
        window.setGravity(Gravity.BOTTOM)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.setLayout(MATCH, WRAP)

        // One FormState backs every control. Each field starts from the value the state holds for
        // its label, writes its edits back into it, and Insert reads the final map from
        // state.values().
        val state = FormState(pendingFill.fillIns)
        val ctx: Context = this
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(ctx.color(R.color.block))
                // Eight radii as x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the two top corners round at 28dp while the bottom edge stays square.
                cornerRadii = floatArrayOf(
                    28.dpF(), 28.dpF(), 28.dpF(), 28.dpF(), 0f, 0f, 0f, 0f
                )
            }
            setPadding(ctx.dp(20), ctx.dp(12), ctx.dp(20), ctx.dp(16))
        }

        // Drag handle — the classic bottom-sheet affordance.
        root.addView(View(ctx).apply {
            background = ctx.rounded(ctx.color(R.color.on_block_faint), 3f)
        }, LinearLayout.LayoutParams(ctx.dp(36), ctx.dp(5)).apply {
            gravity = Gravity.CENTER_HORIZONTAL; bottomMargin = ctx.dp(16)
        })

        root.addView(ctx.text(pendingFill.entry.trigger, Style.Mono, R.color.lavender))
        root.addView(ctx.onBlock("Fill in the blanks", Style.Title).apply {
            setPadding(0, ctx.dp(4), 0, ctx.dp(8)); setTextSize(28f)
        })

        val columns = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }

        // Every control reads and writes the state by fillIn.label, so two fill-ins that share a
        // label address the same key.
        for (fillIn in pendingFill.fillIns) when (fillIn) {
            is TextFillIn -> {
                columns.addView(ctx.text(fillIn.label, Style.Badge, R.color.lavender).apply {
                    setPadding(ctx.dp(4), ctx.dp(18), 0, ctx.dp(8))
                })
                val field = ctx.formEditText(fillIn.label, fillIn.multiline).apply {
                    setText(state.text(fillIn.label))
                    // Multiline fields accept newlines and capitalise sentences; single-line
                    // fields use the plain text class.
                    setInputType(
                        if (fillIn.multiline) InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES else
                            InputType.TYPE_CLASS_TEXT
                    )
                    if (fillIn.multiline) minLines = 3
                    onChange { state.setText(fillIn.label, it) }
                }
                columns.addView(ctx.raised(field))
            }

            is ChoiceFillIn -> {
                columns.addView(ctx.text(fillIn.label, Style.Badge, R.color.lavender).apply {
                    setPadding(ctx.dp(4), ctx.dp(18), 0, ctx.dp(8))
                })
                // The row's value label, updated when an option is picked from the sheet.
                var value: TextView? = null
                ctx.navRow(fillIn.label, state.text(fillIn.label)).apply {
                    // Reaches into navRow's own layout for its value label. This expects child 1
                    // to be a LinearLayout whose child 0 is a TextView; a navRow with a different
                    // shape makes these casts throw.
                    value = (getChildAt(1) as LinearLayout).getChildAt(0) as TextView
                    setPadding(ctx.dp(20), ctx.dp(8), ctx.dp(12), ctx.dp(8))
                    background = ctx.rounded(ctx.color(R.color.block_raised), 20f)
                    foreground = ctx.pressable()
                    setOnClickListener {
                        // A fresh sheet is built on every tap, with one action per option in list
                        // order; picking an option updates both the state and the row's visible
                        // label.
                        val sheet = ActionSheet(this@FillInActivity).title(fillIn.label)
                        for (option in fillIn.options) {
                            sheet.action(option) {
                                state.choose(fillIn.label, option)
                                value?.text = option
                            }
                        }
                        sheet.show()
                    }
                    columns.addView(this, LinearLayout.LayoutParams(MATCH, WRAP))
                }
            }

            is ToggleFillIn -> {
                // The switch starts from the stored toggle and writes each flip back through
                // setToggle.
                columns.addView(ctx.switchRow(fillIn.label, null, state.toggle(fillIn.label)) {
                    state.setToggle(fillIn.label, it)
                }.apply {
                    setPadding(ctx.dp(20), ctx.dp(8), ctx.dp(20), ctx.dp(8))
                    background = ctx.rounded(ctx.color(R.color.block_raised), 20f)
                }, LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = ctx.dp(14) })
            }
        }

        // The fields scroll when the form is taller than the sheet.
        root.addView(ScrollView(ctx).apply { defaultFocusHighlightEnabled = false; addView(columns) },
            LinearLayout.LayoutParams(MATCH, WRAP))

        root.addView(LinearLayout(ctx).apply {
            setPadding(0, ctx.dp(24), 0, 0)
            // Cancel drops the pending fill-in without expanding.
            addView(ctx.onBlock("Cancel", Style.Label, true).apply {
                gravity = Gravity.CENTER
                minHeight = ctx.dp(56)
                background = ctx.rounded(ctx.color(R.color.block_raised), 16f)
                foreground = ctx.pressable()
                clipToOutline = true
                outlineProvider = ViewOutlineProvider.BACKGROUND
                setOnClickListener {
                    // With pending cleared, a later launch of this activity finds nothing and
                    // finishes at once in onCreate.
                    Store.pending = null
                    finish()
                }
            }, LinearLayout.LayoutParams(0, WRAP, 1f).apply { marginEnd = ctx.dp(10) })
            addView(ctx.blockButton("Insert", ButtonKind.LavenderOnBlock) {
                // pendingFill, state and clipboard were captured when this lambda was built, so
                // the service call below still has them after pending is cleared and finish() is
                // called.
                Store.pending = null
                finish()
                // The service completes the expansion with the entered values.
                AntarvaniService.instance?.completeFillIn(pendingFill, state.values(), clipboard)
            }, LinearLayout.LayoutParams(0, WRAP, 1f))
        }, LinearLayout.LayoutParams(MATCH, WRAP))

        setContentView(root)
        // Bottom padding grows by the system bar inset so the buttons stay clear of it.
        edgeToEdge(root) { sys ->
            root.setPadding(ctx.dp(20), ctx.dp(12), ctx.dp(20), ctx.dp(16) + sys.bottom)
        }
    }

    /** A form row's field, seated on a raised plate so it reads as a control. */
    private fun Context.raised(field: View) = LinearLayout(this).apply {
        // Uses the same block_raised colour and 20dp radius as the choice and toggle rows, so all
        // three kinds of fill-in line up as matching plates.
        background = rounded(color(R.color.block_raised), 20f)
        setPadding(dp(20), dp(14), dp(20), dp(14))
        addView(field, LinearLayout.LayoutParams(MATCH, WRAP))
    }

    /**
     * Converts dp to pixels as a Float for cornerRadii; for example, 28 on a screen of density 2.0
     * gives 56f.
     */
    private fun Int.dpF(): Float = resources.displayMetrics.density * this
}
