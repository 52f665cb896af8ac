package com.calravel.common.collect

import java.util.concurrent.ConcurrentHashMap

/** A map whose get makes a missing value with [factory] and keeps it. */
class AutoMap<K : Any, V : Any>(private val factory: (K) -> V) {

    private val map = ConcurrentHashMap<K, V>()

    fun get(key: K): V = map.computeIfAbsent(key, factory)

    fun clear() = map.clear()
}
