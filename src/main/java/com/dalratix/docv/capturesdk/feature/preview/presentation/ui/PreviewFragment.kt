/*
 * Shows the captured image for the user to confirm or retake, and lays out the preview card to
 * suit the scan type. On devices that are not low-end, it first runs passport extraction,
 * license-back barcode reading or face and rotation detection. onCreateView applies the theme and
 * config texts. If the view model holds a captured output, it then calls setScannerMode, which
 * sizes the card and starts extraction, and bindListeners, which wires continue, retake and close.
 * The face callback fills faceData and faces (the selfie branch also sets faces), and the continue
 * listener packs them into capture metrics and the upload image. disableInput locks the document
 * buttons while extraction runs, and the callbacks or error paths unlock them.
 */
package com.dalratix.docv.capturesdk.feature.preview.presentation.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.analytics.model.Face
import com.dalratix.docv.capturesdk.common.analytics.model.MetricCaptureData
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.ImageUtils
import com.dalratix.docv.capturesdk.common.utils.Utils
import com.dalratix.docv.capturesdk.common.utils.current
import com.dalratix.docv.capturesdk.common.utils.getConfirmationTitleText
import com.dalratix.docv.capturesdk.common.utils.getSelfiePreviewMessage
import com.dalratix.docv.capturesdk.common.utils.isFaceFoundForSelfie
import com.dalratix.docv.capturesdk.common.utils.isOldOs
import com.dalratix.docv.capturesdk.common.utils.lowRamDevice
import com.dalratix.docv.capturesdk.common.utils.setCorner
import com.dalratix.docv.capturesdk.common.utils.setCornerStroke
import com.dalratix.docv.capturesdk.common.utils.setupText
import com.dalratix.docv.capturesdk.common.view.model.ScreenType
import com.dalratix.docv.capturesdk.core.extractor.FaceExtractionListener
import com.dalratix.docv.capturesdk.core.extractor.FaceExtractor
import com.dalratix.docv.capturesdk.core.extractor.LicenseBackExtractor
import com.dalratix.docv.capturesdk.core.extractor.PassportExtractor
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractionResult
import com.dalratix.docv.capturesdk.core.extractor.model.FaceRotationResult
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.Output
import com.dalratix.docv.capturesdk.databinding.PreviewFragmentBinding
import com.dalratix.docv.capturesdk.feature.base.presentation.ui.BaseFragment
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import com.dalratix.docv.capturesdk.feature.preview.helper.DebugImageSaver

class PreviewFragment : BaseFragment(TAG) {
    companion object {
        private const val TAG = "SDLT_PreF"

        /**
         * Shared zero: the rotation given to the selfie Face, the score (0.0) given to a failed
         * Face, and the last argument to setupText.
         */
        private const val DEFAULT_VALUE = 0
    }

    /**
     * Computed once when the fragment is constructed; when true, every extraction path is skipped
     * and the buttons are enabled at once.
     */
    private val lowEndDevice = isOldOs() || lowRamDevice()

    /**
     * Set only by the face detection callback in this file and null until it runs; the continue
     * listener reports faceData != null and passes it to Utils.getOutputAndMetaData.
     */
    private var faceData: ExtractionResult? = null
    /**
     * Assigned by the face detection callback and the selfie branch of setScannerMode; passport
     * and license-back flows leave it as it was, so their metrics may get null.
     */
    private var faces: ArrayList<Face>? = null

    /**
     * Used for license front and back. The catch only covers errors thrown while starting
     * extraction; the image, buttons and debug view are set right after, even while extraction is
     * still running.
     */
    private fun showOutput(binding: PreviewFragmentBinding, output: Output) {
        if (!lowEndDevice) {
            try {
                // Only license types reach here, so the other branch is face and rotation
                // detection on a license front.
                if(getScanType() == ScanType.LICENSE_BACK) {
                    readBarcode(binding, output.finalBitmap)
                }
                else {
                    detectFace(binding, output.finalBitmap)
                }
            } catch (ex: Throwable) {
                AppLogger.error(TAG, "Exception occurred while trying to read barcode/detect face: " + ex.localizedMessage)
                AppLogger.info(TAG, ex.toString())
                // Unlock the buttons so the user can still continue or retake after extraction
                // fails to start.
                disableInput(false, binding)
            }
        } else {
            // No extraction on low-end devices, so the loader is hidden and the buttons are
            // enabled right away.
            binding.viewLoader.visibility = View.GONE
            disableInput(false, binding)
        }
        binding.clPreviewBottom.setupButtonVisibility()
        binding.imgPreview.setImageBitmap(output.finalBitmap)
        updateDebugImage(binding, output)
    }

