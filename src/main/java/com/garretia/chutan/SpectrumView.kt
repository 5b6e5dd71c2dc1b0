/*
 * Draws a row of 24 bars whose height follows the last level given to setRms, with a travelling
 * sine wave on top so the bars move even in silence. start posts a frame callback that invalidates
 * the view and posts itself again on every display frame, until stop removes it. setRms may be
 * called from any thread: it only writes the volatile level, which onDraw reads on the UI thread.
 */
package com.garretia.chutan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import kotlin.math.ln
import kotlin.math.sin

/**
 * 频谱动画：一排竖条，高度跟随麦克风音量（type=1600 的 RMS），每帧重绘。
 */
class SpectrumView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        private const val BAR_COUNT = 24
        private const val MAX_RMS = 32767.0
        private const val WAVE_PERIOD_MS = 1200L
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.primary) }

    // 0 = silence, 1 = full scale. Written by the engine's recorder thread, read when drawing.
    @Volatile private var level = 0f

    // Redraws on every display frame while animating.
    private val frame = object : Runnable {
        override fun run() {
            invalidate()
            postOnAnimation(this)
        }
    }

    fun start() = postOnAnimation(frame)

    fun stop() = removeCallbacks(frame)

    /** RMS of 16-bit PCM samples, 0 to 32767, on a log scale: speech sits around the middle. */
    fun setRms(rms: Double) {
        // The level is ln(1 + rms) / ln(32768), after clamping rms to 0..32767. So 0 gives 0, 181
        // gives about 5.2 / 10.4 = 0.5, and 32767 or more gives 1.
        level = (ln(1 + rms.coerceIn(0.0, MAX_RMS)) / ln(1 + MAX_RMS)).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = width / BAR_COUNT.toFloat()
        // The phase runs from 0 to 2π once every 1200 ms of uptime, so the wave keeps moving
        // between invalidations without any stored state.
        val phase = (SystemClock.uptimeMillis() % WAVE_PERIOD_MS) * 2 * Math.PI.toFloat() / WAVE_PERIOD_MS
        for (i in 0 until BAR_COUNT) {
            // The wave factor stays between 0.3 and 1.0. Neighbouring bars are 0.7 rad apart, so
            // the peak travels along the row.
            val wave = 0.65f + 0.35f * sin(phase + i * 0.7f)
            // At level 0 a bar is still 10% of the height times the wave, which keeps an idle
            // spectrum visible and animated.
            val barHeight = height * (0.1f + 0.9f * level) * wave
            // Each bar fills the middle half of its slot, leaving a quarter of a slot on each
            // side, and is centred vertically.
            val left = slot * i + slot / 4
            canvas.drawRect(left, (height - barHeight) / 2, left + slot / 2, (height + barHeight) / 2, paint)
        }
    }
}
