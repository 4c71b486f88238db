/*
 * Drives the stream client against a `LoopbackServer` that records every request, and checks the
 * headers and body on the wire and the result type. Each call goes through
 * `TestHost.onMainLooper`, which runs the suspending call off the main thread while the main
 * looper keeps running. Failures are expected to map to `ERROR_NETWORK` when the connection is
 * refused. They map to `ERROR_COMMON` for an HTTP 500, a null body or a null `ClientKt`. One test
 * also reads the log files to check that the token is written only masked.
 */
package com.im.common.net.client

import com.im.common.net.ResponseResult
import com.im.common.net.config.Net
import com.im.common.net.exception.IMError
import com.im.common.net.stream.stream.ClientKt
import com.im.common.utils.IMLogUtils
import com.im.sdk.LoopbackServer
import com.im.sdk.TestHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XpHttpStreamClientTest {
    /**
     * The header callback adds `lang=en`, and every test expects that header on the request it
     * sends.
     */
    private val net = Net(object : Net.HeaderCallback {
        override val requestHeadersParams = mapOf("lang" to "en")
    })
    /**
     * Passing `String` as the result type makes a `Success` carry the raw response body, so it can
     * be compared as text.
     */
    private val type = String::class.java

    /**
     * Runs before each test so the SDK has an application and mounted storage, which the log-file
     * read relies on.
     */
    @Before
    fun start() = TestHost.start()

    @Test
    fun requestSendsTokenApiAndCallbackHeadersAndGivesTheBody() {
        LoopbackServer { 200 to """{"ok":true}""" }.use { server ->
            val client = XpHttpStreamClient(ClientKt(server.url))
            val result = TestHost.onMainLooper { client.request(net, "tok-123", """{"q":1}""", "/a/getThing", type) }

            assertEquals(ResponseResult.Success("""{"ok":true}"""), result)
            val (headers, body) = server.requests.single()
            assertEquals("tok-123", headers.getFirst("token"))
            // The `api` header is the request path with its slashes removed: "/a/getThing" is sent
            // as "agetThing".
            assertEquals("agetThing", headers.getFirst("api"))
            assertEquals("en", headers.getFirst("lang"))
            assertEquals("""{"q":1}""", body)
            // Joins the text of every log file so the check below holds whichever file the request
            // was logged to.
            val log = File(IMLogUtils.getInstance().logFilePath).listFiles()!!.joinToString { it.readText() }
            assertTrue(log.contains("token: ***"))
            assertFalse(log.contains("tok-123"))
        }
    }

    @Test
    fun requestNoTokenSendsNoToken() {
        LoopbackServer { 200 to "done" }.use { server ->
            val client = XpHttpStreamClient(ClientKt(server.url))
            val result = TestHost.onMainLooper { client.requestNoToken(net, "{}", "/ping", type) }

            assertEquals(ResponseResult.Success("done"), result)
            val headers = server.requests.single().first
            assertNull(headers.getFirst("token"))
            assertEquals("ping", headers.getFirst("api"))
            assertEquals("en", headers.getFirst("lang"))
        }
    }

    @Test
    fun failuresMapToNetworkOrCommonErrors() {
        // Closed as soon as it is created, so its port refuses connections. This is how the test
        // produces the offline case.
        val refused = LoopbackServer { 200 to "" }.apply { close() }
        // The cast throws if the call returned `Success`, which fails the test just as an
        // assertion would.
        fun code(result: ResponseResult<String>) = (result as ResponseResult.Failure).exception.code

        val offline = TestHost.onMainLooper { XpHttpStreamClient(ClientKt(refused.url)).request(net, "t", "{}", "/x", type) }
        assertEquals(IMError.ERROR_NETWORK.code, code(offline))

        LoopbackServer { 500 to "boom" }.use { server ->
            val client = XpHttpStreamClient(ClientKt(server.url))
            assertEquals(IMError.ERROR_COMMON.code, code(TestHost.onMainLooper { client.requestNoToken(net, "{}", "/x", type) }))
            // A null body still ends in `ERROR_COMMON`.
            assertEquals(IMError.ERROR_COMMON.code, code(TestHost.onMainLooper { client.request(net, "t", null, "/x", type) }))
            // Two calls were made but only one request arrived, so the null-body call fails before
            // anything is sent.
            assertEquals(1, server.requests.size)
        }
        // With no `ClientKt`, the call fails with `ERROR_COMMON` and never touches the network.
        val noClient = TestHost.onMainLooper { XpHttpStreamClient(null).request(net, "t", "{}", "/x", type) }
        assertEquals(IMError.ERROR_COMMON.code, code(noClient))
    }
}