    /**
     * Sets the container width percentage (vertical for selfie, horizontal otherwise), the card
     * aspect ratio, the stroke and the corner radius, then shows content per scan type. It is
     * called only from onCreateView, and only when a captured output exists.
     */
    private fun setScannerMode(binding: PreviewFragmentBinding, output: Output) {
        AppLogger.debug(TAG, "setScannerMode - documentType: ${getScanType()}")
        val documentType = getScanType()
        binding.clImageContainer.apply {
            val constraintLayoutParams = layoutParams as ConstraintLayout.LayoutParams
            constraintLayoutParams.matchConstraintPercentWidth = Utils.getFloat(context,
                if (documentType == ScanType.SELFIE) R.dimen.vertical_card_parent_width_percentage_dalratix
                else R.dimen.horizontal_card_parent_width_percentage_dalratix
            )
            // Reassigning layoutParams makes the view request a new layout with the changed
            // percentage.
            layoutParams = constraintLayoutParams
        }
        binding.cvPreviewImage.apply {
            val frameLayoutParams = layoutParams as ConstraintLayout.LayoutParams
            when (getScanType()) {
                ScanType.LICENSE_FRONT,
                ScanType.LICENSE_BACK -> {
                    frameLayoutParams.dimensionRatio =
                        this.resources.getString(R.string.dalratix_license_aspect_ratio_bg)
                }

                ScanType.PASSPORT -> {
                    frameLayoutParams.dimensionRatio =
                        this.resources.getString(R.string.dalratix_passport_aspect_ratio_preview_bg)
                }

                ScanType.SELFIE -> {
                    // updateAspectRatio writes the ratio on the view's current params, which
                    // frameLayoutParams also refers to, so the reassignment below keeps it.
                    updateAspectRatio(binding, true)
                }

                else -> {}
            }
            layoutParams = frameLayoutParams
            strokeColor = ContextCompat.getColor(context, R.color.dalratix_black)
            // Converts dp to pixels; for example, 1 dp on a screen with density 2.0 gives 2 px,
            // and toInt truncates any fraction.
            strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                Utils.getFloat(
                    this.context,
                    R.dimen.preview_image_stroke_radius_dalratix
                ),
                context.resources.displayMetrics
            ).toInt()
            radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                Utils.getFloat(
                    this.context, R.dimen.preview_image_corner_radius_dalratix
                ),
                context.resources.displayMetrics
            )
        }

        when (getScanType()) {
            ScanType.LICENSE_FRONT,
            ScanType.LICENSE_BACK -> {
                showOutput(binding, output)
            }

            ScanType.PASSPORT -> {
                if (!lowEndDevice) {
                    val finalBitmap = output.finalBitmap
                    // Buttons stay locked until the passport listener, which receives this
                    // fragment and the binding, handles the result.
                    disableInput(true, binding)
                    PassportExtractor(finalBitmap, PassportExtractionListener(this, binding)).extract()
                } else {
                    binding.viewLoader.visibility = View.GONE
                    disableInput(false, binding)
                }
                binding.clPreviewBottom.setupButtonVisibility()
                binding.imgPreview.setImageBitmap(output.finalBitmap)
                updateDebugImage(binding, output)
            }

            // Selfies run no extraction here; only the selfie button pair is set up.
            ScanType.SELFIE -> {
                binding.clPreviewBottom.setupSelfieButtonVisibility()
                binding.imgPreview.setImageBitmap(output.finalBitmap)
                // The message comes either from capture metrics or from the selfie confirmation
                // label, depending on the session flag.
                val text = if (SessionManager.isSelfieMessageFromMetrics) {
                    output.metrics.getSelfiePreviewMessage(context)
                } else {
                    SessionManager.config().screens.selfieConfirmation.confirmationText.label
                }
                binding.previewInfoView.apply {
                    // If there is no text, the secondary confirmation text set in onCreateView
                    // stays shown.
                    text?.let {
                        showInfo(text, SessionManager.config().theme.primary.color)
                    }
                }

                // One Face entry: found or not per the selfie metrics, score 1.0, rotation 0.
                this.faces = arrayListOf(Face(null, isFaceFoundForSelfie(output.metrics), 1.0, DEFAULT_VALUE))
                updateDebugImage(binding, output)
            }

            else -> {}
        }
    }

    /**
     * The debug preview and save icon are shown only when the debug flag is on and the debug
     * bitmap exists and is not recycled. The recycled check matters because onDestroyView recycles
     * that bitmap, and a view created again would otherwise draw a recycled bitmap.
     */
    private fun updateDebugImage(binding: PreviewFragmentBinding, output: Output) {
        val showDebugImage = Utils.showDebugImage()
        if (!showDebugImage || output.debugBitmap == null || output.debugBitmap?.isRecycled == true) {
            AppLogger.debug(TAG, "showDebugImage: $showDebugImage | debug img null: ${output.debugBitmap == null} | recycled: ${output.debugBitmap?.isRecycled}")
            binding.ivDbgPreviewScan.visibility = View.GONE
            binding.icSaveImages.visibility = View.GONE
        } else {
            // If the activity is gone, no save listener is bound, but the icons below are still
            // made visible.
            activity?.applicationContext?.let { context ->
                binding.icSaveImages.setOnClickListener {
                    AppLogger.debug(TAG, "Debug image saver clicked")
                    val saveSnackBar = Snackbar.make(
                        it,
                        "Export debug images to disk?",
                        Snackbar.LENGTH_LONG
                    )
                        .setAction("YES") {
                            // Saves only when the user taps YES within the long snackbar duration;
                            // the application context is captured so the save does not hold the
                            // activity.
                            DebugImageSaver(context, getScanType(), output.metrics).save()
                        }
                    saveSnackBar.anchorView = it
                    saveSnackBar.setActionTextColor(Color.GREEN).show()
                }
            }
            binding.ivDbgPreviewScan.visibility = View.VISIBLE
            binding.icSaveImages.visibility = View.VISIBLE
            binding.ivDbgPreviewScan.setImageBitmap(output.debugBitmap)
        }
    }

    /**
     * The selfie ratio, or the vertical license ratio used when a license front has been rotated
     * onto its side.
     */
    private fun updateAspectRatio(binding: PreviewFragmentBinding, isSelfie: Boolean) {
        binding.cvPreviewImage.apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio =
                this.resources.getString(if(isSelfie) R.string.dalratix_selfie_preview_ratio else R.string.dalratix_vertical_license_aspect_ratio_bg)
            layoutParams = params
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val binding = PreviewFragmentBinding.inflate(inflater, container, false)

        // Screen, scan type and selection are set here, before any getScanType() or selection()
        // call below.
        updateScreen(viewModel().flowScreens().current)
        updateScanType(currentScreen().scanType)
        updateSelection(Utils.getSelection(viewModel().flowScreens()))

        val theme = SessionManager.config().theme
        val primary = theme.primary
        // Color.parseColor throws IllegalArgumentException if the configured color string is
        // malformed.
        binding.root.setBackgroundColor(Color.parseColor(primary.backgroundColor))
        binding.clPreviewToolbar.setToolbarBg(Color.parseColor(primary.backgroundColor))

        val toolbarIcons = toolbarIcons()
        binding.clPreviewToolbar.apply {
            setup(
                toolbarIcons.first,
                toolbarIcons.second,
                getConfirmationTitleText(getScanType(), SessionManager.config().screens),
                textColor = SessionManager.config().theme.primary.color
            )
        }

        // On low-end devices the loader and extraction labels are left as inflated, since no
        // extraction runs.
        if (!lowEndDevice) {
            // Only license front shows the loader up front; the face callback or an error path
            // hides it again.
            if (getScanType() == ScanType.LICENSE_FRONT) {
                binding.viewLoader.setBackgroundColor(Color.parseColor(primary.backgroundColor))
                binding.progressIndicator.setIndicatorColor(Color.parseColor(primary.progressBarColor))
                binding.viewLoader.visibility = View.VISIBLE
            } else if (getScanType() == ScanType.LICENSE_BACK) {
                binding.tvExtractingInfo.setupText(
                    SessionManager.config().screens.backConfirm.extractInfo.label,
                    primary.color,
                    DEFAULT_VALUE
                )
            } else if (getScanType() == ScanType.PASSPORT) {
                binding.tvExtractingInfo.setupText(
                    SessionManager.config().screens.passport.extractInfo.label,
                    primary.color,
                    DEFAULT_VALUE
                )
            }
        } else {
            AppLogger.debug(TAG, "Skipping extraction, hence not setting related views")
        }

        // Both document and selfie button pairs are styled; setupButtonVisibility or
        // setupSelfieButtonVisibility in setScannerMode decides which pair appears.
        val primaryButton = primary.button.primary
        binding.clPreviewBottom.btnDocContinue.setCorner(primaryButton.backgroundColor, primaryButton.borderColor)
        binding.clPreviewBottom.btnSelfieContinue.setCorner(primaryButton.backgroundColor, primaryButton.borderColor)
        binding.clPreviewBottom.btnDocContinue.setupText(Utils.getContBtnText(getScanType(),
            SessionManager.config().screens), primary.button.primary.color)
        binding.clPreviewBottom.btnSelfieContinue.setupText(Utils.getContBtnText(getScanType(),
            SessionManager.config().screens), primary.button.primary.color)

        binding.clPreviewBottom.btnDocRetake.setCornerStroke(primary.button.secondary.borderColor)
        binding.clPreviewBottom.btnSelfieRetake.setCornerStroke(primary.button.secondary.borderColor)
        binding.clPreviewBottom.btnDocRetake.setupText(Utils.getRetakeBtnText(getScanType(),
            SessionManager.config().screens), primary.button.secondary.color)
        binding.clPreviewBottom.btnSelfieRetake.setupText(Utils.getRetakeBtnText(getScanType(),
            SessionManager.config().screens), primary.button.secondary.color)

        // Default info text; the selfie branch or a face detection failure warning can replace it
        // later.
        binding.previewInfoView.showInfo(
            Utils.getSecondaryConfirmationText(getScanType(), SessionManager.config().screens),
            primary.color
        )

        binding.brandView.apply {
            setPowerByText(getString(R.string.dalratix_powered_by))
            applyBrand()
        }


        // Without a captured output, no image, extraction or continue/retake listeners are set;
        // only the back listener is bound.
        viewModel().capturedOutput?.let { result ->
            setScannerMode(binding, result)
            bindListeners(binding, result)
        }

        bindBackListener(binding)
        return binding.root
    }

    override fun onDestroyView() {
        AppLogger.debug(TAG, "onDestroyView")
        AppLogger.debug(TAG, "Recycling debug images")
        // Only the debug bitmap is freed here; finalBitmap stays in the view model for upload.
        viewModel().capturedOutput?.debugBitmap?.recycle()

        super.onDestroyView()
    }

    /**
     * Locks input, then runs FaceExtractor on the bitmap with 2 as its last argument. The callback
     * stores the result and stops early if the activity is finishing. In that case the loader
     * stays up and the buttons stay locked. Otherwise it records a Face entry, may rotate the
     * license image, logs an orientation event, and finally hides the loader and unlocks the
     * buttons.
     */
    private fun detectFace(binding: PreviewFragmentBinding, bitmap: Bitmap){
        AppLogger.info(TAG, "detectFace called - size: w: ${bitmap.width} x h: ${bitmap.height}")

        disableInput(true, binding)

        try {
            FaceExtractor(bitmap, object : FaceExtractionListener {
                // Initialized when the listener object is created, just before extract(), so the
                // log shows the time extraction took.
                val startTimeMs = System.currentTimeMillis()

                override fun onFaceExtracted(result: ExtractionResult?, success: Boolean) {
                    AppLogger.debug(TAG, "Face data read in: ${System.currentTimeMillis() - startTimeMs} ms}")

                    faceData = result
                    // A null result leaves faceData null, so continue later reports that no face
                    // data was found.
                    faceData?.scanType =  getScanType()

                    // faceData is stored before this check, but no view is touched once the
                    // activity is finishing.
                    if (isActivityFinishing()) {
                        AppLogger.error(TAG, activityFinishingMessage)
                        return
                    }

                    if(result != null && success && result is FaceRotationResult) {
                        AppLogger.debug(TAG, "result received from face detection - success: $success | rotZAxis: ${result.rotZAxis}")
                        faces = arrayListOf(Face(null, true, 1.000, result.rotZAxis.toInt()))
                        var rotateNeeded = "No rotation needed"

                        // Only a license front with a non-zero angle is rotated; for others the
                        // angle is only logged.
                        if(result.rotZAxis != 0.0f && getScanType() == ScanType.LICENSE_FRONT) {
                            // Any angle other than 180 or 360 swaps the image's width and height,
                            // so the card switches to the vertical license ratio. Those keep the
                            // landscape ratio.
                            if(result.rotZAxis % 180.0f != 0.0f) {
                                updateAspectRatio(binding, false)
                            }

                            // The rotated bitmap replaces finalBitmap in the view model, so
                            // continue uploads the upright image; the source and the old
                            // finalBitmap are recycled to free memory.
                            val rotatedBitmap = ImageUtils.rotateBitmap(bitmap, result.rotZAxis)
                            binding.imgPreview.setImageBitmap(rotatedBitmap)
                            bitmap.recycle()
                            viewModel().capturedOutput?.finalBitmap?.recycle()
                            viewModel().capturedOutput?.finalBitmap = rotatedBitmap
                            rotateNeeded = "image rotated and displayed: size: w: ${rotatedBitmap.width} x h: ${rotatedBitmap.height}"
                        }

                        AppLogger.debug(TAG, rotateNeeded)
                        // Example: 0 logs no_action; 90 logs angle "90" with type "vertical"; 180
                        // or 360 log type "horizontal"; 270 logs "vertical".
                        if(result.rotZAxis == 0.0f) {
                            logEvent("orientation_correction_no_action")
                        }
                        else {
                            logEvent("orientation_correction_success",
                                Pair("angle", result.rotZAxis.toInt().toString()),
                                Pair("type",  when(result.rotZAxis) {
                                    180.0f, 360.0f -> "horizontal"
                                    else -> "vertical"
                                }))
                        }
                    } else {
                        // Checked in order. Example: success true with a null result gives
                        // no_angle_data; success true with a non-null result that is not a
                        // FaceRotationResult gives unknown.
                        val failureType = when {
                            !success -> "face_not_detected"
                            result == null -> "no_angle_data"
                            else -> "unknown"
                        }

                        // Records a face that was not found: score 0.0 and no rotation.
                        faces = arrayListOf(Face(null, false, DEFAULT_VALUE.toDouble(), null))
                        AppLogger.debug(TAG, "Face detection failed - failureType: $failureType")
                        logEvent("orientation_correction_fail",  Pair("type", failureType))
                        binding.previewInfoView.showWarning(SessionManager.config().screens.iDConfirmation.faceWarning.label, SessionManager.config().theme.primary.color)
                    }

                    // Both branches end here, so the loader is hidden and input unlocked after
                    // every callback that passes the finishing check.
                    binding.viewLoader.visibility = View.GONE
                    disableInput(false, binding)
                }

            }, 2).extract()
        }
        catch (ex: Throwable){
            // Covers errors thrown while building or starting the extractor, so the screen never
            // stays locked behind the loader.
            AppLogger.error(TAG, "Ex in detectFace: ${Log.getStackTraceString(ex)}")
            binding.viewLoader.visibility = View.GONE
            disableInput(false, binding)
        }
    }

    /**
     * Unlike detectFace there is no catch here, so errors thrown while starting reach the catch in
     * showOutput, which unlocks input.
     */
    private fun readBarcode(binding: PreviewFragmentBinding, bitmap: Bitmap){
        disableInput(true, binding)

        LicenseBackExtractor(bitmap, BarcodeListenerAdapter(this, binding, bitmap))
            .extract()
    }

    //region UX Functions
    internal fun disableInput(disable: Boolean, binding: PreviewFragmentBinding, block: Boolean = false){
        // disable=true hides the info view (INVISIBLE keeps its space) and disables both document
        // buttons. false shows it and enables retake, and also enables continue unless block is
        // set. With block set, continue is hidden and disabled, leaving retake as the only way on.
        // Selfie buttons are never touched.
        AppLogger.debug(TAG, "disableInput - disable: $disable | block: $block")
        if(disable){
            binding.previewInfoView.visibility = View.INVISIBLE
            binding.clPreviewBottom.apply {
                btnDocContinue.isEnabled = false
                btnDocRetake.isEnabled = false
            }
        }
        else{
            binding.previewInfoView.visibility = View.VISIBLE
            binding.clPreviewBottom.apply {
                if(block) {
                    btnDocContinue.visibility = View.INVISIBLE
                    btnDocContinue.isEnabled = false
                }
                else {
                    btnDocContinue.isEnabled = true
                }
                btnDocRetake.isEnabled = true
            }
        }
    }

    /**
     * Back only works when the host is OrchestratorActivity; under any other activity the tap does
     * nothing.
     */
    private fun bindBackListener(binding: PreviewFragmentBinding){
        binding.clPreviewToolbar.setBackListener { view ->
            (activity as? OrchestratorActivity)?.goBack()
        }
    }

    /**
     * Continue records capture metrics, queues the processed upload image, logs a success event
     * and sets confirmedScanType last, after the upload and metrics are recorded. Retake logs an
     * event and goes back without recording anything. Close ends the flow from the preview screen.
     */
    private fun bindListeners(binding: PreviewFragmentBinding, output: Output) {


        binding.clPreviewBottom.apply {
            setContinueListener {
                AppLogger.debug(TAG, "setContinueListener called after click")
                // faceData and faces are read at click time; because the buttons are locked during
                // extraction, they reflect the finished result.
                viewModel().addMetricCaptureData(
                    MetricCaptureData(
                        getScanType(), output.captureType, output.captureMetadata, output.metrics, faceData != null, faces
                    )
                )

                // The first element is queued for upload; the second is spread as event parameters
                // below.
                val processedOutput = Utils.getOutputAndMetaData(
                    getScanType(), output, faceData
                )
                viewModel().addUploadImage(processedOutput.first)
                if (Utils.isSelfie(getScanType())) {
                    // Selfie event names omit "scan"; a MANUAL capture switches to the _manual
                    // variant of the same template.
                    var eventName = Utils.replacePlaceholders("[Document_Type]_[Capture_Type]_success", getScanType(), selection())
                    if(output.captureType == CaptureType.MANUAL ){
                        eventName = Utils.replacePlaceholders("[Document_Type]_[Capture_Type]_success_manual", getScanType(), selection())
                    }
                    logEvent(eventName, *processedOutput.second)
                } else {
                    var eventName = Utils.replacePlaceholders("[Document_Type]_[Capture_Type]_scan_success", getScanType(), selection())
                    if(output.captureType == CaptureType.MANUAL ){
                        eventName = Utils.replacePlaceholders("[Document_Type]_[Capture_Type]_scan_success_manual", getScanType(), selection())
                    }
                    logEvent(eventName, *processedOutput.second)
                }
                viewModel().confirmedScanType.value = getScanType()
            }
            // Retake adds no metrics and no upload image; it only logs the event and returns to
            // the previous screen.
            setRetakeListener {

                AppLogger.debug(TAG, "setRetakeListener called after click")
                if (Utils.isSelfie(getScanType())) {
                    logEvent(Utils.replacePlaceholders("[Document_Type]_[Capture_Type]_retake", getScanType(), selection()))
                } else {
                    logEvent(Utils.replacePlaceholders("[Document_Type]_[Capture_Type]_scan_retake", getScanType(), selection()))
                }

                (activity as? OrchestratorActivity)?.goBack()
            }
        }
        binding.clPreviewToolbar.apply {
            setCloseListener {
                AppLogger.debug(TAG, "setCloseListener called after click")
                // Closes the whole flow and passes the preview screen's value as the place it was
                // closed from.
                closeFlow(ScreenType.PREVIEW.value)
            }
        }
    }
    //endregion

    //region Activity State Functions
    // A missing activity counts as finishing so that callbacks skip UI updates
    internal fun isActivityFinishing(): Boolean{
        return activity?.isFinishing ?: true
    }
    //endregion
}
