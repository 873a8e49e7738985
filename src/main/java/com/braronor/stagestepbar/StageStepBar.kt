package com.braronor.stagestepbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A bar of stages, each split into steps; the stages up to the current state are filled.
 */
class StageStepBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    data class State(val stage: Int, val step: Int)

    private var config: List<Int> = listOf(1)
    var currentState = State(0, 0)
        private set

    private val done = Paint().apply { color = Color.rgb(46, 125, 50) }
    private val todo = Paint().apply { color = Color.rgb(224, 224, 224) }

    fun setStageStepConfig(stepsPerStage: List<Int>) {
        require(stepsPerStage.isNotEmpty()) { "a stage step bar needs at least one stage" }
        config = stepsPerStage
        invalidate()
    }

    fun setCurrentState(state: State) {
        currentState = state
        invalidate()
    }

    /** The steps filled: all of the stages before the current one, and its steps so far. */
    private val filledSteps: Int get() = config.take(currentState.stage).sum() + currentState.step

    override fun onDraw(canvas: Canvas) {
        val total = config.sum().coerceAtLeast(1)
        val filled = width * filledSteps.coerceIn(0, total) / total
        canvas.drawRect(0f, 0f, filled.toFloat(), height.toFloat(), done)
        canvas.drawRect(filled.toFloat(), 0f, width.toFloat(), height.toFloat(), todo)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), (8 * resources.displayMetrics.density).toInt())
    }
}
