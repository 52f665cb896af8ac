package com.calravel.pma.common.rbm.entity

import kotlinx.serialization.Serializable

@Serializable
data class Segment(
    val id: Int? = null,
    val title: String? = null,
    /** In seconds. */
    val originalLength: Int? = null,
    /** In milliseconds since the epoch. */
    val airDate: Long? = null,
    val audioUrl: String? = null,
)
