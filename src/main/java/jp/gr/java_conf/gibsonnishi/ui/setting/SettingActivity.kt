/*
 * Shows the settings menu as a RecyclerView list and sends every user action to the view model's
 * action creator. Changes flow back through LiveData chains. A storage UUID change triggers a
 * removable-storage check, and a settings change refetches the menu. The new menu list is pushed
 * into the adapter, and a legacy message is cleared and then shown as a snackbar. A result for
 * request 100 either falls back to the primary external storage or refetches the menu.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.extensions.observeNotNull
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings
import jp.gr.java_conf.gibsonnishi.databinding.ListFragmentBinding
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.helper.SystemBarColors
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.view.list.settings.SettingsAdapter

class SettingActivity : DaggerAppCompatActivity() {
    @Inject
    internal lateinit var storeProvider: ViewModelFactory
    /**
     * Lazy, so storeProvider is read only after super.onCreate has injected it; onActivityResult
     * depends on the same ordering.
     */
    private val viewModel by lazy { storeProvider.getActivityViewModel(this, SettingViewModel::class) }
    @Inject
    internal lateinit var resourceProvider: ResourceProvider

    /**
     * The first access inflates the layout and sets it as the content view; in onCreate that
     * happens at setHasFixedSize, after the system bar colours are applied.
     */
    private val binding by lazy { DataBindingUtil.setContentView<ListFragmentBinding>(this, R.layout.activity_setting) }
    private val adapter = SettingsAdapter()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.verbose("result")

        when (requestCode) {
            100 -> {
                // A cancelled result or a result without data resets the saved storage to the
                // primary external volume rather than keeping an unconfirmed choice.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    viewModel.actionCreator.setSaveStorageUuid(RecordingSettings.EXTERNAL_PRIMARY_UUID)

                } else {
                    // On success the menu is fetched again so that the list reflects the stored
                    // setting.
                    viewModel.actionCreator.fetchSettingMenu("onActivityResult")
                }
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBarColors.setNavigationBarColorFromAttr(R.attr.colorPrimary, this)
        SystemBarColors.setStatusBarColorFromAttr(R.attr.colorPrimary, this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // With no animator, the list's rows do not animate when the menu list is replaced.
        binding.recyclerView.itemAnimator = null
        adapter.setItemClickListener(object : SettingsAdapter.ItemClickListener {
            override fun onClick(id: Int) {
                viewModel.actionCreator.onSettingSelected(this@SettingActivity, id)
            }
        })
        binding.toolBar.setNavigationOnClickListener { finish() }

        // Each non-null UUID update rechecks removable storage, which may in turn change
        // settingsState below.
        viewModel.storageUuid.observeNotNull(this) {
            Logger.verbose("saveStorageUuid")
            viewModel.actionCreator.checkRemovableStorage(this)
        }
        // Each settings update refetches the menu, and the new menuList then reaches the adapter
        // through the next observer.
        viewModel.settingsState.observeNotNull(this) {
            viewModel.actionCreator.fetchSettingMenu("onUpdatedRecordingEntity")
        }
        viewModel.menuList.observeNotNull(this) { list ->
            adapter.setMenu(list)
        }
        // The stored legacy result is cleared before the message is shown.
        viewModel.legacyMessage.observeNotNull(this) { message ->
            viewModel.actionCreator.clearLegacyData()
            viewModel.actionCreator.showSnackbar(binding.root, message)
        }

        // Only on first creation: after the activity is recreated, the observers redeliver the
        // current state, so the initial fetch and the warning snackbar are not repeated.
        if (savedInstanceState == null) {
            viewModel.actionCreator.fetchSettingMenu("savedInstanceState")
            intent?.apply {
                if (getBooleanExtra(REQUEST_PERMISSION_WARNING_KEY, false)) {
                    viewModel.actionCreator.showSnackbar(binding.root, resourceProvider.getString(R.string.sdcard_write_permission_worn))
                }
            }
        }
    }

    companion object {
        /**
         * Boolean intent extra; when true, the activity shows the write-permission warning on
         * first open.
         */
        const val REQUEST_PERMISSION_WARNING_KEY = "request_permission_warning.key"
    }
}
