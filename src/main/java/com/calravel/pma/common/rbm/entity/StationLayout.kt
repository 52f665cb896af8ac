/*
 * A section of a station's screen; its id keys the station's underwritings map.
 */
package com.calravel.pma.common.rbm.entity

data class StationLayout(
    val id: Int,
    val layoutType: String,
    val displayStyle: DisplayStyle,
    val isFitWidth: Boolean = false,
    val title: String? = null,
) {
    @JvmInline
    value class DisplayStyle(val value: String)
}
