/*
 * Drives MainActivity under Robolectric. It covers the vibration switch and its foreground
 * service, the settings sheet, consent and banner loading, each options-menu item, theme, the
 * rating prompt, the loading dialog and the donation flow through PaymentManager's broadcasts.
 * Results are read from shadows, the latest dialog or toast, and the next started activity or
 * service.
 */
package com.obravik

import android.app.ActivityManager
import android.app.Instrumentation
import android.content.DialogInterface
import android.os.Vibrator
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.app.AboutActivity
import com.obravik.app.GuideActivity
import com.obravik.app.LoadingDialog
import com.obravik.app.MainActivity
import com.obravik.app.R
import com.obravik.base.BaseActivity
import com.obravik.constance.KEY
import com.obravik.payment.InAppPurchaseDialogFragment
import com.obravik.payment.PaymentManager
import com.obravik.service.VibrateService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {
    /**
     * Sleeps 400 ms of real time, then returns the duration of the last vibration the shadow
     * Vibrator recorded; these tests expect 500 ms with no strength saved and 800 ms after
     * strength 8.
     */
    private fun vibrated() = Thread.sleep(400).let { shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds }

    @Test
    fun switchStartsTheForegroundVibrationAndStopsIt() {
        val main = launchMain()
        main.binding.toggleButton.isChecked = true
        // Checking the switch only records the start request, so the service is then built by hand
        // from that intent and given a start command.
        val started = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(VibrateService::class.java, started).create().startCommand(0, 1)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("vibrate_channel", notification.channelId)
        assertEquals("is running", shadowOf(notification).contentText)
        // Tapping the notification must lead back to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertEquals(500L, vibrated())
        // Android reports the service as running:
        val running = ActivityManager.RunningServiceInfo().apply { this.service = started.component }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        main.binding.toggleButton.isChecked = false
        // Unchecking must stop the same component that was started.
        assertEquals(started.component, shadowOf(app).nextStoppedService.component)
        // The service was built by hand, not through launch, so closeApp would not destroy it.
        service.destroy()
    }

    @Test
    fun settingsSheetStartsAtTheSavedValuesAndTheRunningServiceReloadsThem() {
        // REPEAT is saved as 3 before launch, so the sheet must read it from TinyDB; STRONG is
        // left unset and is expected to show 5.
        tinyDB.putInt(KEY.REPEAT, 3)
        val main = launchMain()
        // The service runs before the sheet opens, so the later vibration must come from an
        // instance that picks up the new value.
        val service = Robolectric.buildService(VibrateService::class.java).create().startCommand(0, 1)
        main.binding.fab.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val strong = sheet.findViewById<SeekBar>(R.id.sbStrong)
        assertEquals(5, strong.progress)
        assertEquals(3, sheet.findViewById<SeekBar>(R.id.sbRepeat).progress)
        // Changing progress alone must already store 8 under KEY.STRONG, before any drag ends.
        strong.progress = 8
        assertEquals(8, tinyDB.getInt(KEY.STRONG))
        // Ending the drag is what triggers the vibration checked next: strength 8 gives 800 ms.
        shadowOf(strong).onSeekBarChangeListener.onStopTrackingTouch(strong)
        assertEquals(800L, vibrated())
        service.destroy()
    }

    @Test
    fun consentGateLoadsTheBannerAndAboutAndGuideOpenWithNoInterstitialLoaded() {
        val main = launchMain()
        // An AdView as the first child shows that consent allowed ads here.
        assertTrue(main.binding.bannerAdViewContainer.getChildAt(0) is AdView)
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_about))
        // nextActivity is read without idling, so the About start must happen during
        // onOptionsItemSelected.
        assertEquals(AboutActivity::class.java.name, nextActivity().component!!.className)
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_guide))
        assertEquals(GuideActivity::class.java.name, nextActivity().component!!.className)
    }

    @Test
    fun privacyItemShowsWhenRequiredAndAFormErrorIsToasted() {
        val main = launchMain()
        // closeApp leaves the requirement status NOT_REQUIRED, so the item starts hidden.
        assertFalse(main.preparedMenu().findItem(R.id.action_privacy_settings).isVisible)
        UserMessagingPlatform.getConsentInformation(app).privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.REQUIRED
        // The form error is set before the item is chosen; its message is expected as the latest
        // toast.
        UserMessagingPlatform.privacyOptionsFormError = FormError("form failed")
        assertTrue(main.preparedMenu().findItem(R.id.action_privacy_settings).isVisible)
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_privacy_settings))
        assertEquals("form failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun proItemFollowsTheRemoteValueAndOpensItsListing() {
        val main = launchMain()
        // The item stays hidden while no MENU_PRO value is available.
        assertFalse(main.preparedMenu().findItem(R.id.action_pro).isVisible)
        val defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("MENU_PRO" to "com.example.pro"))
        while (!defaults.isComplete) idle() // its file is written on a background thread
        val menu = main.preparedMenu()
        assertTrue(menu.findItem(R.id.action_pro).isVisible)
        // Once the pro item shows, guide is expected to move into the overflow.
        assertTrue((menu.findItem(R.id.action_guide) as MenuItemImpl).requiresOverflow())
        main.onOptionsItemSelected(menu.findItem(R.id.action_pro))
        // The URL matches the market: form built by openGooglePlay for the remote package name.
        assertEquals("market://details?id=com.example.pro", nextActivity().dataString)
    }

    @Test
    fun themeChoiceIsAppliedAndKept() {
        launchMain().onOptionsItemSelected(RoboMenuItem(R.id.action_theme))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Position 1 maps to MODE_NIGHT_YES through DialogUtil's NIGHT_MODES; both the live
        // default and the stored THEME must hold it.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, tinyDB.getInt(KEY.THEME))
    }

    @Test
    fun firstBackFromTheSecondLaunchShowsTheRatingPromptOnce() {
        // The counter is written directly, as if two launches had been counted.
        tinyDB.putInt(KEY.COUNTER, 2)
        val main = launchMain()
        // The first back press is expected to raise the rating prompt.
        main.onBackPressedDispatcher.onBackPressed()
        // Dialog buttons run their listeners from the main looper.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button opens the listing of the app's own package.
        assertEquals("market://details?id=com.obravik.app", nextActivity().dataString)
        main.onBackPressedDispatcher.onBackPressed()
        // A further back press gives the press-again toast rather than another prompt.
        assertEquals(app.getString(R.string.msg_press_one_again), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loadingDialogShowsAndHides() {
        val main = launchMain()
        // getDeclaredMethod finds methods declared on BaseActivity whatever their visibility, and
        // isAccessible lets them be invoked from here.
        fun call(name: String) = BaseActivity::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(main)
        call("showLoading")
        val dialog = ShadowDialog.getLatestDialog()
        // The latest dialog must be a LoadingDialog and currently showing.
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        call("hideLoading")
        assertFalse(dialog.isShowing)
    }

    private fun MainActivity.openDonationSheet(): InAppPurchaseDialogFragment {
        onOptionsItemSelected(RoboMenuItem(R.id.action_purchase))
        // Idling lets the fragment transaction commit; single() fails if no fragment, or more than
        // one, was added.
        idle()
        return supportFragmentManager.fragments.single() as InAppPurchaseDialogFragment
    }

    @Test
    fun donateItemOpensTheEmptyPageForAnUnpaidUserWithNoProducts() {
        val main = launchMain()
        val item = main.preparedMenu().findItem(R.id.action_purchase)
        // An unpaid user sees the purchase item.
        assertTrue(item.isVisible)
        assertEquals("Remove ads / donate", item.title)
        val sheet = main.openDonationSheet()
        // productList is empty after closeApp, so the only visible text is nothing_to_buy; texts
        // skips the pages that are not visible.
        assertEquals(listOf(main.getString(R.string.nothing_to_buy)), sheet.binding.stackLayout.texts())
    }

    @Test
    fun donateButtonStartsThePurchaseAndItsFailureShowsTheFailureSheet() {
        val json = """{"productId":"com.obravik.donate.1","type":"inapp","oneTimePurchaseOfferDetails":{"formattedPrice":"$0.99"}}"""
        PaymentManager.instance.productList = listOf(
            ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json)
        )
        val main = launchMain()
        val sheet = main.openDonationSheet()
        // The button label comes from formattedPrice in the JSON.
        assertEquals(listOf("Donate $0.99"), sheet.binding.stackLayout.texts())
        // The first child of insertPoint is the button for the single product.
        sheet.binding.insertPoint.getChildAt(0).performClick()
        idle()
        // The sheet is removed once the purchase starts.
        assertFalse(sheet.isAdded)
        // No Play service answers here, so the billing flow fails at once.
        val failure = ShadowDialog.getLatestDialog().window!!.decorView
        // withText throws if the failure message is missing.
        failure.withText(main.getString(R.string.purchase_unsuccess))
    }

    @Test
    fun okPurchaseShowsTheSuccessSheetThenGodModeHidesTheItemAndRunsNoAds() {
        val main = launchMain()
        // Resuming twice must still leave one receiver for the purchase broadcast, read through
        // LocalBroadcastManager's private mActions map.
        repeat(2) { Instrumentation().callActivityOnResume(main) }
        val records = LocalBroadcastManager::class.java.getDeclaredField("mActions").apply { isAccessible = true }.get(LocalBroadcastManager.getInstance(app)) as Map<*, List<*>>
        assertEquals(1, records[BaseActivity.INTENT_FILTER_BUY_PRODUCT]!!.size)
        val purchase = Purchase("""{"productId":"com.obravik.donate.2","purchaseToken":"token","acknowledged":true}""", "")
        // Calls the listener directly with an OK result, as the billing client would after a
        // purchase.
        PaymentManager.instance.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), listOf(purchase))
        // LocalBroadcastManager delivers on the main looper, so idling lets the success sheet
        // appear.
        idle()
        val success = ShadowDialog.getLatestDialog().window!!.decorView
        success.withText(main.getString(R.string.purchase_success))
        success.withText(main.getString(android.R.string.ok)).performClick()
        idle()
        // Confirming the success sheet is expected to finish the activity.
        assertTrue(main.isDestroyed)
        // isGodMode turning true shows the purchase reached ownedPurchases.
        assertTrue(CoreApplication.instance.isGodMode())
        // The singleton still holds the purchase until closeApp, so a fresh launch is paid: it has
        // no purchase item and no banner.
        val paid = launchMain()
        assertFalse(paid.preparedMenu().findItem(R.id.action_purchase).isVisible)
        assertEquals(0, paid.binding.bannerAdViewContainer.childCount)
    }
}
