package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App
import com.calravel.R

object ShouldShowTutorialUseCase {

    operator fun invoke(): Boolean {
        val ctx = App.ctx()
        val r = ctx.resources
        val tutorialEnabled = r.getBoolean(R.bool.showTutorial)
        val showOnUpdateVersion = r.getString(R.string.showTutorialOnUpdate)
        val s = App.getSettings()
        val appColdFiredWithNoState = s.isFirstStart
        val lastTimeWatchedInAppVersion = s.tutorialShownForAppVersion.get()
        // Show on a cold first start, or when the resource names "6.3.13" and that version has not
        // yet been recorded as watched. The resource flag gates both.
        val needsToWatch = appColdFiredWithNoState
                || showOnUpdateVersion == "6.3.13" && showOnUpdateVersion != lastTimeWatchedInAppVersion
        return tutorialEnabled && needsToWatch
    }
}
