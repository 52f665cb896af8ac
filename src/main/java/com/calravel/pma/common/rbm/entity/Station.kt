package com.calravel.pma.common.rbm.entity

import kotlinx.serialization.Serializable

@Serializable
data class Station(
    val id: Int,
    val name: String,
    val tagline: String? = null,
    val logoChromecastUrl: String? = null,
    val streamUrl: String? = null,
    /** Underwriting ads by the id of the layout that shows them. */
    val underwritings: Map<Int, VisualAd> = emptyMap(),
)
