/*
 * View binding for activity_main. inflate builds the layout with no parent, and the constructor
 * looks up the FAB, the toggle and the banner container once. Because the properties are non-null,
 * an id missing from the layout fails when the binding is built rather than on later use.
 */
package com.obravik.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obravik.app.R

class ActivityMainBinding private constructor(private val rootView: View) : ViewBinding {
    val fab: FloatingActionButton = rootView.findViewById(R.id.fab)
    val toggleButton: CompoundButton = rootView.findViewById(R.id.toggleButton)
    val bannerAdViewContainer: FrameLayout = rootView.findViewById(R.id.bannerAdViewContainer)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
