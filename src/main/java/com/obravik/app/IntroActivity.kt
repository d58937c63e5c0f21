/*
 * Shows a two-slide AppIntro onboarding unless the stored "INTRO" flag is already true, in which
 * case it forwards at once. Skip, Done and the early exit in onCreate all go through goToNextPage.
 * That method sets the flag, starts MainActivity and finishes this activity, so the intro cannot
 * be reached again with the back button.
 */
package com.obravik.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.AppIntro
import com.github.paolorotolo.appintro.AppIntroFragment
import com.obravik.CoreApplication

class IntroActivity : AppIntro() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Once the intro has been seen, the launcher goes straight on to MainActivity.
        if (CoreApplication.instance.tinyDB.getBoolean("INTRO")) return goToNextPage()
        // Transparent system bars with the layout-fullscreen and hide-navigation flags let the
        // slide colours fill the whole screen. Immersive sticky keeps the navigation bar hidden
        // after a swipe shows it for a moment.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        val title1 = getString(R.string.title_intro_1)
        val des1 = getString(R.string.intro_1)

        this.addSlide(AppIntroFragment.newInstance(title1, des1, R.drawable.ic_massage, ContextCompat.getColor(this, R.color.md_red_500)))
        // The second slide has an empty title and description, so only its image and green
        // background show.
        this.addSlide(AppIntroFragment.newInstance("", "", R.drawable.ic_let_go, ContextCompat.getColor(this, R.color.md_green_500)))

        this.setFadeAnimation()
    }

    override fun onSkipPressed(currentFragment: Fragment) {
        super.onSkipPressed(currentFragment)
        goToNextPage()
    }

    override fun onDonePressed(currentFragment: Fragment) {
        super.onDonePressed(currentFragment)
        goToNextPage()
    }

    override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
        super.onSlideChanged(oldFragment, newFragment)
    }

    private fun goToNextPage() {
        CoreApplication.instance.tinyDB.putBoolean("INTRO", true)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
