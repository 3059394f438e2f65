package com.dalratix.docv.capturesdk

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.pdf417.PDF417Writer
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ExtractionTest {
    private fun page(width: Int, height: Int, dark: (Int, Int) -> Boolean) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        setPixels(IntArray(width * height) { if (dark(it % width, it / width)) Color.BLACK else Color.WHITE }, 0, width, 0, 0, width, height)
    }

    /** Lines of 9 rows from each top, across x 10 to 289 of a 300 x 200 page. */
    private fun textLines(vararg tops: Int) = page(300, 200) { x, y -> x in 10..289 && tops.any { y - it in 0..8 } }

    /** Shows the preview and answers the metadata value the extraction put under the key. */
    private fun extract(scanType: ScanType, image: Bitmap, key: String, config: String = sampleConfig()) = startSdk(config).run {
        preview(scanType, capture(image))
        waitUntil { bottom.btnDocContinue.isEnabled }
        assertEquals(View.GONE, visibility(R.id.tv_extracting_info))
        viewModel.capturedOutput!!.captureMetadata[key]
    }

    @Test
    fun faceExtractionTurnsTheLicenceFrontUpright() {
        // The stand-in detector sees a face where the red pixel lands on the top left.
        val success = "orientation_correction_success"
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
        val barcode = page(bits.width + 40, bits.height + 40) { x, y -> x - 20 in 0 until bits.width && y - 20 in 0 until bits.height && bits[x - 20, y - 20] }
        assertEquals("DAQ D1234567", extract(ScanType.LICENSE_BACK, barcode, "barcode"))
        assertEquals(null, extract(ScanType.LICENSE_BACK, textLines(), "barcode"))
    }

    @Test
    fun passportZoneIsTheTwoWideLinesAtTheBottom() {
        val narrowLines = page(300, 200) { x, y -> x < 100 && (y - 150 in 0..8 || y - 170 in 0..8) }
        for ((image, zone) in listOf(textLines(40, 150, 170) to "10 150 290 179", textLines(170) to null, textLines(20, 40) to null, narrowLines to null)) {
            assertEquals(zone, extract(ScanType.PASSPORT, image, "mrz", documentTypes("passport")))
        }
    }

    @Test
    fun extractionListenersLeaveTheViewsOnceTheActivityIsFinishing() {
        val activity = startSdk(documentTypes("passport"))
        activity.finish()
        activity.preview(ScanType.PASSPORT, capture(textLines(150, 170)))
        waitUntil { ShadowLog.getLogsForTag("SDLT_PreF").any { it.msg.startsWith("Activity is gone") } }
        assertEquals(View.VISIBLE, activity.visibility(R.id.tv_extracting_info))
        assertEquals(null, activity.viewModel.capturedOutput!!.captureMetadata["mrz"])
    }
}
