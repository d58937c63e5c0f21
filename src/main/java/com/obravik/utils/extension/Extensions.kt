/*
 * Small helpers for Context, collections and views.
 */
package com.obravik.utils.extension

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes

fun Context.string(@StringRes resId: Int): String = getString(resId)

fun Context.toast(message: String?) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

/**
 * Treats a null receiver as empty, so it can be called on a nullable collection.
 */
fun Collection<*>?.isNullOrEmpty(): Boolean = this == null || isEmpty()

/**
 * Dims the view to half alpha while pressed and restores it on release or cancel; returning false
 * lets the touch reach the click listener, which runs the action.
 */
fun View.touchEffect(action: () -> Unit) {
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.alpha = 0.5f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = 1f
        }
        false
    }
    setOnClickListener { action() }
}
