package com.daltadex.antarvani.app.ui

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.daltadex.antarvani.R

/** One line, ellipsized at the end. */
fun <T : TextView> T.oneLine(): T = apply {
    maxLines = 1
    isSingleLine = true
    ellipsize = TextUtils.TruncateAt.END
}
@JvmName("oneLineOf")
fun <T : TextView> oneLine(view: T): T = view.oneLine()

/** Calls [run] with the whole text after every change. */
fun EditText.onChange(run: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable) = run(s.toString())
    })
}

/** A plain-text field for a form on a block, with its [hint]; [multiline] lets it grow. */
fun Context.formEditText(hint: String, multiline: Boolean = false): PlainEditText =
    PlainEditText(this).apply {
        styled(Style.Body, R.color.on_block)
        setHintTextColor(color(R.color.on_block_faint))
        this.hint = hint
        background = null
        setPadding(0, dp(8), 0, dp(8))
        if (multiline) {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            gravity = Gravity.TOP or Gravity.START
        } else {
            isSingleLine = true
        }
    }

/** A rounded search box; [onChange] gets the query as it changes. */
fun Context.searchField(hint: String, autoFocus: Boolean = false, onChange: (String) -> Unit): View =
    LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        background = rounded(color(R.color.field_on_page), 16f)
        setPadding(dp(14), 0, dp(14), 0)
        addView(icon(R.drawable.ic_search, R.color.on_page_muted, 18))
        val field = PlainEditText(context).apply {
            styled(Style.Body, R.color.on_page)
            setHintTextColor(color(R.color.on_page_faint))
            this.hint = hint
            background = null
            isSingleLine = true
            setPadding(dp(10), dp(12), 0, dp(12))
            onChange(onChange)
        }
        addView(field, LinearLayout.LayoutParams(0, WRAP, 1f))
        if (autoFocus) field.requestFocus()
    }
@JvmName("searchFieldOf")
fun searchField(context: Context, hint: String, autoFocus: Boolean = false, onChange: (String) -> Unit): View =
    context.searchField(hint, autoFocus, onChange)
