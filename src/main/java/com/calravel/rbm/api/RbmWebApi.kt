package com.calravel.rbm.api

import com.calravel.configuration.SettingsProvider
import com.calravel.model.entity.StationGroup
import com.calravel.pma.common.rbm.entity.Program
import java.net.URL
import kotlinx.serialization.json.Json

/** The HTTP client of the app's station server, at the URL that the settings name. */
class RbmWebApi(private val settings: SettingsProvider) {

    private val json = Json { ignoreUnknownKeys = true }

    fun stationGroup(): StationGroup = get("stationgroup")

    /** The station's on-demand programs, each with its segments. */
    fun programs(stationId: Int): List<Program> = get("stations/$stationId/programs")

    private inline fun <reified T> get(path: String): T =
        json.decodeFromString(URL(settings.stationServerUrl.get().trimEnd('/') + "/" + path).readText())
}
