/*
 * View binding for the purchase sheet. It exposes the back icon, the StackLayout of pages and the
 * insertPoint container, all looked up once in the constructor. Its static inflate(LayoutInflater)
 * matches the signature that BaseBottomSheetDialog looks up by reflection.
 */
package com.obravik.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.obravik.app.R
import com.obravik.app.StackLayout

class DialogInAppPurchaseBinding private constructor(private val rootView: View) : ViewBinding {
    val ivBack: ImageView = rootView.findViewById(R.id.ivBack)
    val stackLayout: StackLayout = rootView.findViewById(R.id.stackLayout)
    val insertPoint: LinearLayout = rootView.findViewById(R.id.insertPoint)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = DialogInAppPurchaseBinding(inflater.inflate(R.layout.dialog_in_app_purchase, null, false))
    }
}
