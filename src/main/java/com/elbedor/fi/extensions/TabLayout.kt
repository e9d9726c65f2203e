/*
 * Replaces the selected-tab indicator with a bitmap holding a centred rounded bar.
 */
package com.elbedor.fi.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.dip

fun TabLayout.applyHyphenIndicator(indicatorWidth: Int = dip(28)) {
    // Needs a measured layout with at least one tab; zero width or zero tabs fails here or at
    // bitmap creation.
    val tabWidth = getWidth() / getTabCount()
    val height = dip(4)

    val bitmap = Bitmap.createBitmap(tabWidth, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint()
    val path = Path()
    // Centres the bar: tabWidth 100 and indicatorWidth 28 give left 36 and right 64.
    val left = (tabWidth - indicatorWidth) / 2f
    val rect = RectF(left, 0f, left + indicatorWidth, height.toFloat())
    // Half the height as radius fully rounds both ends, applied to all eight corner values.
    val rount = height.toFloat() / 2
    val radii = FloatArray(8) {i -> rount}
    path.addRoundRect(rect, radii, Path.Direction.CW)
    canvas.drawPath(path, paint)
    setSelectedTabIndicatorHeight(height)
    setSelectedTabIndicator(BitmapDrawable(getResources(), bitmap))
}
