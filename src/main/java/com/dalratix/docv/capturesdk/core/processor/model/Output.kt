package com.dalratix.docv.capturesdk.core.processor.model

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType

data class Output(
    var finalBitmap: Bitmap,
    val debugBitmap: Bitmap?,
    val captureType: CaptureType,
    val captureMetadata: MutableMap<String, String>,
    val metrics: CaptureMetrics,
)

/**
 * Measured while capturing. faceFound is null when no face check ran; debugImages are the
 * processing stages by name.
 */
data class CaptureMetrics(
    val faceFound: Boolean? = null,
    val debugImages: Map<String, Bitmap> = emptyMap(),
)
