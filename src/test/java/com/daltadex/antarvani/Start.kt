package com.daltadex.antarvani

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start: runs the app the way Android would, with Robolectric as the host (see README):
 *   mvn -q test -Dtest=Start
 *
 *   -Dstart.screen=NAME      the activity to open (MainActivity, as the launcher icon does)
 *   -Dstart.extras=k=v,...   extras for it (true and false become booleans)
 *   -Dstart.welcomed=true    the welcome tour was finished before, so Home shows
 *   -Dstart.snippets=FILE    a snippets file placed in the app's files folder first
 *   -Dstart.type=TEXT        typed, key by key, into another app's field with the service on
 *   -Dstart.png=FILE         where the picture of the screen goes (target/start.png)
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FocusedNodeShadow::class], qualifiers = "w393dp-h851dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test fun start() {
        System.getProperty("start.snippets")?.takeIf { it.isNotBlank() }?.let {
            File(it).copyTo(File(app.filesDir, "snippets.json"), overwrite = true)
        }
        val typing = System.getProperty("start.type").orEmpty()
        val name = System.getProperty("start.screen")?.takeIf { it.isNotBlank() }
        // What finishing the tour records.
        if (System.getProperty("start.welcomed") == "true") tourSeen()
        var shown: Any? = if (name != null || typing.isEmpty()) open(screenIntent(name ?: "MainActivity")) else null

        if (typing.isNotEmpty()) {
            val service = connectService()
            val field = OtherAppField(service)
            for (key in typing) {
                if (key == '\b') field.backspace() else field.type(key.toString())
                later(400)
                println("field: \"${field.text}\"")
                overlays(service).forEach { println("  overlay: ${texts(it).filter(String::isNotBlank)}") }
                followStarted()?.let { shown = it }
            }
            overlays(service).lastOrNull()?.let { if (shown == null) shown = it }
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { shown = it.window!!.decorView }
        val (view, size) = when (val top = shown) {
            is Activity -> top.window.decorView to top.window.attributes
            is View -> top to null
            else -> return println("Nothing on screen.")
        }
        println("On screen: ${texts(view).filter(String::isNotBlank)}")
        val png = File(System.getProperty("start.png")?.takeIf { it.isNotBlank() } ?: "target/start.png")
        picture(view, size, png)
        println("Picture: ${png.absolutePath}")
    }

    private fun screenIntent(name: String): Intent {
        val cls = Class.forName(if ('.' in name) name else "com.daltadex.antarvani.app.$name")
        val intent = Intent(app, cls)
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when (value) {
                "true", "false" -> intent.putExtra(key, value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        return intent
    }

    /** Opens the activity, and whatever it opens on top of itself, as Android would. */
    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        println("Opened ${activity.javaClass.simpleName}")
        return followStarted() ?: activity
    }

    private fun followStarted(): Activity? {
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        val cls = next.component?.className?.takeIf { it.startsWith("com.daltadex.antarvani") } ?: return null
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(cls) as Class<Activity>, next).setup()
        controller.windowFocusChanged(true)
        idle()
        println("Opened ${controller.get().javaClass.simpleName}")
        return if (controller.get().isFinishing) null else controller.get()
    }

    /** Lays [view] out at the size its window asks for on this screen, then draws it. */
    private fun picture(view: View, size: WindowManager.LayoutParams?, file: File) {
        val metrics = app.resources.displayMetrics
        fun spec(wanted: Int, screen: Int) = when (wanted) {
            WindowManager.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY)
            WindowManager.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST)
            else -> View.MeasureSpec.makeMeasureSpec(wanted, View.MeasureSpec.EXACTLY)
        }
        view.measure(spec(size?.width ?: WindowManager.LayoutParams.MATCH_PARENT, metrics.widthPixels),
            spec(size?.height ?: WindowManager.LayoutParams.WRAP_CONTENT, metrics.heightPixels))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
