/*
 * Drives the SDK's intro screen through the orchestrating activity under Robolectric and checks
 * what it shows and how it ends. Each test starts a fresh activity from the sample config,
 * sometimes edited, then clicks views and reads texts, the view model's event list and the result
 * the activity set. Camera permission answers are fed back by hand through
 * onRequestPermissionsResult. The main looper is idled after each click so posted navigation and
 * result work has run before the asserts.
 */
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroFragmentTest {
    private fun OrchestratorActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun OrchestratorActivity.tapStart() = findViewById<View>(R.id.btn_start_verification).performClick().also { idle() }

    /**
     * Packs the result code, the code extra and the message extra into one list, so a single
     * assertion reports all three on failure; both the denied-answer path and the missing-manifest
     * path end here.
     */
    private fun OrchestratorActivity.assertEndedWithCameraDenied() = assertEquals(
        listOf(Activity.RESULT_FIRST_USER, "CAMERA_PERMISSION_DENIED", ResponseCode.CAMERA_PERMISSION_DENIED.message),
        shadowOf(this).run { listOf(resultCode, resultIntent.getStringExtra(OrchestratorActivity.EXTRA_CODE), resultIntent.getStringExtra(OrchestratorActivity.EXTRA_MESSAGE)) }
    )

    @Test
    fun startShowsTheConfiguredIntroAndCloseCancels() {
        val activity = startSdk()
        val shown = listOf(R.id.tv_intro_title, R.id.tv_intro_title_sub, R.id.tv_intro_info_title, R.id.tv_id_image_label,
            R.id.tv_selfie_img_label, R.id.btn_start_verification).map { activity.text(it) }
        println("Start screen: " + shown.joinToString(" | "))
        assertEquals(listOf("Verify your identity", "It takes two minutes", "You will need", "Your ID", "A selfie", "Start"), shown)
        val button = activity.findViewById<View>(R.id.btn_start_verification).background as GradientDrawable
        assertEquals(0xFF0057B8.toInt(), button.color!!.defaultColor)
        // The session config parsed at start also carries the later screens' labels, not only the
        // intro texts.
        val screens = SessionManager.config().screens
        assertEquals(listOf("Timed out", "No glasses", "Cancel"),
            listOf(screens.error.timeout, screens.farSelfie.instructionLine2, screens.farSelfieCapture.buttons.secondary).map { it.label })

        activity.findViewById<ToolbarView>(R.id.cl_intro_toolbar).close.performClick()
        assertEquals("close" to mapOf("screen" to "intro"), activity.viewModel.events.last())
        // Closing must both set a cancelled result and finish the activity, checked together as
        // one pair.
        assertEquals(Activity.RESULT_CANCELED to true, shadowOf(activity).resultCode to activity.isFinishing)
    }

    @Test
    fun selfieOffHidesItsIconAndAMalformedColourSkipsTheRest() {
        val selfieOff = startSdk(sampleConfig { at("websdk.enableSelfie").addProperty("value", false) })
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.img_selfie_logo, R.id.tv_selfie_img_label).map { selfieOff.visibility(it) })

        // An infoColor that does not parse leaves the toolbar background at -1, opaque white, and
        // the title empty, so the rest of the theming and texts is not applied.
        val malformed = startSdk(sampleConfig { at("app.theme.primary.icon").addProperty("infoColor", "blue-ish") })
        assertEquals(-1, (malformed.findViewById<View>(R.id.cl_intro_toolbar).background as ColorDrawable).color)
        assertEquals("", malformed.text(R.id.tv_intro_title))
    }

    @Test
    fun startRoutesByTheDocumentTypesOnceTheCameraIsGrantedAndEndsOnDenial() {
        // The same flow runs twice. With a single passport type and the camera granted it goes to
        // the help screen; with the camera denied the activity ends with the camera-denied result.
        for (answer in listOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)) {
            val activity = startSdk(documentTypes("passport"))
            activity.tapStart()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
            idle()
            if (answer == PackageManager.PERMISSION_GRANTED) assertEquals(R.id.helpFragment, activity.nav.currentDestination!!.id)
            else activity.assertEndedWithCameraDenied()
        }
        // With the camera granted at the application level, tapping start is followed directly by
        // navigation. With two document types that navigation goes to document selection.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val twoTypes = startSdk(documentTypes("license", "passport"))
        twoTypes.tapStart()
        assertEquals(R.id.docSelectionFragment, twoTypes.nav.currentDestination!!.id)
    }

    @Test
    fun startWithoutTheCameraInTheManifestEndsWithAnError() {
        val activity = startSdk()
        // Empties the package's requested permissions, so the app no longer declares CAMERA. Start
        // then logs an error event naming the intro screen and ends with the same denied result.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).requestedPermissions = arrayOf()
        activity.tapStart()
        val error = mapOf("type" to "camera_permission", "message" to ResponseCode.CAMERA_PERMISSION_DENIED.message, "screen" to "intro")
        assertEquals("error" to error, activity.viewModel.events.last())
        activity.assertEndedWithCameraDenied()
    }
}
