package com.dalratix.docv.capturesdk.feature.preview.helper

import android.content.Context
import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetrics
import java.io.File

/** Writes the capture's debug images as PNG files to files/debug, named by scan type and stage. */
class DebugImageSaver(private val context: Context, private val scanType: ScanType, private val metrics: CaptureMetrics) {
    fun save() {
        val folder = File(context.filesDir, "debug").apply { mkdirs() }
        metrics.debugImages.forEach { (name, image) ->
            File(folder, "${scanType.value}_$name.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
