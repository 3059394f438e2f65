/*
 * Models the step-up config as data classes that Gson fills from JSON: which scans the flow runs,
 * the theme colours and each screen's texts. Every text sits in a one-field Label.
 * Screens.confirmation picks the confirmation screen for a scan type through the shared
 * Confirmation interface, so callers read the header, buttons and secondary text without knowing
 * which screen class they got.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType

/** The step-up config the host app hands in. Colours are strings for Color.parseColor. */
internal data class StepUpConfig(val websdk: WebSdk, val app: App)

internal data class Label(val label: String)

/** On the confirmation screens primary is continue and secondary is retake. */
internal data class Buttons(val primary: Label, val secondary: Label)

/**
 * OrchestratorViewModel reads only the first documentTypes entry, and enableSelfie decides whether
 * a selfie scan ends the flow.
 */
internal data class WebSdk(val enableSelfie: Toggle, val documentTypes: List<String>)

internal data class Toggle(val value: Boolean)

internal data class App(val theme: Theme, val screens: Screens)

internal data class Theme(val primary: Palette)

internal data class Palette(
    val backgroundColor: String,
    val color: String,
    val progressBarColor: String,
    val icon: IconColors,
    val button: ButtonThemes,
)

internal data class IconColors(val infoColor: String)

internal data class ButtonThemes(val primary: ButtonColors, val secondary: ButtonColors)

internal data class ButtonColors(val backgroundColor: String, val borderColor: String, val color: String)

/**
 * Gson matches these property names to the JSON keys, so renaming one, such as iDConfirmation,
 * stops that screen from being read.
 */
internal data class Screens(
    val start: Start,
    val iDConfirmation: IdConfirmation,
    val backConfirm: ExtractConfirmation,
    val passport: ExtractConfirmation,
    val selfieConfirmation: SelfieConfirmation,
    val error: Error,
    val farSelfie: FarSelfie,
    val farSelfieCapture: FarSelfieCapture,
) {
    /**
     * The when has no else branch, so a new ScanType value won't compile until it is mapped to a
     * screen; for example LICENSE_BACK reads the backConfirm texts and PASSPORT reads the passport
     * texts, both of type ExtractConfirmation.
     */
    fun confirmation(scanType: ScanType): Confirmation = when (scanType) {
        ScanType.LICENSE_FRONT -> iDConfirmation
        ScanType.LICENSE_BACK -> backConfirm
        ScanType.PASSPORT -> passport
        ScanType.SELFIE -> selfieConfirmation
    }
}

internal data class Start(
    val header: Label,
    val description: Label,
    val instruction: Label,
    val icons: StartIcons,
    val button: StartButton,
)

internal data class StartIcons(val govt: Label, val selfie: Label)

internal data class StartButton(val start: Label)

/** The preview of one scan type: its title, continue and retake buttons and secondary text. */
internal interface Confirmation {
    val header: Label
    val buttons: Buttons
    val secondaryText: Label
}

/**
 * Only the front-of-ID screen has faceWarning; the back and passport screens have extractInfo
 * instead, and the selfie screen has confirmationText.
 */
internal data class IdConfirmation(
    override val header: Label,
    override val buttons: Buttons,
    override val secondaryText: Label,
    val faceWarning: Label,
) : Confirmation

internal data class ExtractConfirmation(
    override val header: Label,
    override val buttons: Buttons,
    override val secondaryText: Label,
    val extractInfo: Label,
) : Confirmation

internal data class SelfieConfirmation(
    override val header: Label,
    override val buttons: Buttons,
    override val secondaryText: Label,
    val confirmationText: Label,
) : Confirmation
