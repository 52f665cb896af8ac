/*
 * Checks EventScheduler on an RxJava TestScheduler. An event reaches the listener for its class
 * when its interval starts and counts as contained until then. An event whose interval has already
 * ended is dropped, and clearEvents and disposeAll each stop delivery.
 */
package com.calravel.pra.common

import com.calravel.pma.feature.nowplaying.data.events.Event
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.threeten.bp.LocalDateTime

class EventSchedulerTest {

    /**
     * A minimal Event that holds only its interval and serves as the class the listener registers
     * for.
     */
    private class Tick(override val interval: Event.Interval) : Event<Unit, Unit, Unit>

    private val time = TestScheduler()
    private val scheduler = EventScheduler(time)
    private val received = mutableListOf<Tick>()

    /**
     * Offsets are seconds from the wall clock at the call, while delivery runs on virtual time, so
     * the start offset matches the advanceTimeBy amount.
     */
    private fun tick(startsIn: Long, endsIn: Long) =
        LocalDateTime.now().let { Tick(Event.Interval(it.plusSeconds(startsIn), it.plusSeconds(endsIn))) }

    @Before
    fun listen() {
        // The trampoline scheduler runs the listener on the calling thread, so received fills up
        // inside advanceTimeBy.
        scheduler.listenFor(Tick::class.java, Schedulers.trampoline()) { received += it; Disposable.empty() }
    }

    @Test
    fun `an event reaches its listener when its interval starts, and is pending until then`() {
        val tick = tick(10, 60)
        scheduler.schedule(tick)
        // At 9 of the 10 seconds nothing has arrived. The tenth second delivers the event and
        // removes it.
        time.advanceTimeBy(9, SECONDS)
        assertTrue(Tick::class.java in scheduler)
        assertEquals(emptyList<Tick>(), received)
        time.advanceTimeBy(1, SECONDS)
        assertEquals(listOf(tick), received)
        assertFalse(Tick::class.java in scheduler)
    }

    @Test
    fun `an event whose interval has ended is not scheduled`() {
        scheduler.schedule(tick(-60, -1))
        assertFalse(Tick::class.java in scheduler)
        time.advanceTimeBy(1, SECONDS)
        assertEquals(emptyList<Tick>(), received)
    }

    @Test
    fun `clearEvents cancels pending events and new ones still fire`() {
        scheduler.schedule(tick(5, 60))
        scheduler.clearEvents()
        assertFalse(Tick::class.java in scheduler)
        val next = tick(1, 60)
        scheduler.schedule(next)
        time.advanceTimeBy(10, SECONDS)
        assertEquals(listOf(next), received)
    }

    @Test
    fun `disposeAll stops listeners`() {
        scheduler.schedule(tick(1, 60))
        scheduler.disposeAll()
        time.advanceTimeBy(10, SECONDS)
        assertEquals(emptyList<Tick>(), received)
    }
}
