package com.dalratix.docv.capturesdk.core.extractor.model

import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType

open class ExtractionResult {
    var scanType: ScanType? = null
}

/** The clockwise turn, in degrees, that makes the face upright. */
class FaceRotationResult(val rotZAxis: Float) : ExtractionResult()
