package com.calravel.pma.feature.main.view

import com.calravel.pma.common.rbm.data.SegmentShortInfo
import com.calravel.pma.common.rbm.entity.StationLayout

enum class NewsRiverItemStyle { LARGE_IMAGE, SMALL_IMAGE, TEXT }

/** A segment without an image is text; one with an image is large in a fit-width layout, else small. */
fun evaluateNewsRiverItemStyle(stationLayout: StationLayout, segmentShortInfo: SegmentShortInfo) = when {
    segmentShortInfo.imageUrl.isNullOrEmpty() -> NewsRiverItemStyle.TEXT
    stationLayout.isFitWidth -> NewsRiverItemStyle.LARGE_IMAGE
    else -> NewsRiverItemStyle.SMALL_IMAGE
}
