/*
 * Decides whether to show the tutorial by combining a resource flag with saved settings, which
 * WhenTutorialWatchedUseCase later updates.
 */
package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App
import com.calravel.R

object ShouldShowTutorialUseCase {

    operator fun invoke(): Boolean {
        val ctx = App.ctx()
        val resources = ctx.resources
        val tutorialEnabled = resources.getBoolean(R.bool.showTutorial)
        val showOnUpdateVersion = resources.getString(R.string.showTutorialOnUpdate)
        val settings = App.getSettings()
        val appColdFiredWithNoState = settings.isFirstStart
        val lastTimeWatchedInAppVersion = settings.tutorialShownForAppVersion.get()
        // The tutorial is needed on a first start, or when the update resource names "6.3.13" and
        // that version is not yet recorded as watched.
        val needsToWatch = appColdFiredWithNoState
                || showOnUpdateVersion == "6.3.13" && showOnUpdateVersion != lastTimeWatchedInAppVersion
        return tutorialEnabled && needsToWatch
    }
}
