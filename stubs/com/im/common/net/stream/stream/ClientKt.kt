/*
 * Stand-in for the SDK's native stream transport (not served by any registry): see README, "stubs/".
 * It posts each request over HTTP to the server's base address, with its headers, and answers
 * through the ServerReception before request returns.
 */
package com.im.common.net.stream.stream

import com.im.common.net.client.ServerReception
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class ClientKt(private val baseUrl: String) {

    fun request(headers: Map<String, String>, body: ByteArray, reception: ServerReception) {
        val connection = try {
            (URL(baseUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                headers.forEach { (key, value) -> setRequestProperty(key, value) }
                outputStream.use { it.write(body) }
            }
        } catch (e: IOException) {
            reception.onError?.invoke(StError(e.toString(), true))
            return
        }
        try {
            val status = connection.responseCode
            if (status in 200..299) {
                reception.onData?.invoke(connection.inputStream.use { it.readBytes() })
            } else {
                reception.onError?.invoke(StError("HTTP $status", false))
            }
        } catch (e: IOException) {
            reception.onError?.invoke(StError(e.toString(), false))
        } finally {
            connection.disconnect()
        }
    }
}
