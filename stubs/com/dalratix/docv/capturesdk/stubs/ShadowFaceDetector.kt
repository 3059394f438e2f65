package com.dalratix.docv.capturesdk.stubs

import android.graphics.Bitmap
import android.graphics.Color
import android.media.FaceDetector
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the device's face detector, which Robolectric lacks (test class path only). It
 * sees one face where the bitmap's top-left pixel is pure red, and none elsewhere.
 */
@Implements(FaceDetector::class)
class ShadowFaceDetector {
    @Implementation
    fun findFaces(bitmap: Bitmap, faces: Array<FaceDetector.Face?>): Int =
        if (bitmap.getPixel(0, 0) == Color.RED) 1 else 0
}
