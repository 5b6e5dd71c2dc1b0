/*
 * Tests SpeechWsListener with OkHttpWsClient through the same dispatch actions the engine uses: 0
 * to initialise, 1 to start with a JSON connection config, 2 to send, 3 to stop. Every event the
 * listener hands to its bridge is recorded as "id event code text" in a queue, so each assertion
 * matches one event: 10 open, 11 closed, 12 message, 13 error. MockWebServer plays the remote
 * side, with one queued response for each connection attempt.
 */
package com.garretia.chutan

import com.bytedance.speech.OkHttpWsClient
import com.bytedance.speech.SpeechWsListener

import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SpeechWsListener and OkHttpWsClient, joined as the engine joins them, against a WebSocket server. */
@RunWith(RobolectricTestRunner::class)
class NetworkPathTest {

    private val server = MockWebServer()
    private val events = LinkedBlockingQueue<String>()
    /**
     * Connection id 7 tags every recorded event, which is why each expected string starts with
     * "7".
     */
    private val link = SpeechWsListener().apply {
        setBridge { id, event, code, data -> events.add("$id $event $code ${String(data)}") }
        setConnectionId(7)
    }

    @After
    fun close() = server.shutdown()

    private fun connect(config: String) = link.dispatch(1, config.toByteArray())

    private fun address() = "ws://${server.hostName}:${server.port}/dialog"

    /**
     * This gives null after five seconds, so a missing event fails its assertion instead of
     * hanging the test.
     */
    private fun nextEvent() = events.poll(5, TimeUnit.SECONDS)

    @Test
    fun dispatchNeedsAClientAndAKnownAction() {
        // Without a client, even initialising is refused; with one, the unknown action 4 is still
        // refused.
        assertFalse(link.dispatch(0, null))
        link.setClient(OkHttpWsClient())
        assertTrue(link.dispatch(0, null))
        assertFalse(link.dispatch(4, null))
    }

    @Test
    fun eventsAreDroppedWithoutABridgeOrConnectionId() {
        // An id of -1 or a null bridge must drop events silently rather than throw.
        link.setConnectionId(-1)
        link.onConnected("open")
        link.onMessage("frame".toByteArray())
        link.setConnectionId(7)
        link.setBridge(null)
        link.onError(4003, "failed")
        link.onDisconnected("closed")
        assertTrue(events.isEmpty())
    }

    @Test
    fun theClientOpensTheSocketItIsGivenAndHandsItsEventsBack() {
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                webSocket.send("echo " + bytes.utf8())
                webSocket.close(1000, "bye")
            }
        }))
        server.start()
        val client = OkHttpWsClient()
        link.setClient(client)
        link.dispatch(0, null)
        // Sending before any connection is started fails.
        assertFalse(link.dispatch(2, "early".toByteArray()))

        // A start config without headers connects with none.
        assertTrue(connect("""{"url": "${address()}", "conn_timeout": 1234}"""))
        // The config's conn_timeout becomes the OkHttp client's connect timeout, in milliseconds.
        assertEquals(1234, client.client.connectTimeoutMillis)
        assertTrue(link.dispatch(2, "hi".toByteArray()))
        // The open event carries the 101 response's status message. The server echoes the frame
        // and closes with reason "bye", which arrives as the close event's text.
        assertEquals("7 10 0 Switching Protocols", nextEvent())
        assertEquals("7 12 0 echo hi", nextEvent())
        assertEquals("7 11 0 bye", nextEvent())
        assertEquals("/dialog", server.takeRequest().path)
    }

    @Test
    fun failuresCarryTheirCauseExceptThoseOfItsOwnStop() {
        // The three queued responses serve the three connection attempts in order: a 404, an
        // upgrade that opens, and one that never answers.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {}))
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        server.start()
        link.setClient(OkHttpWsClient())
        link.dispatch(0, null)
        val config = """{"url": "${address()}", "conn_timeout": 1000, "headers": ""}"""

        connect(config)
        // A refused upgrade reports event 13 with the HTTP status and its message.
        assertEquals("7 13 404 Client Error", nextEvent())

        // Stopped while its open event is handled and started again at once, before the stopped
        // socket fails: neither that failure nor one of the next socket's own stop is reported.
        val opened = CountDownLatch(1)
        val restarted = CountDownLatch(1)
        val bridge = link.bridge
        // The wrapper forwards each event and then blocks OkHttp's callback thread, so the stop
        // and the restart below happen while the open callback is still running.
        link.setBridge { id, event, code, data ->
            bridge.onNetEvent(id, event, code, data)
            opened.countDown()
            restarted.await()
        }
        connect(config)
        assertTrue(opened.await(5, TimeUnit.SECONDS))
        // The stop and restart race the open callback; the restarted connection gets the response
        // that never answers.
        assertTrue(link.dispatch(3, null))
        connect(config)
        restarted.countDown()
        // Only the open event forwarded before the block is seen. The stopped socket's failure
        // after release must not appear, and neither must the failure caused by stopping the
        // hanging one.
        assertEquals("7 10 0 Switching Protocols", nextEvent())
        assertNull(events.poll(1, TimeUnit.SECONDS))
        assertTrue(link.dispatch(3, null))
        assertNull(events.poll(1, TimeUnit.SECONDS))

        server.shutdown()
        connect(config)
        // With the server gone, the connect failure is reported with code 4003 and the exception's
        // message.
        assertTrue(nextEvent().startsWith("7 13 4003 Failed to connect to"))
    }
}
