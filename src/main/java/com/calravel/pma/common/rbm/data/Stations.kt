/*
 * A station has a stream only when its stream url is neither null nor empty.
 */
package com.calravel.pma.common.rbm.data

import com.calravel.pma.common.rbm.entity.Station

object Stations {

    fun hasStream(station: Station) = !station.streamUrl.isNullOrEmpty()
}
