package com.calravel.pma.feature.main.logic

/** Where an ad is placed, for analytics: the layout's name and its one-based position in a news river. */
data class AdPlacementMetrics(val position: String, val positionWithinNewsRiver: Int?)
