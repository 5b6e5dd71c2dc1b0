/*
 * Runs a one-screen voice chat. The start button first checks the microphone permission, then
 * startEngine creates the engine, sets its options from Config, initialises it, and sends the
 * start and greeting directives. The engine reports back through speechListener, which turns each
 * message type into a transcript line or a spectrum level. Every transcript line goes through the
 * add*Line helpers, which append on the UI thread and keep the list capped. isRunning blocks
 * repeated starts, and shutdownEngine, called on stop, on a failed start and in onDestroy,
 * destroys the engine and restores the idle buttons.
 */
package com.garretia.chutan

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineGenerator

import org.json.JSONObject

/**
 * 初探 — 豆包语音（SpeechEngine）
 *
 * 对话模式（dialog）：
 *   1. 创建 SpeechEngine
 *   2. 设置 listener + context
 *   3. 配置 options 与 start_engine_payload
 *   4. 调用 initEngine
 *   5. 发送 startEngine 指令
 *   6. 发送开场白文本指令
 *
 * initEngine 返回 0 = 成功
 *
 * dialog_uri: /api/v3/realtime/dialogue
 */
class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "ChuTan"
        private const val PERMISSION_REQUEST = 100
        /**
         * Once the list holds more than this many lines, the oldest one is removed, so at most 200
         * lines are shown; adding the 201st line drops the first.
         */
        private const val MAX_LOG_LINES = 200
    }

    // ── 状态 ─────────────────────────────────────────────────────────────
    private var isRunning    = false
    /**
     * Stays true after shutdown, so PrepareEnvironment runs at most once per activity instance,
     * even across several start and stop cycles.
     */
    private var envPrepared  = false
    /**
     * Set in startEngine right after getInstance and cleared only in shutdownEngine, which acts
     * only when this is non-null.
     */
    private var speechEngine: SpeechEngine? = null

    // ── UI ──────────────────────────────────────────────────────────────
    private lateinit var titleText:    TextView
    private lateinit var conversationText: TextView
    private lateinit var scrollView:   NestedScrollView
    private lateinit var startButton:  Button
    private lateinit var stopButton:   Button
    private lateinit var spectrumView: SpectrumView

    // ── 对话日志 ─────────────────────────────────────────────────────────
    private val logLines = mutableListOf<String>()

    // ── 核心：SpeechListener ────────────────────────────────────────────
    // 按消息 type 追加到对话日志
    private val speechListener = SpeechEngine.SpeechListener { type, data, len ->
        val strData = String(data, 0, len, Charsets.UTF_8)
        Log.d(TAG, "onSpeechMessage type=$type data=$strData")
        when (type) {
            // 引擎生命周期
            1001 -> addSystemLine("✓ 引擎启动成功")
            1002 -> addSystemLine("引擎已停止")
            // Shows the JSON "message" field when it is present, the whole body when the field is
            // absent, and the raw text when the body is not JSON.
            1003 -> {
                val err = try {
                    JSONObject(strData).optString("message", strData)
                } catch (e: Exception) { strData }
                addSystemLine("✗ 引擎错误: $err")
            }

            // RMS 能量（type=1600，纯数字 double 字符串）— 驱动频谱动画
            1600 -> {
                // A body that is not a number gives 1.0, so "0.25" becomes 0.25 and "abc" becomes
                // 1.0; setRms is called from the listener directly, not posted to the UI thread.
                val rms = try {
                    strData.toDoubleOrNull() ?: 1.0
                } catch (e: Exception) { 1.0 }
                spectrumView.setRms(rms)
            }

            // WebSocket 连接状态
            3000 -> addSystemLine("✓ WebSocket 连接已建立")
            3001 -> addSystemLine("✗ WebSocket 连接失败")
            3002 -> addSystemLine("连接已断开")
            3003 -> addSystemLine("✓ 会话已建立，可以说话了")
            3005 -> addSystemLine("会话已结束")
            3006 -> addSystemLine("✗ 会话失败")

            // ★ ASR 实时识别文本（最终结果，is_interim=false）
            3013 -> {
                // Only the first entry of results is read, and a line is added only when its text
                // is non-empty and is_interim is false; a missing is_interim counts as interim, so
                // that result is dropped. Any parse error is ignored.
                try {
                    val json = JSONObject(strData)
                    val results = json.optJSONArray("results")
                    if (results != null && results.length() > 0) {
                        val text = results.getJSONObject(0).optString("text", "")
                        val isInterim = results.getJSONObject(0).optBoolean("is_interim", true)
                        if (text.isNotEmpty() && !isInterim) {
                            addUserLine(text)
                        }
                    }
                } catch (e: Exception) { /* ignore */ }
            }

            // 状态标记
            3011 -> addSystemLine("··· 说完 ···")
            3014 -> addSystemLine("··· AI 思考中 ···")
            3015 -> {
                // ★ 大模型文本回复
                try {
                    val json = JSONObject(strData)
                    val content = json.optString("content", "")
                    if (content.isNotEmpty()) addAiLine(content)
                } catch (e: Exception) { /* ignore */ }
            }
            // Adds a line that holds only the system marker, which separates turns in the
            // transcript.
            3016 -> addSystemLine("")  // 空行分隔

            // These types are received but produce no line; any other unlisted type is only
            // written to Logcat.
            3008, 3009, 3012 -> Unit  // 跳过

            else -> Log.d(TAG, "未处理消息 type=$type")
        }
    }

    // ── 生命周期 ─────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Views must be bound before the first addSystemLine, because the helpers run at once on
        // the main thread and write to conversationText and scrollView.
        initViews()
        addSystemLine("≡ 初探 · 豆包语音")
        addSystemLine("准备就绪，请点击「开始对话」")
        // The spectrum animation runs from creation until onDestroy, whether or not the engine is
        // running.
        spectrumView.start()
    }

    override fun onDestroy() {
        // The engine is released before the spectrum stops and before super.onDestroy.
        shutdownEngine()
        spectrumView.stop()
        super.onDestroy()
    }

    private fun initViews() {
        titleText    = findViewById(R.id.titleText)
        conversationText = findViewById(R.id.conversationText)
        scrollView   = findViewById(R.id.scrollView)
        spectrumView = findViewById(R.id.spectrumView)
        startButton  = findViewById(R.id.startButton)
        stopButton   = findViewById(R.id.stopButton)
        startButton.setOnClickListener { onStartClick() }
        stopButton.setOnClickListener  { onStopClick() }
    }

    // ── 权限与按钮 ───────────────────────────────────────────────────────
    private fun onStartClick() {
        // Without RECORD_AUDIO the start is deferred: the permission is requested, and startEngine
        // runs later from onRequestPermissionsResult only if it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            addSystemLine("正在获取麦克风权限...")
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST)
            return
        }
        startEngine()
    }

    private fun onStopClick() {
        addSystemLine("正在结束对话...")
        shutdownEngine()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST) {
            // Only the first result is checked, since one permission is requested; an empty array,
            // as on an interrupted request, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addSystemLine("✓ 权限已获取")
                startEngine()
            } else {
                addSystemLine("✗ 需要录音权限才能通话")
                Toast.makeText(this, "需要录音权限", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ── UI 状态 ──────────────────────────────────────────────────────────
    private fun setRunning(running: Boolean) {
        // isRunning changes at once on the calling thread, while the button and title changes are
        // posted to the UI thread.
        isRunning = running
        runOnUiThread {
            // Exactly one of the two buttons is visible at a time.
            startButton.visibility = if (running) View.GONE else View.VISIBLE
            stopButton.visibility  = if (running) View.VISIBLE else View.GONE
            titleText.text = if (running) "≡ 初探 · 对话中" else "≡ 初探"
        }
    }

    private fun addSystemLine(msg: String) {
        runOnUiThread {
            logLines.add("⚬ $msg")
            if (logLines.size > MAX_LOG_LINES) logLines.removeAt(0)
            // The whole text is rebuilt from the list on every append.
            conversationText.text = logLines.joinToString("\n")
            // Posted so the scroll runs after the TextView has laid out the new text.
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
        }
    }

    /**
     * Same append, trim and scroll steps as addSystemLine, with a user marker.
     */
    private fun addUserLine(text: String) {
        runOnUiThread {
            logLines.add("👤 $text")
            if (logLines.size > MAX_LOG_LINES) logLines.removeAt(0)
            conversationText.text = logLines.joinToString("\n")
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
        }
    }

    /**
     * Same steps again, with an AI marker.
     */
    private fun addAiLine(text: String) {
        runOnUiThread {
            logLines.add("🤖 $text")
            if (logLines.size > MAX_LOG_LINES) logLines.removeAt(0)
            conversationText.text = logLines.joinToString("\n")
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
        }
    }

    // ── 核心：引擎启动 ────────────────────────────────────────────────────
    private fun startEngine() {
        // A second start while running is ignored. isRunning turns true only once initEngine has
        // returned 0, so a start that fails earlier can be retried.
        if (isRunning) return
        Log.d(TAG, "启动对话引擎...")
        addSystemLine("正在连接豆包语音...")

        try {
            val ctx = applicationContext

            // ① 准备环境（只做一次）
            if (!envPrepared) {
                SpeechEngineGenerator.PrepareEnvironment(ctx, application)
                envPrepared = true
                Log.d(TAG, "PrepareEnvironment OK")
            }

            // ② 创建引擎实例
            val engine = SpeechEngineGenerator.getInstance()
            speechEngine = engine
            engine.createEngine()
            Log.d(TAG, "createEngine OK")

            // ③ 设置监听器 + Context
            engine.setListener(speechListener)
            engine.setContext(ctx)
            Log.d(TAG, "setListener + setContext OK")

            // ④ 配置参数（在 initEngine 之前）
            engine.setOptionString("engine_name", "dialog")

            // Engine logs go to a speech_log directory under the app cache.
            val debugDir = java.io.File(cacheDir, "speech_log").absolutePath
            engine.setOptionString("debug_path", debugDir)
            engine.setOptionString("log_level", "INFO")

            // dialog 引擎全局参数
            engine.setOptionString("appid", Config.APP_ID)
            engine.setOptionString("appkey", Config.APP_KEY)
            engine.setOptionString("token", Config.ACCESS_TOKEN)
            engine.setOptionString("resource_id", Config.RESOURCE_ID)
            // The same fixed uid is sent from every install.
            engine.setOptionString("uid", "chutan_android_001")
            engine.setOptionString("dialog_address", Config.DIALOG_ADDRESS)
            engine.setOptionString("dialog_uri", Config.DIALOG_URI)
            engine.setOptionString("recorder_data_source_type", "Recorder")
            engine.setOptionBoolean("dialog_enable_player", true)
            engine.setOptionBoolean("enable_aec", false)

            // start_engine_payload（引擎启动时的对话配置 JSON）
            val startPayload = JSONObject().apply {
                put("dialog", JSONObject().apply {
                    put("bot_name", Config.BOT_NAME)
                    put("system_role", Config.SYSTEM_ROLE)
                    put("speaking_style", Config.SPEAKING_STYLE)
                    put("dialog_id", "")
                })
            }
            engine.setOptionString("start_engine_payload", startPayload.toString())
            Log.d(TAG, "setOptions OK")

            // ⑤ 初始化引擎
            val initRet = engine.initEngine()
            Log.d(TAG, "initEngine returned: $initRet")
            // A nonzero code is mapped to a name for the transcript (unknown codes appear as
            // UNKNOWN(code)) and then thrown, so the catch block tears the engine down.
            if (initRet != 0) {
                val errMsg = when (initRet) {
                    -11 -> "ERR_ADDRESS_INVALID"
                    -8  -> "ERR_CUSTOM_NET_INIT_FAILED"
                    -7  -> "ERR_CRONET_CREATE_WSPARAMS_FAILED"
                    -6  -> "ERR_CRONET_CREATE_WSCLIENT_FAILED"
                    -5  -> "ERR_CRONET_CREATE_EXECUTOR_FAILED"
                    -4  -> "ERR_INVALID_ARGUMENTS"
                    -3  -> "ERR_START_WITHOUT_INIT"
                    -2  -> "ERR_CREATE_OBJ_INS_FAILED"
                    -1  -> "ERR_GET_OPTION_FAILED"
                    else -> "UNKNOWN($initRet)"
                }
                addSystemLine("✗ 初始化失败: $errMsg")
                throw Exception("initEngine → $initRet ($errMsg)")
            }
            isRunning = true
            Log.d(TAG, "initEngine SUCCESS")

            // ⑥ 发送 START_ENGINE 指令
            val startRet = engine.sendDirective(1000, "")
            if (startRet != 0) throw Exception("DIRECTIVE_START_ENGINE 失败: $startRet")

            // ⑦ 触发开场白（content 为开场白文本）
            engine.sendDirective(3006, "{\"content\": \"${Config.HELLO_TEXT}\"}")

            // The buttons switch to the running state only after both directives have been sent.
            setRunning(true)
            addSystemLine("✓ 连接成功，正在播报开场白...")

        } catch (e: Exception) {
            Log.e(TAG, "引擎启动失败", e)
            addSystemLine("✗ 启动失败: ${e.message}")
            // Destroys the partly built engine and resets the state, so the next start begins
            // again from createEngine.
            shutdownEngine()
        }
    }

    // ── 核心：引擎销毁 ─────────────────────────────────────────────────────
    private fun shutdownEngine() {
        try {
            speechEngine?.let { engine ->
                engine.sendDirective(2001, "")
                engine.destroyEngine()
            }
        } catch (e: Exception) {
            Log.e(TAG, "引擎销毁异常", e)
        } finally {
            speechEngine = null
            isRunning = false
            setRunning(false)
        }
    }
}
