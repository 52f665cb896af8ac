/*
 * An image ad with its width, height and image url, as a station's underwritings hold.
 */
package com.calravel.pma.common.rbm.entity

import kotlinx.serialization.Serializable

@Serializable
data class VisualAd(val width: Int, val height: Int, val imageUrl: String)
