/*
 * Signs the kept login out once it expires; signOut clears both login settings, and an empty login
 * means signed out.
 */
package com.calravel.pma.feature.main.logic

import com.calravel.App
import com.calravel.configuration.SettingsProvider
import javax.inject.Inject

class AuthenticatedLoginExpirationCheckUseCase @Inject constructor() {

    /** Signs the user out when the kept login has expired. */
    operator fun invoke() {
        val settings = App.getSettings()
        // An expiration of 0, as left by signOut, counts as expired, but an empty login skips the
        // check.
        if (settings.authenticatedLogin.get().isNotEmpty() &&
            settings.authenticatedLoginExpiration.get() <= System.currentTimeMillis()
        ) {
            settings.signOut()
        }
    }
}

internal fun SettingsProvider.signOut() {
    authenticatedLogin.set("")
    authenticatedLoginExpiration.set(0L)
}
