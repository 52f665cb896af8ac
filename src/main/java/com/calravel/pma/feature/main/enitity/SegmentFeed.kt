/*
 * A feed's segments, each in its short form.
 */
package com.calravel.pma.feature.main.enitity

import com.calravel.pma.common.rbm.data.SegmentShortInfo

data class SegmentFeed(val segmentShortInfos: List<SegmentShortInfo>)
