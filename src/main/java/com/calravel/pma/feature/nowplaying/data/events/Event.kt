package com.calravel.pma.feature.nowplaying.data.events

import org.threeten.bp.LocalDateTime

/** Something that happens within [interval]; the type parameters are left to each kind of event. */
interface Event<out A, out B, out C> {

    val interval: Interval

    /** From [start], inclusive, to [end], exclusive. */
    data class Interval(val start: LocalDateTime, val end: LocalDateTime)
}
