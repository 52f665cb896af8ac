/*
 * Checks whether the app's notifications can actually reach the user and, if they cannot, shows a
 * dialog whose button opens the system's per-app notification settings.
 * areNotificationsFullyEnabled requires the global app switch. On O and later, every channel must
 * also be above IMPORTANCE_NONE, and on P and later no channel may sit in a blocked group.
 * promptUserToChangeNotificationSettings builds the dialog and routes its positive button to
 * openSystemNotificationSettings, which supplies the app's own package name.
 */
@file:JvmName("NotificationSettings")

package com.calravel.pra.app.notifications

import android.app.AlertDialog
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.calravel.R
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase.Resolution.ENABLE_IN_APP_SYSTEM_SETTINGS.Rationale
import com.calravel.pra.common.AppStrings

private val TAG = "NotificationSettings"

fun areNotificationsFullyEnabled(context: Context): Boolean {
    val compat = NotificationManagerCompat.from(context)
    val globallyEnabled = compat.areNotificationsEnabled()
    if (!globallyEnabled) return false
    // Before O there are no channels, so the global switch decides on its own.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
    compat
        .notificationChannels
        .forEach {
            val enabled = isChannelFullyEnabled(compat, it)
            if (!enabled) {
                // Returning from inside forEach leaves areNotificationsFullyEnabled itself, so the
                // first disabled channel ends the whole check.
                return false
            }
        }
    return true
}

private fun isChannelFullyEnabled(manager: NotificationManagerCompat, channel: NotificationChannel): Boolean {
    if (channel.importance == NotificationManagerCompat.IMPORTANCE_NONE) {
        return false
    }
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // A null group lookup counts as not blocked; only an explicit isBlocked of true fails the
        // channel.
        manager.getNotificationChannelGroup(channel.group)?.isBlocked != true
    } else {
        true
    }
}

fun promptUserToChangeNotificationSettings(context: Context, rationale: Rationale) {
    val dialog = AlertDialog.Builder(context)
    val openSettingsLabel = context.getString(R.string.messaging_service_settings_dlg_button)
    val settingsDialogDescriptionText = context.getString(R.string.messaging_service_settings_dlg_description)
    // Both rationales produce the same dialog.
    when (rationale) {
        Rationale.FOR_NOT_PUSH_NOTIFICATIONS,
        Rationale.FOR_ALL_NOTIFICATIONS -> {
            dialog.setTitle(
                AppStrings.format(context.getString(R.string.messaging_service_notification))
            )
            dialog.setMessage(settingsDialogDescriptionText)
            dialog.setPositiveButton(openSettingsLabel) { _, _ ->
                openSystemNotificationSettings(context)
            }
            dialog.setCancelable(true)
            dialog.show()
        }
    }
}

fun openSystemNotificationSettings(context: Context) {
    val packageName = context.packageName
    openSystemNotificationSettings(context, packageName)
}

private fun openSystemNotificationSettings(context: Context, packageName: String) {
    when {
        // On versions before O, neither branch matches and no activity is started.
        Build.VERSION.SDK_INT == Build.VERSION_CODES.O -> {
            val intent = Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }
            context.startActivity(intent)
        }
        Build.VERSION.SDK_INT > Build.VERSION_CODES.O -> {
            val intent = Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                // activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
