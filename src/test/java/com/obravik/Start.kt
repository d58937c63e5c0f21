package com.obravik

import org.junit.Test

// The start: launches the app and prints its screen. The test run leaves it out.
class Start : AppTest() {
    @Test
    fun start() {
        val activity = launch()
        println("Showing: ${activity.javaClass.name}")
        activity.window.decorView.texts().forEach { println("  $it") }
    }
}
