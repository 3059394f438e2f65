package com.dalratix.docv.capturesdk.core.extractor.model

import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType

open class ExtractionResult {
    var scanType: ScanType? = null
}
