/*
 * Shows one line of text in a config colour, with the warning icon or with none.
 */
package com.dalratix.docv.capturesdk.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dalratix.docv.capturesdk.R

/** A line of information under the preview; a warning carries the warning icon. */
class InfoView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Passing 0 as the drawable id clears any icon that an earlier showWarning left.
     */
    fun showInfo(text: String, color: String) = show(text, color, 0)

    fun showWarning(text: String, color: String) = show(text, color, R.drawable.ic_warning_dalratix)

    private fun show(text: String, color: String, icon: Int) {
        this.text = text
        setTextColor(Color.parseColor(color))
        // The icon goes at the left only, at its intrinsic size.
        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    }
}
