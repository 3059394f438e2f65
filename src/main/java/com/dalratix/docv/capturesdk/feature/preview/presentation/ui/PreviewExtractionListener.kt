package com.dalratix.docv.capturesdk.feature.preview.presentation.ui

import android.view.View
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.core.extractor.ExtractionListener
import com.dalratix.docv.capturesdk.databinding.PreviewFragmentBinding

/**
 * Ends an extraction on the preview: hides the extracting text, gives input back and puts a found
 * value into the captured output's metadata under the key, so it goes with the upload.
 */
open class PreviewExtractionListener(
    private val fragment: PreviewFragment,
    private val binding: PreviewFragmentBinding,
    private val key: String
) : ExtractionListener {
    override fun onExtracted(value: String?) {
        if (fragment.isActivityFinishing()) {
            AppLogger.error(fragment.logTag, fragment.activityFinishingMessage)
            return
        }
        binding.tvExtractingInfo.visibility = View.GONE
        fragment.disableInput(false, binding)
        value?.let { fragment.viewModel().capturedOutput?.captureMetadata?.put(key, it) }
    }
}

class PassportExtractionListener(fragment: PreviewFragment, binding: PreviewFragmentBinding) :
    PreviewExtractionListener(fragment, binding, "mrz")
