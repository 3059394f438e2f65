/*
 * Binds the preview layout's views by id once, at construction: the toolbar, the captured image in
 * its card, the extracting text and info line, a debug image and save control, the button column,
 * the brand line and a loader. inflate is the only way to build one.
 */
package com.dalratix.docv.capturesdk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.view.BrandView
import com.dalratix.docv.capturesdk.common.view.InfoView
import com.dalratix.docv.capturesdk.common.view.PreviewBottomView
import com.dalratix.docv.capturesdk.common.view.ToolbarView

/**
 * The private constructor makes inflate the only entry point.
 */
class PreviewFragmentBinding private constructor(val root: View) {
    val clPreviewToolbar: ToolbarView = root.findViewById(R.id.cl_preview_toolbar)
    val clImageContainer: ConstraintLayout = root.findViewById(R.id.cl_image_container)
    val cvPreviewImage: MaterialCardView = root.findViewById(R.id.cv_preview_image)
    val imgPreview: ImageView = root.findViewById(R.id.img_preview)
    /**
     * PreviewExtractionListener hides this text when an extraction ends.
     */
    val tvExtractingInfo: TextView = root.findViewById(R.id.tv_extracting_info)
    /**
     * An InfoView, so it takes showInfo or showWarning with a config colour.
     */
    val previewInfoView: InfoView = root.findViewById(R.id.preview_info_view)
    val ivDbgPreviewScan: ImageView = root.findViewById(R.id.iv_dbg_preview_scan)
    val icSaveImages: View = root.findViewById(R.id.ic_save_images)
    /**
     * Holds both the document and the selfie button pairs, and only one pair is visible at a time.
     */
    val clPreviewBottom: PreviewBottomView = root.findViewById(R.id.cl_preview_bottom)
    /**
     * Its colour comes from the config through applyBrand.
     */
    val brandView: BrandView = root.findViewById(R.id.brand_view)
    val viewLoader: View = root.findViewById(R.id.view_loader)
    val progressIndicator: CircularProgressIndicator = root.findViewById(R.id.progress_indicator)

    companion object {
        // Inflates with attachToRoot false so parent still supplies layout params, then adds the
        // view only when asked. A null parent with attachToParent true adds nothing.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            PreviewFragmentBinding(inflater.inflate(R.layout.preview_fragment, parent, false)
                .also { if (attachToParent) parent?.addView(it) })
    }
}
