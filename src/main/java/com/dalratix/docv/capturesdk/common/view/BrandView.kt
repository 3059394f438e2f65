/*
 * Shows the powered-by text in a text view coloured with the theme's primary colour from the
 * config.
 */
package com.dalratix.docv.capturesdk.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dalratix.docv.capturesdk.common.session.SessionManager

class BrandView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setPowerByText(text: String) {
        this.text = text
    }

    /**
     * Needs SessionManager.start to have run, since it reads the config; parseColor throws on a
     * colour string it can't parse.
     */
    fun applyBrand() = setTextColor(Color.parseColor(SessionManager.config().theme.primary.color))
}
