/*
 * Opens the home screen after the tour and checks that packaged resources resolve through their R
 * ids. The theme's window background must be R.color.page, and the wordmark must use a font other
 * than the default. Every ImageView needs a drawable with a positive width, push_in must last 220
 * ms, and MainActivity's manifest theme must be Theme_Antarvani.
 */
package com.daltadex.antarvani

import android.graphics.Typeface
import android.util.TypedValue
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.daltadex.antarvani.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The packed resources at R.java's ids, as a screen finds them. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test fun aScreenFindsItsThemeColoursFontsIconsAndAnimations() {
        freshProcess()
        tourSeen()
        val home = launch(MainActivity::class.java)
        // Resolving with resolveRefs true gives the colour's resource id, not just its value.
        val background = TypedValue().also { home.theme.resolveAttribute(android.R.attr.windowBackground, it, true) }
        assertEquals(R.color.page, background.resourceId)
        assertEquals(0xFFF6F5F0.toInt(), home.getColor(R.color.page))
        assertEquals("Antarvani", home.getString(R.string.app_name))
        val wordmark = allOf<TextView>(home.window.decorView).first { it.text == "Antarvani" }
        assertNotEquals(Typeface.DEFAULT, wordmark.typeface)
        val icons = allOf<ImageView>(home.window.decorView)
        // An empty icon list fails as well, so the check cannot pass when no icons are found.
        assertTrue(icons.isNotEmpty() && icons.all { it.drawable != null && it.drawable.intrinsicWidth > 0 })
        assertEquals(220L, AnimationUtils.loadAnimation(home, R.anim.push_in).duration)
        assertEquals(R.style.Theme_Antarvani, home.packageManager.getActivityInfo(home.componentName, 0).themeResource)
    }
}
