/*
 * Builds Google Maps marker icons by drawing onto a new ARGB_8888 bitmap and wrapping it in a
 * BitmapDescriptor. It covers three kinds of icon: a vehicle drawable rotated to a bearing, a
 * pole-and-pennant flag, and a rounded badge showing a label. The badge's size comes from screen
 * density and label length, and its colours come from status flags and the night-mode setting.
 * Calls share no state, since each allocates its own bitmap, canvas and paint, so they can be made
 * in any order.
 */
package com.elbelia.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.elbelia.app.R
import androidx.core.content.ContextCompat

object MarkerFactory {

    /**
     * Produces a 128x128 pixel icon in raw pixels, so its physical size changes with screen
     * density.
     */
    fun createCarMarker(context: Context, bearing: Float = 0f): BitmapDescriptor {

        // The !! throws a NullPointerException if the car drawable cannot be loaded for this
        // context.
        val drawable = ContextCompat.getDrawable(context, R.drawable.car)!!

        val size = 128
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        val centerX = size / 2f
        val centerY = size / 2f

        // The rotation must be applied before drawing, because it only affects later draw calls.
        // It pivots on (64, 64), so a bearing of 90 turns the image a quarter turn clockwise in
        // place.
        canvas.rotate(bearing, centerX, centerY)

        // Bounds span the whole bitmap, so the drawable is scaled to 128x128 whatever its own
        // size.
        drawable.setBounds(0, 0, size, size)
        drawable.draw(canvas)

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }


