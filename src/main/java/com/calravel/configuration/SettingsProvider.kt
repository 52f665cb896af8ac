/*
 * Exposes each setting as a Preference bound to one key of the private "settings"
 * SharedPreferences file, with a default returned while that key is unset. Preference reads from
 * the map of all stored values and writes by the value's runtime type, so a setting keeps its
 * stored type across restarts.
 */
package com.calravel.configuration

import android.content.Context
import android.content.SharedPreferences
import com.calravel.App
import com.calravel.R
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase

/** The app's settings, kept in its SharedPreferences so that the next start reads them back. */
class SettingsProvider(context: Context) {

    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    val notificationStatus = Preference(prefs, "notificationStatus", CheckNotificationStatusUseCase.NOTIFICATION_STATUS_NEVER_SHOWN)
    val tutorialShownForAppVersion = Preference(prefs, "tutorialShownForAppVersion", "")
    private val firstStart = Preference(prefs, "isFirstStart", true)
    var isFirstStart: Boolean
        get() = firstStart.get()
        set(value) = firstStart.set(value)
    val pushTopics = Preference(prefs, "pushTopics", "")
    val passportCheckDay = Preference(prefs, "passportCheckDay", -1L)
    val authenticatedLogin = Preference(prefs, "authenticatedLogin", "")
    val authenticatedLoginExpiration = Preference(prefs, "authenticatedLoginExpiration", 0L)
    val authenticatedLoginCheckDay = Preference(prefs, "authenticatedLoginCheckDay", -1L)
    val liveSelectedStationId = Preference(prefs, "liveSelectedStationId", -1)
    val stationServerUrl = Preference(prefs, "stationServerUrl", context.getString(R.string.station_server_url))

    class Preference<T>(private val prefs: SharedPreferences, private val key: String, private val default: T) {

        // The value comes from prefs.all through an unchecked cast; an absent key yields the
        // default, so liveSelectedStationId gives -1 before any station is chosen.
        @Suppress("UNCHECKED_CAST")
        fun get(): T = prefs.all[key] as T? ?: default

        // Long, Int and Boolean are stored as such, and anything else, such as the String
        // settings, is stored through toString; apply() updates memory at once and writes to disk
        // in the background.
        fun set(value: T) = prefs.edit().apply {
            when (value) {
                is Long -> putLong(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    companion object {
        /**
         * Goes through App, so App.onCreate must have run first.
         */
        fun getInstance(): SettingsProvider = App.getSettings()
    }
}
