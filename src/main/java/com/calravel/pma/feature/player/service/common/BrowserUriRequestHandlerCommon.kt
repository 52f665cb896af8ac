/*
 * Turns media-browser requests into lists of AndroidMediaInfo items and into playback Runnables
 * for a catalogue of live stations and on-demand programs. Live data comes from stationService's
 * station group, which root, live and playStation fetch with a blocking call. On-demand data is
 * held in onDemandData, which is loaded once on first use and then shared by root, the on-demand
 * browse methods, the play methods and search. Item URIs nest as /root/live/station and
 * /root/ondemand/station/program/segment under one base. The play methods look items up and send
 * metrics straight away, but start playback only when the returned Runnable runs.
 */
package com.calravel.pma.feature.player.service.common

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.calravel.App
import com.calravel.R
import com.calravel.pma.StationService
import com.calravel.pma.common.android.getResourceUri
import com.calravel.pma.common.auto.Auto
import com.calravel.pma.common.rbm.data.Stations
import com.calravel.pma.common.rbm.entity.Program
import com.calravel.pma.common.rbm.entity.Segment
import com.calravel.pma.common.rbm.entity.Station
import com.calravel.pma.feature.main.view.ondemand.ProgramSegmentAdapter
import com.calravel.pra.metrics.ConnectedInterface
import com.calravel.pra.metrics.google.OpenOnDemandItemParams
import com.calravel.rbm.api.RbmWebApi

