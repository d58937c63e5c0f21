package com.obravik

import android.view.View
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.obravik.app.MainActivity
import com.obravik.app.R
import com.obravik.payment.InAppPurchaseDialogFragment
import com.obravik.payment.PaymentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

class PurchaseTest : AppTest() {
    private fun MainActivity.openDonationSheet(): InAppPurchaseDialogFragment {
        onOptionsItemSelected(RoboMenuItem(R.id.action_purchase))
        idle()
        return supportFragmentManager.fragments.single() as InAppPurchaseDialogFragment
    }

    @Test
    fun donateItemOpensTheEmptyPageForAnUnpaidUserWithNoProducts() {
        val main = launchMain()
        val item = main.preparedMenu().findItem(R.id.action_purchase)
        assertTrue(item.isVisible)
        assertEquals("Remove ads / donate", item.title)
        val sheet = main.openDonationSheet()
        assertEquals(listOf(main.getString(R.string.nothing_to_buy)), sheet.binding.stackLayout.texts())
    }

    @Test
    fun donateButtonStartsThePurchaseAndItsFailureShowsTheFailureSheet() {
        val json = """{"productId":"com.obravik.donate.1","type":"inapp","title":"Donate","name":"Donate",
            "oneTimePurchaseOfferDetails":{"priceAmountMicros":990000,"priceCurrencyCode":"USD","formattedPrice":"$0.99"}}"""
        PaymentManager.instance.productList = listOf(
            ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json)
        )
        val main = launchMain()
        val sheet = main.openDonationSheet()
        assertEquals(listOf("Donate $0.99"), sheet.binding.stackLayout.texts())
        sheet.binding.insertPoint.getChildAt(0).performClick()
        idle()
        assertFalse(sheet.isAdded)
        // No Play service answers here, so the billing flow fails at once.
        val failure = ShadowDialog.getLatestDialog().window!!.decorView
        failure.withText(main.getString(R.string.purchase_unsuccess))
    }

    @Test
    fun okPurchaseShowsTheSuccessSheetThenGodModeHidesTheItemAndRunsNoAds() {
        val main = launchMain()
        val purchase = Purchase("""{"productId":"com.obravik.donate.2","purchaseToken":"token","acknowledged":true}""", "")
        PaymentManager.instance.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), listOf(purchase))
        idle()
        val success = ShadowDialog.getLatestDialog().window!!.decorView
        success.withText(main.getString(R.string.purchase_success))
        success.withText(main.getString(android.R.string.ok)).performClick()
        idle()
        assertTrue(main.isDestroyed)
        assertTrue(CoreApplication.instance.isGodMode())
        val paid = launchMain()
        assertFalse(paid.preparedMenu().findItem(R.id.action_purchase).isVisible)
        assertEquals(0, paid.binding.bannerAdViewContainer.childCount)
    }
}
