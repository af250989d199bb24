/*
 * ImageView that fills a rounded rectangle, inset by the border width, with its drawable through a
 * bitmap shader and strokes an optional border around it. onSizeChanged builds the border and
 * image rects. onDraw rebuilds the shader from the current drawable on every draw, and
 * generateBitmapShader scales it to cover the image rect, or stretches it for FIT_XY. With both
 * border width and radius at 0 it draws as a plain ImageView. A nonzero ratio makes the height
 * follow the width.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.tormelin.ereader.core.R

class RoundCornerImageView : AppCompatImageView {
    private var imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Border stroke rect, inset by half the border so that a stroke centered on it ends at the
     * view edge.
     */
    private lateinit var rectF: RectF
    /**
     * Image area, inset by the full border width.
     */
    private lateinit var innerRectF: RectF
    /**
     * Shader local matrix; null leaves the bitmap untransformed.
     */
    private var _matrix: Matrix? = null
    private var _borderWidth = 0f //圆框宽度
    private var _borderColor = 0 //框颜色
    private var _radius = 0f //圆角半径
    private lateinit var borderPaint: Paint
    /**
     * Radius for the image area: radius 12 with border 4 gives 10.
     */
    private var innerRadius = 0f
    /**
     * Width divided by height; 0 leaves measuring to ImageView.
     */
    private var _ratio = 0f //宽高比

    /**
     * Without attributes, border, radius and ratio start at 0.
     */
    constructor(context: Context) : super(context) {
        borderPaint = Paint()
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE
        rectF = RectF()
        innerRectF = RectF()
        _matrix = Matrix()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        borderPaint = Paint()
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE
        rectF = RectF()
        innerRectF = RectF()
        _matrix = Matrix()
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView)
        _borderWidth = a.getDimension(R.styleable.RoundCornerImageView_borderWidth, 0f)
        _borderColor = a.getColor(R.styleable.RoundCornerImageView_borderColor, 0)
        _radius = a.getDimension(R.styleable.RoundCornerImageView_radius, 0f)
        innerRadius = _radius - _borderWidth / 2f
        _ratio = a.getFloat(R.styleable.RoundCornerImageView_ratio, 0f)
        a.recycle()
    }

    /**
     * This constructor reads no attributes, so the styled values stay 0 until they are set through
     * the properties.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        borderPaint = Paint()
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE
        rectF = RectF()
        innerRectF = RectF()
        _matrix = Matrix()
    }

    /**
     * Changing the width updates innerRadius, but the rects keep the old inset until the next size
     * change.
     */
    var borderWidth: Float
        get() = _borderWidth
        set(width) {
            _borderWidth = width
            innerRadius = _radius - width / 2f
            invalidate()
        }
    var borderColor: Int
        get() = _borderColor
        set(color) {
            _borderColor = color
            invalidate()
        }
    var radius: Float
        get() = _radius
        set(radius) {
            _radius = radius
            innerRadius = radius - _borderWidth / 2f
            invalidate()
        }
    /**
     * Ratio affects measuring, so this requests layout instead of only redrawing.
     */
    var ratio: Float
        get() = _ratio
        set(ratio) {
            _ratio = ratio
            requestLayout()
        }

    private fun generateBitmapShader(drawable: Drawable): BitmapShader {
        val bitmap = toBitmap(drawable)
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        var shader = BitmapShader(
                bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP
        )
        // The target is the image area: the view size minus the border on both sides.
        val targetWidth = round(width - 2f * borderWidth)
        val targetHeight = round(height - 2f * borderWidth)
        val changeBounds = targetWidth != bitmapWidth && bitmapWidth >= 0 ||
                targetHeight != bitmapHeight && bitmapHeight >= 0
        var scale = targetWidth.toFloat() / bitmapWidth.toFloat()
        val scaleT = targetHeight.toFloat() / bitmapHeight.toFloat()
        // The larger factor makes the bitmap cover the target: a 100x50 bitmap into 80x80 gives
        // max(0.8, 1.6) = 1.6.
        scale = Math.max(scale, scaleT)
        var dx = 0f
        var dy = 0f
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            drawable.setBounds(0, 0, bitmapWidth, bitmapHeight)
            if (changeBounds) {
                // the matrix may have been dropped by an earlier draw that needed no scaling
                if (_matrix == null) {
                    _matrix = Matrix()
                }
                if (scaleType === ScaleType.FIT_XY) {
                    _matrix?.setScale(
                            targetWidth.toFloat() / bitmapWidth.toFloat(),
                            targetHeight.toFloat() / bitmapHeight.toFloat()
                    )
                    _matrix?.postTranslate(borderWidth, borderWidth)
                } else {
                    // Compares aspect ratios by cross multiplying: for 100x50 into 80x80, 8000 >
                    // 4000, so the 160-wide result is centered with dx = -40.
                    if (bitmapWidth * targetHeight > targetWidth * bitmapHeight) {
                        val scaledWidth = scale * bitmapWidth
                        dx = (targetWidth - scaledWidth) * 0.5f + 0
                    } else {
                        val scaledHeight = scale * bitmapHeight
                        dy = (targetHeight - scaledHeight) * 0.5f + 0
                    }
                    _matrix?.setScale(
                            scale, scale)
                    _matrix?.postTranslate(borderWidth + dx, borderWidth + dy)
                }
            } else {
                // When the sizes match, no transform is applied.
                _matrix = null
            }
            shader.setLocalMatrix(_matrix)
            return shader
        } else {
            // A bitmap without a positive size gets the target as drawable bounds and no shader
            // transform.
            drawable.setBounds(0, 0, targetWidth, targetHeight)
            _matrix = null
            shader.setLocalMatrix(_matrix)
            return shader
        }
    }

    private fun round(value: Float): Int {
        return Math.round(value)
    }

    /**
     * A BitmapDrawable's bitmap is used as is; any other drawable is rendered into a new bitmap on
     * each call.
     */
    private fun toBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        val bitmap: Bitmap
        // Opaque drawables use RGB_565, which has no alpha; others keep ARGB_8888.
        val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        bitmap = if (drawable is ColorDrawable) {
            // One color needs only a few pixels; CLAMP extends the edge pixels over the rest of
            // the area.
            Bitmap.createBitmap(2, 2, config)
        } else {
            // Drawables without an intrinsic size, such as shapes, are rendered at the view size.
            Bitmap.createBitmap(
                    if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width.coerceAtLeast(1),
                    if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else height.coerceAtLeast(1),
                    config
            )
        }
        val canvas = Canvas(bitmap)
        // Sets the drawable's own bounds to the bitmap size so that it fills the bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        if (_borderWidth == 0f && _radius == 0f) {
            super.onDraw(canvas)
        } else {
            // Without a drawable there is nothing to shade, so ImageView draws as usual.
            val drawable = drawable ?: return super.onDraw(canvas)
            borderPaint.color = _borderColor
            borderPaint.strokeWidth = _borderWidth
            val shader = generateBitmapShader(drawable)
            imagePaint.shader = shader
            canvas.drawRoundRect(
                    innerRectF, innerRadius, innerRadius, imagePaint
            )
            // The stroke is centered on rectF, so half of it lies outside that rect and reaches
            // the view edge.
            if (_borderWidth > 0) { //绘制边框
                canvas.drawRoundRect(
                        rectF, _radius, _radius, borderPaint
                )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (_ratio != 0f) {
            val w = MeasureSpec.getSize(widthMeasureSpec)
            // Height follows from width alone and ignores the height spec: width 300 with ratio
            // 1.5 gives 200.
            val h = round(w / _ratio)
            setMeasuredDimension(w, h)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Both rects are rebuilt from the current border width at each size change.
        rectF = RectF(
                _borderWidth / 2f,
                _borderWidth / 2f,
                width - _borderWidth / 2f,
                height - _borderWidth / 2f
        )
        innerRectF = RectF(
                _borderWidth,
                _borderWidth,
                width - _borderWidth,
                height - _borderWidth
        )
    }
}
