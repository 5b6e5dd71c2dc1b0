/*
 * Test helpers that read MainActivity's screen (the log text, button visibility and a printable
 * summary), press its buttons, and wait for results from background threads. await alternates
 * between short clock advances on the main looper and short real sleeps, so posted UI updates run
 * and the engine's threads get real time, until its condition holds or five seconds of wall time
 * pass.
 */
package com.garretia.chutan

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import java.time.Duration

import org.robolectric.Shadows.shadowOf

// What MainActivity shows, and waiting for what arrives from the engine's threads.

fun MainActivity.log(): String = findViewById<TextView>(R.id.conversationText).text.toString()

fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

fun MainActivity.tap(id: Int) = findViewById<Button>(id).performClick()

/** Taps Start, then answers its microphone request with a grant, as the user would. */
fun MainActivity.tapStartAndGrant() {
    tap(R.id.startButton)
    // The grant is recorded in the shadow application before the result is delivered, so any
    // permission check the activity makes afterwards sees it granted.
    shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    val request = shadowOf(this).lastRequestedPermission
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        intArrayOf(PackageManager.PERMISSION_GRANTED))
}

fun MainActivity.screen(): String {
    // Each button prints as 「label」 followed by shown or hidden, and the two are separated by two
    // spaces.
    val buttons = listOf(R.id.startButton, R.id.stopButton).joinToString("  ") {
        "「${findViewById<Button>(it).text}」" + if (shown(it)) " shown" else " hidden"
    }
    return "${findViewById<TextView>(R.id.titleText).text}\n${log()}\n$buttons"
}

/**
 * Runs the main looper, a display frame at a time, until done() holds, for up to five seconds;
 * returns whether it held. The frames let the layout pass lift its barrier to posted lines.
 */
fun await(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        // Advancing 20 ms with the choreographer paused delivers display frames, and the condition
        // is checked after each pump, so the last check always follows a final idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return true
        if (System.currentTimeMillis() > end) return false
        // The real sleep lets the recorder and network threads make progress; the looper's clock
        // alone does not move them.
        Thread.sleep(20)
    }
}
