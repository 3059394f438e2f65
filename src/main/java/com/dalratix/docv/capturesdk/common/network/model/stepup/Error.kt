/*
 * Holds seven Label values, one per error condition, as an immutable data class with value
 * equality.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

internal data class Error(
    val captureTypeNotSupport: Label,
    val unknowError: Label,
    val desktop: Label,
    val sessionExpired: Label,
    val minimumResolutionCheckFailed: Label,
    val timeout: Label,
    val maxSubmit: Label,
)
