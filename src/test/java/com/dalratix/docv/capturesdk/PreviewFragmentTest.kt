/*
 * Exercises the preview screen shown after a capture: its texts, buttons and navigation, the
 * events and upload records it leaves in the view model, and the background extraction that fills
 * the capture's metadata. Each case starts the SDK and calls preview. Tests that involve
 * extraction then poll with waitUntil until the continue button is enabled, since results come
 * back from other threads.
 */
package com.dalratix.docv.capturesdk

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.pdf417.PDF417Writer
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewFragmentTest {
    /**
     * debug and isSelfieMessageFromMetrics live on the SessionManager object and outlive the
     * activity, so a test that sets them would leak into later ones without this reset.
     */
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

        // There is no preview call here, so the flow state left by the first continue decides the
        // scan. The button reads "Use back", and the manual capture adds a _manual suffix to the
        // back's success event.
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
        // Metrics drive the text only when the session flag is on. Then faceFound false gives the
        // no-face message and a null faceFound gives a question. With the flag off the fixed text
        // shows even though no face was found.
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
        // Both the selfie retake button and the toolbar back arrow return to the intro. Only
        // retake logs an event, so after both rounds the list holds exactly one.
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
        // Robolectric lets the static SDK_INT be set. At N the preview does no extraction: no
        // loader, an enabled continue button straight away and no events.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N)
        activity.preview(ScanType.LICENSE_FRONT)
        assertEquals(View.GONE, activity.visibility(R.id.view_loader))
        assertEquals(true, activity.bottom.btnDocContinue.isEnabled)
        assertEquals(listOf<Any>(), activity.viewModel.events)
    }

    @Test
    fun debugImageShowsOnlyWhenSwitchedOnAndPresentAndExportsToFiles() {
        val image = { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) }
        // There are four cases: debug off; debug on with a recycled bitmap; on with no bitmap; on
        // with a live bitmap. Only the last makes shown true and shows the image and the save
        // icon.
        for ((switchedOn, debugBitmap) in listOf(false to image(), true to image().apply { recycle() }, true to null, true to image())) {
            SessionManager.debug = switchedOn
            val activity = startSdk()
            activity.preview(ScanType.SELFIE, capture(debugBitmap = debugBitmap, metrics = CaptureMetrics(debugImages = mapOf("edges" to image()))))
            val shown = switchedOn && debugBitmap?.isRecycled == false
            val visibility = if (shown) View.VISIBLE else View.GONE
            assertEquals(listOf(visibility, visibility), listOf(R.id.iv_dbg_preview_scan, R.id.ic_save_images).map { activity.visibility(it) })
            if (shown) {
                // Save is confirmed through the snackbar action. The metrics' debug image named
                // edges is then written as debug/selfie_edges.png under the files directory.
                activity.findViewById<View>(R.id.ic_save_images).performClick()
                idle()
                activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
                assertEquals(true, File(activity.filesDir, "debug/selfie_edges.png").length() > 0)
            }
        }
    }

    private fun page(width: Int, height: Int, dark: (Int, Int) -> Boolean) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        setPixels(IntArray(width * height) { if (dark(it % width, it / width)) Color.BLACK else Color.WHITE }, 0, width, 0, 0, width, height)
    }

    /** Lines of 9 rows from each top, across x 10 to 289 of a 300 x 200 page. */
    private fun textLines(vararg tops: Int) = page(300, 200) { x, y -> x in 10..289 && tops.any { y - it in 0..8 } }

    /** Shows the preview and answers the metadata value the extraction put under the key. */
    private fun extract(scanType: ScanType, image: Bitmap, key: String, config: String = sampleConfig()) = startSdk(config).run {
        preview(scanType, capture(image))
        waitUntil { bottom.btnDocContinue.isEnabled }
        // By the time continue is enabled the extracting label must be hidden again, so each
        // extract call also checks that the extraction finished on screen.
        assertEquals(View.GONE, visibility(R.id.tv_extracting_info))
        viewModel.capturedOutput!!.captureMetadata[key]
    }

    @Test
    fun faceExtractionTurnsTheLicenceFrontUpright() {
        // The stand-in detector sees a face where the red pixel lands on the top left.
        val success = "orientation_correction_success"
        // Each listed pixel reaches (0,0) under a clockwise turn by its angle. On the 40 by 20
        // bitmap, (0,19) gets there after 90 degrees, (39,19) after 180 and (39,0) after 270.
        // (0,0) needs no turn, and (20,10) never reaches a corner.
        for ((pixel, angle, event) in listOf(
            Triple(0 to 19, 90, success to mapOf("angle" to "90", "type" to "vertical")),
            Triple(39 to 19, 180, success to mapOf("angle" to "180", "type" to "horizontal")),
            Triple(39 to 0, 270, success to mapOf("angle" to "270", "type" to "vertical")),
            Triple(0 to 0, 0, "orientation_correction_no_action" to mapOf()),
            Triple(20 to 10, null, "orientation_correction_fail" to mapOf("type" to "face_not_detected")),
        )) {
            val activity = startSdk()
            activity.preview(ScanType.LICENSE_FRONT, capture(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { setPixel(pixel.first, pixel.second, Color.RED) }))
            waitUntil { activity.bottom.btnDocContinue.isEnabled }
            assertEquals(event, activity.viewModel.events.last())
            assertEquals(View.GONE, activity.visibility(R.id.view_loader))
            // A quarter turn swaps the sides, so the final bitmap is 20 wide and the preview card
            // takes the inverted ratio.
            val turned = angle == 90 || angle == 270
            assertEquals(if (turned) 20 else 40, activity.viewModel.capturedOutput!!.finalBitmap.width)
            val card = activity.findViewById<View>(R.id.cv_preview_image).layoutParams as ConstraintLayout.LayoutParams
            assertEquals(if (turned) "1:1.586" else "1.586:1", card.dimensionRatio)
            if (angle == null) assertEquals("No face found", activity.findViewById<TextView>(R.id.preview_info_view).text)
            activity.bottom.btnDocContinue.performClick()
            assertEquals(angle, activity.viewModel.metricCaptureData.single().faces!!.single().angle)
            assertEquals(angle?.toString(), activity.viewModel.uploadImages.single().captureMetadata["face_rotation"])
        }
    }

    @Test
    fun licenceBackBarcodeGoesIntoTheMetadataWhenRead() {
        val bits = PDF417Writer().encode("DAQ D1234567", BarcodeFormat.PDF_417, 300, 100)
        // A PDF417 drawn onto a page decodes back to its text in the barcode entry, while a page
        // of plain lines gives no barcode.
        assertEquals("DAQ D1234567", extract(ScanType.LICENSE_BACK, page(bits.width, bits.height) { x, y -> bits[x, y] }, "barcode"))
        assertEquals(null, extract(ScanType.LICENSE_BACK, textLines(), "barcode"))
    }

    @Test
    fun passportZoneIsTheTwoWideLinesAtTheBottom() {
        val narrowLines = page(300, 200) { x, y -> x < 100 && (y - 150 in 0..8 || y - 170 in 0..8) }
        // Lines at 150 and 170 cover y 150 to 178 and x 10 to 289, giving "10 150 290 179", so
        // right and bottom are one past the last dark pixel. A single line, two lines near the
        // top, or lines under 100 pixels wide give no zone.
        for ((image, zone) in listOf(textLines(40, 150, 170) to "10 150 290 179", textLines(170) to null, textLines(20, 40) to null, narrowLines to null)) {
            assertEquals(zone, extract(ScanType.PASSPORT, image, "mrz", documentTypes("passport")))
        }
    }

    @Test
    fun extractionListenersLeaveTheViewsOnceTheActivityIsFinishing() {
        val activity = startSdk(documentTypes("passport"))
        // The activity finishes before the preview. Extraction still runs, but its listener logs
        // and returns, so the extracting label stays visible and no mrz is stored.
        activity.finish()
        activity.preview(ScanType.PASSPORT, capture(textLines(150, 170)))
        waitUntil { ShadowLog.getLogsForTag("SDLT_PreF").any { it.msg.startsWith("Activity is gone") } }
        assertEquals(View.VISIBLE, activity.visibility(R.id.tv_extracting_info))
        assertEquals(null, activity.viewModel.capturedOutput!!.captureMetadata["mrz"])
    }
}
