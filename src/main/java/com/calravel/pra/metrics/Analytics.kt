/*
 * Turns app events into named analytics events. Each method builds a parameter map and hands it,
 * with the event name, to AnalyticsService.logEvent, and returns what that call returns.
 */
package com.calravel.pra.metrics

import com.calravel.pra.metrics.google.OpenOnDemandItemParams
import stubs.AnalyticsService

/** The app's analytics events, each handed to the analytics service with its parameters. */
class Analytics {

    fun notificationStatus(enabled: Boolean) =
        AnalyticsService.logEvent("notification_status", mapOf("enabled" to enabled))

    /**
     * The nullable fields of params, such as segment title, segment length and connected
     * interface, go into the map as null entries rather than being left out.
     */
    fun openOnDemandItem(params: OpenOnDemandItemParams) = with(params) {
        AnalyticsService.logEvent(
            "open_on_demand_item",
            mapOf(
                "station_id" to stationId,
                "station_name" to stationName,
                "program_title" to programTitle,
                "segment_title" to segmentTitle,
                "segment_length" to segmentLength,
                "media_type" to mediaType,
                "extend_session" to extendSession,
                "connected_interface" to overrideConnectedInterface,
            )
        )
    }
}
