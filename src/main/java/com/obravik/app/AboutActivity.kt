/*
 * Shows a single padded text view, filled in from the about_text template with the app name, the
 * installed versionName read from PackageManager and the app description, under an up arrow in the
 * action bar.
 */
package com.obravik.app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        val about = getString(R.string.about_text, getString(R.string.app_name), version, getString(R.string.app_description))
        setContentView(TextView(this).apply { setPadding(48, 48, 48, 48); text = about })
    }
}
