package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * On the confirmation screens primary is continue and secondary is retake.
 */
internal data class Buttons(val primary: Label, val secondary: Label)
