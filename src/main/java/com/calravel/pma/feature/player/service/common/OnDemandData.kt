/*
 * Loads each station's programs into one snapshot and answers lookups and searches from it.
 * Lookups throw NoSuchElementException for an unknown id. Searches return the first match in
 * station, then program, then segment order, or null.
 */
package com.calravel.pma.feature.player.service.common

import com.calravel.pma.StationService
import com.calravel.pma.common.rbm.entity.Program
import com.calravel.pma.common.rbm.entity.Segment
import com.calravel.pma.common.rbm.entity.Station
import com.calravel.rbm.api.RbmWebApi

/** The stations that have on-demand programs, with their programs by station id. */
class OnDemandData(val stations: List<Station>, private val programs: Map<Int, List<Program>>) {

    fun station(stationId: Int) = stations.first { it.id == stationId }

    /**
     * Stations without programs are dropped on load, so their ids also throw here.
     */
    fun programs(stationId: Int) = programs.getValue(stationId)

    fun program(stationId: Int, programId: Int) = programs(stationId).first { it.id == programId }

    fun segments(stationId: Int, programId: Int) = program(stationId, programId).segments
}

class OnDemandDataLoader(private val stationService: StationService, private val rbmWebApi: RbmWebApi) {

    fun load(): OnDemandData {
        // Makes one blocking programs call per station, in sequence, and then filters out the
        // stations with none.
        val programs = stationService.stationGroup.blockingGet().stations
            .associateWith { rbmWebApi.programs(it.id) }
            .filterValues { it.isNotEmpty() }
        // associateWith and filterValues keep insertion order, so the stations stay in
        // station-group order.
        return OnDemandData(programs.keys.toList(), programs.mapKeys { it.key.id })
    }
}

fun List<Segment>.getById(segmentId: Int) = first { it.id == segmentId }

// The searches match the query anywhere in a title or name, ignoring case.

fun searchForSegment(data: OnDemandData, q: String): Triple<Station, Program, Segment>? =
    data.stations.firstNotNullOfOrNull { station ->
        data.programs(station.id).firstNotNullOfOrNull { program ->
            program.segments.firstOrNull { it.title.matches(q) }?.let { Triple(station, program, it) }
        }
    }

fun searchForProgram(data: OnDemandData, q: String): Pair<Station, Program>? =
    data.stations.firstNotNullOfOrNull { station ->
        data.programs(station.id).firstOrNull { it.title.matches(q) }?.let { station to it }
    }

fun searchForStation(data: OnDemandData, q: String): Station? = data.stations.firstOrNull { it.name.matches(q) }

/**
 * A null title never matches, and an empty query matches every non-null title.
 */
private fun String?.matches(q: String) = this?.contains(q, ignoreCase = true) == true
