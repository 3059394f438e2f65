package com.dalratix.docv.capturesdk.core.extractor

import android.graphics.Bitmap
import android.media.FaceDetector
import com.dalratix.docv.capturesdk.common.utils.ImageUtils
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractionResult
import com.dalratix.docv.capturesdk.core.extractor.model.FaceRotationResult

interface FaceExtractionListener {
    fun onFaceExtracted(result: ExtractionResult?, success: Boolean)
}

/**
 * Finds the turn that makes the face upright: the platform detector sees upright faces only, so
 * each angle is tried in turn.
 */
class FaceExtractor(
    private val bitmap: Bitmap,
    private val listener: FaceExtractionListener,
    private val maxFaces: Int
) {
    fun extract() = extractOffMain({ ANGLES.firstOrNull { hasFace(ImageUtils.rotateBitmap(bitmap, it)) } }) { angle ->
        listener.onFaceExtracted(angle?.let { FaceRotationResult(it) }, angle != null)
    }

    /** The detector takes RGB_565 bitmaps of even width. */
    private fun hasFace(image: Bitmap): Boolean {
        val even = Bitmap.createBitmap(image, 0, 0, image.width / 2 * 2, image.height)
            .copy(Bitmap.Config.RGB_565, false)
        return FaceDetector(even.width, even.height, maxFaces).findFaces(even, arrayOfNulls(maxFaces)) > 0
    }

    private companion object {
        val ANGLES = listOf(0f, 90f, 180f, 270f)
    }
}
