/*
 * Draws its image clipped to a rounded rectangle, with an optional stroked border, and can derive
 * its height from its width. Shape and size come from borderWidth, borderColor, radius and ratio,
 * set in code or from the CDC_CS_RoundCornerImageView attributes. Changing radius or borderWidth
 * recomputes innerRadius. onSizeChanged lays out two rectangles: the border stroke, half a border
 * width inside the edges, and the image area, a full border width inside. onDraw fills the image
 * area through a BitmapShader whose matrix scales and centres the bitmap, then strokes the border
 * on top. With both border and radius at zero it draws like a plain ImageView.
 */
package com.tormelin.component.customservice.view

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
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.tormelin.component.customservice.R

/**
 * 圆角图片控件
 * 根据比例可以自适应大小
 */
internal class RoundCornerImageView : AppCompatImageView {

    var borderWidth: Float = 0f
        set(value) {
            field = value
            innerRadius = radius - value / 2
            invalidate()
        }
    var borderColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    var radius: Float = 0f
        set(value) {
            field = value
            innerRadius = value - borderWidth / 2
            invalidate()
        }
    /**
     * Width-to-height ratio. 0 turns fixed-ratio measuring off, and any change requests a new
     * layout.
     */
    var ratio: Float = 0f
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * Corner radius for the image fill, always radius minus half the border. Example: radius 12
     * and borderWidth 4 give 10.
     */
    protected var innerRadius: Float = 0f

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }
    private var borderRect = RectF()
    private var imageRect = RectF()
    /**
     * Nullable so onDraw can pass null to setLocalMatrix when no transform is wanted. It is
     * recreated on the next draw with valid bitmap dimensions.
     */
    private var shaderMatrix: Matrix? = Matrix()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Only this constructor reads the styled attributes; the other two start with zero border,
     * radius and ratio.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.CDC_CS_RoundCornerImageView
        ).apply {
            borderWidth =
                getDimension(R.styleable.CDC_CS_RoundCornerImageView_borderWidth, 0f)
            borderColor = getColor(R.styleable.CDC_CS_RoundCornerImageView_borderColor, 0)
            radius = getDimension(R.styleable.CDC_CS_RoundCornerImageView_radius, 0f)
            innerRadius = radius - borderWidth / 2
            ratio = getFloat(R.styleable.CDC_CS_RoundCornerImageView_ratio, 0f)
        }.recycle()
    }

    constructor(context: Context) : super(context)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A stroke is centred on its path, so insetting by half the border keeps the whole stroke
        // inside the view. Example: a 100x60 view with border 4 gives (2,2)-(98,58).
        borderRect = RectF(
            (borderWidth / 2).let {
                it
            },
            (borderWidth / 2).let {
                it
            },
            width.toFloat() - borderWidth / 2,
            height.toFloat() - borderWidth / 2
        )

        // The image sits inside the full border width. The same example gives (4,4)-(96,56).
        imageRect = RectF(
            borderWidth.let {
                it
            },
            borderWidth.let {
                it
            },
            width.toFloat() - borderWidth,
            height.toFloat() - borderWidth
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width comes from the spec and height is width divided by ratio; the height spec is
        // ignored. Example: width 300 with ratio 1.5 measures 300x200.
        if (ratio != 0f) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val height = Math.round(width / ratio)
            setMeasuredDimension(width, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (borderWidth == 0f && radius == 0f) {
            super.onDraw(canvas)
        } else {
            // 没有图片时按默认方式绘制
            drawable ?: let {
                super.onDraw(canvas)
                return@onDraw
            }

            strokePaint.color = borderColor
            strokePaint.strokeWidth = borderWidth

            val drawable = drawable
            // A BitmapDrawable's own bitmap is used directly. Any other drawable is rendered into
            // a new bitmap, which gets an alpha channel only when the drawable is not opaque.
            val bitmap: Bitmap = if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else {
                val config = if (drawable.opacity != PixelFormat.OPAQUE) {
                    Bitmap.Config.ARGB_8888
                } else {
                    Bitmap.Config.RGB_565
                }
                val bitmap =
                    if (drawable is ColorDrawable) {
                        // A ColorDrawable is uniform, so a 2x2 bitmap is enough; the CLAMP tile
                        // mode spreads its edge colour across the whole area.
                        Bitmap.createBitmap(2, 2, config)
                    } else {
                        // Drawables without an intrinsic size, such as shapes, are rendered at the
                        // view size.
                        Bitmap.createBitmap(
                            if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width.coerceAtLeast(1),
                            if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else height.coerceAtLeast(1),
                            config
                        )
                    }
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
            val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            val bitmapWidth = bitmap.width
            val bitmapHeight = bitmap.height
            // Target size is the image area. Example: a 100x60 view with border 4 gives 92x52.
            val viewWidth = Math.round(width - borderWidth * 2)
            val viewHeight = Math.round(height - borderWidth * 2)
            // No scaling is applied only when the bitmap already matches the image area in both
            // dimensions.
            val fitBounds =
                (bitmapWidth >= 0 && viewWidth != bitmapWidth) || (bitmapHeight >= 0 && viewHeight != bitmapHeight)
            val scaleX = viewWidth.toFloat() / bitmapWidth.toFloat()
            val scaleY = viewHeight.toFloat() / bitmapHeight.toFloat()
            // The larger factor is taken so the bitmap covers the whole area, cropping the
            // overflow. Example: a 200x100 bitmap into 92x52 gives scaleX 0.46 and scaleY 0.52, so
            // 0.52 is used.
            val scale =
                if (scaleX > scaleY) scaleX
                else scaleY

            if (bitmapWidth > 0 && bitmapHeight > 0) {
                drawable.setBounds(0, 0, bitmapWidth, bitmapHeight)
                if (shaderMatrix == null) shaderMatrix = Matrix()
                if (!fitBounds) {
                    shaderMatrix = null
                } else if (ImageView.ScaleType.FIT_XY == scaleType) {
                    // FIT_XY stretches each axis on its own, then offsets the result by the
                    // border.
                    shaderMatrix?.setScale(scaleX, scaleY)
                    shaderMatrix?.postTranslate(borderWidth.toFloat(), borderWidth.toFloat())
                } else {
                    var dx = 0f
                    var dy = 0f
                    // Cross-multiplying compares aspect ratios without division, and the
                    // overflowing axis is centred. Example: 200*52=10400 > 92*100=9200, so dx =
                    // (92 - 104) * 0.5 = -6, cropping both sides equally.
                    if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
                        dx = (viewWidth - bitmapWidth * scale) * 0.5f
                    } else {
                        dy =
                            (viewHeight - bitmapHeight * scale) * 0.5f
                    }
                    shaderMatrix?.setScale(scale, scale)
                    shaderMatrix?.postTranslate(borderWidth + dx, borderWidth + dy)
                }
            } else {
                // Reached only when the bitmap has no positive width or height. The shader then
                // gets no transform.
                drawable.setBounds(0, 0, viewWidth, viewHeight)
                shaderMatrix = null
            }
            // A null matrix sets the shader to identity, so the bitmap is drawn unscaled from the
            // canvas origin.
            shader.setLocalMatrix(shaderMatrix)

            fillPaint.shader = shader
            canvas.drawRoundRect(imageRect, innerRadius, innerRadius, fillPaint)
            // The stroke is drawn last so the border covers the edge of the image.
            if (borderWidth > 0) {
                canvas.drawRoundRect(borderRect, radius, radius, strokePaint)
            }
        }
    }

}
