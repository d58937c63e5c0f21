package com.obravik.payment

import android.os.Bundle
import android.view.ViewGroup
import com.android.billingclient.api.ProductDetails
import com.google.android.material.button.MaterialButton
import com.obravik.app.databinding.DialogInAppPurchaseBinding
import com.obravik.base.BaseBottomSheetDialog
import com.obravik.utils.extension.isNullOrEmpty
import com.obravik.utils.extension.touchEffect

class InAppPurchaseDialogFragment : BaseBottomSheetDialog<DialogInAppPurchaseBinding>() {

    override fun onBindingCreated(savedInstanceState: Bundle?) {
        binding.ivBack.touchEffect {
            dismiss()
        }
        // Index 1 shows when the product list is null or empty. Otherwise index 0 is shown and
        // gets one button per product.
        if (PaymentManager.instance.productList.isNullOrEmpty()){
            binding.stackLayout.showLayout(1)
        } else {
            binding.stackLayout.showLayout(0)
            for (product: ProductDetails in PaymentManager.instance.productList){
                val button = MaterialButton(requireContext())
                button.text = "Donate ${product.oneTimePurchaseOfferDetails?.formattedPrice}"
                button.layoutParams = ViewGroup.LayoutParams(resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._150sdp), resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._45sdp))

                button.setOnClickListener {
                    // Closes the sheet first, then starts the purchase for this product from the
                    // host activity.
                    dismiss()
                    PaymentManager.instance.buyProduct(requireActivity(), product)
                }
                binding.insertPoint.addView(button)
            }
        }
    }
}
