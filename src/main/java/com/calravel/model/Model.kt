package com.calravel.model

import com.calravel.configuration.SettingsProvider
import com.calravel.pma.common.rbm.entity.Station
import com.calravel.pma.common.rbm.entity.StationLayout
import com.calravel.pma.common.rbm.entity.VisualAd

class Model(private val settings: SettingsProvider) {

    fun setLiveSelectedStation(station: Station) = settings.liveSelectedStationId.set(station.id)

    /** The underwriting that the station's data holds for the layout, if any. */
    fun getUnderwriting(station: Station, stationLayout: StationLayout): VisualAd? =
        station.underwritings[stationLayout.id]
}
