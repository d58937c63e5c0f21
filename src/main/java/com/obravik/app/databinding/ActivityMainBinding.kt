package com.obravik.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obravik.app.R

/**
 * View binding of layout activity_main, written as the Gradle plugin would generate it.
 */
class ActivityMainBinding private constructor(
    private val rootView: View,
    val fab: FloatingActionButton,
    val toggleButton: CompoundButton,
    val bannerAdViewContainer: FrameLayout
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false)
            return ActivityMainBinding(root, root.findViewById(R.id.fab), root.findViewById(R.id.toggleButton), root.findViewById(R.id.bannerAdViewContainer))
        }
    }
}
