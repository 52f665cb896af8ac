/*
 * A program; its title and logo may be absent, and its segments default to an empty list.
 */
package com.calravel.pma.common.rbm.entity

import kotlinx.serialization.Serializable

@Serializable
data class Program(
    val id: Int,
    val title: String? = null,
    val programLogo: String? = null,
    val segments: List<Segment> = emptyList(),
)
