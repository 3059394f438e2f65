package com.dalratix.docv.capturesdk.core.processor.model

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType

/**
 * What a capture gives: the image to upload, an optional debug image, and the metadata that goes
 * with the upload.
 */
data class Output(
    var finalBitmap: Bitmap,
    val debugBitmap: Bitmap?,
    val captureType: CaptureType,
    val captureMetadata: MutableMap<String, String>,
    val metrics: CaptureMetrics,
)
