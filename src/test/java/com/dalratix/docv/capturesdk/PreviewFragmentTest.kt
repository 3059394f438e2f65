package com.dalratix.docv.capturesdk

import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.view.PreviewBottomView
import com.dalratix.docv.capturesdk.common.view.ToolbarView
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetrics
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewFragmentTest {
    @After
    fun resetSession() {
        SessionManager.debug = false
        SessionManager.isSelfieMessageFromMetrics = false
    }

    private val OrchestratorActivity.bottom get() = findViewById<PreviewBottomView>(R.id.cl_preview_bottom)
    private val OrchestratorActivity.toolbar get() = findViewById<ToolbarView>(R.id.cl_preview_toolbar)
    private fun OrchestratorActivity.info() = findViewById<TextView>(R.id.preview_info_view).text.toString()

    @Test
    fun continueRecordsTheCaptureAndTheFlowMovesOn() {
        val activity = startSdk()
        activity.preview(ScanType.LICENSE_FRONT)
        waitUntil { activity.bottom.btnDocContinue.isEnabled }
        activity.bottom.btnDocContinue.performClick()
        idle()
        val model = activity.viewModel
        assertEquals(ScanType.LICENSE_FRONT, model.metricCaptureData.single().scanType)
        assertEquals(mapOf("scan_type" to "front"), model.uploadImages.single().captureMetadata)
        assertEquals("license_front_scan_success" to mapOf("scan_type" to "front"), model.events.last())
        assertTrue(model.flowScreens()[0].done)

        activity.nav.popBackStack()
        model.capturedOutput = capture()
        activity.nav.navigate(R.id.previewFragment)
        idle()
        assertEquals("Use back", activity.bottom.btnDocContinue.text)
    }

    @Test
    fun selfieMessageComesFromTheMetricsOnlyWhenTheSessionSaysSo() {
        for ((fromMetrics, faceFound, message) in listOf(
            Triple(false, false, "Looking good"),
            Triple(true, false, "No face was found. Please retake."),
            Triple(true, null, "Is your face clear?"),
        )) {
            SessionManager.isSelfieMessageFromMetrics = fromMetrics
            val activity = startSdk()
            activity.preview(ScanType.SELFIE, capture(metrics = CaptureMetrics(faceFound = faceFound)))
            assertEquals(message, activity.info())
            assertEquals(View.VISIBLE, activity.bottom.btnSelfieContinue.visibility)
            assertEquals(View.GONE, activity.bottom.btnDocContinue.visibility)
        }
    }

    @Test
    fun manualCapturesLogTheManualEventNames() {
        val activity = startSdk()
        for ((scanType, button, event) in listOf(
            Triple(ScanType.SELFIE, PreviewBottomView::btnSelfieContinue, "license_selfie_success_manual"),
            Triple(ScanType.LICENSE_BACK, PreviewBottomView::btnDocContinue, "license_back_scan_success_manual"),
        )) {
            activity.preview(scanType, capture(captureType = CaptureType.MANUAL))
            waitUntil { button(activity.bottom).isEnabled }
            button(activity.bottom).performClick()
            assertEquals(event, activity.viewModel.events.last().first)
            activity.nav.popBackStack()
        }
    }

    @Test
    fun retakeAndBackReturnAndCloseCancels() {
        val activity = startSdk()
        activity.preview(ScanType.SELFIE)
        activity.bottom.btnSelfieRetake.performClick()
        idle()
        assertEquals("license_selfie_retake", activity.viewModel.events.last().first)
        assertEquals(R.id.introFragment, activity.nav.currentDestination!!.id)

        activity.preview(ScanType.SELFIE)
        activity.toolbar.back.performClick()
        idle()
        assertEquals(R.id.introFragment, activity.nav.currentDestination!!.id)

        activity.preview(ScanType.SELFIE)
        activity.toolbar.close.performClick()
        assertEquals("close" to mapOf("screen" to "preview"), activity.viewModel.events.last())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anOldOsSkipsExtractionAndGivesInputAtOnce() {
        val activity = startSdk()
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N)
        try {
            activity.preview(ScanType.LICENSE_FRONT)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_loader).visibility)
        assertTrue(activity.bottom.btnDocContinue.isEnabled)
        assertTrue(activity.viewModel.events.isEmpty())
    }

    @Test
    fun debugImageShowsOnlyWhenSwitchedOnAndPresentAndExportsToFiles() {
        val debug = { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) }
        val metrics = CaptureMetrics(debugImages = mapOf("edges" to debug()))
        for ((switchedOn, bitmap) in listOf(false to debug(), true to debug().apply { recycle() }, true to null)) {
            SessionManager.debug = switchedOn
            val activity = startSdk()
            activity.preview(ScanType.SELFIE, capture(debugBitmap = bitmap))
            assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_dbg_preview_scan).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.ic_save_images).visibility)
        }

        SessionManager.debug = true
        val activity = startSdk()
        activity.preview(ScanType.SELFIE, capture(debugBitmap = debug(), metrics = metrics))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_dbg_preview_scan).visibility)
        activity.findViewById<View>(R.id.ic_save_images).performClick()
        idle()
        activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(File(activity.filesDir, "debug/selfie_edges.png").length() > 0)
        assertFalse(File(activity.filesDir, "debug/front_edges.png").exists())
    }
}
