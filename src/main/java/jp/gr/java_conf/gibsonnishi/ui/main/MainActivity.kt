/*
 * Hosts the app's main screen: a toolbar, a fragment container and a banner ad, with MainStore
 * supplying toolbar state and an action creator that does the navigation and permission work.
 * onCreate ties the toolbar to MainStore's title, background and icon-visibility values, attaches
 * and loads the ad, and on first creation shows the recording fragment and asks for record and
 * storage permissions. Permission outcomes return through onRequestPermissionsResult under request
 * code 1 and through onActivityResult, and both can show the denied-permission dialog. The pause,
 * resume and destroy callbacks forward to the ad manager.
 */
package jp.gr.java_conf.gibsonnishi.ui.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.ads.BannerAdManager
import jp.gr.java_conf.gibsonnishi.base.extensions.observeNotNull
import jp.gr.java_conf.gibsonnishi.base.extensions.observeOnceOnly
import jp.gr.java_conf.gibsonnishi.databinding.ToolbarFrameBinding
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.helper.PermissionLists
import jp.gr.java_conf.gibsonnishi.helper.SystemBarColors
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.permission.PermissionHelper

class MainActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var storeProvider: ViewModelFactory

    @Inject
    lateinit var adMobUseCase: BannerAdManager

    private var navigationIcon: Drawable? = null

    /**
     * Created on first access through the injected factory and scoped to this activity; the first
     * use is the toolbar observers in onCreate.
     */
    private val viewModel: MainStore by lazy {
        storeProvider.getActivityViewModel(this@MainActivity, MainStore::class)
    }

    /**
     * First access inflates activity_main and makes it the content view, so it must not be touched
     * before setTheme and super.onCreate; here that first access is the toolbar icon assignment.
     */
    private val binding: ToolbarFrameBinding by lazy {
        DataBindingUtil.setContentView<ToolbarFrameBinding>(this@MainActivity, R.layout.activity_main)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // If any record or storage permission is still denied when this result arrives, the
            // denied-permission dialog is shown with request code 1, the same code
            // onRequestPermissionsResult handles.
            4677 -> {
                Logger.verbose("PERMISSION_REQUEST_CODE")
                if (PermissionHelper.hasDeniedPermission(this@MainActivity, PermissionLists.recordAndStoragePermissions)) {
                    viewModel.actionCreator.showDeniedPermissionDialog(this@MainActivity, 1)
                }
            }
            else -> {
                // Every attached fragment receives every other result, whichever one started the
                // request, so each fragment has to filter by requestCode itself.
                val fragments = supportFragmentManager.fragments
                for (fragment in fragments) {
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and before the lazy binding inflates any view, so
        // the layout is inflated with it.
        setTheme(R.style.NoActionBarTheme)
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        volumeControlStream = AudioManager.STREAM_MUSIC

        // Kept in a field so the icon can be put back after toolbarIconVisible has hidden it by
        // setting null.
        navigationIcon = ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_arrow_back_white_24dp)
        binding.toolBar.navigationIcon = ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_arrow_back_white_24dp)
        SystemBarColors.setNavigationBarColorFromAttr(R.attr.colorPrimary, this)
        SystemBarColors.setStatusBarColorFromAttr(R.attr.colorPrimary, this)

        setSupportActionBar(binding.toolBar)

        // Only showMediaList adds a back-stack entry, so the arrow returns from the media list to
        // the recording fragment, which is added without one.
        binding.toolBar.setNavigationOnClickListener {
            supportFragmentManager.popBackStack()
        }

        viewModel.toolbarBackground.observeNotNull(this@MainActivity) { binding.toolBar.background = it }
        viewModel.toolbarTitle.observeNotNull(this@MainActivity) { binding.toolBar.title = it }
        viewModel.toolbarIconVisible.observeNotNull(this@MainActivity) { binding.toolBar.navigationIcon = if (it) navigationIcon else null }

        // The handler clears the stored legacy result before showing its message in a snackbar.
        viewModel.legacyMessage.observeOnceOnly(this@MainActivity) {
            viewModel.actionCreator.clearLegacyData()
            viewModel.actionCreator.showSnackbar(binding.root, it)
        }

        // Banner ads: on every creation, since each activity has its own ad container and ad.
        binding.adView.apply {
            adMobUseCase.updateAdSize(
                windowManager = this@MainActivity.windowManager,
                width = width.toFloat()
            )
            addView(adMobUseCase.adView)
        }
        // Only on first creation. After recreation, the restored fragments stay as they are, and
        // permissions are not requested again.
        if (savedInstanceState == null) {
            viewModel.actionCreator.showRecording(this@MainActivity)

            // Request code 1 must match the case in onRequestPermissionsResult, where the outcome
            // is handled.
            viewModel.actionCreator.requestStoragePermissions(this@MainActivity, 1)
        }

        // Runs on every creation, including recreation.
        adMobUseCase.loadAd()

        // These three checks run on every creation, so ongoing playback, a legacy move or a
        // running transfer reopens its screen after recreation too.
        viewModel.actionCreator.showMediaListIfPlaying(this@MainActivity)
        viewModel.actionCreator.checkLegacyFiles(this@MainActivity)
        viewModel.actionCreator.openTransferIfRunning(this@MainActivity)
    }

    override fun onDestroy() {
        // The ad is released before the binding is unbound and the base class is destroyed.
        adMobUseCase.destroyAd()
        binding.unbind()
        super.onDestroy()
    }

    override fun onPause() {
        // The ad is paused before the base callback, mirroring onResume, which resumes it after.
        adMobUseCase.pauseAd()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // An empty grantResults array, which is how an interrupted request arrives, counts
                // as denied; otherwise the check reads the current grant state of the whole
                // permission list rather than the individual results.
                val primaryStorageAllGranted =
                    grantResults.isNotEmpty() && PermissionHelper.areAllGranted(
                        this@MainActivity,
                        PermissionLists.recordAndStoragePermissions
                    )
                if (primaryStorageAllGranted) {
                    Logger.verbose("Granted, primary storage")
                    // Once everything is granted, the legacy-file check runs again.
                    viewModel.actionCreator.checkLegacyFiles(this@MainActivity)
                } else {
                    viewModel.actionCreator.showDeniedPermissionDialog(this@MainActivity, 1)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        adMobUseCase.resumeAd()
    }
}
