package com.obravik.app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The app's name, version and description. The up arrow leads back to MainActivity, its parent in the manifest.
 */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        val text = TextView(this)
        text.setPadding(48, 48, 48, 48)
        text.text = getString(R.string.about_text, getString(R.string.app_name), version, getString(R.string.app_description))
        setContentView(text)
    }
}