    /**
     * Coordinates are fixed pixels in a 120x120 bitmap. The pole runs along x=15 from y=15 to
     * y=110, and the triangle goes from the pole top out to (80, 32) and back to (15, 50).
     */
    fun createFlagMarker(color: Int = Color.RED): BitmapDescriptor {

        val width = 120
        val height = 120
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // haste
        paint.color = Color.DKGRAY
        // drawLine uses this stroke width even though the style is still the default FILL.
        paint.strokeWidth = 4f
        canvas.drawLine(15f, 15f, 15f, 110f, paint)

        // flag
        paint.color = color
        paint.style = Paint.Style.FILL
        val path = Path()

        path.moveTo(15f, 15f)
        path.lineTo(80f, 32f)
        path.lineTo(15f, 50f)
        path.close()

        canvas.drawPath(path, paint)

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Badge sizes are set in dp, then converted to pixels with the display density and clamped to
     * minimums. Colours follow the first matching case in this order: skipped and selected,
     * skipped, delivered, selected, commerce, then default.
     */
    fun createNumberedMarker(
        context: Context,
        number: String,
        isSelected: Boolean = false,
        isDelivered: Boolean = false,
        isCommerce: Boolean = false,
        isSkipped: Boolean = false,
        forceDark: Boolean = false
    ): BitmapDescriptor {

        val density = context.resources.displayMetrics.density

        val len = number.length

        // Dark styling applies when forceDark is set or the night bits of uiMode report night
        // mode.
        val isDark = forceDark ||
                (context.resources.configuration.uiMode and
                    android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                    android.content.res.Configuration.UI_MODE_NIGHT_YES

        // Proporções: largura adapta ao conteúdo
        val heightDp = if (isSelected) 28 else 24
        // Width steps with the number of characters. An empty string falls into the else branch
        // together with three or more characters. For example, "12" unselected gives 28 dp.
        val widthDp = when (len) {
            1    -> if (isSelected) 28 else 24
            2    -> if (isSelected) 34 else 28
            else -> if (isSelected) 40 else 34
        }

        // The minimums are in pixels. At density 1.0 a 28 dp width gives 28 px, raised to 48. At
        // density 3.0 it gives 84 px, so the minimum has no effect.
        val width  = (widthDp  * density).toInt().coerceAtLeast(48)
        val height = (heightDp * density).toInt().coerceAtLeast(40)

        // Tamanho do texto proporcional ao badge
        val textSizeDp = when (len) {
            1    -> if (isSelected) 11f else 9f
            2    -> if (isSelected) 10f else 8f
            else -> if (isSelected) 9f  else 7.5f
        }
        // Text size is not clamped, so on low-density screens the text keeps its dp size inside a
        // bitmap enlarged by the minimums above.
        val textSize = textSizeDp * density

        val borderWidth  = (if (isSelected) 2f else 1.5f) * density
        val cornerRadius =  8f                            * density

        // Paleta
        val (fillColor, borderColor, textColor) = when {
            // Skipped wins over delivered, selected and commerce. Delivered ignores dark mode, and
            // selection then changes only its border.
            isSkipped && isSelected -> Triple(
                if (isDark) Color.parseColor("#2C2C2C") else Color.WHITE,
                Color.parseColor("#F44336"),
                Color.parseColor("#FF5252")
            )
            isSkipped -> Triple(
                Color.parseColor("#FF5252"),
                Color.parseColor("#FF5252"),
                Color.WHITE
            )
            isDelivered -> Triple(
                Color.parseColor("#9E9E9E"),
                if (isSelected) Color.parseColor("#D32F2F") else Color.parseColor("#757575"),
                Color.WHITE
            )
            isSelected -> Triple(
                if (isDark) Color.parseColor("#2C1515") else Color.parseColor("#FFEBEE"),
                Color.parseColor("#F44336"),
                Color.parseColor("#D32F2F")
            )
            isCommerce -> Triple(
                Color.parseColor("#FF6D00"),
                Color.parseColor("#E65100"),
                Color.WHITE
            )
            else -> Triple(
                if (isDark) Color.parseColor("#1E1E1E") else Color.WHITE,
                if (isDark) Color.parseColor("#336296") else Color.parseColor("#1565C0"),
                if (isDark) Color.parseColor("#b0cae8") else Color.parseColor("#1565C0")
            )
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint  = Paint().apply { isAntiAlias = true }
        // The rectangle is inset by the full border width. The stroke is centred on the rectangle
        // edge, so it stays inside the bitmap with room to spare.
        val rectF  = RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth)

        // Fundo
        paint.color = fillColor
        paint.style = Paint.Style.FILL
        // The fill is drawn first and the border second on the same rectangle, so the border
        // covers the edge of the fill.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)

        // Borda
        paint.color       = borderColor
        paint.style       = Paint.Style.STROKE
        paint.strokeWidth = borderWidth
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)

        // Número
        paint.color    = textColor
        paint.style    = Paint.Style.FILL
        paint.textSize = textSize
        paint.textAlign = Paint.Align.CENTER
        paint.typeface  = Typeface.DEFAULT_BOLD

        val textBounds = Rect()
        // The measured glyph height sets the baseline so that digits, which have no descenders,
        // sit centred. For a 72 px tall badge with 20 px tall glyphs, the baseline is 36 + 10 =
        // 46, and the glyphs span roughly y 26 to 46.
        paint.getTextBounds(number, 0, number.length, textBounds)

        canvas.drawText(
            number,
            width / 2f,
            height / 2f + textBounds.height() / 2f,
            paint
        )

        // X se pulado
        if (isSkipped) {
            // The cross is drawn over the number. Each arm reaches 35% of half the height from the
            // centre: for a height of 72, cy is 36 and armLen is 12.6, so the lines run from
            // (cx-12.6, 23.4) to (cx+12.6, 48.6). A selected badge uses the same colour as its
            // text against its pale or dark fill, while an unselected one uses white against its
            // filled background.
            paint.color = if (isSelected) Color.parseColor("#FF5252") else Color.WHITE
            paint.strokeWidth = borderWidth * 1.5f
            paint.style = Paint.Style.STROKE
            val cx = width / 2f
            val cy = height / 2f
            val armLen = cy * 0.35f
            canvas.drawLine(cx - armLen, cy - armLen, cx + armLen, cy + armLen, paint)
            canvas.drawLine(cx + armLen, cy - armLen, cx - armLen, cy + armLen, paint)
        }

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }


}
