/*
 * Shows the intro screen of the capture flow and starts verification when its button is tapped.
 * onCreateView inflates the layout, styles it from the session's app theme and start-screen texts,
 * and wires the start button. A tap first checks that the camera permission is declared in the
 * host app's manifest; if it is not, an error event is sent and an error is shown. Otherwise the
 * camera permission is checked or requested, and then moveToFlowScreen picks the next screen from
 * the number of configured document types.
 */
package com.dalratix.docv.capturesdk.feature.intro.presentation.ui

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.Utils
import com.dalratix.docv.capturesdk.common.utils.safeNavigate
import com.dalratix.docv.capturesdk.common.utils.setCorner
import com.dalratix.docv.capturesdk.common.utils.setupText
import com.dalratix.docv.capturesdk.common.view.model.ScreenType
import com.dalratix.docv.capturesdk.databinding.FragmentIntroDalratixBinding
import com.dalratix.docv.capturesdk.feature.base.presentation.ui.BaseFragment

class IntroFragment : BaseFragment(TAG) {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is kept only as a local and is passed to the helpers rather than stored in a
        // field.
        val binding = FragmentIntroDalratixBinding.inflate(inflater, container, false)
        applyCustomisation(binding)
        binding.btnStartVerification.setOnClickListener {
            handleStartClick(binding, it)
        }
        return binding.root
    }

    fun applyCustomisation(binding: FragmentIntroDalratixBinding) {
        // Color.parseColor throws on a colour string it cannot parse, and the config lookups may
        // fail too. runCatching logs such a failure instead of crashing the screen, but every step
        // after the failing one is skipped, so those views keep their layout defaults.
        runCatching {
            val app = SessionManager.getApp()
            // The toolbar is reset before the close listener is set and before the background
            // colour is applied.
            binding.clIntroToolbar.reset()
            binding.clIntroToolbar.setCloseListener {
                onCloseClicked(it)
            }
            binding.root.setBackgroundColor(Color.parseColor(app.theme.primary.backgroundColor))
            binding.clIntroToolbar.setToolbarBg(Color.parseColor(app.theme.primary.backgroundColor))
            binding.imgIdLogo.setColorFilter(Color.parseColor(app.theme.primary.icon.infoColor))
            binding.tvIntroTitle.setupText(
                textData = app.screens.start.header.label,
                color = app.theme.primary.color
            )
            binding.tvIntroTitleSub.setupText(
                textData = app.screens.start.description.label,
                color = app.theme.primary.color
            )
            binding.tvIntroInfoTitle.setupText(
                textData = app.screens.start.instruction.label,
                color = app.theme.primary.color
            )
            binding.tvIdImageLabel.setupText(
                textData = app.screens.start.icons.govt.label,
                color = app.theme.primary.color
            )
            // Only when selfie is enabled do its icon and label get styled; otherwise both are
            // hidden with GONE, so they also take up no layout space.
            if (SessionManager.getStepUpConfig().websdk.enableSelfie.value) {
                AppLogger.log(TAG, "selfie is enabled")
                binding.imgSelfieLogo.setColorFilter(Color.parseColor(app.theme.primary.icon.infoColor))
                binding.tvSelfieImgLabel.setupText(
                    textData = app.screens.start.icons.selfie.label,
                    color = app.theme.primary.color
                )
            } else {
                AppLogger.log(TAG, "selfie is disabled")
                binding.imgSelfieLogo.visibility = View.GONE
                binding.tvSelfieImgLabel.visibility = View.GONE
            }
            // The start button's corner and border colours come from the theme's primary button
            // style, and its label colour comes from the same button style.
            val primary = app.theme.primary.button.primary
            binding.btnStartVerification.setCorner(
                backgroundColor = primary.backgroundColor,
                borderColor = primary.borderColor
            )
            binding.btnStartVerification.setupText(
                textData = app.screens.start.button.start.label,
                color = app.theme.primary.button.primary.color
            )
        }.onFailure {
            AppLogger.logError(TAG, "customisation failed: ${it.localizedMessage}")
        }
    }

    @Suppress("unused")
    private fun onCloseClicked(view: View) {
        closeScreen(ScreenType.INTRO.value)
    }

    /**
     * Stops with a log if the fragment is no longer attached to an activity, since the package
     * manager and permission checks below need one.
     */
    private fun handleStartClick(binding: FragmentIntroDalratixBinding, view: View) {

        val activity = activity
        if (activity == null) {
            AppLogger.logError(TAG, "activity is null")
            return
        }

        // GET_PERMISSIONS fills requestedPermissions with the permissions declared in the
        // manifest, not the ones granted at runtime.
        val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
        val requestedPermissions = packageInfo.requestedPermissions

        // The camera permission name is compared ignoring case, so a declaration that differs only
        // in letter case still counts.
        val isPermissionDeclared = requestedPermissions.any { it.equals("android.permission.CAMERA", ignoreCase = true) }
        if (!isPermissionDeclared) {
            AppLogger.logError(logTag, "Permission was not declared")
        }

        // If the camera permission is not declared, a runtime request is not attempted; the flow
        // reports CAMERA_PERMISSION_DENIED through an analytics event and an error screen instead.
        if (!isPermissionDeclared) {
            AppLogger.log(TAG, "Permission was denied")
            val error = ResponseCode.CAMERA_PERMISSION_DENIED
            sendEvent(
                "error",
                "type" to "camera_permission",
                "message" to error.message,
                "screen" to ScreenType.INTRO.value
            )
            showError(error)
        } else {
            handlePermissionRequest(binding, activity)
        }
    }

    /**
     * If the camera check already passes, navigation happens at once; otherwise moveToFlowScreen
     * is passed as the callback to the base class's permission request.
     */
    private fun handlePermissionRequest(binding: FragmentIntroDalratixBinding, activity: Activity) {
        if (Utils.checkCameraPermission(activity.applicationContext)) {
            moveToFlowScreen()
        } else {
            requestCameraPermissionWithCallback(binding) {
                moveToFlowScreen()
            }
        }
    }

    fun moveToFlowScreen() {
        AppLogger.log(TAG, "moveToFlowScreen")
        // websdk is read before SessionManager.refresh() is called, so the branch below uses the
        // config object obtained before the refresh.
        val websdk = SessionManager.getStepUpConfig().websdk
        SessionManager.refresh()
        // With two or more document types, for example passport and ID card, the user goes to
        // document selection; with one, or none, the flow goes straight to the help screen.
        if (websdk.documentTypes.size > 1) {
            AppLogger.log(TAG, "moveToFlowScreen actionIntroDocSelection")
            findNavController().safeNavigate(ActionOnlyNavDirections(R.id.action_intro_doc_selection))
        } else {
            AppLogger.log(TAG, "moveToFlowScreen actionIntroHelp")
            findNavController().safeNavigate(ActionOnlyNavDirections(R.id.action_intro_help))
        }
    }

    /**
     * Only logs before calling the base implementation; it does not release anything itself.
     */
    override fun onDestroyView() {
        AppLogger.log(TAG, "onDestroy")
        super.onDestroyView()
    }

    companion object {
        const val defaultValue = 0
        private const val TAG = "SDLT_IF"
    }
}
