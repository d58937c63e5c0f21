/*
 * Stand-in for AppIntro (com.github.paolorotolo:appintro), whose served builds need the old support library:
 * the added slides one at a time, with Skip and Next/Done buttons. Only what IntroActivity uses.
 */
package com.github.paolorotolo.appintro

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

private const val CONTAINER_ID = 0x0a11

/**
 * Shows one slide at a time by replacing a fragment in a plain container, with no swiping and no
 * page indicator, unlike the library, which pages its slides in a ViewPager.
 */
open class AppIntro : AppCompatActivity() {
    private val slides = mutableListOf<Fragment>()
    private var current = 0
    private var fade = false
    private lateinit var nextButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bar = LinearLayout(this)
        bar.addView(Button(this).apply { text = "Skip"; setOnClickListener { onSkipPressed(slides[current]) } })
        nextButton = Button(this).apply { setOnClickListener { if (current == slides.lastIndex) onDonePressed(slides[current]) else showSlide(current + 1) } }
        bar.addView(nextButton)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(context).apply { id = CONTAINER_ID }, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(bar)
        })
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        if (slides.size == 1) showSlide(0) else nextButton.text = "Next"
    }

    /**
     * Only sets a flag that adds a fade to each fragment replacement, whereas the library applies
     * a fade page transformer to its pager.
     */
    fun setFadeAnimation() {
        fade = true
    }

    private fun showSlide(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        if (fade) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        transaction.replace(CONTAINER_ID, slides[index]).commitNow()
        val old = if (index == current) null else slides[current]
        current = index
        nextButton.text = if (index == slides.lastIndex) "Done" else "Next"
        onSlideChanged(old, slides[index])
    }

    open fun onSkipPressed(currentFragment: Fragment) {}

    open fun onDonePressed(currentFragment: Fragment) {}

    open fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {}
}

class AppIntroFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        LinearLayout(requireContext()).apply {
            val args = requireArguments()
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(args.getInt("bgColor"))
            addView(TextView(context).apply { text = args.getCharSequence("title"); textSize = 24f; setTextColor(Color.WHITE) })
            addView(ImageView(context).apply { setImageResource(args.getInt("imageDrawable")) })
            addView(TextView(context).apply { text = args.getCharSequence("description"); setTextColor(Color.WHITE) })
        }

    companion object {
        @JvmStatic
        fun newInstance(title: CharSequence, description: CharSequence, imageDrawable: Int, bgColor: Int) = AppIntroFragment().apply {
            arguments = bundleOf("title" to title, "description" to description, "imageDrawable" to imageDrawable, "bgColor" to bgColor)
        }
    }
}
