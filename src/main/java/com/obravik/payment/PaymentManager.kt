/*
 * Wraps one Play BillingClient in a lazy singleton. startConnection builds the client; once setup
 * succeeds, it loads product details for KEY.PRODUCTS and replays already owned one-time and
 * subscription purchases. buyProduct launches the purchase flow, and its outcome arrives in
 * onPurchasesUpdated. Purchases in the PURCHASED state are kept in ownedPurchases and acknowledged
 * if needed, and isInAppPurchaseActive and getCurrentPlan answer from that list, which
 * CoreApplication.isGodMode reads.
 */
package com.obravik.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.obravik.CoreApplication
import com.obravik.base.BaseActivity
import com.obravik.constance.KEY

/**
 * Play billing. Every purchase result goes out as the local broadcast that BaseActivity listens for.
 */
class PaymentManager private constructor() : PurchasesUpdatedListener {
    /**
     * Empty until the product query answers OK; a failed query leaves the list as it was.
     */
    var productList: List<ProductDetails> = emptyList()
    /**
     * handlePurchase appends without checking for an entry already present, so a purchase reported
     * both by the startup query and by the update listener is listed twice.
     */
    internal val ownedPurchases = mutableListOf<Purchase>()
    /**
     * lateinit: calling buyProduct before startConnection throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    fun startConnection(context: Context) {
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup stops here, leaving productList empty and ownedPurchases
                // unchanged.
                if (billingResult.responseCode != BillingResponseCode.OK) return
                // Only one-time (INAPP) product details are requested, one entry per id in
                // KEY.PRODUCTS.
                val products = KEY.PRODUCTS.map {
                    QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(ProductType.INAPP).build()
                }
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, details ->
                    if (result.responseCode == BillingResponseCode.OK) productList = details
                }
                // Both one-time and subscription purchases are queried, so getCurrentPlan can find
                // subscriptions owned before this start.
                for (type in listOf(ProductType.INAPP, ProductType.SUBS)) {
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, purchases ->
                        if (result.responseCode == BillingResponseCode.OK) purchases.forEach(::handlePurchase)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun buyProduct(activity: Activity, product: ProductDetails) {
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build()
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        val billingResult = billingClient.launchBillingFlow(activity, params)
        // Only a failed launch is broadcast here; a flow that launched reports through
        // onPurchasesUpdated.
        if (billingResult.responseCode != BillingResponseCode.OK) sendPurchaseResult(billingResult.responseCode)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingResponseCode.OK) purchases?.forEach(::handlePurchase)
        // Broadcasts every outcome, user cancel included, with the raw response code; purchases
        // are recorded first, so receivers see the updated ownedPurchases.
        sendPurchaseResult(billingResult.responseCode)
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending purchases, and purchases in any other non-PURCHASED state, are ignored.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        ownedPurchases.add(purchase)
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // The acknowledgement result is ignored; the purchase already counts as owned from the
            // line above.
            billingClient.acknowledgePurchase(params) {}
        }
    }

    private fun sendPurchaseResult(responseCode: Int) {
        val intent = Intent(BaseActivity.INTENT_FILTER_BUY_PRODUCT).putExtra(BaseActivity.PURCHASE_RESPONSE_CODE, responseCode)
        // Uses the application context through CoreApplication.instance, so it needs
        // CoreApplication.onCreate to have run.
        LocalBroadcastManager.getInstance(CoreApplication.instance).sendBroadcast(intent)
    }

    /**
     * True when any owned purchase contains a one-time product id listed in KEY.PRODUCTS.
     */
    fun isInAppPurchaseActive(): Boolean = ownedPurchases.any { purchase -> purchase.products.any { it in KEY.PRODUCTS } }

    /**
     * The first owned purchase that contains a subscription id, or null when there is none.
     */
    fun getCurrentPlan(): Purchase? = ownedPurchases.firstOrNull { purchase -> purchase.products.any { it in KEY.SUBSCRIPTIONS } }

    companion object {
        /**
         * Created on first access and shared for the life of the process.
         */
        val instance: PaymentManager by lazy { PaymentManager() }
    }
}
