/*
 * Robolectric tests that drive MainActivity through the SpeechEngine in stubs against a fresh
 * local DialogueServer for each test. They check the log text, the title, which button shows, the
 * drawn spectrum bars and the requests the server recorded. Most tests act as the user would, with
 * tap and tapStartAndGrant, and then wait with await for events coming from the engine's threads.
 * message instead feeds a listener message straight into the activity's private speechListener, so
 * each message type can be tested without a connection. bars renders the spectrum onto a bitmap
 * and reads back the rectangles that were drawn.
 */
package com.garretia.chutan

import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper

import com.bytedance.speech.speechengine.DialogueServer
import com.bytedance.speech.speechengine.SpeechEngine

import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val dialogue = DialogueServer()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun open() {
        // Each test points the engine at its own server, and close clears the property again, so
        // an address changed by one test cannot leak into the next.
        System.setProperty(SpeechEngine.ADDRESS_PROPERTY, dialogue.start())
        // Display frames come only as the clock advances, else the spectrum's endless frames never let the looper idle.
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // bars creates a bitmap of the view's size, and Bitmap.createBitmap throws at zero width,
        // so the tests start only after layout has sized the spectrum.
        await { activity.findViewById<SpectrumView>(R.id.spectrumView).width > 0 }
    }

    @After
    fun close() {
        // A test may already have destroyed the activity itself, and destroying it twice would
        // fail.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        dialogue.server.shutdown()
        System.clearProperty(SpeechEngine.ADDRESS_PROPERTY)
    }

    private fun lines() = activity.log().split("\n")

    /**
     * The title is the first line that screen prints.
     */
    private fun title() = activity.screen().substringBefore("\n")

    private fun startConversation() {
        activity.tapStartAndGrant()
        assertTrue(await { activity.log().endsWith("🤖 ${Config.HELLO_TEXT}\n⚬ ") })
    }

    /** The heights of the bars that the spectrum draws now. */
    private fun bars(): List<Float> {
        val view = activity.findViewById<SpectrumView>(R.id.spectrumView)
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        val drawn = shadowOf(canvas)
        // The shadow canvas records every drawRect, so with one pass of onDraw this gives one
        // height per bar, 24 in all.
        return (0 until drawn.rectPaintHistoryCount).map { drawn.getDrawnRect(it).rect.height() }
    }

    private fun message(type: Int, data: String) {
        // The field is found by its name through reflection, so renaming speechListener in
        // MainActivity breaks this helper.
        val field = MainActivity::class.java.getDeclaredField("speechListener").apply { isAccessible = true }
        val bytes = data.toByteArray()
        (field.get(activity) as SpeechEngine.SpeechListener).onSpeechMessage(type, bytes, bytes.size)
        // Idling runs whatever the listener posted to the main thread, so the log and the spectrum
        // are up to date when the next assertion runs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensIdleWithTheWelcomeLinesAndAnAnimatedSpectrum() {
        assertEquals("≡ 初探", title())
        assertEquals(listOf("⚬ ≡ 初探 · 豆包语音", "⚬ 准备就绪，请点击「开始对话」"), lines())
        assertTrue(activity.shown(R.id.startButton))
        assertFalse(activity.shown(R.id.stopButton))
        val spectrum = shadowOf(activity.findViewById<SpectrumView>(R.id.spectrumView))
        // With the choreographer paused, frames come only when the clock advances. Checking three
        // separate 100 ms steps shows that the frame callback keeps posting itself rather than
        // firing once.
        repeat(3) {
            spectrum.clearWasInvalidated()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertTrue(spectrum.wasInvalidated())
        }
    }

    @Test
    fun startAsksForTheMicrophoneAndADenialStartsNothing() {
        activity.tap(R.id.startButton)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(RECORD_AUDIO), request.requestedPermissions.toList())
        // An explicit denial and an empty result must each log the refusal line once, giving two
        // lines, and must never reach the server.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // An interrupted request, with empty results, is a denial too.
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(), intArrayOf())
        assertEquals(2, lines().count { it == "⚬ ✗ 需要录音权限才能通话" })
        assertEquals("需要录音权限", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.shown(R.id.startButton))
        assertEquals(0, dialogue.server.requestCount)
    }

    @Test
    fun startRunsTheEngineAndASecondTapStartsNothing() {
        startConversation()
        assertTrue(await { activity.log().contains("⚬ ✓ 会话已建立，可以说话了") })
        assertTrue(activity.log().contains("⚬ ✓ 引擎启动成功\n⚬ ✓ 连接成功，正在播报开场白..."))
        assertTrue(activity.log().contains("⚬ ✓ WebSocket 连接已建立"))
        assertEquals("≡ 初探 · 对话中", title())
        assertFalse(activity.shown(R.id.startButton))
        assertTrue(activity.shown(R.id.stopButton))

        // performClick runs on the hidden start button too, so this checks that a second start
        // during a conversation neither logs "connecting" again nor opens a second socket.
        activity.tap(R.id.startButton)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, lines().count { it == "⚬ 正在连接豆包语音..." })
        assertEquals(1, dialogue.server.requestCount)
    }

    @Test
    fun aFailedInitNamesItsErrorAndLeavesTheScreenIdle() {
        System.setProperty(SpeechEngine.ADDRESS_PROPERTY, "http://127.0.0.1:1")
        activity.tapStartAndGrant()
        assertTrue(activity.log().contains("⚬ ✗ 初始化失败: ERR_ADDRESS_INVALID"))
        assertEquals("≡ 初探", title())
        assertTrue(activity.shown(R.id.startButton))
        assertFalse(activity.shown(R.id.stopButton))
    }

    @Test
    fun heardSpeechBecomesAUserLineAndItsReplyAnAiLine() {
        startConversation()
        dialogue.hear("今天天气怎么样")
        // hear sends an interim result, the final result, two status messages and then an echo
        // reply. Only the final text becomes a user line, followed by the two status lines, the
        // reply and the trailing marker.
        assertTrue(await { activity.log().endsWith("👤 今天天气怎么样\n⚬ ··· 说完 ···\n⚬ ··· AI 思考中 ···\n🤖 今天天气怎么样\n⚬ ") })
        // The interim half of the text must not add a user line of its own.
        assertEquals(1, lines().count { it.startsWith("👤") })
    }

    @Test
    fun theSpectrumFollowsTheRecordedVoiceLevel() {
        startConversation()
        // This is the baseline at whatever level the default recording produces before a loud
        // source is set.
        val quiet = bars().max()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // A loud square wave of 16-bit little-endian samples.
                for (i in 0 until size / 2) {
                    // A square wave of ±16000 with a period of 20 samples has an RMS of 16000.
                    // That is a level of about ln(16001) / ln(32768) ≈ 0.93, so bars reach about
                    // 0.94 of full height against the 0.1 floor.
                    val sample = if (i % 20 < 10) 16000 else -16000
                    // The low byte is written first, which matches the little-endian decoding that
                    // the engine's RMS calculation expects.
                    audioData[offset + 2 * i] = sample.toByte()
                    audioData[offset + 2 * i + 1] = (sample shr 8).toByte()
                }
                return size
            }
        })
        // The bars rise only after the recorder thread has read new chunks and reported their RMS,
        // so the check is polled.
        assertTrue(await { bars().max() > quiet * 5 })
    }

    @Test
    fun theListenerShowsWhatEachMessageCarries() {
        // Errors log their "message" field, or the raw text when it is not JSON. Interim or empty
        // recognition results and a reply without content add nothing, so only the two error lines
        // follow the welcome lines.
        message(1003, """{"code":45000001,"message":"鉴权失败"}""")
        message(1003, "not json")
        message(3013, """{"results":[{"text":"你好","is_interim":true}]}""")
        message(3013, """{"results":[{"text":"你好"}]}""")
        message(3013, """{"results":[{"text":"","is_interim":false}]}""")
        message(3015, "{}")
        assertEquals(listOf("⚬ ✗ 引擎错误: 鉴权失败", "⚬ ✗ 引擎错误: not json"), lines().drop(2))

        // An RMS of 20000 gives a level of about 0.95, or about 0.96 of full bar height. An
        // unparseable value has to bring the bars back near the 0.1 floor, below a fifth of that.
        message(1600, "20000")
        val loud = bars().max()
        message(1600, "not a number")
        assertTrue(bars().max() < loud / 5)

        // 205 replies overflow the 200-line cap, so the oldest lines go first. The welcome and
        // error lines are gone, and the first line kept is reply 5.
        repeat(MAX_LINES + 5) { message(3015, """{"content":"第${it}句"}""") }
        assertEquals(MAX_LINES, lines().size)
        assertEquals("🤖 第5句", lines().first())
        assertEquals("🤖 第${MAX_LINES + 4}句", lines().last())
    }

    @Test
    fun stopOrLeavingTheScreenEndsTheConversation() {
        startConversation()
        // Stopping has to close the socket, log the stopping and stopped lines and bring back the
        // idle screen. Starting again must reconnect, and destroying the activity must close that
        // connection too.
        activity.tap(R.id.stopButton)
        assertTrue(await { !dialogue.connected() })
        assertTrue(activity.log(), activity.log().endsWith("⚬ 正在结束对话...\n⚬ 引擎已停止"))
        assertTrue(activity.shown(R.id.startButton))
        assertFalse(activity.shown(R.id.stopButton))
        assertEquals("≡ 初探", title())

        activity.tap(R.id.startButton)
        assertTrue(await { dialogue.connected() })
        controller.pause().stop().destroy()
        assertTrue(await { !dialogue.connected() })
    }

    @Test
    fun theEngineTalksThroughTheAppsNetworkPath() {
        startConversation()
        // The first recorded request is the WebSocket upgrade. Its path is the dialog URI appended
        // to the bare address, and its headers come from the engine options.
        val request = dialogue.server.takeRequest()
        assertEquals(Config.DIALOG_URI, request.path)
        assertEquals(Config.APP_ID, request.getHeader("appid"))
        assertEquals(Config.RESOURCE_ID, request.getHeader("resource_id"))
    }

    @Test
    fun withNothingListeningTheLogShowsTheConnectionsError() {
        // With nothing listening, the connection fails, and the network error's message reaches
        // the log as an engine error next to the connection-failed line.
        dialogue.server.shutdown()
        activity.tapStartAndGrant()
        assertTrue(await { activity.log().contains("⚬ ✗ WebSocket 连接失败") })
        assertTrue(lines().any { it.startsWith("⚬ ✗ 引擎错误: Failed to connect to") })
    }

    private companion object {
        /**
         * This has to match the log's line limit in MainActivity, or the trimming test fails.
         */
        const val MAX_LINES = 200
    }
}
