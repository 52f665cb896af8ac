/*
 * Holds one Analytics instance, created with Metrics and returned by analytics().
 */
package com.calravel.pra.metrics

class Metrics {

    private val analytics = Analytics()

    fun analytics() = analytics
}
