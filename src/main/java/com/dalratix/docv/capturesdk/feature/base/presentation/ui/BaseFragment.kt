/*
 * Gives the flow's fragments shared plumbing: the activity-scoped OrchestratorViewModel,
 * per-fragment screen, scan type and selection state, event logging into that view model, and two
 * ways out of the SDK, a cancel and an error result. The camera permission launcher is registered
 * as a field, while the fragment is being created, and requestCameraPermissionWithCallback stores
 * its callback before launching, so the result runs the latest one.
 */
package com.dalratix.docv.capturesdk.feature.base.presentation.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.FlowScreen
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.OrchestratorViewModel
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity

abstract class BaseFragment(val logTag: String) : Fragment() {
    val activityFinishingMessage = "Activity is gone or finishing, skipping view updates"

    /**
     * Reading screen, scanType or selection before its update call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var screen: FlowScreen
    private lateinit var scanType: ScanType
    private lateinit var selection: String
    /**
     * Replaced on every permission request; the no-op default runs if a grant arrives with no
     * callback stored.
     */
    private var onCameraGranted: () -> Unit = {}
    /**
     * The launcher must be registered before the fragment is created, which a field initialiser
     * ensures. A denial ends the SDK with CAMERA_PERMISSION_DENIED.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) onCameraGranted() else showError(ResponseCode.CAMERA_PERMISSION_DENIED)
    }

    /**
     * Scoped to the activity, so every fragment gets the same instance and shares its events and
     * captures.
     */
    fun viewModel() = ViewModelProvider(requireActivity()).get(OrchestratorViewModel::class.java)

    fun updateScreen(screen: FlowScreen) {
        this.screen = screen
    }

    fun currentScreen() = screen

    fun updateScanType(scanType: ScanType) {
        this.scanType = scanType
    }

    fun getScanType() = scanType

    fun updateSelection(selection: String) {
        this.selection = selection
    }

    fun selection() = selection

    fun toolbarIcons() = Pair(R.drawable.ic_back_dalratix, R.drawable.ic_close_dalratix)

    fun sendEvent(name: String, vararg properties: Pair<String, String>) = logEvent(name, *properties)

    fun logEvent(name: String, vararg properties: Pair<String, String>) {
        // toMap keeps the last value when a key repeats, so ("a" to "1", "a" to "2") records a=2.
        viewModel().events.add(name to properties.toMap())
        AppLogger.info(logTag, "event $name ${properties.toMap()}")
    }

    fun closeScreen(screen: String) = closeFlow(screen)

    fun closeFlow(screen: String) {
        logEvent("close", "screen" to screen)
        requireActivity().apply {
            // RESULT_CANCELED tells the host app that the user left the flow.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /** Ends the SDK with the code and its message as the result. */
    fun showError(error: ResponseCode) {
        AppLogger.error(logTag, "ending with ${error.name}: ${error.message}")
        requireActivity().apply {
            // The host app gets RESULT_FIRST_USER with the code name and message as extras, for
            // example CAMERA_PERMISSION_DENIED and "Camera permission is denied".
            setResult(
                Activity.RESULT_FIRST_USER,
                Intent().putExtra(OrchestratorActivity.EXTRA_CODE, error.name)
                    .putExtra(OrchestratorActivity.EXTRA_MESSAGE, error.message)
            )
            finish()
        }
    }

    /**
     * binding is used only for its class name in the log line.
     */
    fun requestCameraPermissionWithCallback(binding: Any, onGranted: () -> Unit) {
        AppLogger.debug(logTag, "asking for CAMERA from ${binding.javaClass.simpleName}")
        // Stored before the launch so the result callback calls this onGranted.
        onCameraGranted = onGranted
        cameraPermission.launch(Manifest.permission.CAMERA)
    }
}
