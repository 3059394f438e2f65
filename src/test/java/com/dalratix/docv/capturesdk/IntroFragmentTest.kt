package com.dalratix.docv.capturesdk

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.view.ToolbarView
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroFragmentTest {
    private fun OrchestratorActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun OrchestratorActivity.tapStart() {
        findViewById<View>(R.id.btn_start_verification).performClick()
        idle()
    }

    private fun assertEndedWithCameraDenied(activity: OrchestratorActivity) {
        val result = shadowOf(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_FIRST_USER, result.resultCode)
        assertEquals(ResponseCode.CAMERA_PERMISSION_DENIED.name, result.resultIntent.getStringExtra(OrchestratorActivity.EXTRA_CODE))
        assertEquals(ResponseCode.CAMERA_PERMISSION_DENIED.message, result.resultIntent.getStringExtra(OrchestratorActivity.EXTRA_MESSAGE))
    }

    @Test
    fun startShowsTheConfiguredIntroAndCloseCancels() {
        val activity = startSdk()
        val shown = listOf(R.id.tv_intro_title, R.id.tv_intro_title_sub, R.id.tv_intro_info_title, R.id.btn_start_verification)
            .map { activity.text(it) }
        println("Start screen: " + shown.joinToString(" | "))
        assertEquals(listOf("Verify your identity", "It takes two minutes", "You will need", "Start"), shown)
        assertEquals(listOf("Your ID", "A selfie"), listOf(R.id.tv_id_image_label, R.id.tv_selfie_img_label).map { activity.text(it) })
        val button = activity.findViewById<TextView>(R.id.btn_start_verification)
        assertEquals(0xFF0057B8.toInt(), (button.background as GradientDrawable).color!!.defaultColor)
        assertEquals(0xFFFFFFFF.toInt(), button.currentTextColor)
        assertEquals("Timed out", SessionManager.config().screens.error.timeout.label)
        assertEquals("No glasses", SessionManager.config().screens.farSelfie.instructionLine2.label)
        assertEquals("Cancel", SessionManager.config().screens.farSelfieCapture.buttons.secondary.label)

        activity.findViewById<ToolbarView>(R.id.cl_intro_toolbar).close.performClick()
        assertEquals("close" to mapOf("screen" to "intro"), activity.viewModel.events.last())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun selfieOffHidesItsIconAndAMalformedColourSkipsTheRest() {
        val selfieOff = startSdk(sampleConfig { at("websdk.enableSelfie").addProperty("value", false) })
        assertEquals(View.GONE, selfieOff.findViewById<View>(R.id.img_selfie_logo).visibility)
        assertEquals(View.GONE, selfieOff.findViewById<View>(R.id.tv_selfie_img_label).visibility)

        val malformed = startSdk(sampleConfig { at("app.theme.primary.icon").addProperty("infoColor", "blue-ish") })
        assertEquals(-1, (malformed.findViewById<View>(R.id.cl_intro_toolbar).background as ColorDrawable).color)
        assertEquals("", malformed.text(R.id.tv_intro_title))
    }

    @Test
    fun startWithCameraGrantedRoutesByTheNumberOfDocumentTypes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        for ((types, destination) in listOf(listOf("passport") to R.id.helpFragment, listOf("license", "passport") to R.id.docSelectionFragment)) {
            val activity = startSdk(sampleConfig { at("websdk").add("documentTypes", com.google.gson.Gson().toJsonTree(types)) })
            activity.tapStart()
            assertEquals(destination, activity.nav.currentDestination!!.id)
        }
    }

    @Test
    fun startWithoutCameraInTheManifestEndsWithAnError() {
        val activity = startSdk()
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).requestedPermissions = arrayOf()
        activity.tapStart()
        val error = "error" to mapOf("type" to "camera_permission", "message" to ResponseCode.CAMERA_PERMISSION_DENIED.message, "screen" to "intro")
        assertEquals(error, activity.viewModel.events.last())
        assertEndedWithCameraDenied(activity)
    }

    @Test
    fun startAsksForTheCameraThenRoutesOnGrantOrEndsOnDenial() {
        for (granted in listOf(true, false)) {
            val activity = startSdk()
            activity.tapStart()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            val answer = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
            idle()
            if (granted) assertEquals(R.id.helpFragment, activity.nav.currentDestination!!.id) else assertEndedWithCameraDenied(activity)
        }
    }
}
