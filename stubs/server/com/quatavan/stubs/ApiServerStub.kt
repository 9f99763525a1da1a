// Stand-in for the engagement SDK's API server (the real one cannot be had here): a JDK HttpServer
// on loopback that stores the report batches it receives and answers the in-app meta request with
// the meta file it is started with. Not part of the app.
package com.quatavan.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

class ApiServerStub(baseUrl: String, private val inAppMetaFile: File) {

    private val url = URL(baseUrl)
    private val server = HttpServer.create(InetSocketAddress(url.host, url.port), 0)
    private val received = Collections.synchronizedList(mutableListOf<Pair<String, JSONObject>>())

    init {
        server.createContext("/v1/report") { exchange ->
            receive(exchange) { body ->
                if (body.optString("batch_id").isEmpty()) null else JSONObject().put("status", "success")
            }
        }
        server.createContext("/v1/inapp/meta") { exchange ->
            receive(exchange) { body ->
                if (body.has("identifiers")) JSONObject(inAppMetaFile.readText()) else null
            }
        }
    }

    fun start(): ApiServerStub = apply { server.start() }

    fun stop() = server.stop(0)

    /** The JSON bodies received at [path], in arrival order. */
    fun received(path: String): List<JSONObject> =
        synchronized(received) { received.filter { it.first == path }.map { it.second } }

    /** Everything received, one line a request. */
    fun log(): String = synchronized(received) { received.joinToString("\n") { "POST ${it.first} ${it.second}" } }

    /** Stores a POSTed JSON body and answers with what [answer] makes of it; null or bad JSON gives 400. */
    private fun receive(exchange: HttpExchange, answer: (JSONObject) -> JSONObject?) {
        exchange.use {
            val path = it.requestURI.path
            val body = try {
                JSONObject(it.requestBody.bufferedReader().readText())
            } catch (e: JSONException) {
                null
            }
            val response = if (it.requestMethod == "POST" && path == it.httpContext.path && body != null) answer(body) else null
            if (response != null) received.add(path to body!!)
            val bytes = (response ?: JSONObject().put("error", "bad request")).toString().toByteArray()
            it.sendResponseHeaders(if (response != null) 200 else 400, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }
}
