/*
 * Gathers stateless helpers for the capture flow: the camera permission check, dimen floats,
 * confirmation button and text labels picked by scan type from the config's Screens, the upload
 * output with its metadata, placeholder text and the flow's document type. ImageUtils turns
 * bitmaps, which the face search uses to try each angle.
 */
package com.dalratix.docv.capturesdk.common.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.dalratix.docv.capturesdk.common.network.model.stepup.Screens
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractionResult
import com.dalratix.docv.capturesdk.core.extractor.model.FaceRotationResult
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.Output
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.FlowScreen

object Utils {
    /**
     * The document type getSelection gives when the flow has no passport scan.
     */
    private const val LICENSE = "license"

    /**
     * True only when CAMERA is granted at the moment of the call.
     */
    fun checkCameraPermission(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** Reads a dimen resource written as a plain float. */
    fun getFloat(context: Context, id: Int) = TypedValue().also { context.resources.getValue(id, it, true) }.float

    /**
     * Primary is the continue button and secondary the retake button on the confirmation screens.
     */
    internal fun getContBtnText(scanType: ScanType, screens: Screens) =
        screens.confirmation(scanType).buttons.primary.label

    internal fun getRetakeBtnText(scanType: ScanType, screens: Screens) =
        screens.confirmation(scanType).buttons.secondary.label

    internal fun getSecondaryConfirmationText(scanType: ScanType, screens: Screens) =
        screens.confirmation(scanType).secondaryText.label

    /**
     * Gives the output to upload, its metadata joined with the scan type and the face rotation,
     * and the same metadata as the event's key/value pairs.
     */
    fun getOutputAndMetaData(
        scanType: ScanType,
        output: Output,
        faceData: ExtractionResult?
    ): Pair<Output, Array<Pair<String, String>>> {
        // toMutableMap makes a new map, so the output passed in keeps its own metadata unchanged.
        val metadata = output.captureMetadata.toMutableMap()
        // Overwrites any scan_type the capture already put in the metadata.
        metadata["scan_type"] = scanType.value
        (faceData as? FaceRotationResult)?.let { metadata["face_rotation"] = it.rotZAxis.toInt().toString() }
        // With metadata {a=1}, SELFIE and a rotation of 90.7, both the copied output and the pairs
        // carry a=1, scan_type=selfie and face_rotation=90, since toInt cuts the fraction off.
        return Pair(output.copy(captureMetadata = metadata), metadata.toList().toTypedArray())
    }

    fun isSelfie(scanType: ScanType) = scanType == ScanType.SELFIE

    /**
     * "Scan your [Document_Type] [Capture_Type]" with LICENSE_BACK and selection "license" becomes
     * "Scan your license back".
     */
    fun replacePlaceholders(text: String, scanType: ScanType, selection: String) =
        text.replace("[Document_Type]", selection).replace("[Capture_Type]", scanType.value)

    /** The document type of the flow. */
    fun getSelection(screens: List<FlowScreen>) =
        if (screens.any { it.scanType == ScanType.PASSPORT }) ScanType.PASSPORT.value else LICENSE

    /**
     * True only when the host app set SessionManager.debug.
     */
    fun showDebugImage() = SessionManager.debug
}

/**
 * The rotation matrix swaps width and height for 90 and 270 degrees; filter true smooths the
 * resampling.
 */
object ImageUtils {
    /** Turns the bitmap clockwise by the angle in degrees. */
    fun rotateBitmap(bitmap: Bitmap, angle: Float): Bitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(angle) }, true)
}
