/*
 * Builds a vertical column of two button pairs, continue and retake for documents and for the
 * selfie, and shows one pair at a time. Each listener setter wires the same lambda to both pairs,
 * so a caller handles continue or retake once, whichever pair is showing.
 */
package com.dalratix.docv.capturesdk.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

class PreviewBottomView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val btnDocContinue = Button(context)
    val btnDocRetake = Button(context)
    val btnSelfieContinue = Button(context)
    val btnSelfieRetake = Button(context)

    init {
        orientation = VERTICAL
        // The order added here is the on-screen order from top to bottom.
        listOf(btnDocContinue, btnDocRetake, btnSelfieContinue, btnSelfieRetake).forEach { addView(it) }
    }

    fun setupButtonVisibility() = showPair(document = true)

    fun setupSelfieButtonVisibility() = showPair(document = false)

    /**
     * Sets all four buttons on every call, so switching from selfie to document hides the selfie
     * pair, and GONE frees its space.
     */
    private fun showPair(document: Boolean) {
        listOf(btnDocContinue, btnDocRetake).forEach { it.visibility = if (document) View.VISIBLE else View.GONE }
        listOf(btnSelfieContinue, btnSelfieRetake).forEach { it.visibility = if (document) View.GONE else View.VISIBLE }
    }

    /**
     * The View passed to the listener shows which pair's button was tapped.
     */
    fun setContinueListener(listener: (View) -> Unit) {
        btnDocContinue.setOnClickListener(listener)
        btnSelfieContinue.setOnClickListener(listener)
    }

    fun setRetakeListener(listener: (View) -> Unit) {
        btnDocRetake.setOnClickListener(listener)
        btnSelfieRetake.setOnClickListener(listener)
    }
}
