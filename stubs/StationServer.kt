// Stand-in for the app's station server, which can't be had: the JDK's HttpServer answers
// RbmWebApi's requests from the JSON data file given at its start ({"stations": [...]}, each
// station with its on-demand "programs").
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class StationServer(dataFile: File, port: Int = 0) {

    private val data = Json.parseToJsonElement(dataFile.readText()).jsonObject

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange ->
            val body = answer(exchange.requestURI.path)?.toString()?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        start()
    }

    val url get() = "http://localhost:${server.address.port}/"

    /** GET /stationgroup and /stations/{id}/programs. */
    private fun answer(path: String) = path.trim('/').split('/').let { parts ->
        when {
            parts == listOf("stationgroup") -> data
            parts.size == 3 && parts[0] == "stations" && parts[2] == "programs" ->
                data.getValue("stations").jsonArray
                    .map { it.jsonObject }
                    .firstOrNull { it["id"]?.jsonPrimitive?.content == parts[1] }
                    ?.let { it["programs"] ?: JsonArray(emptyList()) }
            else -> null
        }
    }

    fun stop() = server.stop(0)
}
