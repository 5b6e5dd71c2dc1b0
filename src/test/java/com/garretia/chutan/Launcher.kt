/*
 * Runs MainActivity under Robolectric against a local DialogueServer and prints the title, log and
 * buttons after each user step: open the app, tap Start and grant the microphone, speak each
 * utterance from the say property, then stop. Every step waits through await until the log settles
 * on its trailing "⚬ " line, because engine events arrive on other threads.
 */
package com.garretia.chutan

import com.bytedance.speech.speechengine.DialogueServer
import com.bytedance.speech.speechengine.SpeechEngine

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/**
 * Starts the app on its host here, Robolectric, against the stand-in dialogue server of stubs/,
 * and prints the screen after each step (README: the start command). Not a test, and left out
 * of the default test run. -Dsay="first|second" gives the utterances the server hears.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun run() {
        val dialogue = DialogueServer()
        val address = dialogue.start()
        // An address already given on the command line wins over the local server's address.
        if (System.getProperty(SpeechEngine.ADDRESS_PROPERTY) == null) {
            System.setProperty(SpeechEngine.ADDRESS_PROPERTY, address)
        }
        // Display frames come only as the clock advances, else the spectrum's endless frames never let the looper idle.
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        show("打开应用", activity)

        activity.tapStartAndGrant()
        // The greeting followed by the trailing marker shows that the engine connected and the
        // opening line was shown.
        await { activity.log().endsWith("🤖 ${Config.HELLO_TEXT}\n⚬ ") }
        show("点击「开始对话」并允许录音", activity)

        // For "a|b" this gives ["a", "b"]. An unset property gives [""], which the filter empties,
        // so no utterance is spoken.
        for (text in System.getProperty("say", "").split('|').filter { it.isNotBlank() }) {
            val before = activity.log().length
            dialogue.hear(text)
            // Comparing lengths keeps the wait from ending at once, since the log already ends
            // with "⚬ " before the reply arrives.
            await { activity.log().length > before && activity.log().endsWith("⚬ ") }
            show("说：$text", activity)
        }

        // The stop button is tapped only if it is visible; a failed start leaves the screen idle
        // with nothing to stop.
        if (activity.shown(R.id.stopButton)) {
            activity.tap(R.id.stopButton)
            await { !dialogue.connected() }
            show("点击「结束对话」", activity)
        }
        // The activity is torn down before the server, so the engine's close reaches a live
        // socket.
        controller.pause().stop().destroy()
        dialogue.server.shutdown()
    }

    private fun show(step: String, activity: MainActivity) = println("\n── $step ──\n${activity.screen()}")
}
