/*
 * Names screen kinds by a string value.
 */
package com.dalratix.docv.capturesdk.common.view.model

enum class ScreenType(val value: String) {
    INTRO("intro"),
    PREVIEW("preview"),
}
