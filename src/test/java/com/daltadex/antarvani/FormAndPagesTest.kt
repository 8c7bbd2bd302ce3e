/*
 * Drives the fill-in form that a snippet with blanks opens, and the tips and licences pages, under
 * Robolectric. typedFormSnippet places a snippet with a text field, a dropdown and an optional
 * part, types its trigger into another app's field, and taps the overlay that appears. Each form
 * test then opens the activity that tap started. Once the form is inserted or cancelled,
 * Store.pending is expected to be empty.
 */
package com.daltadex.antarvani

import android.widget.EditText
import com.daltadex.antarvani.app.AntarvaniService
import com.daltadex.antarvani.app.FillInActivity
import com.daltadex.antarvani.app.LicencesActivity
import com.daltadex.antarvani.app.Store
import com.daltadex.antarvani.app.TipsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The fill-in form, and the tips and licences pages. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FocusedNodeShadow::class])
class FormAndPagesTest {

    @Before fun start() = freshProcess()

    /**
     * The overlay is tapped by its trigger label, and single() fails the test if typing "ord "
     * showed no overlay or more than one.
     */
    private fun typedFormSnippet(): OtherAppField {
        placeSnippets(entry("ord", "%field:Item% in %dropdown:Size=small,large%%optional:Gift%, gift-wrapped%end%"))
        val field = OtherAppField(connectService())
        field.type("ord ")
        tap(overlays(AntarvaniService.instance!!).single(), "ord")
        return field
    }

    @Test fun theFormAsksForEachFillInAndInsertHandsTheValuesToTheService() {
        val field = typedFormSnippet()
        val form = launch(FillInActivity::class.java, started()!!)
        val root = form.window.decorView
        assertTrue(form.texts().containsAll(listOf("ord", "Fill in the blanks", "Item", "Size", "small", "Gift")))
        allOf<EditText>(root).single().setText("Tea")
        tap(root, "small")
        tap(sheet(), "large")
        switchOf(root, "Gift").performClick()
        tap(root, "INSERT")
        later(400)
        // "Tea" fills Item and "large" replaces the first choice. The switched-on Gift part adds
        // ", gift-wrapped", and the result stands in place of the typed trigger.
        assertEquals("Tea in large, gift-wrapped ", field.text)
        assertNull(Store.pending)
    }

    @Test fun cancelDropsTheValues() {
        val field = typedFormSnippet()
        val form = launch(FillInActivity::class.java, started()!!)
        tap(form.window.decorView, "Cancel")
        // The long wait leaves room for any late insert, so the unchanged "ord " shows that
        // nothing reached the field.
        later(5_000)
        assertTrue(form.isFinishing)
        assertNull(Store.pending)
        assertEquals("ord ", field.text)
    }

    @Test fun tipsAndLicencesShowTheirBlocksAndGoBack() {
        for (page in listOf(TipsActivity::class.java, LicencesActivity::class.java)) {
            val activity = launch(page)
            assertTrue(activity.texts().size > 8)
            tapDescribed(activity.window.decorView, "Back")
            assertTrue(activity.isFinishing)
        }
        assertTrue(launch(TipsActivity::class.java).texts().contains("Backspace undoes"))
    }
}
