package com.dalratix.docv.capturesdk.core.processor.model

import android.graphics.Bitmap

/**
 * Measured while capturing. faceFound is null when no face check ran; debugImages are the
 * processing stages by name.
 */
data class CaptureMetrics(
    val faceFound: Boolean? = null,
    val debugImages: Map<String, Bitmap> = emptyMap(),
)
