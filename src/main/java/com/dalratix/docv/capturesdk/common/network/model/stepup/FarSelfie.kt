/*
 * Groups six Label texts and one Buttons value, and every property is required, non-null and
 * read-only.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

internal data class FarSelfie(
    val header2: Label,
    val buttons: Buttons,
    val instructionLine1: Label,
    val header: Label,
    val description: Label,
    val instructionLine3: Label,
    val instructionLine2: Label
)
