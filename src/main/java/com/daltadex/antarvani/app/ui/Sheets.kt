/*
 * Builds bottom sheets: sheetDialog makes the window and sheetCard makes the card the sheet's
 * content sits on. Each comes as an Activity extension and as a plain function.
 */
package com.daltadex.antarvani.app.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.LinearLayout
import com.daltadex.antarvani.R

/** A bottom-sheet Dialog: transparent window, full width, anchored to the bottom, and
 *  resized above the keyboard. */
fun sheetDialog(activity: Activity): Dialog = Dialog(activity, R.style.Theme_Antarvani_Sheet).apply {
    // window is nullable, so these settings are skipped when the dialog has none.
    window?.run {
        // Colour 0 is fully transparent, so only the card's rounded shape shows.
        setBackgroundDrawable(ColorDrawable(0))
        setGravity(Gravity.BOTTOM)
        setLayout(MATCH, WRAP)
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
/**
 * Both forms would compile to the same static method taking an Activity, so the annotation gives
 * this one a separate JVM name.
 */
@JvmName("sheetDialogOf")
fun Activity.sheetDialog(): Dialog = sheetDialog(this)

/** The rounded, bordered card a sheet sits on. */
fun Activity.sheetCard(): LinearLayout = LinearLayout(this).apply {
    orientation = LinearLayout.VERTICAL
    background = GradientDrawable().apply {
        setColor(this@sheetCard.color(R.color.block))
        cornerRadius = this@sheetCard.dpF(Palette.blockRadius)
        setStroke(this@sheetCard.hairline(), this@sheetCard.color(R.color.block_stroke))
    }
    // Clipping to the background outline keeps children inside the rounded corners.
    clipToOutline = true
    outlineProvider = ViewOutlineProvider.BACKGROUND
}
@JvmName("sheetCardOf")
fun sheetCard(activity: Activity): LinearLayout = activity.sheetCard()
