/*
 * Carries the open_on_demand_item event's parameters. The two mutable fields start at 0 and null
 * and can be set after construction.
 */
package com.calravel.pra.metrics.google

import com.calravel.pra.metrics.ConnectedInterface

class OpenOnDemandItemParams(
    val stationId: String,
    val stationName: String,
    val programTitle: String,
    val segmentTitle: String?,
    val segmentLength: Int?,
    val mediaType: String,
) {
    var extendSession = 0
    var overrideConnectedInterface: ConnectedInterface? = null
}
