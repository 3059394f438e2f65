package com.dalratix.docv.capturesdk.common.analytics.model

import android.graphics.Rect

data class Face(
    val boundingBox: Rect?,
    val faceFound: Boolean,
    val confidence: Double,
    val angle: Int?,
)
