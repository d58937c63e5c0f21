package com.obravik.app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * How to use the app. The up arrow leads back to MainActivity, its parent in the manifest.
 */
class GuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val text = TextView(this)
        text.setPadding(48, 48, 48, 48)
        text.setText(R.string.guide_text)
        setContentView(text)
    }
}
