/*
 * Decides whether to prompt the user about notifications, and how. invoke checks the runtime
 * permission and the notification settings, and reports the result to analytics when the messaging
 * service is on. It then reads a stored value that holds either an epoch day or a marker. It
 * prompts when that value is never-shown, and once more a month after the stored day, and the
 * second prompt marks the value resolved. The onUser callbacks update the same value after a
 * permission dialog.
 */
package com.calravel.pma.feature.main.interactor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.calravel.App
import com.calravel.configuration.SettingsProvider
import com.calravel.messaging.isMessagingServiceEnabled
import com.calravel.pra.app.notifications.areNotificationsFullyEnabled
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeParseException
import javax.inject.Inject

class CheckNotificationStatusUseCase @Inject constructor(
    @ApplicationContext private val app: Context
) {
    sealed interface Resolution {

        data object DO_NOTHING: Resolution

        data object REQUEST_PERMISSION: Resolution

        class ENABLE_IN_APP_SYSTEM_SETTINGS(val rationale: Rationale): Resolution {
            enum class Rationale {
                FOR_NOT_PUSH_NOTIFICATIONS,
                FOR_ALL_NOTIFICATIONS,
            }
        }
    }

    operator fun invoke() : Resolution {
        // True only on API 33 and later without POST_NOTIFICATIONS granted; always false below
        // that.
        val requiresAppPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && app.checkSelfPermission(
            Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        val fullNotificationsEnabled = areNotificationsFullyEnabled(app) && !requiresAppPermission
        val isMessagingServiceEnabled = isMessagingServiceEnabled(app)
        val rationale = if (isMessagingServiceEnabled) {
            Resolution.ENABLE_IN_APP_SYSTEM_SETTINGS.Rationale.FOR_ALL_NOTIFICATIONS
        } else {
            Resolution.ENABLE_IN_APP_SYSTEM_SETTINGS.Rationale.FOR_NOT_PUSH_NOTIFICATIONS
        }

        if (isMessagingServiceEnabled) {
            App.ctx().metrics().analytics().notificationStatus(fullNotificationsEnabled)
        }

        if (fullNotificationsEnabled) return Resolution.DO_NOTHING

        // Holds the epoch day of the first prompt, or one of the NOTIFICATION_STATUS_* markers
        val pref = SettingsProvider.getInstance().notificationStatus

        val lastShownDays = pref.get()
        if (lastShownDays == NOTIFICATION_STATUS_RESOLVED_BY_USER) return Resolution.DO_NOTHING
        if (lastShownDays == NOTIFICATION_STATUS_NEVER_SHOWN) {
            pref.set(LocalDate.now().toEpochDay())
            // First prompt: ask for the runtime permission if it is missing, otherwise point to
            // the system settings.
            return if (requiresAppPermission) Resolution.REQUEST_PERMISSION else Resolution.ENABLE_IN_APP_SYSTEM_SETTINGS(rationale)
        }
        if (lastShownDays >= 0) {
            try {
                val last = LocalDate.ofEpochDay(lastShownDays)
                // For example, a stored 10th of a month prompts again from midnight on the 10th of
                // the next month.
                if (last.plusMonths(1).atStartOfDay().isBefore(LocalDateTime.now())) {
                    // Marking the value resolved before returning makes this second prompt the
                    // last one from invoke.
                    pref.set(NOTIFICATION_STATUS_RESOLVED_BY_USER)
                    return if (requiresAppPermission) Resolution.REQUEST_PERMISSION else Resolution.ENABLE_IN_APP_SYSTEM_SETTINGS(rationale)
                }
            } catch (e: DateTimeParseException) {
                Log.e("CheckNotificationStatus", "Days number is wrong", e)
            }
        } else {
            Log.w("CheckNotificationStatus", "Incorrect days")
        }
        return Resolution.DO_NOTHING
    }

    fun onUserAcceptsPermission() {
        SettingsProvider.getInstance().notificationStatus.set(NOTIFICATION_STATUS_RESOLVED_BY_USER)
    }

    fun onUserDeniesPermission() {
        // The month's wait for the second prompt counts from the day of the denial.
        val pref = SettingsProvider.getInstance().notificationStatus
        // This guard keeps a resolved status from reopening, so a denial only moves the next
        // prompt's date.
        if (pref.get() != NOTIFICATION_STATUS_RESOLVED_BY_USER) pref.set(LocalDate.now().toEpochDay())
    }

    companion object {
        /**
         * These markers are negative, so they never clash with the epoch days that LocalDate.now()
         * stores for dates after 1970.
         */
        const val NOTIFICATION_STATUS_NEVER_SHOWN = -1L
        const val NOTIFICATION_STATUS_RESOLVED_BY_USER = -2L
    }
}
