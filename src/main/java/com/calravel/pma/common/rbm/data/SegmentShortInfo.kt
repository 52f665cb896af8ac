/*
 * A segment's id, title and optional image; news river items without an image show as text.
 */
package com.calravel.pma.common.rbm.data

data class SegmentShortInfo(val id: Int, val title: String, val imageUrl: String? = null)
