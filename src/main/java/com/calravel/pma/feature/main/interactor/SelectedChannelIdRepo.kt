package com.calravel.pma.feature.main.interactor

import com.calravel.App
import com.calravel.pma.StationService
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectedChannelIdRepo @Inject constructor(private val stationService: StationService) {

    /** The selected station's id, or the station group's first station's when none is. */
    suspend fun selectedChannelId(): Int =
        App.getSettings().liveSelectedStationId.get().takeIf { it >= 0 }
            ?: withContext(Dispatchers.IO) { stationService.stationGroup.blockingGet() }.stations.first().id
}
