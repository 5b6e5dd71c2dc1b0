package com.garretia.chutan

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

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
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.primary) }

    // 0 = silence, 1 = full scale. Written by the engine's recorder thread, read when drawing.
    @Volatile private var level = 0f
    private var phase = 0f

    private val animator = ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat()).apply {
        duration = 1200
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    fun start() = animator.start()

    fun stop() = animator.cancel()

    /** RMS of 16-bit PCM samples, 0 to 32767, on a log scale: speech sits around the middle. */
    fun setRms(rms: Double) {
        level = (ln(1 + rms.coerceIn(0.0, MAX_RMS)) / ln(1 + MAX_RMS)).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = width / BAR_COUNT.toFloat()
        for (i in 0 until BAR_COUNT) {
            val wave = 0.6f + 0.4f * sin(phase + i * 0.7f)
            val barHeight = height * (0.05f + 0.95f * level * wave)
            val left = slot * i + slot / 4
            canvas.drawRect(left, (height - barHeight) / 2, left + slot / 2, (height + barHeight) / 2, paint)
        }
    }
}
