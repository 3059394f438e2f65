/*
 * Binds the intro layout's views by id once, at construction, so each property is a ready view
 * reference. inflate is the only way to build one.
 */
package com.dalratix.docv.capturesdk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.view.ToolbarView

/**
 * The private constructor makes inflate the only entry point.
 */
class FragmentIntroDalratixBinding private constructor(val root: View) {
    /**
     * The toolbar is the custom ToolbarView, so callers can use reset and setup on it.
     */
    val clIntroToolbar: ToolbarView = root.findViewById(R.id.cl_intro_toolbar)
    val tvIntroTitle: TextView = root.findViewById(R.id.tv_intro_title)
    val tvIntroTitleSub: TextView = root.findViewById(R.id.tv_intro_title_sub)
    val tvIntroInfoTitle: TextView = root.findViewById(R.id.tv_intro_info_title)
    val imgIdLogo: ImageView = root.findViewById(R.id.img_id_logo)
    val tvIdImageLabel: TextView = root.findViewById(R.id.tv_id_image_label)
    val imgSelfieLogo: ImageView = root.findViewById(R.id.img_selfie_logo)
    val tvSelfieImgLabel: TextView = root.findViewById(R.id.tv_selfie_img_label)
    val btnStartVerification: Button = root.findViewById(R.id.btn_start_verification)

    companion object {
        // Inflates with attachToRoot false so parent still supplies layout params, then adds the
        // view only when asked. A null parent with attachToParent true adds nothing.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentIntroDalratixBinding(inflater.inflate(R.layout.fragment_intro_dalratix, parent, false)
                .also { if (attachToParent) parent?.addView(it) })
    }
}
