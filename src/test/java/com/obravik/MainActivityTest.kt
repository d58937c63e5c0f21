package com.obravik

import android.app.ActivityManager
import android.content.ComponentName
import android.content.DialogInterface
import android.os.Vibrator
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuItemImpl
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
    private val vibrator get() = shadowOf(app.getSystemService(Vibrator::class.java))

    @Test
    fun switchStartsTheForegroundVibrationAndStopsIt() {
        val main = launchMain()
        main.binding.toggleButton.isChecked = true
        val started = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(VibrateService::class.java, started).create().startCommand(0, 1)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("vibrate_channel", notification.channelId)
        assertEquals("is running", shadowOf(notification).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        Thread.sleep(400)
        assertEquals(500L, vibrator.milliseconds)
        // The host reports the service as running, as Android would.
        val running = ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(app, VibrateService::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        main.binding.toggleButton.isChecked = false
        assertEquals(started.component, shadowOf(app).nextStoppedService.component)
        service.destroy()
    }

    @Test
    fun settingsSheetStartsAtTheSavedValuesAndTheRunningServiceReloadsThem() {
        tinyDB.putInt(KEY.REPEAT, 3)
        val main = launchMain()
        val service = Robolectric.buildService(VibrateService::class.java).create().startCommand(0, 1)
        main.binding.fab.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val strong = sheet.findViewById<SeekBar>(R.id.sbStrong)
        assertEquals(5, strong.progress)
        assertEquals(3, sheet.findViewById<SeekBar>(R.id.sbRepeat).progress)
        strong.progress = 8
        assertEquals(8, tinyDB.getInt(KEY.STRONG))
        shadowOf(strong).onSeekBarChangeListener.onStopTrackingTouch(strong)
        Thread.sleep(400)
        assertEquals(800L, vibrator.milliseconds)
        service.destroy()
    }

    @Test
    fun consentGateLoadsTheBannerAndAboutAndGuideOpenWithNoInterstitialLoaded() {
        val main = launchMain()
        assertTrue(main.binding.bannerAdViewContainer.getChildAt(0) is AdView)
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_about))
        assertEquals(AboutActivity::class.java.name, nextActivity().component!!.className)
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_guide))
        assertEquals(GuideActivity::class.java.name, nextActivity().component!!.className)
    }

    @Test
    fun privacyItemShowsWhenRequiredAndAFormErrorIsToasted() {
        val main = launchMain()
        assertFalse(main.preparedMenu().findItem(R.id.action_privacy_settings).isVisible)
        UserMessagingPlatform.getConsentInformation(app).privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.REQUIRED
        UserMessagingPlatform.privacyOptionsFormError = FormError("form failed")
        assertTrue(main.preparedMenu().findItem(R.id.action_privacy_settings).isVisible)
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_privacy_settings))
        assertEquals("form failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun proItemFollowsTheRemoteValueAndOpensItsListing() {
        val main = launchMain()
        assertFalse(main.preparedMenu().findItem(R.id.action_pro).isVisible)
        val defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("MENU_PRO" to "com.example.pro"))
        while (!defaults.isComplete) idle() // its file is written on a background thread
        val menu = main.preparedMenu()
        assertTrue(menu.findItem(R.id.action_pro).isVisible)
        assertTrue((menu.findItem(R.id.action_guide) as MenuItemImpl).requiresOverflow())
        main.onOptionsItemSelected(menu.findItem(R.id.action_pro))
        assertEquals("market://details?id=com.example.pro", nextActivity().dataString)
    }

    @Test
    fun themeChoiceIsAppliedAndKept() {
        val main = launchMain()
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_theme))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, tinyDB.getInt(KEY.THEME))
    }

    @Test
    fun firstBackFromTheSecondLaunchShowsTheRatingPromptOnce() {
        tinyDB.putInt(KEY.COUNTER, 2)
        val main = launchMain()
        main.onBackPressedDispatcher.onBackPressed()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        // Dialog buttons run their listeners from the main looper.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.obravik.app", nextActivity().dataString)
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(app.getString(R.string.msg_press_one_again), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loadingDialogShowsAndHides() {
        val main = launchMain()
        fun call(name: String) = BaseActivity::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(main)
        call("showLoading")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        call("hideLoading")
        assertFalse(dialog.isShowing)
    }
}
