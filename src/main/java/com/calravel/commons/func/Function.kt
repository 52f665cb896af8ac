/*
 * A one-method interface from T to R that a Kotlin lambda can implement.
 */
package com.calravel.commons.func

fun interface Function<T, R> {
    fun apply(t: T): R
}
