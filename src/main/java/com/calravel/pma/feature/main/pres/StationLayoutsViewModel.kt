package com.calravel.pma.feature.main.pres

import com.calravel.commons.recyclerview.lifecycle.pres.ViewEntry
import com.calravel.pma.common.rbm.entity.StationLayout

object StationLayoutsViewModel {

    /** Links a title entry to the layout it titles. */
    fun <T> linkWith(entry: ViewEntry<T>, stationLayout: StationLayout) = entry.apply { extra = stationLayout }
}
