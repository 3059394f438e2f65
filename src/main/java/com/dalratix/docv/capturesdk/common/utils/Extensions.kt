/*
 * Gathers helpers for views, navigation and capture results: rounded, bordered backgrounds built
 * from config colour strings, navigation that skips actions the current screen lacks, confirmation
 * titles and selfie preview messages, and coarse device checks.
 */
package com.dalratix.docv.capturesdk.common.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.network.model.stepup.Screens
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetrics
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.FlowScreen

private const val CORNER_RADIUS_DP = 8f
private const val BORDER_WIDTH_DP = 1f
/**
 * 128 MiB; lowRamDevice reports a heap limit below this as low memory.
 */
private const val LOW_RAM_HEAP_BYTES = 128L * 1024 * 1024

/** Navigates only where the current destination has the action, so a repeated tap is ignored. */
fun NavController.safeNavigate(directions: NavDirections) {
    if (currentDestination?.getAction(directions.actionId) != null) {
        navigate(directions)
    }
}

fun View.setCorner(backgroundColor: String, borderColor: String) {
    background = roundedBackground(Color.parseColor(backgroundColor), borderColor)
}

fun View.setCornerStroke(borderColor: String) {
    background = roundedBackground(Color.TRANSPARENT, borderColor)
}

/**
 * Sizes are in dp and scaled by density, so at density 3 the radius is 24 px and the stroke 3 px.
 * Color.parseColor throws IllegalArgumentException on a colour string it can't parse.
 */
private fun View.roundedBackground(fill: Int, borderColor: String) = GradientDrawable().apply {
    val density = resources.displayMetrics.density
    cornerRadius = CORNER_RADIUS_DP * density
    setColor(fill)
    setStroke((BORDER_WIDTH_DP * density).toInt(), Color.parseColor(borderColor))
}

/**
 * visibility defaults to VISIBLE, so a call with no visibility argument also shows a view that was
 * hidden.
 */
fun TextView.setupText(textData: String, color: String, visibility: Int = View.VISIBLE) {
    text = textData
    setTextColor(Color.parseColor(color))
    this.visibility = visibility
}

/** The flow's first screen not yet done; the last one once all are. */
val List<FlowScreen>.current get() = firstOrNull { !it.done } ?: last()

/**
 * Goes through Screens.confirmation, so the title comes from the screen class that matches the
 * scan type.
 */
internal fun getConfirmationTitleText(scanType: ScanType, screens: Screens) =
    screens.confirmation(scanType).header.label

/** Null when the capture ran no face check. */
fun CaptureMetrics.getSelfiePreviewMessage(context: Context?): String? = faceFound?.let {
    // A face check that ran gives the face-found or no-face string, but a null context gives null
    // even then.
    context?.getString(if (it) R.string.dalratix_selfie_face_found else R.string.dalratix_selfie_no_face)
}

/**
 * The == true check counts a null faceFound, where no check ran, as no face.
 */
fun isFaceFoundForSelfie(metrics: CaptureMetrics) = metrics.faceFound == true

/**
 * True below API 26.
 */
fun isOldOs() = Build.VERSION.SDK_INT < Build.VERSION_CODES.O

/**
 * Compares this process's heap limit, not the device's physical memory.
 */
fun lowRamDevice() = Runtime.getRuntime().maxMemory() < LOW_RAM_HEAP_BYTES
