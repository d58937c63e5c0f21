package com.obravik

import org.junit.Test

/**
 * The start, with Robolectric as the host: launches the app from the manifest's launcher and prints the activity
 * showing and the texts on its screen. Run it with `mvn -q test -Dtest=Start`; the test run leaves it out.
 */
class Start : AppTest() {
    @Test
    fun start() {
        val activity = launch()
        println("Showing: ${activity.javaClass.name}")
        activity.window.decorView.texts().forEach { println("  $it") }
    }
}
