/*
 * Starts MainActivity against AppTest's station server. It checks that the title follows the
 * selected station and that launch arguments come back unchanged through intents, the activity and
 * a fragment.
 */
package com.calravel.pma.feature.main.view

import android.graphics.Rect
import androidx.fragment.app.Fragment
import com.calravel.App
import com.calravel.AppTest
import com.calravel.pma.bundleOfLaunchArgs
import com.calravel.pma.common.rbm.entity.Station
import com.calravel.pma.getLaunchArgs
import com.calravel.pma.pmaIntent
import com.calravel.pma.requireLaunchArgs
import com.calravel.pma.setLaunchArgs
import com.calravel.pma.toPmaIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun `the launcher's title is the selected station's name from the server`() {
        val first = start()
        // The title arrives from work on another thread, so the looper runs until it appears. The
        // assert then turns a timeout into a failure.
        idleUntil { first.title == "City Radio" }
        assertEquals("City Radio", first.title)

        // The selection is changed in the model before the next start, which must then show the
        // new station's name.
        App.ctx().model().setLiveSelectedStation(Station(2, "Classic FM Two"))
        val next = start()
        idleUntil { next.title == "Classic FM Two" }
        assertEquals("Classic FM Two", next.title)
    }

    @Test
    fun `launch arguments come back from the activity and the fragment`() {
        val args = Rect(1, 2, 3, 4)
        // Both ways of building the intent must carry the Rect so that getLaunchArgs and
        // requireLaunchArgs read it back equal.
        assertEquals(args, start(pmaIntent(MainActivity::class, args)).getLaunchArgs<Rect>())
        assertEquals(args, start(bundleOfLaunchArgs(args).toPmaIntent(MainActivity::class)).requireLaunchArgs<Rect>())

        val without = start()
        assertNull(without.getLaunchArgs<Rect>())
        // With no arguments, getLaunchArgs gives null while requireLaunchArgs throws.
        assertThrows(IllegalStateException::class.java) { without.requireLaunchArgs<Rect>() }

        assertEquals(args, Fragment().apply { setLaunchArgs(args) }.getLaunchArgs())
    }
}
