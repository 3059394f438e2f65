package com.dalratix.docv.capturesdk.core.pipeline.model

enum class CaptureType {
    AUTO,
    MANUAL,
}
