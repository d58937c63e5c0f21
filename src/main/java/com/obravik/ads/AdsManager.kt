/*
 * Runs AdMob for one activity. A consent check gates SDK setup, and banner, interstitial and
 * app-open ads load from string-resource unit ids. The interstitial is reloaded each time it
 * closes, and its close, or its absence when asked to show, drives onDone. The app-open ad is held
 * until the activity reaches ON_START and is then shown once in a full-screen dialog; loadResume
 * registers this manager as the lifecycle observer that does this.
 */
package com.obravik.ads

import android.app.Dialog
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback
import com.google.android.gms.ads.appopen.AppOpenAdView
import com.obravik.app.R

// onDone runs when an interstitial closes, or at once when showInterstitial has none loaded.
class AdsManager(private val activity: AppCompatActivity, private val onDone: () -> Unit) : LifecycleEventObserver {
    /**
     * Built with the activity, but its consent information is read lazily on first use.
     */
    val adsConsentManager = AdsConsentManager(activity)
    private var interstitialAd: InterstitialAd? = null
    private var resumeAd: AppOpenAd? = null

    /**
     * onReady runs only when canRequestAds is true after gathering, whether or not a FormError
     * came back; otherwise neither MobileAds.initialize nor onReady happens.
     */
    fun checkGDPR(container: ViewGroup, onReady: () -> Unit) {
        adsConsentManager.gatherConsent {
            if (adsConsentManager.canRequestAds()) {
                MobileAds.initialize(activity)
                onReady()
            }
        }
    }

    /**
     * Each call creates a new AdView and appends it, so two calls leave two banners in the
     * container.
     */
    fun loadBanner(container: ViewGroup, unitRes: Int) {
        val adView = AdView(activity)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = activity.getString(unitRes)
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Replaces any earlier interstitial; because the listener reloads this same ad after every
     * close, a later showInterstitial can find it loaded again.
     */
    fun loadInterstitial(unitRes: Int) {
        val ad = InterstitialAd(activity)
        ad.adUnitId = activity.getString(unitRes)
        ad.adListener = object : AdListener() {
            override fun onAdClosed() {
                onDone()
                // The caller's onDone runs before the reload is requested.
                ad.loadAd(AdRequest.Builder().build())
            }
        }
        ad.loadAd(AdRequest.Builder().build())
        interstitialAd = ad
    }

    fun showInterstitial() {
        val ad = interstitialAd
        // With no ad, or one still loading, onDone runs at once, so the caller's flow carries on
        // without an ad.
        if (ad != null && ad.isLoaded) ad.show() else onDone()
    }

    /**
     * A loaded ad is only stored here; it is shown from onStateChanged, which starts getting
     * events once the observer is added below.
     */
    fun loadResume() {
        AppOpenAd.load(activity, activity.getString(R.string.app_open), AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                    resumeAd = ad
                }
            })
        activity.lifecycle.addObserver(this)
    }

    // Shows the loaded app-open ad, once, when the user comes back to the activity.
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Ignores events until an ad has loaded; clearing resumeAd before showing makes each
        // loaded ad show at most once.
        val ad = resumeAd ?: return
        if (event != Lifecycle.Event.ON_START) return
        resumeAd = null
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val adView = AppOpenAdView(activity)
        adView.setAppOpenAd(ad)
        adView.setAppOpenAdPresentationCallback(object : AppOpenAdPresentationCallback() {
            // Closing the ad also closes the full-screen dialog that hosts it.
            override fun onAppOpenAdClosed() = dialog.dismiss()
        })
        dialog.setContentView(adView)
        dialog.show()
    }
}
