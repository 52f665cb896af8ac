package com.calravel.pma.feature.main.logic

import com.calravel.App
import java.time.LocalDate
import javax.inject.Inject
import stubs.SignInService

class AuthenticatedLoginDailyCheckUseCase @Inject constructor() {

    /** At most once a calendar day, signs the user out when the sign-in service no longer accepts the kept login. */
    suspend operator fun invoke() {
        val settings = App.getSettings()
        val login = settings.authenticatedLogin.get()
        val today = LocalDate.now().toEpochDay()
        if (login.isEmpty() || settings.authenticatedLoginCheckDay.get() == today) return
        settings.authenticatedLoginCheckDay.set(today)
        if (!SignInService.acceptsLogin(login)) settings.signOut()
    }
}
