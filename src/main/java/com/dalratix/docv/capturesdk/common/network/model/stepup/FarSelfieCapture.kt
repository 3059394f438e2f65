/*
 * Groups nine Label values and one Buttons value as constructor properties without defaults, so
 * callers must supply every one.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

internal data class FarSelfieCapture(
    val manualCapturePrimaryText: Label,
    val manualCaptureSecondaryText: Label,
    val buttons: Buttons,
    val selfieCaptureText: Label,
    val header: Label,
    val photoAlignmentText: Label,
    val errorTextPrimary: Label,
    val helpTextSecondary: Label,
    val errorTextSecondary: Label,
    val helpTextPrimary: Label,
)
