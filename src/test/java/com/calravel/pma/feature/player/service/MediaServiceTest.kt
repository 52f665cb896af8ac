/*
 * Drives MediaService as a media browser and session against AppTest's station server: browsing
 * the live and on-demand tree, playing by id and playing by search. Playback goes through the
 * app's shared MediaPlayer, whose Robolectric shadow is told about each URL. Plays finish
 * asynchronously, so each check waits on the looper until the player is STARTED on the expected
 * source.
 */
package com.calravel.pma.feature.player.service

import android.media.MediaPlayer
import android.media.browse.MediaBrowser.MediaItem
import com.calravel.App
import com.calravel.AppTest
import com.calravel.pma.feature.main.view.ondemand.ProgramSegmentAdapter
import com.calravel.pma.feature.player.service.common.BrowserUriRequestMapping.Companion.ROOT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MediaServiceTest : AppTest() {

    private lateinit var service: MediaService
    private val callback get() = service.callback
    private val player get() = shadowOf(App.ctx().player().mediaPlayer)

    @Before
    fun startService() {
        service = Robolectric.buildService(MediaService::class.java).create().get()
        // Gives each URL the tests play a MediaInfo with a 1000 ms duration and no preparation
        // delay, so the shadow player can prepare it.
        for (path in listOf("streams/city", "streams/classic", "audio/100", "audio/101", "audio/110")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/$path.mp3"), MediaInfo(1000, 0))
        }
    }

    private fun titles(parentId: String) = service.children(parentId).map { it.description.title.toString() }

    /** Plays through the session and waits for the player to start [url]. */
    private fun playing(play: () -> Unit, url: String) {
        play()
        // idleUntil gives up after its timeout, so the asserts below turn a stall into a failure
        // that shows what differed.
        idleUntil { player.state == ShadowMediaPlayer.State.STARTED && player.dataSource == DataSource.toDataSource(url) }
        assertEquals(DataSource.toDataSource(url), player.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
    }

    @Test
    fun `the browser lists live and on-demand folders, stations, programs and segments`() {
        // Ids are paths under ROOT. An unknown folder lists nothing rather than failing.
        assertEquals(listOf("Live", "On demand"), titles(ROOT))
        val live = service.children("$ROOT/live")
        assertEquals(listOf("City Radio", "Classic FM Two"), live.map { it.description.title.toString() })
        assertTrue(live.all(MediaItem::isPlayable))
        assertEquals(listOf("Morning Edition", "Jazz Hour"), titles("$ROOT/ondemand"))
        val segments = service.children("$ROOT/ondemand/1/10")
        assertEquals(listOf("Harbor Report", "Weather Desk"), segments.map { it.description.title.toString() })
        // The subtitle is expected as "02:05 - " followed by the segment's date formatted through
        // ProgramSegmentAdapter.DATE_FORMAT.
        assertEquals("02:05 - " + ProgramSegmentAdapter.DATE_FORMAT.format(1785574800000L), segments[0].description.subtitle)
        assertEquals(emptyList<String>(), titles("$ROOT/elsewhere"))
    }

    @Test
    fun `playing a live id selects the station and starts its stream, a segment its audio`() {
        playing({ callback.onPlayFromMediaId("$ROOT/live/2", null) }, "http://localhost:8765/streams/classic.mp3")
        // Playing a live id also stores that station as the live selection.
        assertEquals(2, settings.liveSelectedStationId.get())

        playing({ callback.onPlayFromMediaId("$ROOT/ondemand/1/10/101", null) }, "http://localhost:8765/audio/101.mp3")
        assertTrue(ShadowLog.getLogsForTag("AnalyticsService").any { it.msg.startsWith("open_on_demand_item") && "station_name=City Radio" in it.msg })
    }

    @Test
    fun `a search plays a segment, a program's last segment or a station, and fails on no match`() {
        playing({ callback.onPlayFromSearch("harbor report", null) }, "http://localhost:8765/audio/100.mp3")
        // Matching ignores case. A program title plays its last segment, 110 here, and a station
        // name plays its live stream.
        playing({ callback.onPlayFromSearch("JAZZ HOUR", null) }, "http://localhost:8765/audio/110.mp3")
        playing({ callback.onPlayFromSearch("city radio", null) }, "http://localhost:8765/streams/city.mp3")

        callback.onPlayFromSearch("nothing like it", null)
        idleUntil { ShadowLog.getLogsForTag("MediaService").isNotEmpty() }
        // A search with no match is logged under the MediaService tag as the only entry, with this
        // throwable message.
        assertEquals("No playable items found", ShadowLog.getLogsForTag("MediaService").single().throwable.message)
    }
}
