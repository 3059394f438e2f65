/*
 * Keeps the flow state that the activity and its fragments share: the ordered flow screens, built
 * once from the config, the latest captured output, the confirmed scan type, logged events,
 * capture metrics and the images queued for upload. OrchestratorActivity marks a screen done when
 * confirmedScanType changes.
 */
package com.dalratix.docv.capturesdk.feature.orchestrator.presentation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalratix.docv.capturesdk.common.analytics.model.MetricCaptureData
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.Output

/**
 * done is set by OrchestratorActivity when this screen's scan type is confirmed, and List.current
 * then moves on to the next screen.
 */
class FlowScreen(val scanType: ScanType, var done: Boolean = false)

class OrchestratorViewModel : ViewModel() {
    /**
     * PreviewExtractionListener adds extracted values to this output's metadata.
     */
    var capturedOutput: Output? = null
    /**
     * OrchestratorActivity observes this to mark the matching flow screen done.
     */
    val confirmedScanType = MutableLiveData<ScanType>()
    /**
     * BaseFragment.logEvent adds each event name with its properties.
     */
    val events = mutableListOf<Pair<String, Map<String, String>>>()
    val metricCaptureData = mutableListOf<MetricCaptureData>()
    val uploadImages = mutableListOf<Output>()

    /** The config's document type, then the selfie when it is enabled. */
    private val screens by lazy {
        // Built on first use, so SessionManager.start must have run; OrchestratorActivity calls it
        // in onCreate.
        val websdk = SessionManager.getStepUpConfig().websdk
        // ["passport", "license"] gives a passport scan only, while an empty list or "license"
        // first gives licence front then back.
        val documentScans = if (websdk.documentTypes.firstOrNull() == ScanType.PASSPORT.value) {
            listOf(ScanType.PASSPORT)
        } else {
            listOf(ScanType.LICENSE_FRONT, ScanType.LICENSE_BACK)
        }
        (documentScans + listOfNotNull(ScanType.SELFIE.takeIf { websdk.enableSelfie.value })).map { FlowScreen(it) }
    }

    /**
     * Returns the same list every time, so the done flags persist between calls.
     */
    fun flowScreens() = screens

    fun addMetricCaptureData(data: MetricCaptureData) {
        metricCaptureData.add(data)
    }

    fun addUploadImage(image: Output) {
        uploadImages.add(image)
    }
}
