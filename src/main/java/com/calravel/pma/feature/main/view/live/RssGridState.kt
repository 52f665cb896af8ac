/*
 * Pairs a station with the layout that an RSS grid shows.
 */
package com.calravel.pma.feature.main.view.live

import com.calravel.pma.common.rbm.entity.Station
import com.calravel.pma.common.rbm.entity.StationLayout

data class RssGridState(val station: Station, val stationLayout: StationLayout)
