/*
 * Decodes the PDF417 barcode from a bitmap's pixels with ZXing and gives the text, or null, to the
 * listener on the main thread.
 */
package com.dalratix.docv.capturesdk.core.extractor

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.pdf417.PDF417Reader

/** Reads the PDF417 barcode on the back of a licence. */
class LicenseBackExtractor(private val bitmap: Bitmap, private val listener: ExtractionListener) {
    /**
     * A decode that finds no barcode throws, and extractOffMain turns that into a null answer.
     */
    fun extract() = extractOffMain({
        val width = bitmap.width
        // A stride equal to the width packs the rows end to end, the ARGB layout that
        // RGBLuminanceSource reads.
        val pixels = IntArray(width * bitmap.height).also { bitmap.getPixels(it, 0, width, 0, 0, width, bitmap.height) }
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, bitmap.height, pixels)))
        // TRY_HARDER gives up speed for a more thorough search.
        PDF417Reader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text
    }, listener::onExtracted)
}
