/*
 * A base class for Robolectric app tests. launch follows the activity chain from the launcher
 * intent and keeps each controller so closeApp can tear it down. Helpers read menus and visible
 * texts. After each test, closeApp resets the singletons and static settings that survive between
 * tests, so each test starts from defaults.
 */
package com.obravik

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuBuilder
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.FirebaseApp
import com.obravik.app.MainActivity
import com.obravik.payment.PaymentManager
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every access reads CoreApplication.instance again instead of keeping the first
     * TinyDB.
     */
    val tinyDB get() = CoreApplication.instance.tinyDB
    private val controllers = mutableListOf<ActivityController<*>>()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun nextActivity() = shadowOf(app).nextStartedActivity

    // Starts the manifest's launcher activity, then each one it hands over to; returns the last.
    fun launch(): Activity {
        // Robolectric's wall clock starts near 0, which the app compares times with.
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup()
            controllers += controller
            // nextStartedActivity removes the queued intent, so each hand-over is followed once;
            // when no new intent is queued, the loop ends.
            intent = nextActivity() ?: return controller.get()
        }
    }

    fun launchMain(): MainActivity {
        // INTRO is stored before launch; the cast below throws if the chain ends at any activity
        // other than MainActivity.
        tinyDB.putBoolean("INTRO", true)
        return launch() as MainActivity
    }

    /**
     * Builds a new menu on each call, so visibility reflects state at that moment; tests call it
     * again after changing state.
     */
    fun MainActivity.preparedMenu() = MenuBuilder(this).also { onCreateOptionsMenu(it); onPrepareOptionsMenu(it) }

    /**
     * A view that is not VISIBLE hides its whole subtree; Buttons count as TextViews, so their
     * labels are included.
     */
    fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        this is TextView && text.isNotEmpty() -> listOf(text.toString())
        else -> emptyList()
    }

    /**
     * first() throws NoSuchElementException when nothing matches, so a call also serves as an
     * assertion that the text is shown.
     */
    fun View.withText(text: String): View = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()

    // Robolectric keeps static state between tests: put it back.
    @After
    fun closeApp() {
        // Takes every launched activity through pause, stop and destroy.
        controllers.forEach { it.pause().stop().destroy() }
        FirebaseApp.clearInstancesForTest()
        // The PaymentManager singleton outlives the test, so its products and purchases are
        // cleared by hand.
        PaymentManager.instance.productList = emptyList()
        PaymentManager.instance.ownedPurchases.clear()
        UserMessagingPlatform.getConsentInformation(app).privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED
        UserMessagingPlatform.privacyOptionsFormError = null
        // The default night mode is static in AppCompatDelegate, so a theme test would otherwise
        // leak into later ones.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }
}
