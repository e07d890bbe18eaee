package melvetec.creative.com.xpectra

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Hue runs left to right; from top to bottom the colour goes from white through the pure hue to
 * black. A touch picks the colour under the finger and calls the listener with this view.
 */
class ColorPicker(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val huePaint = Paint()
    private val shadePaint = Paint()
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var listener: View.OnClickListener? = null

    var color: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    fun setOnColorChangedListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }
        huePaint.shader = LinearGradient(0f, 0f, w.toFloat(), 0f, hues, null, Shader.TileMode.CLAMP)
        shadePaint.shader = LinearGradient(0f, 0f, 0f, h.toFloat(),
                intArrayOf(Color.WHITE, Color.TRANSPARENT, Color.BLACK), null, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), huePaint)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), shadePaint)
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Upper half: saturation 0..1 at full value; lower half: value 1..0 at full saturation.
        val y = if (hsv[2] >= 1f) hsv[1] / 2 else 1 - hsv[2] / 2
        markerPaint.color = color
        canvas.drawCircle(hsv[0] / 360 * width, y * height, 12f, markerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            val x = (event.x / width).coerceIn(0f, 1f)
            val y = (event.y / height).coerceIn(0f, 1f)
            val hsv = if (y < 0.5f) floatArrayOf(x * 360, y * 2, 1f) else floatArrayOf(x * 360, 1f, 2 - y * 2)
            val picked = Color.HSVToColor(hsv)
            if (picked != color) {
                color = picked
                listener?.onClick(this)
            }
        }
        return true
    }
}
