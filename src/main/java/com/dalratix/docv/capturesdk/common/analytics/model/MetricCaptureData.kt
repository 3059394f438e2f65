/*
 * Holds what was measured for one capture: its scan and capture types, its metadata and metrics,
 * and the faces found on it.
 */
package com.dalratix.docv.capturesdk.common.analytics.model

import android.graphics.Rect
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetrics

data class MetricCaptureData(
    val scanType: ScanType,
    val captureType: CaptureType,
    val captureMetadata: Map<String, String>,
    val metrics: CaptureMetrics,
    val faceDataExtracted: Boolean,
    val faces: List<Face>?,
)

data class Face(
    val boundingBox: Rect?,
    val faceFound: Boolean,
    val confidence: Double,
    val angle: Int?,
)
