package com.dalratix.docv.capturesdk.core.pipeline.model

/** The value stands for [Capture_Type] in event names. */
enum class ScanType(val value: String) {
    LICENSE_FRONT("front"),
    LICENSE_BACK("back"),
    PASSPORT("passport"),
    SELFIE("selfie"),
}

enum class CaptureType {
    AUTO,
    MANUAL,
}
