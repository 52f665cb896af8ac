package com.calravel.pma.feature.pbs.passport.logic

import com.calravel.App
import io.reactivex.rxjava3.core.Maybe
import java.time.LocalDate
import java.time.ZonedDateTime
import javax.inject.Inject
import stubs.SignInService

class CheckPassportEveryDayUseCase @Inject constructor() {

    /**
     * At most once a calendar day, emits the PBS Passport membership's expiration date when it has
     * passed or is within [EXPIRATION_WARNING_DAYS]; else completes empty.
     */
    operator fun invoke(): Maybe<ZonedDateTime> = Maybe.fromCallable {
        val checkDay = App.getSettings().passportCheckDay
        val today = LocalDate.now().toEpochDay()
        if (checkDay.get() == today) return@fromCallable null
        checkDay.set(today)
        SignInService.passportExpiration()
            ?.takeIf { it.isBefore(ZonedDateTime.now().plusDays(EXPIRATION_WARNING_DAYS)) }
    }

    companion object {
        const val EXPIRATION_WARNING_DAYS = 7L
    }
}
