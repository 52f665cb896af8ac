/*
 * Builds the start-up view model by hand from the app's shared objects and turns each of its
 * LiveData events into a permission request, a prompt, a dialog or the window title. The tutorial
 * check runs directly in onCreate, and dismissing the tutorial dialog records it as watched.
 */
package com.calravel.pma.feature.main.view

import android.Manifest
import android.app.AlertDialog
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.calravel.App
import com.calravel.R
import com.calravel.pma.core.channelconfig.gw.ChannelConfigProvider
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase
import com.calravel.pma.feature.main.interactor.InformUserAboutTopicChangesUseCase
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import com.calravel.pma.feature.main.logic.AuthenticatedLoginDailyCheckUseCase
import com.calravel.pma.feature.main.logic.AuthenticatedLoginExpirationCheckUseCase
import com.calravel.pma.feature.main.presenter.MainActivityViewModel
import com.calravel.pma.feature.pbs.passport.logic.CheckPassportEveryDayUseCase
import com.calravel.pma.feature.tutorial.interactor.ShouldShowTutorialUseCase
import com.calravel.pma.feature.tutorial.interactor.WhenTutorialWatchedUseCase
import com.calravel.pra.app.notifications.promptUserToChangeNotificationSettings
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The launcher: shows what MainActivityViewModel's start-up checks find, and the tutorial. */
class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate, before any observer can launch the permission request whose callback
     * reads it.
     */
    private lateinit var viewModel: MainActivityViewModel

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) viewModel.onUserAcceptsNotificationPermission() else viewModel.onUserDeniesNotificationPermission()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = App.ctx()
        // The initializer runs only when the activity's ViewModelStore holds no
        // MainActivityViewModel yet, so after a rotation the existing view model and its use cases
        // are reused.
        val factory = viewModelFactory {
            initializer {
                MainActivityViewModel(
                    InformUserAboutTopicChangesUseCase(app),
                    CheckPassportEveryDayUseCase(),
                    CheckNotificationStatusUseCase(app),
                    AuthenticatedLoginExpirationCheckUseCase(),
                    SelectedChannelIdRepo(app.stationService),
                    ChannelConfigProvider(app.stationService),
                    AuthenticatedLoginDailyCheckUseCase(),
                )
            }
        }
        viewModel = ViewModelProvider(this, factory)[MainActivityViewModel::class.java]
        // The permission is requested each time the view model emits, and the answer goes to
        // notificationPermission.
        viewModel.requestNotificationPermissions.observe(this) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        viewModel.showNotificationSettingsPrompt.observe(this) { promptUserToChangeNotificationSettings(this, it) }
        viewModel.showFcmTopicChangedDialog.observe(this) { showDialog(getString(R.string.push_topics_changed)) }
        viewModel.showPbsExpirationPrompt.observe(this) {
            // Formats the emitted date in the device locale's medium date style.
            val date = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(it)
            showDialog(getString(R.string.pbs_passport_expiration, date))
        }
        // The window title becomes the emitted channel's name.
        viewModel.channelConfig.observe(this) { title = it.name }
        // Runs on every onCreate, recreation included, so the check alone decides whether the
        // dialog appears again.
        if (ShouldShowTutorialUseCase()) {
            showDialog(getString(R.string.tutorial)).setOnDismissListener { WhenTutorialWatchedUseCase() }
        }
    }

    /**
     * The OK button only dismisses; the dialog is returned so that callers can attach listeners.
     */
    private fun showDialog(message: String) =
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
}
