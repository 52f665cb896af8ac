/*
 * Names a station layout for analytics: its title, else its layout type.
 */
package com.calravel.model

import com.calravel.pma.common.rbm.entity.StationLayout

object StationLayouts {

    fun getNameForAnalytic(stationLayout: StationLayout) = stationLayout.title ?: stationLayout.layoutType
}
