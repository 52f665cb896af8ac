/*
 * The serializable station list that StationService loads and caches.
 */
package com.calravel.model.entity

import com.calravel.pma.common.rbm.entity.Station
import kotlinx.serialization.Serializable

@Serializable
data class StationGroup(val stations: List<Station>)
