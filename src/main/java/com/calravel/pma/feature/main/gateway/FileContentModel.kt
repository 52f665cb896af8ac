/*
 * Serializable record of a date, a station id and a user id; the date is read and written through
 * DateTimeAsBasicIsoSerializer.
 */
package com.calravel.pma.feature.main.gateway

import java.time.ZonedDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileContentModel(
    @SerialName("date")
    @Serializable(with = DateTimeAsBasicIsoSerializer::class)
    val date: ZonedDateTime,
    @SerialName("station_id")
    val station_id: Int,
    @SerialName("user_id")
    val user_id: String
)
