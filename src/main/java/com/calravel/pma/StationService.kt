package com.calravel.pma

import com.calravel.model.entity.StationGroup
import com.calravel.pma.common.rbm.data.Stations
import com.calravel.pma.common.rbm.entity.Station
import com.calravel.rbm.api.RbmWebApi
import io.reactivex.rxjava3.core.Single

class StationService(rbmWebApi: RbmWebApi) {

    /** The station group from the station server, loaded once by the first subscriber. */
    val stationGroup: Single<StationGroup> = Single.fromCallable(rbmWebApi::stationGroup).cache()

    companion object {
        fun isStationPlayable(station: Station) = Stations.hasStream(station)
    }
}
