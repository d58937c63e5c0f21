package com.obravik.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.obravik.app.R
import com.obravik.app.StackLayout

/**
 * View binding of layout dialog_in_app_purchase, written as the Gradle plugin would generate it.
 */
class DialogInAppPurchaseBinding private constructor(
    private val rootView: View,
    val ivBack: ImageView,
    val stackLayout: StackLayout,
    val insertPoint: LinearLayout
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogInAppPurchaseBinding {
            val root = inflater.inflate(R.layout.dialog_in_app_purchase, null, false)
            return DialogInAppPurchaseBinding(root, root.findViewById(R.id.ivBack), root.findViewById(R.id.stackLayout), root.findViewById(R.id.insertPoint))
        }
    }
}