class BrowserUriRequestHandlerCommon(
    private val context: Context,
    rbmWebApi: RbmWebApi,
    private val stationService: StationService
) : BrowserUriRequestMapping<AndroidMediaInfo> {
    /**
     * Kotlin's default lazy loads this under a lock on first access, from root or any on-demand
     * method. If load throws, nothing is cached and the next access tries again.
     */
    private val onDemandData: OnDemandData by lazy(OnDemandDataLoader(stationService, rbmWebApi)::load)

    override fun empty() = emptyList<AndroidMediaInfo>()

    /**
     * Blocks until the station group is available.
     */
    override fun root() =
        stationService.stationGroup.blockingGet()
            .stations
            .filter { StationService.isStationPlayable(it) }
            .let { playableStations ->
                val onDemandStationsLoaded = onDemandData.stations

                // The capacity 2 is only a starting size. With no on-demand stations, each
                // playable station is added at root, so three such stations give three items.
                buildList(2) {
                    // When on-demand content exists, live stations are grouped under a single
                    // browsable folder. Otherwise each playable station appears directly at root
                    // as a playable item. That folder's contents come from live(), which filters
                    // with Stations::hasStream rather than isStationPlayable.
                    if (playableStations.size > 0 && onDemandStationsLoaded.isNotEmpty()) {
                        add(
                            AndroidMediaInfo(
                                uri = path("/root/live"),
                                title = context.getString(R.string.menu_live_title),
                                iconUri = context.getResourceUri(R.drawable.menu_live_icon)
                            )
                        )
                    } else if (playableStations.size > 0) {
                        playableStations.forEach { station ->
                            add(
                                AndroidMediaInfo(
                                    uri = path("/root/live", station.id),
                                    title = station.name,
                                    subtitle = station.tagline,
                                    iconUri = context.getResourceUri(R.drawable.menu_live_icon),
                                    playable = true
                                )
                            )
                        }
                    }

                    // The grid hint is set only for exactly one on-demand station. In that case
                    // ondemand() skips the station level and returns that station's programs
                    // directly.
                    if (onDemandStationsLoaded.isNotEmpty()) {
                        add(
                            AndroidMediaInfo(
                                uri = path("/root/ondemand"),
                                title = context.getString(R.string.menu_on_demand_title),
                                iconUri = context.getResourceUri(R.drawable.menu_on_demand_icon),
                                extras = if (onDemandStationsLoaded.size == 1) extraStyleBrowsableGrid() else null
                            )
                        )
                    }
                }
            }

    /**
     * Playable items are built from every station with a stream. Unlike the root entries, they
     * carry no icon.
     */
    override fun live() =
        stationService.stationGroup.blockingGet()
            .stations
            .filter(Stations::hasStream)
            .map(::station2playableMediaItem)

    /**
     * first throws NoSuchElementException for an unknown stationId. The station is resolved now,
     * but the Runnable starts playback only later.
     */
    override fun playStation(stationId: Int): Runnable =
        stationService.stationGroup.blockingGet()
            .stations
            .first { it.id == stationId }
            .let { station ->
                Runnable {
                    // The model's selected station is set before playLive is called, so playback
                    // starts with the new selection already recorded.
                    App.ctx()
                        .model()
                        .setLiveSelectedStation(station)
                    App.ctx().player().playLive(station)
                }
            }

    override fun ondemand(): List<AndroidMediaInfo> =
        onDemandData
            .stations
            .let { stations ->
                when (stations.size) {
                    // Zero stations gives an empty list.
                    0 -> emptyList()
                    // A single station skips the station level, so this returns its programs. With
                    // two or more stations, one folder is returned per station.
                    1 -> programs(stations.first().id)
                    else -> stations.map(::browsableItem)
                }
            }

    override fun programs(stationId: Int): List<AndroidMediaInfo> =
        onDemandData
            .programs(stationId)
            .map { program -> browsableItem(stationId, program) }

    /**
     * Segments with a null id are dropped here, so requireNotNull in playableItem is not reached
     * from this path.
     */
    override fun program(stationId: Int, programId: Int): List<AndroidMediaInfo> =
        onDemandData
            .segments(stationId, programId)
            .mapNotNull { segment ->
                segment.id?.let { playableItem(stationId, programId, segment) }
            }

    /**
     * Program and segment are looked up eagerly. Metrics are sent when this method is called,
     * whether or not the returned Runnable is ever run.
     */
    override fun playSegment(stationId: Int, programId: Int, segmentId: Int): Runnable? {
        val program = onDemandData.program(stationId, programId)
        val segment = program.segments.getById(segmentId)
        val programLogo = getProgramLogo(stationId, programId)?.toString()

        sendMetrics(stationId, program, segment)

        return Runnable {
            App.ctx()
                .player()
                .playOnDemandSegment(
                    segment,
                    program,
                    programLogo,
                    true
                )
        }

    }

    /**
     * Matches are tried in order: segment, then program, then station. A program match plays the
     * last entry in its segment list, and a station match plays live. If nothing matches, error
     * throws IllegalStateException instead of returning null.
     */
    override fun playForSearch(q: String): Runnable? {
        searchForSegment(onDemandData, q)?.let { (station, program, segment) ->
            playSegment(station.id, program.id, segment.id!!)
        }?.let { return it }

        // segments.last() throws if the matched program has no segments. A null id on that last
        // segment throws at !!.
        searchForProgram(onDemandData, q)?.let { (station, program) ->
            with(program) {
                return playSegment(station.id, id, segments.last().id!!)
            }
        }

        val station = searchForStation(onDemandData, q)
        val playbackRunnable = station?.let { playStation(station.id) }
        return playbackRunnable ?: error("No playable items found")
    }

    /**
     * Builds the playable item for one live station at /root/live/{id}, without an icon.
     */
    private fun station2playableMediaItem(station: Station) =
        AndroidMediaInfo(
            uri = path("/root/live", station.id),
            title = station.name,
            subtitle = station.tagline,
            playable = true
        )

    /**
     * A station folder under on-demand. Its extras ask the browser to show browsable children as
     * grid items and playable children as list items.
     */
    private fun browsableItem(station: Station) =
        AndroidMediaInfo(
            uri = path("/root/ondemand", station.id),
            title = station.name,
            subtitle = station.tagline,
            playable = false,
            extras = extraStyleBrowsableGrid()
        )

    /**
     * A program folder. It has no playable flag, and its icon comes from getProgramLogo.
     */
    private fun browsableItem(stationId: Int, program: Program) =
        AndroidMediaInfo(
            uri = path("/root/ondemand", stationId, program.id),
            title = program.title,
            iconUri = getProgramLogo(stationId, program.id)
        )

    /**
     * requireNotNull throws IllegalArgumentException for a null segment id.
     */
    private fun playableItem(stationId: Int, programId: Int, segment: Segment) =
        AndroidMediaInfo(
            uri = path("/root/ondemand", stationId, programId, requireNotNull(segment.id) { "segment.id is null" }),
            title = segment.title,
            subtitle = subtitle(segment),
            playable = true
        )

    // Program logo first, station Chromecast logo as fallback; blank values are skipped
    private fun getProgramLogo(stationId: Int, programId: Int): Uri? =
        sequenceOf(
            { onDemandData.program(stationId, programId).programLogo },
            { onDemandData.station(stationId).logoChromecastUrl }
        ).mapNotNull { it() }
            .firstOrNull { it.isNotEmpty() }
            ?.let { Uri.parse(it) }

    /**
     * These are the Android media content-style hints, where 2 means grid and 1 means list.
     */
    private fun extraStyleBrowsableGrid() =
        Bundle().apply {
            putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_GRID_ITEM_HINT_VALUE)
            putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_LIST_ITEM_HINT_VALUE)
        }

    /**
     * Treats originalLength as seconds and formats it as zero-padded minutes:seconds, then appends
     * the air date. For example, 125 gives "02:05" and 754 gives "12:34". Minutes are not capped,
     * so 6000 gives "100:00".
     */
    internal fun subtitle(segment: Segment): String? =
        with(StringBuilder()) {
            // A null, zero or negative length writes no duration.
            val length = segment.originalLength ?: 0
            if (length > 0) {
                val minutes = length / 60
                val seconds = length % 60
                when {
                    minutes == 0 -> append("00")
                    minutes < 10 -> append('0').append(minutes)
                    else -> append(minutes)
                }
                append(':')
                when {
                    seconds == 0 -> append("00")
                    seconds < 10 -> append('0').append(seconds)
                    else -> append(seconds)
                }
            }
            segment.airDate?.let {
                // The " - " separator is written only when a duration came first, so a segment
                // with only a date gets just the date.
                if (length > 0) {
                    append(SEP_MINUS)
                }
                append(ProgramSegmentAdapter.DATE_FORMAT.format(it))
            }
            // An empty builder becomes null, so an item with neither duration nor date gets no
            // subtitle instead of a blank string.
            takeIf { it.isNotEmpty() }
                ?.toString()
        }

    private fun path(vararg path: Any?) = "pma://media.service/browser${path.joinToString("/")}"

    /**
     * The station name is looked up in onDemandData, and a null program title is sent as an empty
     * string. The reported interface is Android Auto in car UI mode and Device otherwise.
     */
    private fun sendMetrics(stationId: Int, program: Program, segment: Segment) = App.ctx().let { app ->
        app.metrics().analytics().openOnDemandItem(
            OpenOnDemandItemParams(
                stationId.toString(),
                onDemandData.station(stationId).name,
                program.title.orEmpty(),
                segment.title,
                segment.originalLength,
                "audio"
            ).apply {
                this.extendSession = 1
                overrideConnectedInterface = Auto.isCarUiMode(app).let { isAutoMode ->
                    if(isAutoMode) ConnectedInterface.AndroidAuto else ConnectedInterface.Device
                }

            }
        )
    }

    /**
     * The string constants are keys of the Android media-browse content-style extras. SEP_MINUS
     * separates duration from date in subtitle.
     */
    companion object {
        private const val TAG = "BrowserUriRequestHC-n"
        private const val CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED"
        @Deprecated("Use {@link MediaConstants#DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_GROUP_TITLE}.")
        private const val EXTRA_CONTENT_STYLE_GROUP_TITLE_HINT = "android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT"
        private const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"
        private const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"
        private const val CONTENT_STYLE_GRID_ITEM_HINT_VALUE = 2
        private const val CONTENT_STYLE_LIST_ITEM_HINT_VALUE = 1
        private const val SEP_MINUS = " - "
    }
}
