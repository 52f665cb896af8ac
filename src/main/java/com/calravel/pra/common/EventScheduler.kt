/*
 * Holds each scheduled event until its interval starts, then pushes it through a BehaviorSubject
 * to listeners filtered by event class. schedule takes its delay from scheduleDelayOf, runs a
 * timer on the injected scheduler and keeps a per-class pending count that contains reads.
 * Separate CompositeDisposables hold listener subscriptions, timers and handler work, so
 * clearEvents can drop pending timers while listeners stay subscribed.
 */
package com.calravel.pra.common

import androidx.annotation.VisibleForTesting
import com.annimon.stream.OptionalLong
import com.calravel.common.collect.AutoMap
import com.calravel.commons.func.Function
import com.calravel.pma.feature.nowplaying.data.events.Event
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

/**
 * Schedules events to be emitted when their intervals start.
 * Listeners registered with [listenFor] receive the emitted events of the requested type.
 * @see schedule
 */
class EventScheduler @JvmOverloads constructor(
        private val scheduler : Scheduler = Schedulers.computation()
) {

    /**
     * As a BehaviorSubject, it replays the most recent fired event to a listener added later, if
     * that event's type matches.
     */
    private val events: BehaviorSubject<Event<*, *, *>> = BehaviorSubject.create()
    private val requestsToListen = CompositeDisposable()
    private val requestsToSchedule = CompositeDisposable()
    private val listenerCallbacks = CompositeDisposable()
    private val eventCount: AutoMap<Class<out Event<*, *, *>>, AtomicInteger> = AutoMap { AtomicInteger(0) }

    fun <T : Event<*, *, *>> listenFor(eventType: Class<T>, listenerScheduler: Scheduler, eventHandler: Function<T, Disposable>): EventScheduler {
        requestsToListen.add(
                events
                    .ofType(eventType)
                    .observeOn(listenerScheduler)
                    .subscribe { event: T -> listenerCallbacks.add(eventHandler.apply(event)) }
        )
        return this
    }

    /**
     * Schedules an event to be emitted when its interval starts;
     * events whose interval has already ended are ignored.
     * @param event a never null schedulable event
     */
    fun schedule(event: Event<*, *, *>) {
        scheduleDelayOf(event)
                .ifPresent { delay: Long ->
                    val pendingCount = eventCount.get(event.javaClass)
                    // The count rises before the timer starts, so contains reports the event as
                    // pending at once; doOnSuccess lowers it just before emission.
                    pendingCount.incrementAndGet()
                    val eventTimer = Single
                            .timer(delay, TimeUnit.MILLISECONDS, scheduler)
                            .doOnSuccess { pendingCount.decrementAndGet() }
                            .map { _ -> event }
                    requestsToSchedule.add(
                            eventTimer
                                    .subscribe { firedEvent: Event<*, *, *> -> events.onNext(firedEvent) })
                }
    }

    operator fun contains(eventClass: Class<out Event<*, *, *>>): Boolean {
        return eventCount.get(eventClass).get() > 0
    }

    /** clears out all subscriptions  */
    fun disposeAll() {
        eventCount.clear()
        // A disposed CompositeDisposable disposes anything added later, so this scheduler cannot
        // be reused after disposeAll.
        requestsToListen.dispose()
        requestsToSchedule.dispose()
        listenerCallbacks.dispose()
    }

    /** clears out subscriptions for scheduled events  */
    fun clearEvents() {
        eventCount.clear()
        // Clearing rather than disposing keeps requestsToSchedule usable, so schedule still works
        // afterwards.
        requestsToSchedule.clear()
    }

    companion object {
        @VisibleForTesting
        internal fun scheduleDelayOf(event: Event<*, *, *>): OptionalLong {
            val now = LocalDateTime.now()
            val interval = event.interval
            return if (now.isBefore(interval.end)) {
                val start = interval.start
                // Example: at 10:00, an interval from 10:05 to 10:10 gives 300000 ms. At 10:07 the
                // delay is 0 and the event fires at once. At 10:10 or later the result is empty,
                // because the end is exclusive.
                val delay = if (now.isBefore(start)) {
                    val duration = Duration.between(now, start)
                    duration.toMillis()
                } else {
                    0L
                }
                OptionalLong.of(delay)
            } else {
                OptionalLong.empty()
            }
        }
    }
}
