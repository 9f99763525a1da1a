/*
 * Sends one JSON POST per call: the remote config is checked first, then an HttpURLConnection
 * writes the body and reads the answer, turning a non-2xx code or any IOException into
 * NetworkRequestFailedException and disconnecting on every path.
 */
package com.moengage.core.internal.rest

import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.exception.NetworkRequestFailedException
import com.moengage.core.internal.model.SdkInstance
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * POSTs [body] to [path] of the instance's API server and returns the JSON it answers with.
 */
@Throws(NetworkRequestDisabledException::class, NetworkRequestFailedException::class)
internal fun postJson(sdkInstance: SdkInstance, path: String, body: JSONObject): JSONObject {
    // A disabled account throws before any connection is opened.
    if (!sdkInstance.remoteConfig.isAppEnabled) {
        throw NetworkRequestDisabledException("Account or SDK disabled, $path not requested")
    }
    try {
        val connection = URL(sdkInstance.apiBaseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val code = connection.responseCode
            // This exception is not an IOException, so it passes the outer catch unwrapped.
            if (code !in 200..299) {
                throw NetworkRequestFailedException("$path answered $code")
            }
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            // An empty answer body gives an empty object instead of a parse error.
            return if (text.isBlank()) JSONObject() else JSONObject(text)
        } finally {
            connection.disconnect()
        }
    } catch (e: IOException) {
        // Timeouts and connection errors land here, with the original exception kept as the cause.
        throw NetworkRequestFailedException("$path failed: ${e.message}", e)
    }
}
