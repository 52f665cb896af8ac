/*
 * Holds the app's shared objects, each built lazily on first use from the ones it needs: settings
 * feed the model and the web API, and the web API feeds the station service. onCreate stores the
 * instance for the companion's accessors.
 */
package com.calravel

import android.app.Application
import com.calravel.configuration.SettingsProvider
import com.calravel.model.Model
import com.calravel.pma.StationService
import com.calravel.pma.feature.player.Player
import com.calravel.pra.metrics.Metrics
import com.calravel.rbm.api.RbmWebApi

class App : Application() {

    private val settings by lazy { SettingsProvider(this) }
    private val metrics by lazy { Metrics() }
    private val model by lazy { Model(settings) }
    private val player by lazy { Player() }
    val rbmWebApi by lazy { RbmWebApi(settings) }
    val stationService by lazy { StationService(rbmWebApi) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun metrics() = metrics

    fun model() = model

    fun player() = player

    companion object {
        /**
         * Set only in onCreate, so ctx() or getSettings() called before it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: App

        fun ctx(): App = instance

        fun getSettings(): SettingsProvider = instance.settings
    }
}
