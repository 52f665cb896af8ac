/*
 * Builds a channel's config from the station group that StationService loads once.
 */
package com.calravel.pma.core.channelconfig.gw

import com.calravel.pma.StationService
import com.calravel.pma.core.channelconfig.entity.ChannelConfig
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelConfigProvider @Inject constructor(private val stationService: StationService) {

    /**
     * Blocks an IO thread until the cached station group is available, then picks the station with
     * the id; first() throws NoSuchElementException when no station matches.
     */
    suspend fun channelConfig(channelId: Int): ChannelConfig =
        withContext(Dispatchers.IO) { stationService.stationGroup.blockingGet() }
            .stations
            .first { it.id == channelId }
            .let { ChannelConfig(it.id, it.name) }
}
