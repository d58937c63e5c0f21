/*
 * A frame that shows the child at a given index and sets every other child to GONE; an
 * out-of-range index hides them all.
 */
package com.obravik.app

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class StackLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun showLayout(index: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).visibility = if (i == index) VISIBLE else GONE
        }
    }
}
