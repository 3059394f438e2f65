/*
 * Logs the bitmap's size and whether a barcode was read, then lets PreviewExtractionListener end
 * the extraction and store any text under the key barcode.
 */
package com.dalratix.docv.capturesdk.feature.preview.presentation.ui

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.databinding.PreviewFragmentBinding

class BarcodeListenerAdapter(
    private val fragment: PreviewFragment,
    binding: PreviewFragmentBinding,
    private val bitmap: Bitmap
) : PreviewExtractionListener(fragment, binding, "barcode") {
    override fun onExtracted(value: String?) {
        AppLogger.debug(fragment.logTag, "barcode of ${bitmap.width} x ${bitmap.height} read: ${value != null}")
        super.onExtracted(value)
    }
}
