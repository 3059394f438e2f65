/*
 * Lays out a toolbar row of back, title and close text views. reset gives the close-only state and
 * setup the full one, with icons, title and text colour. The constructor calls reset, so a new
 * toolbar starts with back hidden.
 */
package com.dalratix.docv.capturesdk.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalratix.docv.capturesdk.R

class ToolbarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * internal so fragments in the module can reach back and close directly.
     */
    internal val back = TextView(context).apply { setText(R.string.dalratix_back) }
    private val title = TextView(context).apply { gravity = Gravity.CENTER }
    internal val close = TextView(context).apply { setText(R.string.dalratix_close) }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(back)
        // Zero width with weight 1 gives the title all the space between back and close, and its
        // gravity centres the text there.
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(close)
        reset()
    }

    /** Close alone, with no title. */
    fun reset() {
        back.visibility = View.GONE
        title.text = ""
        // Puts back the default close icon, undoing any closeIcon that setup set.
        close.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_dalratix, 0, 0, 0)
    }

    /**
     * Shows back but leaves close's visibility alone; parseColor throws on a textColor it can't
     * read.
     */
    fun setup(backIcon: Int, closeIcon: Int, title: String, textColor: String) {
        back.setCompoundDrawablesWithIntrinsicBounds(backIcon, 0, 0, 0)
        close.setCompoundDrawablesWithIntrinsicBounds(closeIcon, 0, 0, 0)
        back.visibility = View.VISIBLE
        // The parameter title hides the field, so this.title is needed to reach the view.
        this.title.text = title
        this.title.setTextColor(Color.parseColor(textColor))
    }

    fun setToolbarBg(color: Int) = setBackgroundColor(color)

    fun setCloseListener(listener: (View) -> Unit) = close.setOnClickListener(listener)

    fun setBackListener(listener: (View) -> Unit) = back.setOnClickListener(listener)
}
