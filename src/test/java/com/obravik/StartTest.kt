/*
 * Drives the app's first and second launches under Robolectric, checking the intro slides, the
 * launch counter kept in tinyDB, and which activity each launch or the Done button leads to.
 */
package com.obravik

import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import com.obravik.app.IntroActivity
import com.obravik.app.MainActivity
import com.obravik.app.R
import com.obravik.constance.KEY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun firstLaunchShowsTheIntroSlidesAndDoneOpensMain() {
        // The first launch lands on IntroActivity and has already counted itself once in tinyDB.
        val intro = launch() as IntroActivity
        assertEquals(1, tinyDB.getInt(KEY.COUNTER))
        val screen = intro.window.decorView
        // Reads the background colour of the one slide fragment on screen, so each step can tell
        // which slide is showing by its colour.
        fun slideColor() = (intro.supportFragmentManager.fragments.single().requireView().background as ColorDrawable).color
        screen.withText("Massage")
        assertEquals(ContextCompat.getColor(intro, R.color.md_red_500), slideColor())
        screen.withText("Next").performClick()
        assertEquals(ContextCompat.getColor(intro, R.color.md_green_500), slideColor())
        screen.withText("Done").performClick()
        assertTrue(tinyDB.getBoolean("INTRO"))
        assertEquals(MainActivity::class.java.name, nextActivity().component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun afterSkipTheNextLaunchOpensMainAndCountsUp() {
        launch().window.decorView.withText("Skip").performClick()
        // Drops the activity that Skip started, so it is not mistaken for what the second launch
        // opens.
        shadowOf(app).clearNextStartedActivities()
        CoreApplication.instance.onCreate() // the app's next launch
        // Running onCreate again raises the counter from 1 to 2, and because the intro was
        // skipped, this launch goes straight to MainActivity.
        assertEquals(2, tinyDB.getInt(KEY.COUNTER))
        assertTrue(launch() is MainActivity)
        assertFalse(CoreApplication.instance.isGodMode())
    }
}
