/*
 * Starts the main screen's startup checks when the ViewModel is created and exposes their outcomes
 * as LiveData for the activity to observe. The init block subscribes to the topic-change and
 * passport streams, resolves the notification status once, runs the login expiration check and
 * launches the daily login check in viewModelScope. The Rx subscriptions are kept in disposables
 * and disposed in onCleared. channelConfig is loaded by the liveData builder when observed, and
 * the permission callbacks pass the user's answer back to the notification use case.
 */
package com.calravel.pma.feature.main.presenter

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.calravel.pma.core.channelconfig.entity.ChannelConfig
import com.calravel.pma.core.channelconfig.gw.ChannelConfigProvider
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase
import com.calravel.pma.feature.main.interactor.InformUserAboutTopicChangesUseCase
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import com.calravel.pma.feature.main.logic.AuthenticatedLoginDailyCheckUseCase
import com.calravel.pma.feature.main.logic.AuthenticatedLoginExpirationCheckUseCase
import com.calravel.pma.feature.pbs.passport.logic.CheckPassportEveryDayUseCase

import io.reactivex.rxjava3.disposables.CompositeDisposable

import java.time.ZonedDateTime

import javax.inject.Inject

import kotlinx.coroutines.launch

class MainActivityViewModel @Inject constructor(
    informAboutTopicChangesUseCase: InformUserAboutTopicChangesUseCase,
    checkPassportEveryDay: CheckPassportEveryDayUseCase,
    private val checkNotificationStatusUseCase: CheckNotificationStatusUseCase,
    authenticatedLoginExpirationCheckUseCase: AuthenticatedLoginExpirationCheckUseCase,
    channelIdRepo: SelectedChannelIdRepo,
    configRepo: ChannelConfigProvider,
    authenticatedLoginDailyCheckUseCase: AuthenticatedLoginDailyCheckUseCase,
) : ViewModel() {

    /**
     * Each public LiveData is a getter over a private MutableLiveData, so observers can read
     * values but cannot post them.
     */
    val showFcmTopicChangedDialog: LiveData<Unit> get() = _showFcmTopicChangedDialog

    val showPbsExpirationPrompt: LiveData<ZonedDateTime> get() = _showPbsExpirationPrompt

    val showNotificationSettingsPrompt: LiveData<CheckNotificationStatusUseCase.Resolution.ENABLE_IN_APP_SYSTEM_SETTINGS.Rationale>
        get() = _showNotificationSettingsPrompt

    val requestNotificationPermissions: LiveData<Unit>
        get() = _requestNotificationPermissions

    private val _showFcmTopicChangedDialog = MutableLiveData<Unit>()

    private val _showPbsExpirationPrompt = MutableLiveData<ZonedDateTime>()

    private val _showNotificationSettingsPrompt
        = MutableLiveData<CheckNotificationStatusUseCase.Resolution.ENABLE_IN_APP_SYSTEM_SETTINGS.Rationale>()

    private val _requestNotificationPermissions = MutableLiveData<Unit>()

    /**
     * Emits at most one config, from the selected channel id; if loading throws a
     * RuntimeException, nothing is emitted and observers never receive a value.
     */
    val channelConfig: LiveData<ChannelConfig> = liveData {
        loadChannelConfig(
            channelIdRepo = channelIdRepo,
            configRepo = configRepo,
        )
    }

    /**
     * Holds the two Rx subscriptions made in init; disposing them in onCleared stops posts to a
     * cleared ViewModel.
     */
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the
     * MutableLiveData fields and disposables that it uses.
     */
    init {
        disposables.add(
            informAboutTopicChangesUseCase
                .execute()
                .filter { it }
                .subscribe { _showFcmTopicChangedDialog.postValue(Unit) }
        )

        // Passing an error handler means a failed passport check is logged here rather than going
        // unhandled.
        disposables.add(
            checkPassportEveryDay()
                .subscribe(
                    { _showPbsExpirationPrompt.postValue(it) },
                    { onPbsCheckError(it) }
                )
        )

        // Evaluated once for each ViewModel instance, so at most one of the two prompts is posted
        // for it; postValue allows this to run off the main thread.
        when (val resolution = checkNotificationStatusUseCase()) {
            is CheckNotificationStatusUseCase.Resolution.ENABLE_IN_APP_SYSTEM_SETTINGS -> {
                _showNotificationSettingsPrompt.postValue(resolution.rationale)
            }
            CheckNotificationStatusUseCase.Resolution.REQUEST_PERMISSION -> {
                _requestNotificationPermissions.postValue(Unit)
            }
            CheckNotificationStatusUseCase.Resolution.DO_NOTHING -> {
                // all is good
            }
        }

        // Runs synchronously during construction, and any result it returns is ignored.
        authenticatedLoginExpirationCheckUseCase()

        // Tied to viewModelScope, so the daily check is cancelled if the ViewModel is cleared
        // first.
        viewModelScope.launch {
            runAuthenticatedLoginDailyCheck(authenticatedLoginDailyCheckUseCase)
        }
    }

    private fun onPbsCheckError(throwable: Throwable) {
        Log.w(TAG, "onPbsCheckError ", throwable)
    }

    fun onUserAcceptsNotificationPermission() {
        checkNotificationStatusUseCase.onUserAcceptsPermission()
    }

    fun onUserDeniesNotificationPermission() {
        checkNotificationStatusUseCase.onUserDeniesPermission()
    }

    private suspend fun LiveDataScope<ChannelConfig>.loadChannelConfig(
        channelIdRepo: SelectedChannelIdRepo,
        configRepo: ChannelConfigProvider,
    ) {
        // Only RuntimeException is caught and logged; other throwables are not handled here.
        try {
            emit(configRepo.channelConfig(channelIdRepo.selectedChannelId()))
        } catch (e: RuntimeException) {
            Log.w(TAG, "loadChannelConfig ", e)
        }
    }

    private suspend fun runAuthenticatedLoginDailyCheck(useCase: AuthenticatedLoginDailyCheckUseCase) {
        useCase()
    }

    companion object {
        private const val TAG = "MainActivityViewModel"
    }
}
