package com.dalratix.docv.capturesdk.common.utils

import android.graphics.Bitmap
import android.graphics.Matrix

object ImageUtils {
    /** Turns the bitmap clockwise by the angle in degrees. */
    fun rotateBitmap(bitmap: Bitmap, angle: Float): Bitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(angle) }, true)
}
