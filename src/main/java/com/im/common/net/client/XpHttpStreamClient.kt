/*
 * Sends a string request body through a stream client, with or without a token header, and turns
 * the callback-based reply into a ResponseResult<String>. Both methods follow the same path. They
 * build an ordered header map whose api entry is the path with its slashes stripped, merge in
 * caller-supplied headers and log the request. They then call the client on the main dispatcher
 * with a ServerReception whose onData and onError callbacks fill a local result pair. Once that
 * call returns, a recorded error becomes a Failure, and otherwise the bytes are decoded into a
 * Success string. Exceptions thrown along the way, including one from a null client, are turned
 * into a result by IMException.parse.
 */
package com.im.common.net.client

import com.im.common.net.ResponseResult
import com.im.common.net.config.Net
import com.im.common.net.exception.IMError
import com.im.common.net.exception.IMException
import com.im.common.net.stream.stream.ClientKt
import com.im.common.net.stream.stream.StError
import com.im.common.utils.IMLogUtils
import com.im.common.utils.LogFormatUtils
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class XpHttpStreamClient(private val client: ClientKt?) : StreamClientDelegate {

    val LINE_SEPARATOR = System.getProperty("line.separator")

    override suspend fun request(
        net: Net,
        token: String,
        data: String?,
        path: String,
        type: Type
    ): ResponseResult<String> {
        // A null body fails at once with the common error, before any headers are built, anything
        // is logged or the network is called.
        if (data == null) return ResponseResult.Failure(IMException.common())
        // Filled only by the callbacks below and read right after withContext returns. If neither
        // callback has fired by then, result stays null and the call still returns Success with
        // an empty string.
        var result: Pair<ByteArray, StError?>? = null
        try {
            val headerMap = LinkedHashMap<String, String>()
            headerMap["token"] = token
            // Every slash is removed, not just the leading one: "/getMessageInfo" becomes
            // "getMessageInfo" and "/a/b" becomes "ab".
            headerMap["api"] = path.replace("/", "")
            // Caller-supplied headers are copied after token and api, so a callback entry with
            // either key replaces the value set above while keeping that key's original position
            // in the LinkedHashMap.
            net.headerCallback?.requestHeadersParams?.forEach { (key, value) ->
                headerMap [key] = value
            }
            // the token is masked in the logged headers
            val logHeaderMap = LinkedHashMap(headerMap).apply { this["token"] = "***" }

            IMLogUtils.getInstance().w("XpClient", "Request \n\nApi: $path" + "\n\nHeader:" + "\n${LogFormatUtils.formatHeaders(logHeaderMap)}" + " \nRequestBody: \n${LogFormatUtils.formatDataFromJson(data)}")
            // The body is encoded with String.toByteArray, which uses UTF-8, and the client is
            // invoked on the main dispatcher.
            withContext(Dispatchers.Main){
                client!!.request(
                    headerMap,
                    data.toByteArray(),
                    object : ServerReception {
                        override var onData: ((ByteArray) -> Unit)? = null
                        override var onError: ((StError) -> Unit)? = null
                        override var data: ByteArray? = null
                    }.apply {
                        // onData also keeps the bytes on the reception object; each callback
                        // overwrites result, so whichever fired last decides the outcome.
                        onData = { data ->
                            this.data = data
                            result = Pair(data, null)
                        }
                        onError = {
                            result = Pair(ByteArray(0), it)
                        }
                    })
            }

            // An error takes priority over any bytes: isConnError true maps to the ERROR_NETWORK
            // code and its description, and any other error maps to the common failure.
            result?.second?.let {
                IMLogUtils.getInstance().w(
                    "XpClient",
                    "Response \nApi: $path" + " \nOnError: " + result?.second?.err + " \nisConnError: " + result?.second?.isConnError
                )
                if (result?.second?.isConnError == true){
                    return ResponseResult.Failure(IMException(IMError.ERROR_NETWORK.code, IMError.getDec(IMError.ERROR_NETWORK.code)))
                }else{
                    return ResponseResult.Failure(IMException.common())
                }
            }
            val response = run {
                val bytes = result?.first
                if (bytes != null)
                    // Decodes with String(ByteArray), which uses the platform default charset
                    // rather than naming UTF-8 as the request encoding does.
                    String(bytes)
                else ""
            }
            // For /getMessageInfo the body is not formatted as JSON; the byte array value itself
            // is interpolated into the log instead.
            if (path == "/getMessageInfo") IMLogUtils.getInstance().w("XpClient", "Response \nApi: $path" + " \n\nHeader:" + "\n${LogFormatUtils.formatHeaders(logHeaderMap)}" + "\n\nResponseBody Byte:\n${result?.first}" )
            else IMLogUtils.getInstance().w("XpClient", "Response \n\nApi: $path" + "\n\nHeader:" + "\n${LogFormatUtils.formatHeaders(logHeaderMap)}" + "\nResponseBody:\n${ LogFormatUtils.formatDataFromJson(response)}" )
            return ResponseResult.Success(response)
        } catch (e: Exception) {
            e.printStackTrace()
            // Catches any Exception from header building, logging or the client call, including
            // the NullPointerException from a null client, and lets IMException.parse produce the
            // returned result.
            return IMException.parse(e)
        }
    }

    /**
     * Follows the same flow as request but sets no token header, so the headers are logged as
     * built, without masking.
     */
    override suspend fun requestNoToken(
        net: Net,
        data: String?,
        path: String,
        type: Type
    ): ResponseResult<String> {
        if (data == null) return ResponseResult.Failure(IMException.common())
        var result: Pair<ByteArray, StError?>? = null
        try {
            val headerMap = LinkedHashMap<String, String>()
            headerMap["api"] = path.replace("/", "")
            net.headerCallback?.requestHeadersParams?.forEach { (key, value) ->
                headerMap [key] = value
            }
            IMLogUtils.getInstance().w("XpClient", "Request \n\nApi: $path" + "\n\nHeader:" + "\n${LogFormatUtils.formatHeaders(headerMap)}" + " \nRequestBody: \n${LogFormatUtils.formatDataFromJson(data)}" )
            withContext(Dispatchers.Main){
                client!!.request(
                    headerMap,
                    data.toByteArray(),
                    object : ServerReception {
                        override var onData: ((ByteArray) -> Unit)? = null
                        override var onError: ((StError) -> Unit)? = null
                        override var data: ByteArray? = null
                    }.apply {
                        onData = { data ->
                            this.data = data
                            result = Pair(data, null)
                        }
                        onError = {
                            result = Pair(ByteArray(0), it)
                        }
                    })
            }

            // Uses the same error mapping as request: connection errors become ERROR_NETWORK, and
            // all others become the common failure.
            result?.second?.let {
                IMLogUtils.getInstance().w(
                    "XpClient",
                    "Api: $path" + " \n Error: " + result?.second?.err + "\nisConnError: " +result?.second?.isConnError
                )
                if (result?.second?.isConnError == true){
                    return ResponseResult.Failure(IMException(IMError.ERROR_NETWORK.code, IMError.getDec(IMError.ERROR_NETWORK.code)))
                }else{
                    return ResponseResult.Failure(IMException.common())
                }
            }
            val response = run {
                val bytes = result?.first
                if (bytes != null)
                    String(bytes)
                else ""
            }
            IMLogUtils.getInstance().w(
                "XpClient",
                "Response Api: $path" + "\nHeader:" + "\n${LogFormatUtils.formatHeaders(headerMap)}" + "\nResponseBody:\n${LogFormatUtils.formatDataFromJson(response)}"
            )
            // If neither callback fired before the client call returned, this still yields Success
            // with an empty string.
            return ResponseResult.Success(response)
        } catch (e: Exception) {
            e.printStackTrace()
            return IMException.parse(e)
        }
    }

}
