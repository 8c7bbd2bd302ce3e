package com.daltadex.antarvani.app.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.ViewGroup
import android.widget.ImageView
import com.daltadex.antarvani.R

/** A flat fill of [color] with corners of [radiusDp]; callers may add a stroke. */
fun Context.rounded(color: Int, radiusDp: Float): GradientDrawable = GradientDrawable().apply {
    setColor(color)
    cornerRadius = dpF(radiusDp)
}
@JvmName("roundedOf")
fun rounded(context: Context, color: Int, radiusDp: Float): GradientDrawable = context.rounded(color, radiusDp)

/** The pressed-state foreground of something on a block. */
fun Context.pressable(): Drawable = pressedLayer(color(R.color.on_block))
@JvmName("pressableOf")
fun pressable(context: Context): Drawable = context.pressable()

/** The pressed-state foreground of something on the page. */
fun Context.pressablePage(): Drawable = pressedLayer(color(R.color.on_page))
@JvmName("pressablePageOf")
fun pressablePage(context: Context): Drawable = context.pressablePage()

// Shows the ink at about 12% while pressed, nothing otherwise.
private fun pressedLayer(ink: Int) = StateListDrawable().apply {
    addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable((ink and 0x00FFFFFF) or 0x1F000000))
}

/** A drawable tinted with the colour [tint], [sizeDp] square. */
fun Context.icon(res: Int, tint: Int, sizeDp: Int): ImageView = ImageView(this).apply {
    setImageResource(res)
    setColorFilter(color(tint))
    scaleType = ImageView.ScaleType.FIT_CENTER
    layoutParams = ViewGroup.LayoutParams(dp(sizeDp), dp(sizeDp))
}
@JvmName("iconOf")
fun icon(context: Context, res: Int, tint: Int, sizeDp: Int): ImageView = context.icon(res, tint, sizeDp)

/** The launcher icon, [sizeDp] square. */
fun Context.appIcon(sizeDp: Int): ImageView = ImageView(this).apply {
    setImageResource(R.mipmap.ic_launcher)
    scaleType = ImageView.ScaleType.FIT_CENTER
    layoutParams = ViewGroup.LayoutParams(dp(sizeDp), dp(sizeDp))
}
