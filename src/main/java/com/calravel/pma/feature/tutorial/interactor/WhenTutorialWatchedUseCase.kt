/*
 * Marks the tutorial as watched by clearing the first-start flag and storing "6.3.13", so
 * ShouldShowTutorialUseCase then returns false.
 */
package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App

object WhenTutorialWatchedUseCase {
    
    operator fun invoke() {
        App.getSettings().run {
            isFirstStart = false
            tutorialShownForAppVersion.set("6.3.13")
        }
    }
}
