package com.calravel.pma.feature.player.service.common

/**
 * What a media browser can ask for, by the uris under [ROOT]: browse() and play() map a uri to
 * the call that answers it.
 */
interface BrowserUriRequestMapping<T> {

    fun empty(): List<T>

    fun root(): List<T>

    fun live(): List<T>

    fun playStation(stationId: Int): Runnable

    fun ondemand(): List<T>

    fun programs(stationId: Int): List<T>

    fun program(stationId: Int, programId: Int): List<T>

    fun playSegment(stationId: Int, programId: Int, segmentId: Int): Runnable?

    fun playForSearch(q: String): Runnable?

    /** .../root, .../root/live, .../root/ondemand[/station[/program]]; anything else is empty. */
    fun browse(uri: String): List<T> {
        val (folder, ids) = parse(uri) ?: return empty()
        return when {
            folder == null -> root()
            folder == "live" && ids.isEmpty() -> live()
            folder != "ondemand" -> empty()
            ids.isEmpty() -> ondemand()
            ids.size == 1 -> programs(ids[0])
            ids.size == 2 -> program(ids[0], ids[1])
            else -> empty()
        }
    }

    /** .../root/live/station or .../root/ondemand/station/program/segment; else null. */
    fun play(uri: String): Runnable? {
        val (folder, ids) = parse(uri) ?: return null
        return when {
            folder == "live" && ids.size == 1 -> playStation(ids[0])
            folder == "ondemand" && ids.size == 3 -> playSegment(ids[0], ids[1], ids[2])
            else -> null
        }
    }

    companion object {
        const val ROOT = "pma://media.service/browser/root"

        /** The folder under the root and the ids below it, or null for a uri outside the root. */
        private fun parse(uri: String): Pair<String?, List<Int>>? {
            val path = uri.removePrefix(ROOT)
            if (path == uri || path.isNotEmpty() && !path.startsWith('/')) return null
            val parts = path.split('/').drop(1)
            val ids = parts.drop(1).map { it.toIntOrNull() ?: return null }
            return parts.firstOrNull() to ids
        }
    }
}
