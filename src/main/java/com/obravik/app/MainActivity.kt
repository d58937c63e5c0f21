/*
 * Hosts the main screen: a toggle that starts and stops ServiceController, a floating button that
 * opens a bottom sheet for two stored settings, and an options menu whose items depend on ad
 * consent, purchase state and remote config. The About and Guide items do not open their screens
 * directly. They store the target in mScreen and ask AdsManager to show an interstitial, and the
 * callback given to AdsManager at construction calls gotoNextScreen. Back presses go through a
 * dispatcher callback that either asks once for a rating or needs a second press within two
 * seconds to exit.
 */
package com.obravik.app

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.ads.AdsManager
import com.obravik.app.databinding.ActivityMainBinding
import com.obravik.base.BaseActivity
import com.obravik.constance.KEY
import com.obravik.model.MessageEvent
import com.obravik.payment.PaymentManager
import com.obravik.service.ServiceController
import com.obravik.utils.AnalyticsUtils
import com.obravik.utils.DialogUtil
import com.obravik.utils.LogUtil
import com.obravik.utils.extension.string
import com.obravik.utils.extension.toast
import com.obravik.utils.openGooglePlay
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity<ActivityMainBinding>() {
    /**
     * Target screen for the next gotoNextScreen call. It is null until an About or Guide item is
     * chosen, and gotoNextScreen does nothing while it is null.
     */
    private var mScreen: SCREEN? = null
    /**
     * This lambda is the only path from AdsManager back into navigation. It reads mScreen when it
     * runs, so mScreen must be set before showInterstitial is called.
     */
    private val adsManager: AdsManager = AdsManager(this) {
        gotoNextScreen()
    }
    private fun gotoNextScreen() {
        if (mScreen == SCREEN.ABOUT) {
            startActivity(Intent(this, AboutActivity::class.java))
        } else if (mScreen == SCREEN.GUIDE) {
            startActivity(Intent(this, GuideActivity::class.java))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setTitle(getString(R.string.app_name))
        onBackPress()

        binding.fab.setOnClickListener { showSettingDialog() }
        binding.toggleButton.setOnCheckedChangeListener{ _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                ServiceController.instance.start()
            } else {
                ServiceController.instance.stop()
            }
        }
    }

    override fun loadADS() {
        LogUtil.d()

        // The three loads are passed as the callback to checkGDPR instead of being run directly,
        // so checkGDPR decides whether and when they run. Inside the callback, resume, banner and
        // interstitial are requested in that order.
        adsManager.checkGDPR(binding.bannerAdViewContainer) {
            adsManager.loadResume()
            adsManager.loadBanner(binding.bannerAdViewContainer, R.string.banner)
            adsManager.loadInterstitial(R.string.interstitial)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.action_purchase)
        val actionGuide = menu.findItem(R.id.action_guide)
        val actionPro = menu.findItem(R.id.action_pro)

        val privacy = menu.findItem(R.id.action_privacy_settings)
        // The privacy settings item appears only when the consent manager reports that privacy
        // options are required.
        privacy?.isVisible = adsManager.adsConsentManager.isPrivacyOptionsRequired()

        // With an active in-app purchase, the item is hidden only in god mode and keeps its menu
        // title. Otherwise it is hidden only in god mode with no current plan. For example, no god
        // mode and no plan gives a visible item titled remove_ads_donate, while any current plan
        // gives a visible item titled Subscription.
        if (item != null) {
            if (PaymentManager.instance.isInAppPurchaseActive()) {
                item.isVisible = !CoreApplication.instance.isGodMode()
            } else {
                if (CoreApplication.instance.isGodMode() && PaymentManager.instance.getCurrentPlan() == null) {
                    item.isVisible = false
                } else {
                    item.isVisible = true
                }
                if (PaymentManager.instance.getCurrentPlan() != null) {
                    item.title = "Subscription"
                } else {
                    item.title = string(R.string.remove_ads_donate)
                }
            }
        }
        if (actionGuide != null) {
            actionGuide.isVisible = true
        }
        // A non-empty MENU_PRO remote config value shows the pro item and moves the guide item
        // into the overflow menu. An empty value hides the pro item and leaves the guide item
        // where the menu resource puts it.
        if (actionPro != null && actionGuide != null) {
            val menuPro = FirebaseRemoteConfig.getInstance().getString("MENU_PRO")
            if (menuPro.isNotEmpty()) {
                actionGuide.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                actionPro.isVisible = true
            } else {
                actionPro.isVisible = false
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_about) {
            mScreen = SCREEN.ABOUT
            adsManager.showInterstitial()
            return true
        } else if (id == R.id.action_purchase) {
            DialogUtil.showRemoveAdsDialog(this)
            return true
        } else if (id == R.id.action_guide) {
            mScreen = SCREEN.GUIDE
            adsManager.showInterstitial()
            return true
        } else if (id == R.id.action_pro) {
            val menuPro = FirebaseRemoteConfig.getInstance().getString("MENU_PRO")
            openGooglePlay(this, menuPro)
            return true
        } else if (id == R.id.action_theme) {
            DialogUtil.showThemeSettingDialog(this)
            return true
        } else if (id == R.id.action_privacy_settings) {
            // Errors from the privacy form are only shown as a toast, and nothing is retried.
            adsManager.adsConsentManager.showPrivacyOptionsForm(this) { formError ->
                if (formError != null) toast(formError.message)
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
     * 0, the first press can never exit.
     */
    private var mBackPressed: Long = 0
    private fun onBackPress() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The rating dialog replaces the exit logic only while RATED is false and
                    // COUNTER is at least 2. RATED is written right after show(), before the user
                    // picks a button, so cancelling the dialog still counts and later presses fall
                    // through to the double-press exit.
                    if (!CoreApplication.instance.tinyDB.getBoolean(KEY.RATED) && CoreApplication.instance.tinyDB.getInt(KEY.COUNTER) >= 2) {
                        AlertDialog.Builder(this@MainActivity)
                            .setMessage(string(R.string.do_you_like))
                            .setCancelable(true)
                            .setNegativeButton(string(R.string.rate) + " 4* 5*") { _, _ ->
                                AnalyticsUtils.rateEvent(false)
                                DialogUtil.showRateDialog(this@MainActivity)
                            }
                            .setPositiveButton(R.string.exit) { _, _ ->
                                exit()
                            }
                            .create()
                            .show()
                        CoreApplication.instance.tinyDB.putBoolean(KEY.RATED, true)
                    } else {
                        // A second press within 2000 ms exits. For example, a press at 10000
                        // stores 10000. A press at 11500 then exits because 12000 > 11500, but a
                        // press at 12500 shows the toast again and becomes the new reference.
                        if (mBackPressed + 2000 > System.currentTimeMillis()) {
                            exit()
                            return
                        } else toast(string(R.string.msg_press_one_again))

                        mBackPressed = System.currentTimeMillis()
                    }
                }
            })
    }
    enum class SCREEN {
        ABOUT, GUIDE
    }

    private fun showSettingDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_setting, null)
        val sbStrong = view.findViewById<SeekBar>(R.id.sbStrong)
        val sbRepeat = view.findViewById<SeekBar>(R.id.sbRepeat)
        // Both sliders start from the stored STRONG and REPEAT values, with 5 as the default when
        // nothing is stored.
        sbStrong.progress = CoreApplication.instance.tinyDB.getIntWithDefault(KEY.STRONG, 5)
        sbRepeat.progress = CoreApplication.instance.tinyDB.getIntWithDefault(KEY.REPEAT, 5)
        sbStrong.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                LogUtil.d("progress: $progress")
                // Each progress step is saved at once, so closing the sheet needs no separate save
                // step.
                CoreApplication.instance.tinyDB.putInt(KEY.STRONG, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The MessageEvent goes to the default EventBus once per finished drag, not on
                // every step. It carries no values of its own, so the new value exists only in
                // storage.
                EventBus.getDefault().post(MessageEvent())
            }
        })
        sbRepeat.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                LogUtil.d("progress: $progress")
                CoreApplication.instance.tinyDB.putInt(KEY.REPEAT, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                EventBus.getDefault().post(MessageEvent())
            }
        })
        val settingBottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        settingBottomSheetDialog.setContentView(view)
        settingBottomSheetDialog.setCancelable(true)
        // The sheet can be closed with back or by touching outside it, and no values are lost
        // because each was saved as it changed.
        settingBottomSheetDialog.setCanceledOnTouchOutside(true)
        settingBottomSheetDialog.show()
    }
}
