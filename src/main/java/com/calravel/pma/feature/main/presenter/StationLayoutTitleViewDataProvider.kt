/*
 * Decides which layouts get a title entry and builds the data for that entry.
 */
package com.calravel.pma.feature.main.presenter

import com.calravel.pma.common.rbm.entity.StationLayout

object StationLayoutTitleViewDataProvider {

    /** A layout with a title gets a title entry. */
    fun isEligibleToBeShown(stationLayout: StationLayout) = !stationLayout.title.isNullOrBlank()

    /**
     * orEmpty matters only if isEligibleToBeShown was skipped, because an eligible layout always
     * has a non-blank title.
     */
    operator fun invoke(stationLayout: StationLayout, actuallyHasMore: Boolean) =
        ViewData(stationLayout.title.orEmpty(), actuallyHasMore)

    data class ViewData(val title: String, val hasMore: Boolean)
}
