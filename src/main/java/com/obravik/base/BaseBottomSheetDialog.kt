/*
 * A base bottom sheet that builds its view binding by reflection. onCreateView reads the
 * subclass's generic superclass, takes the first type argument and calls that class's static
 * inflate(LayoutInflater). Subclasses then do their setup in onBindingCreated, which onViewCreated
 * calls once the binding and its view exist.
 */
package com.obravik.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.lang.reflect.ParameterizedType

// Subclasses give a concrete ViewBinding type argument, inflated as in BaseActivity.
abstract class BaseBottomSheetDialog<B : ViewBinding> : BottomSheetDialogFragment() {
    private var _binding: B? = null
    /**
     * Throws NullPointerException if read before onCreateView has set _binding.
     */
    val binding: B get() = _binding!!

    abstract fun onBindingCreated(savedInstanceState: Bundle?)

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val type = javaClass.genericSuperclass as ParameterizedType
        _binding = (type.actualTypeArguments.first() as Class<*>).getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, inflater) as B
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBindingCreated(savedInstanceState)
    }
}
