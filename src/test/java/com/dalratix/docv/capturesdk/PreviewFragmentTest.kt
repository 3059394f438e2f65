package com.dalratix.docv.capturesdk

import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.view.ToolbarView
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetrics
import org.junit.After
import org.junit.Assert.assertEquals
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

    @Test
    fun continueRecordsTheCaptureAndTheFlowMovesOn() {
        val activity = startSdk()
        val model = activity.viewModel
        activity.preview(ScanType.LICENSE_FRONT)
        waitUntil { activity.bottom.btnDocContinue.isEnabled }
        activity.bottom.btnDocContinue.performClick()
        assertEquals(ScanType.LICENSE_FRONT, model.metricCaptureData.single().scanType)
        assertEquals(mapOf("scan_type" to "front"), model.uploadImages.single().captureMetadata)
        assertEquals("license_front_scan_success" to mapOf("scan_type" to "front"), model.events.last())

        activity.nav.popBackStack()
        model.capturedOutput = capture(captureType = CaptureType.MANUAL)
        activity.nav.navigate(R.id.previewFragment)
        waitUntil { activity.bottom.btnDocContinue.isEnabled }
        assertEquals("Use back", activity.bottom.btnDocContinue.text)
        activity.bottom.btnDocContinue.performClick()
        assertEquals("license_back_scan_success_manual", model.events.last().first)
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
            activity.preview(ScanType.SELFIE, capture(captureType = CaptureType.MANUAL, metrics = CaptureMetrics(faceFound)))
            assertEquals(message, activity.findViewById<TextView>(R.id.preview_info_view).text)
            assertEquals(View.GONE, activity.bottom.btnDocContinue.visibility)
            activity.bottom.btnSelfieContinue.performClick()
            assertEquals("license_selfie_success_manual", activity.viewModel.events.last().first)
        }
    }

    @Test
    fun retakeAndBackReturnAndCloseCancels() {
        val activity = startSdk()
        val toolbar = { activity.findViewById<ToolbarView>(R.id.cl_preview_toolbar) }
        for (back in listOf({ activity.bottom.btnSelfieRetake }, { toolbar().back })) {
            activity.preview(ScanType.SELFIE)
            back().performClick()
            idle()
            assertEquals(R.id.introFragment, activity.nav.currentDestination!!.id)
        }
        assertEquals("license_selfie_retake", activity.viewModel.events.single().first)
        activity.preview(ScanType.SELFIE)
        toolbar().close.performClick()
        assertEquals("close" to mapOf("screen" to "preview"), activity.viewModel.events.last())
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun anOldOsSkipsExtractionAndGivesInputAtOnce() {
        val activity = startSdk()
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N)
        activity.preview(ScanType.LICENSE_FRONT)
        assertEquals(View.GONE, activity.visibility(R.id.view_loader))
        assertEquals(true, activity.bottom.btnDocContinue.isEnabled)
        assertEquals(listOf<Any>(), activity.viewModel.events)
    }

    @Test
    fun debugImageShowsOnlyWhenSwitchedOnAndPresentAndExportsToFiles() {
        val image = { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) }
        for ((switchedOn, debugBitmap) in listOf(false to image(), true to image().apply { recycle() }, true to null, true to image())) {
            SessionManager.debug = switchedOn
            val activity = startSdk()
            activity.preview(ScanType.SELFIE, capture(debugBitmap = debugBitmap, metrics = CaptureMetrics(debugImages = mapOf("edges" to image()))))
            val shown = switchedOn && debugBitmap?.isRecycled == false
            val visibility = if (shown) View.VISIBLE else View.GONE
            assertEquals(listOf(visibility, visibility), listOf(R.id.iv_dbg_preview_scan, R.id.ic_save_images).map { activity.visibility(it) })
            if (shown) {
                activity.findViewById<View>(R.id.ic_save_images).performClick()
                idle()
                activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
                assertEquals(true, File(activity.filesDir, "debug/selfie_edges.png").length() > 0)
            }
        }
    }
}
