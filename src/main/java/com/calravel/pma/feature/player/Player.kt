/*
 * Both play calls reuse one MediaPlayer and reset it first, so a new url replaces whatever was
 * playing.
 */
package com.calravel.pma.feature.player

import android.media.MediaPlayer
import com.calravel.pma.common.rbm.entity.Program
import com.calravel.pma.common.rbm.entity.Segment
import com.calravel.pma.common.rbm.entity.Station

/** Plays a station's live stream or an on-demand segment with the device's MediaPlayer. */
class Player {

    val mediaPlayer by lazy { MediaPlayer() }

    /**
     * Throws IllegalArgumentException when the station has no stream url.
     */
    fun playLive(station: Station) = play(requireNotNull(station.streamUrl), autoplay = true)

    fun playOnDemandSegment(segment: Segment, program: Program, programLogo: String?, autoplay: Boolean) =
        play(requireNotNull(segment.audioUrl), autoplay)

    private fun play(url: String, autoplay: Boolean) = with(mediaPlayer) {
        reset()
        setDataSource(url)
        // Preparation is asynchronous, so start waits for the prepared callback; without autoplay
        // the player stays prepared but does not start.
        setOnPreparedListener { if (autoplay) it.start() }
        prepareAsync()
    }
}
