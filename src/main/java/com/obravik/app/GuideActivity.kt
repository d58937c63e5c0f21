/*
 * Shows the guide_text string as the whole screen in a padded TextView, with an up arrow in the
 * action bar.
 */
package com.obravik.app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class GuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(TextView(this).apply { setPadding(48, 48, 48, 48); setText(R.string.guide_text) })
    }
}
