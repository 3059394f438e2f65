package com.dalratix.docv.capturesdk.core.extractor.model

/**
 * The clockwise turn, in degrees, that makes the face upright.
 */
class FaceRotationResult(val rotZAxis: Float) : ExtractionResult()
