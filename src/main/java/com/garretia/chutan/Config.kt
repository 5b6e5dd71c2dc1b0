/*
 * Holds the fixed settings that the main screen reads when it starts the dialog engine. These are
 * the credentials, the resource id, the socket address and path, and the bot's name, greeting,
 * role prompt and speaking style.
 */
package com.garretia.chutan

// ── 单例配置类 ───────────────────────────────────────────
object Config {
    // 实时语音大模型（SpeechEngine）配置
    const val APP_ID         = "YOUR_APP_ID"
    const val APP_KEY        = "YOUR_APP_KEY"
    const val ACCESS_TOKEN   = "***"
    const val RESOURCE_ID    = "volc.speech.dialog"
    const val DIALOG_ADDRESS = "wss://openspeech.bytedance.com"
    const val DIALOG_URI     = "/api/v3/realtime/dialogue"

    // 角色配置
    const val BOT_NAME        = "初探"
    const val HELLO_TEXT      = "你好，我是初探。"
    const val SYSTEM_ROLE    = "你叫初探，是一个简洁而有温度的AI语音助手。用简短自然的中文回答，每次回答不超过3句话。像朋友一样聊天。不要使用表情符号和标点修饰。"
    const val SPEAKING_STYLE = "你说话温和、简洁、自然。"
}
