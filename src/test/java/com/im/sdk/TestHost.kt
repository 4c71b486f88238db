/*
 * Sets up the host side for tests: `start` must run before the SDK is used. `session` builds an
 * SDK context with a database file of its own, the caller's extra headers and an HTTP client
 * pointing at a given URL. `onMainLooper` pumps the main looper while suspending SDK code runs on
 * another thread. `LoopbackServer` records each request and answers it with the status and body
 * its lambda gives for that request's `api` header.
 */
package com.im.sdk

import android.os.Environment
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.im.common.net.client.XpHttpStreamClient
import com.im.common.net.config.Net
import com.im.common.net.stream.stream.ClientKt
import com.im.sdk.db.getIMDataBase
import com.im.sdk.db.model.IMShareMeModel
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * What the host app gives the SDK in the tests and the example: mounted storage, a free main
 * looper, the IM server on a loopback port, and a signed-in session.
 */
object TestHost {
    /**
     * `ME` is the signed-in user's uid in every session. `TOKEN` is the token each session sends,
     * which tests compare with the token header the server received.
     */
    const val ME = "me-uid-0001"
    const val TOKEN = "secret-token"
    /**
     * Numbers database files so each session gets its own: the first is "im_user_1.db", the next
     * "im_user_2.db". Being atomic, two tests can never get the same name.
     */
    private val databases = AtomicInteger()

    /** The app's start: utilcode bound to the app, as the provider its manifest merges in does. */
    fun start() {
        Utils.init(RuntimeEnvironment.getApplication())
        // Sets the external storage state to mounted, so SDK code that checks it sees storage
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    /** Runs [block] off the main thread while the main looper runs, as an app's would. */
    fun <T> onMainLooper(block: suspend () -> T): T {
        // Runs `block` on `Dispatchers.IO`, so the test thread is free to drive the main looper.
        val call = CoroutineScope(Dispatchers.IO).async { block() }
        while (!call.isCompleted) {
            // Runs whatever has been posted to the main looper, then sleeps 2 ms before checking
            // again. Without this, a block waiting on main-thread work would never finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        // The call is already complete here, so `await` returns at once, giving the result or
        // rethrowing the block's exception.
        return runBlocking { call.await() }
    }

    /** A session of user [ME] on a database of its own, talking to [serverUrl]. */
    fun session(serverUrl: String?, headers: Map<String, String> = emptyMap(), me: Any? = IMShareMeModel(ME)) =
        IMSdk.IMSDKContext(
            "im_user_${databases.incrementAndGet()}.db",
            me,
            Net(object : Net.HeaderCallback {
                // The caller's map becomes the extra headers the `Net` adds to every request.
                override val requestHeadersParams = headers
            }),
            TOKEN,
            XpHttpStreamClient(serverUrl?.let { ClientKt(it) })
        )

    /** Writes rows the way the rest of the SDK stores them. */
    fun store(imContext: IMSdk.IMSDKContext, sql: String, vararg args: Any?) =
        getIMDataBase(imContext.userDbQueue).writableDatabase.execSQL(sql, args)
}

/** The IM server on a loopback port: [answer] gives the status and body for a request's api. */
class LoopbackServer(private val answer: (api: String?) -> Pair<Int, String?>) : Closeable {
    /**
     * The server's handler threads add to this list while the test thread reads it, so it is a
     * copy-on-write list.
     */
    val requests = CopyOnWriteArrayList<Pair<Headers, String>>()
    /**
     * Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
     * `url` reads the port actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        // The "/" context matches every path. The request is recorded before `answer` runs.
        server.createContext("/") { exchange ->
            requests.add(exchange.requestHeaders to exchange.requestBody.readBytes().decodeToString())
            // `answer` receives the `api` header, or null when the request has none.
            val (status, body) = answer(exchange.requestHeaders.getFirst("api"))
            val bytes = body?.toByteArray() ?: ByteArray(0)
            // A length of -1 tells `HttpServer` there is no body. A null or empty body sends -1,
            // while "boom" sends 4.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            // Writing and closing the response body completes the exchange.
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    /**
     * `stop(0)` stops without waiting, and a stopped server's port refuses connections.
     */
    override fun close() = server.stop(0)
}
